package swt.taskmodel.common.instance.infrastructure;

import swt.taskmodel.common.instance.ModelInstance;
import swt.taskmodel.common.instance.TaskInstance;

/**
 * Interface für Listener, die an Instanzen von {@link ModelInstance} angemeldet werden
 * koennen.
 *
 */
public interface IModelStructureListener
{

	/**
	 * Wird aufgerufen, sobald in einem angemeldeten Modell neue {@link TaskInstance}s angelegt werden.
	 */
	void onStructureChanged(ModelInstance modelInstance, TaskInstance instance)
	    throws Exception;
}
