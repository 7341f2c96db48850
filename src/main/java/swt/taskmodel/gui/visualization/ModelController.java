/*
 * Receives task commands from the graph, such as run, start or finish on a clicked leaf task.
 */
package swt.taskmodel.gui.visualization;

import swt.taskmodel.common.instance.TaskCommand;
import swt.taskmodel.common.instance.TaskInstance;

public interface ModelController
{
    public void commandInstance (TaskInstance instance, TaskCommand command);
}
