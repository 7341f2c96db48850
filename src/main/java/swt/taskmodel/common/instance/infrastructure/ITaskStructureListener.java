package swt.taskmodel.common.instance.infrastructure;

import swt.taskmodel.common.instance.TaskInstance;

/**
 * Interface für Listener, die an Instanzen von {@link TaskInstance} angemeldet werden
 * koennen.
 *
 */
public interface ITaskStructureListener
{
	/**
	 * Wird aufgerufen, sobald die {@link TaskInstance} Transitionsstruktur hinzugefuegt
	 * oder von Transitionsstruktur entfernt wird.
	 */
	void onStructureChanged(TaskInstance task) throws Exception;
}
