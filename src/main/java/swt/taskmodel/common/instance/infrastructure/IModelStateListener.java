package swt.taskmodel.common.instance.infrastructure;

import swt.taskmodel.common.instance.TaskInstance;

/**
 * Interface für Listener, die an Instanzen von {@link ModelInstance} angemeldet werden
 * koennen.
 *
 */
public interface IModelStateListener
{
	/**
	 * Wird aufgerufen, sobald in einem angemeldeten Modell eine Task gestartet wird.
	 */
	void onInstanceStarted(TaskInstance instance) throws Exception;

	/**
	 * Wird aufgerufen, sobald in einem angemeldeten Modell eine Task beendet wird.
	 */
	void onInstanceFinished(TaskInstance instance) throws Exception;
}
