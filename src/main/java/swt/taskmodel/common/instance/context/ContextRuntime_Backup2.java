/*
 * Holds the runtime side of one context declaration for a cooperative task instance: a list of
 * variable bindings, each tying a declared variable to a role task instance, and the target
 * instance whose subtree reacts to events of bound role tasks. handleBoundTaskEvent walks that
 * subtree depth first and forwards START or END to each instance whose task maps the variable name
 * to the role task's compact name. checkCoopExecution instead walks the subtree breadth first,
 * expands instance iterations by the variable's binding mode, and gathers one message per violated
 * condition. An empty message list means the event may proceed.
 */
package swt.taskmodel.common.instance.context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import swt.taskmodel.common.instance.RuntimeBindingInfo;
import swt.taskmodel.common.instance.TaskInstance;
import swt.taskmodel.common.instance.TaskInstanceCoop;
import swt.taskmodel.common.instance.TaskInstanceRole;
import swt.taskmodel.common.instance.TaskState;
import swt.taskmodel.common.instance.infrastructure.TaskStateMessage;
import swt.taskmodel.common.model.BindingMode;
import swt.taskmodel.common.model.context.ContextDeclaration;

public class ContextRuntime_Backup2
{
	private ContextDeclaration contextDeclaration;
	/**
	 * Searched linearly in insertion order; duplicates are kept, and lookups return the first
	 * match.
	 */
	private List<ContextVariableBinding> variableBindings = new ArrayList<ContextVariableBinding>();
	
	private TaskInstanceCoop targetCoopTaskInstance;
	private TaskInstanceCoop instanceIterationMaster;
	
	public ContextRuntime_Backup2(ContextDeclaration contextDeclaration, TaskInstanceCoop targetCoopTaskInstance, TaskInstanceCoop instanceIterationMaster)
	{
		this.contextDeclaration = contextDeclaration;
		this.targetCoopTaskInstance = targetCoopTaskInstance;
		this.instanceIterationMaster = instanceIterationMaster;
	}
	
	public ContextDeclaration getContextDeclaration()
	{
		return contextDeclaration;
	}
	
	public TaskInstanceCoop getTargetCoopTaskInstance()
	{
		return targetCoopTaskInstance;
	}
	
	public void addVariableBinding(ContextVariableBinding contextVariableBinding)
	{
		variableBindings.add(contextVariableBinding);
	}
	
	
	/**
	 * Returns the first binding whose declared variable name equals name, or null when none does.
	 */
	public ContextVariableBinding getVariableBindingByName(String name)
	{
		for(ContextVariableBinding contextVariableBinding : variableBindings)
		{
			if(contextVariableBinding.declaration.getName().equals(name))
				return contextVariableBinding;
		}
		return null;
	}
	
	/**
	 * Matches by reference identity, not equals, so only the exact role instance object finds its
	 * binding; returns null when none does.
	 */
	public ContextVariableBinding getVariableBindingByBoundTaskInstance(TaskInstanceRole taskInstanceRole)
	{
		for(ContextVariableBinding contextVariableBinding : variableBindings)
		{
			if(contextVariableBinding.roleTaskInstance == taskInstanceRole)
				return contextVariableBinding;
		}		
		return null;
	}
	
	@Override
	public String toString()
	{
		// Needs a non-null target instance, since its name and id are read here.
		String result = "ContextRuntime [" + contextDeclaration + "] for Task " + targetCoopTaskInstance.getName() + "[" + targetCoopTaskInstance.getId() + "]" + "\r\n";
		result += "ContextRuntime.variableBindings: ";
		for(ContextVariableBinding contextVariableBinding : variableBindings)
		{
			result += contextVariableBinding + " ";
		}
		
		return result;
	}
	
	/**
	 * Starts propagation at the target instance; exceptions from handleMessage pass through to the
	 * caller.
	 */
	public void handleBoundTaskEvent(TaskInstanceRole roleTaskInstance, ContextVariableBinding contextVariableBinding, TaskStateMessage taskStateMessage) throws Exception
	{
		topDownTriggeringOfTaskEvent(targetCoopTaskInstance, roleTaskInstance, contextVariableBinding, taskStateMessage);
	}
	
