package swt.taskmodel.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives Swing windows as a user does: steps run on the event thread, and a step that opens a modal
 * dialog is started without waiting, so that the dialog can be found, read, filled and closed.
 */
public class GuiHelper {

	private static final long TIMEOUT = 10000;

	/** Runs the step on the event thread and waits for it. */
	public static <T> T onEdt(Callable<T> step) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(step.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	public static void run(Runnable step) throws Exception {
		onEdt(() -> {
			step.run();
			return null;
		});
	}

	/** Waits until the event thread has handled the events queued so far. */
	public static void settle() throws Exception {
		run(() -> {
		});
	}

	/** Starts a step that opens a modal dialog, without waiting for it. */
	public static void later(Runnable step) {
		SwingUtilities.invokeLater(step);
	}

	/** Waits for the showing dialog with the title. */
	public static JDialog dialog(String title) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			JDialog found = onEdt(() -> {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
						return (JDialog) window;
					}
				}
				return null;
			});
			if (found != null) {
				return found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No dialog \"" + title + "\" opened.");
	}

	/** The message of the option pane in the dialog, as text. */
	public static String message(JDialog dialog) throws Exception {
		return onEdt(() -> String.valueOf(find(dialog, JOptionPane.class, pane -> true).getMessage()));
	}

	/** Presses the button with the text in the container and waits until the dialog closes. */
	public static void close(JDialog dialog, String button) throws Exception {
		press(dialog, button);
		long end = System.currentTimeMillis() + TIMEOUT;
		while (onEdt(dialog::isShowing)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Dialog \"" + dialog.getTitle() + "\" did not close.");
			}
			Thread.sleep(50);
		}
		settle();
	}

	/** Waits for the dialog, reads its option pane message and closes it with OK. */
	public static String answer(String title) throws Exception {
		JDialog dialog = dialog(title);
		String message = message(dialog);
		close(dialog, "OK");
		return message;
	}

	/** Presses the first button with the text in the container, without waiting for its action. */
	public static void press(Container container, String text) throws Exception {
		AbstractButton button = onEdt(() -> find(container, AbstractButton.class, b -> text.equals(b.getText())));
		if (button == null) {
			throw new AssertionError("No button \"" + text + "\".");
		}
		later(button::doClick);
	}

	/** The first component of the type that passes the test, depth first, or null. */
	public static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
		List<T> all = findAll(container, type);
		for (T component : all) {
			if (test.test(component)) {
				return component;
			}
		}
		return null;
	}

	public static <T extends Component> List<T> findAll(Container container, Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				result.add(type.cast(component));
			}
			if (component instanceof Container) {
				result.addAll(findAll((Container) component, type));
			}
		}
		return result;
	}
}
