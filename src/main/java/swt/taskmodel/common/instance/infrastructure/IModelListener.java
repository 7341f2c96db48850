package swt.taskmodel.common.instance.infrastructure;

import swt.taskmodel.common.instance.ModelInstance;

/**
 * Interface für Listener, die an Instanzen von {@link ModelInstance} angemeldet werden
 * koennen.
 *
 */
public interface IModelListener extends IModelStateListener, IModelStructureListener
{
	/**
	 * Wird aufgerufen, sobald eine neue {@link ModelInstance} angelegt wird.
	 */
	void notifyNewModelInstance(final ModelInstance modelInstance);
}