	/**
	 * Post-order: all children are handled before target itself, so for A with child B, B receives
	 * the message before A does.
	 */
	private void topDownTriggeringOfTaskEvent(TaskInstanceCoop target, TaskInstanceRole source, ContextVariableBinding contextVariableBinding, TaskStateMessage taskStateMessage) throws Exception
	{
		// Iterates a copy, so children that handleMessage adds or removes during the recursion do
		// not disturb this loop.
		List<TaskInstance> comodificationSafeChildrenList = new ArrayList<TaskInstance>(target.children);
		for(TaskInstance child : comodificationSafeChildrenList)
		{
			// Every child must be a TaskInstanceCoop or the cast throws ClassCastException.
			TaskInstanceCoop coopChild = (TaskInstanceCoop)child;
			topDownTriggeringOfTaskEvent(coopChild, source, contextVariableBinding, taskStateMessage);
		}
		String declaredVarName = contextVariableBinding.declaration.getName();
		String roleTaskName = source.getTask().getCompactName();
		if(target.getTask().hasMapping(declaredVarName, roleTaskName))
		{
			switch(taskStateMessage)
			{
				case START:
				{
					target.handleMessage(TaskStateMessage.START);
					break;
				}
				case END:
				{
					target.handleMessage(TaskStateMessage.END);
					break;
				}
				// Reached only when a mapping exists, so an unmapped target never throws for other
				// messages.
				default:
				{
					throw new RuntimeException("Can't handle TaskStateMessage: " + taskStateMessage);
				}
			}
		}
	}
	
	/**
	 * Breadth-first: each round tests the current candidates for a mapping, records the matches,
	 * and builds the next round from their children. It stops when a round yields no candidates.
	 * Expansion problems enter the result before the per-task state checks.
	 */
	private List<String> topDownCheckingOfTaskEvent(TaskInstanceRole source, TaskInstanceCoop target, RuntimeBindingInfo runtimeBindingInfo, TaskStateMessage taskStateMessage)
	{
		List<String> result = new ArrayList<String>();
		String declaredVarName = runtimeBindingInfo.bindingInfo.declaration.getName();
		String roleTaskName = source.getTask().getCompactName();
		List<TaskInstanceCoop> affectedTasks = new ArrayList<TaskInstanceCoop>();
		List<TaskInstanceCoop> possiblyAffectedTasks = new ArrayList<TaskInstanceCoop>();
		possiblyAffectedTasks.add(target);
		while(!possiblyAffectedTasks.isEmpty())
		{
			List<TaskInstanceCoop> candidatesForNextIteration = new ArrayList<TaskInstanceCoop>();
			Iterator<TaskInstanceCoop> it = possiblyAffectedTasks.iterator();
			while(it.hasNext())
			{
				TaskInstanceCoop affectedCandidate = it.next();
				if(affectedCandidate.getTask().hasMapping(declaredVarName, roleTaskName))
				{
					affectedTasks.add(affectedCandidate);
				}
				// A non-iteration instance of an instance-iterative task stands for its whole
				// iteration; the variable's binding mode decides which of its coop children are
				// visited next. A mode not covered below adds no children.
				if(affectedCandidate.getTask().isInstIterative() && (!affectedCandidate.isIterationInstance()))
				{
					BindingMode bindingModeOfDeclaredVarName = affectedCandidate.getTask().getBindingModeOfVar(declaredVarName);
					switch(bindingModeOfDeclaredVarName)
					{
						case RUNNING_INSTANCES:
						{
							candidatesForNextIteration.addAll(findRunningInstances(affectedCandidate));
							break;
						}
						case SINGLE_INSTANCE:
						{
							// findSingleCandidate re-runs this whole check on each child, so
							// choosing a child costs one nested traversal per child tried.
							TaskInstanceCoop singleInstance = findSingleCandidate(source, affectedCandidate, runtimeBindingInfo, taskStateMessage);
							if(singleInstance == null)
							{
								result.add("Could not find an instance of " + affectedCandidate.getNameWithId() + " as binding target to start " + source.getNameWithId() + ".");
							}
							else
							{
								candidatesForNextIteration.add(singleInstance);
							}
							break;
						}
						case ALL_INSTANCES:
						{
							// A negative instance maximum is reported instead of expanded, because
							// there is no fixed set of all instances.
							if(affectedCandidate.getTask().getInstMax() < 0)
							{
								result.add("Can not target all instances of unbound instance iteration (" + affectedCandidate.getNameWithId() + ") to start " + source.getNameWithId() + ".");
							}
							else
							{
								candidatesForNextIteration.addAll(affectedCandidate.getCoopChildren());		
							}
							break;
						}
						case POSSIBLE_INSTANCES:
						{
							// Keeps every child whose own nested check returns no messages.
							List<TaskInstanceCoop> possibleCandidates = findPossibleCandidates(source, affectedCandidate, runtimeBindingInfo, taskStateMessage);
							if(possibleCandidates.isEmpty())
							{
								result.add("Could not find any instance of " + affectedCandidate.getNameWithId() + " as binding target to start " + source.getNameWithId() + ".");
							}
							else
							{
								candidatesForNextIteration.addAll(possibleCandidates);
							}
							break;
						}
					}
				}
				else
				{
					// Ordinary tasks and iteration instances pass all their coop children on
					// unchanged.
					candidatesForNextIteration.addAll(affectedCandidate.getCoopChildren());
				}
			}
			possiblyAffectedTasks = candidatesForNextIteration;
		}
		// State checks run only after the traversal ends, one per affected task, in discovery
		// order.
		for(TaskInstanceCoop affectedTask : affectedTasks)
		{
			String check = checkTaskEvent(source, affectedTask, taskStateMessage);
			if(check != null)
			{
				result.add(check);
			}
		}
		
		return result;
	}
	
