package swt.taskmodel.gui.stuff;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;

/**
 * Adds components to a container with a GridBagLayout. The given constraints are shared: each call
 * overwrites the cell (and the weights, where given) and leaves the other settings as they are.
 */
public class GridHelper
{
	public static void addToGrid(Container container, Component component, GridBagConstraints gbc, int x, int y, int width, int height, double weightx, double weighty)
	{
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		addToGrid(container, component, gbc, x, y, width, height);
	}

	public static void addToGrid(Container container, Component component, GridBagConstraints gbc, int x, int y, int width, int height)
	{
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = width;
		gbc.gridheight = height;
		container.add(component, gbc);
	}

	/**
	 * Adds the component to a single cell.
	 */
	public static void addToGrid(Container container, Component component, GridBagConstraints gbc, int x, int y)
	{
		addToGrid(container, component, gbc, x, y, 1, 1);
	}
}
