/*
 * Starts or finishes task instances of the team model instance when tasks named by triggers start
 * or finish. The constructor builds all lookup maps once. The target maps hold trigger to target
 * task. The four source maps hold source task to triggers, split by which source event fires them
 * and whether they start or end their target. Each start or finish event picks the matching source
 * maps. handleTrigger then checks the trigger's quantifier, and fireTrigger sends start or finish
 * commands to every team instance of the target task.
 */
package swt.taskmodel.engine.controller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import swt.taskmodel.common.info.RoleModelInstanceInfo;
import swt.taskmodel.common.instance.CoopModelInstance;
import swt.taskmodel.common.instance.ModelInstance;
import swt.taskmodel.common.instance.TaskCommand;
import swt.taskmodel.common.instance.TaskInstance;
import swt.taskmodel.common.instance.TaskState;
import swt.taskmodel.common.instance.infrastructure.IModelListener;
import swt.taskmodel.common.model.CoopModel;
import swt.taskmodel.common.model.OCLQuantifier;
import swt.taskmodel.common.model.Role;
import swt.taskmodel.common.model.Task;
import swt.taskmodel.common.model.Trigger;

public class TriggerController implements IModelListener {
	private CoopModelInstance coopModelInstance;
	private CoopModel coopModel;
	
	/**
	 * The action applied to the target task: start sends TaskCommand.start and end sends
	 * TaskCommand.finish.
	 */
	private enum TriggerType {start, end};
	
	/**
	 * Filled only in the constructor, so triggers added to the model later are never looked up.
	 */
	private Map<Trigger, Task> startTriggerToTargetTaskMap
		= new HashMap<Trigger, Task>();
	private Map<Trigger, Task> endTriggerToTargetTaskMap
		= new HashMap<Trigger, Task>();
	
	/**
	 * Naming scheme for the four maps: sourceTask<Event>To<Action>TriggersMap keys a source task
	 * whose <Event> (start or end) fires triggers that apply <Action> to their target.
	 */
	private Map<Task, List<Trigger>> sourceTaskStartToStartTriggersMap 
		= new HashMap<Task, List<Trigger>>();
	private Map<Task, List<Trigger>> sourceTaskStartToEndTriggersMap
		= new HashMap<Task, List<Trigger>>();
	private Map<Task, List<Trigger>> sourceTaskEndToStartTriggersMap
		= new HashMap<Task, List<Trigger>>();
	private Map<Task, List<Trigger>> sourceTaskEndToEndTriggersMap
		= new HashMap<Task, List<Trigger>>();
	
	public TriggerController(CoopModelInstance coopModelInstance, CoopModel coopModel) {
		this.coopModelInstance = coopModelInstance;
		this.coopModel = coopModel;
		collectTriggers();
	}
	
	// prepares maps for quick access
	private void collectTriggers() {
		// TreeMap without a comparator needs Task keys to be mutually comparable, otherwise
		// inserting them throws ClassCastException.
		SortedMap<Task, List<Trigger>> startTriggers= new TreeMap<Task, List<Trigger>>(); // (target -> triggers)
		SortedMap<Task, List<Trigger>> endTriggers= new TreeMap<Task, List<Trigger>>();
		
		// maps target task to a list of triggers which manipulate it 
		this.coopModel.getTeamModel().getTriggers(startTriggers, endTriggers);
		
		// maps source task to triggers which manipulate a target task 
		createInverseMappings(startTriggers, sourceTaskStartToStartTriggersMap, sourceTaskEndToStartTriggersMap, startTriggerToTargetTaskMap);
		createInverseMappings(endTriggers, sourceTaskStartToEndTriggersMap, sourceTaskEndToEndTriggersMap, endTriggerToTargetTaskMap);
	}
		
	/**
	 * Inverts target-to-triggers into source-to-triggers and records trigger-to-target in
	 * reference. Outputs are cleared first, so a repeated call replaces rather than merges. For
	 * example, an end-time trigger on name X targeting T, whose role has two tasks matching X,
	 * gives outputFinish both tasks mapped to [trigger] and reference trigger mapped to T.
	 */
	private void createInverseMappings(SortedMap<Task, List<Trigger>> input,
			Map<Task, List<Trigger>> outputBegin, Map<Task, List<Trigger>> outputFinish, 
			Map<Trigger, Task> reference) 
	{
		outputBegin.clear();
		outputFinish.clear();
		reference.clear();
		for (Task targetTask : input.keySet()) {
			List<Trigger> triggersList = input.get(targetTask);
			
			for (Trigger trigger : triggersList) {
				reference.put(trigger, targetTask);
				
				Role role = trigger.getRole();
				List<Task> sourceTasks = new ArrayList<Task>();
				// Source tasks are found by compact name in the trigger's role model, so one
				// trigger can have several source tasks.
				coopModel.getRoleModel(role).getRootTask().getTasksByCompactName(trigger.getTaskname(), sourceTasks);
				
				for (Task sourceTask : sourceTasks) {
					// Any other trigger time lands only in reference and is never fired.
					if (trigger.getTriggerTime().equals(Trigger.TriggerTime.start)) 
						putIntoMapList(outputBegin, sourceTask, trigger);
					if (trigger.getTriggerTime().equals(Trigger.TriggerTime.end))
						putIntoMapList(outputFinish, sourceTask, trigger);
				}	
			}
		}
	}
	