	/**
	 * Returns null when the event is allowed, otherwise one message. A running source passes any
	 * target. For any other source, START needs the target ENABLED and END needs it RUNNING. For
	 * example, a source that is not running, message START and a target that is RUNNING give the
	 * "must be enabled" message.
	 */
	private String checkTaskEvent(TaskInstanceRole source, TaskInstanceCoop target, TaskStateMessage taskStateMessage)
	{
		String result = null;
		if(source.getState() != TaskState.RUNNING)
		{
			switch(taskStateMessage)
			{
				case START:
				{
					if(target.getState() != TaskState.ENABLED)
					{
						result = "Cooperation condition: " + target.getNameWithId() + " must be enabled to start " + source.getNameWithId();
					}
					break;
				}
				case END:
				{
					if(target.getState() != TaskState.RUNNING)
					{
						result = "Cooperation condition: " + target.getNameWithId() + " must be running to end " + source.getNameWithId();
					}
					break;
				}
				// Other messages throw, but only when the source is not running.
				default:
				{
					throw new RuntimeException("Can't handle TaskStateMessage: " + taskStateMessage);
				}
			}
		}
		return result;
	}
	
	/**
	 * Keeps the coop children in RUNNING state, in their original order; the list is empty if none
	 * are running.
	 */
	private List<TaskInstanceCoop> findRunningInstances(TaskInstanceCoop affectedCandidate)
	{
		List<TaskInstanceCoop> result = new ArrayList<TaskInstanceCoop>();
		for(TaskInstanceCoop instItInst : affectedCandidate.getCoopChildren())   
		{
			if(instItInst.getState() == TaskState.RUNNING)
			{
				result.add(instItInst);
			}
		}
		return result;
	}
	
	/**
	 * Returns the first child, in getCoopChildren order, whose recursive check yields no messages,
	 * or null when every child fails or there are none.
	 */
	private TaskInstanceCoop findSingleCandidate(TaskInstanceRole source, TaskInstanceCoop affectedCandidate, RuntimeBindingInfo runtimeBindingInfo, TaskStateMessage taskStateMessage)
	{
		for(TaskInstanceCoop child : affectedCandidate.getCoopChildren())
		{
			if(topDownCheckingOfTaskEvent(source, child, runtimeBindingInfo, taskStateMessage).isEmpty())
			{
				return child;
			}
		}
		return null;
	}
	
	/**
	 * Like findSingleCandidate, but collects every passing child; an empty list means none passed.
	 */
	private List<TaskInstanceCoop> findPossibleCandidates(TaskInstanceRole source, TaskInstanceCoop affectedCandidate, RuntimeBindingInfo runtimeBindingInfo, TaskStateMessage taskStateMessage)
	{
		List<TaskInstanceCoop> result = new ArrayList<TaskInstanceCoop>();
		for(TaskInstanceCoop child : affectedCandidate.getCoopChildren())
		{
			if(topDownCheckingOfTaskEvent(source, child, runtimeBindingInfo, taskStateMessage).isEmpty())
			{
				result.add(child);
			}
		}
		
		return result;
	}
	
	/**
	 * Runs the breadth-first check from the target instance and prints a header to standard
	 * output. It then prints each message, or OK! when there are none, and returns the messages.
	 */
	public List<String> checkCoopExecution(TaskInstanceRole source, RuntimeBindingInfo runtimeBindingInfo, TaskStateMessage taskStateMessage)
	{
		List<String> result = new ArrayList<String>();
		
		result.addAll(topDownCheckingOfTaskEvent(source, targetCoopTaskInstance, runtimeBindingInfo, taskStateMessage));
		System.out.println("* COOPERATION CHECKING RESULTS *");
		if(!result.isEmpty())
		{
			for(String string : result)
			{
				System.out.println(string);
			}
		}
		else
		{
			System.out.println("OK!");
		}
		
		return result;
	}

	/**
	 * Drops only the bindings; the declaration and target instance stay set.
	 */
	public void reset()
	{
		variableBindings.clear();
	}
}
