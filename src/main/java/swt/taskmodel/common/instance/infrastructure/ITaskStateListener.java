package swt.taskmodel.common.instance.infrastructure;

import swt.taskmodel.common.instance.TaskInstance;
import swt.taskmodel.common.instance.TaskState;

/**
 * Interface für Listener, die an Instanzen von {@link TaskInstance} angemeldet werden
 * koennen.
 *
 */
public interface ITaskStateListener
{
	/**
	 * Wird aufgerufen, sobald die Task der {@link TaskInstance} eine
	 * Zustandsaenderung erfaehrt.
	 * 
	 * @param previousState
	 *          Vorheriger {@link TaskState}
	 * @param newState
	 *          Neuer {@link TaskState}
	 */
	void onStateChanged(TaskInstance task, TaskState previousState, TaskState newState) throws Exception;
}