	/**
	 * Creates the list for a source task on first use. A trigger added twice for the same task
	 * appears twice and fires twice.
	 */
	private void putIntoMapList(Map<Task, List<Trigger>> map, Task sourceTask, Trigger trigger) {
		List<Trigger> sourceTaskMapValue = map.get(sourceTask);
		if (sourceTaskMapValue == null) {
			sourceTaskMapValue = new ArrayList<Trigger>();
			map.put(sourceTask, sourceTaskMapValue);
		}
		sourceTaskMapValue.add(trigger);
	}

	/**
	 * Check whether to fire the triggers registered for a source task or not
	 * @param triggerMap
	 * @param task
	 * @param ttype
	 * @throws Exception
	 */
	private void handleTrigger(Map<Task, List<Trigger>> triggerMap, Task task, TriggerType ttype) throws Exception { 
		// Callers check containsKey first, because a task without an entry gives a null list here.
		List<Trigger> triggers = triggerMap.get(task);
		for (Trigger trigger : triggers) {
			// A one-instance trigger fires on every single source event, without looking at other
			// instances.
			if (trigger.getQuantifier().equals(OCLQuantifier.oneInstance)) {
				fireTrigger(trigger, ttype);
				continue;
			}

			// Otherwise it fires only if every task instance with the trigger's compact name,
			// across all role model instances of the role, is aborted, completed or skipped. With
			// no instances at all, allFired stays true and it fires. Example: two role instances,
			// one completed, one in another state, gives false.
			boolean allFired = true;
			List<RoleModelInstanceInfo> rmiInfos = coopModelInstance.getRoleModelInstances(trigger.getRole().getId());
			for (RoleModelInstanceInfo rmiInfo : rmiInfos) {
			// Trigger only fires if all role instance tasks with taskname are done.
				ModelInstance mi = coopModelInstance.getRoleModelInstanceTMInstance(trigger.getRole().getId(), rmiInfo.id);
				List<TaskInstance> taskInstances = mi.getTaskInstancesByCompactName(trigger.getTaskname());
				for (TaskInstance taskInstance : taskInstances) {
					allFired = allFired && (taskInstance.getState().isOneOf(TaskState.ABORTED, TaskState.COMPLETED, TaskState.SKIPPED));
				}
			}
			if (allFired) {
				fireTrigger(trigger, ttype);
			}
		}
	}
	
	private void fireTrigger(Trigger trigger, TriggerType ttype) throws Exception {
		// The same trigger object is looked up in the map matching the action, because
		// createInverseMappings filled start and end references separately.
		Task targetTask = ttype.equals(TriggerType.start) ? startTriggerToTargetTaskMap.get(trigger)
				                                          : endTriggerToTargetTaskMap.get(trigger);
		// target tasks are looked up in the team model instance only
		List<TaskInstance> targetTaskInstances = coopModelInstance.getTeamInstance().getTaskInstancesByTask(targetTask);
		// Commands go out in list order. An exception from doTeamCommand stops the remaining
		// instances and propagates to the listener caller.
		for (TaskInstance taskInstance : targetTaskInstances) {
			switch (ttype) {
			case start: coopModelInstance.doTeamCommand(taskInstance, TaskCommand.start);    break;
			case end:   coopModelInstance.doTeamCommand(taskInstance, TaskCommand.finish);   break;
			}
		}
	}
	
	// ------------- IModelListener implementation -------------

	@Override
	public void notifyNewModelInstance(ModelInstance modelInstance) {
	}
	
	@Override
	public void onStructureChanged(ModelInstance model, TaskInstance instance) {
	}

	@Override
	public void onInstanceStarted(TaskInstance instance) throws Exception {
		Task task = instance.getTask();
		// End-action triggers are handled before start-action triggers for the same source event.
		if (sourceTaskStartToEndTriggersMap.containsKey(task)) handleTrigger(sourceTaskStartToEndTriggersMap, task, TriggerType.end);
		if (sourceTaskStartToStartTriggersMap.containsKey(task)) handleTrigger(sourceTaskStartToStartTriggersMap, task, TriggerType.start);
	}

	@Override
	public void onInstanceFinished(TaskInstance instance) throws Exception {
		Task task = instance.getTask();
		// Same order on finish: end actions first, then start actions.
		if (sourceTaskEndToEndTriggersMap.containsKey(task)) handleTrigger(sourceTaskEndToEndTriggersMap, task, TriggerType.end);
		if (sourceTaskEndToStartTriggersMap.containsKey(task)) handleTrigger(sourceTaskEndToStartTriggersMap, task, TriggerType.start);
	}
}
