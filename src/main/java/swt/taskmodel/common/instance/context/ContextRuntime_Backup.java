/*
 * Keeps the variable bindings of one context on a cooperative task instance and relays state
 * events of bound role tasks through that instance's whole subtree, with no instance-iteration
 * handling. Both walks recurse into the children before handling the current instance, so the
 * deepest mapped instances are treated first and the target last. handleBoundTaskEvent sends START
 * or END to every instance whose task maps the bound variable to the role task. checkCoopExecution
 * instead gathers one message per such instance whose state forbids the event.
 */
package swt.taskmodel.common.instance.context;

import java.util.ArrayList;
import java.util.List;

import swt.taskmodel.common.instance.RuntimeBindingInfo;
import swt.taskmodel.common.instance.TaskInstance;
import swt.taskmodel.common.instance.TaskInstanceCoop;
import swt.taskmodel.common.instance.TaskInstanceRole;
import swt.taskmodel.common.instance.TaskState;
import swt.taskmodel.common.instance.infrastructure.TaskStateMessage;
import swt.taskmodel.common.model.context.ContextDeclaration;

public class ContextRuntime_Backup {
    private ContextDeclaration contextDeclaration;
    /**
     * Appended by addVariableBinding and emptied by reset; name and role lookups return the first
     * match.
     */
    private List<ContextVariableBinding> variableBindings = new ArrayList<>();
    private TaskInstanceCoop targetCoopTaskInstance;

    public ContextRuntime_Backup(ContextDeclaration contextDeclaration,
            TaskInstanceCoop targetCoopTaskInstance) {
        this.contextDeclaration = contextDeclaration;
        this.targetCoopTaskInstance = targetCoopTaskInstance;
    }

    public ContextDeclaration getContextDeclaration() {
        return contextDeclaration;
    }

    public TaskInstanceCoop getTargetCoopTaskInstance() {
        return targetCoopTaskInstance;
    }

    public void addVariableBinding(ContextVariableBinding contextVariableBinding) {
        variableBindings.add(contextVariableBinding);
    }

    /**
     * Returns the first binding whose declared name equals the argument, or null.
     */
    public ContextVariableBinding getVariableBindingByName(String name) {
        for (ContextVariableBinding contextVariableBinding : variableBindings) {
            if (contextVariableBinding.declaration.getName().equals(name)) {
                return contextVariableBinding;
            }
        }
        return null;
    }

    /**
     * Identity match on the bound role instance; returns null when none is bound.
     */
    public ContextVariableBinding getVariableBindingByBoundTaskInstance(TaskInstanceRole taskInstanceRole) {
        for (ContextVariableBinding contextVariableBinding : variableBindings) {
            if (contextVariableBinding.roleTaskInstance == taskInstanceRole) {
                return contextVariableBinding;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Prints the declaration object itself through its toString, then a CRLF and the bindings
        // separated by spaces.
        String result = "ContextRuntime [" + contextDeclaration + "] for Task "
                + targetCoopTaskInstance.getName() + "[" + targetCoopTaskInstance.getId() + "]" + "\r\n";
        result += "ContextRuntime.variableBindings: ";
        for (ContextVariableBinding contextVariableBinding : variableBindings) {
            result += contextVariableBinding + " ";
        }
        return result;
    }

    public void handleBoundTaskEvent(TaskInstanceRole roleTaskInstance,
            ContextVariableBinding contextVariableBinding, TaskStateMessage taskStateMessage) throws Exception {
        bottomUpTriggeringOfTaskEvent(targetCoopTaskInstance, roleTaskInstance, contextVariableBinding,
                taskStateMessage);
    }

    /**
     * Post-order recursion: every child subtree is handled before the target, so a mapped child
     * gets the event before its mapped parent. Every child must be a TaskInstanceCoop, or the cast
     * throws ClassCastException.
     */
    private void bottomUpTriggeringOfTaskEvent(TaskInstanceCoop target, TaskInstanceRole source,
            ContextVariableBinding contextVariableBinding, TaskStateMessage taskStateMessage) throws Exception {
        for (TaskInstance child : target.children) {
            TaskInstanceCoop coopChild = (TaskInstanceCoop) child;
            bottomUpTriggeringOfTaskEvent(coopChild, source, contextVariableBinding,
                    taskStateMessage);
        }
        String declaredVarName = contextVariableBinding.declaration.getName();
        String roleTaskName = source.getTask().getCompactName();

        // Unmapped instances are passed over, but their subtrees were already visited above. A
        // message other than START or END throws only at the first mapped instance reached, after
        // any mapped instances in the subtrees already visited have been messaged.
        if (target.getTask().hasMapping(declaredVarName, roleTaskName)) {
            switch (taskStateMessage) {
                case START:
                    target.handleMessage(TaskStateMessage.START);
                    break;
                case END:
                    target.handleMessage(TaskStateMessage.END);
                    break;
                default:
                    throw new RuntimeException("Can't handle TaskStateMessage: " + taskStateMessage);
            }
        }
    }

    /**
     * Same post-order walk as the triggering side, so messages from descendants come before the
     * target's own.
     */
    private List<String> bottomUpCheckingOfTaskEvent(TaskInstanceRole source, TaskInstanceCoop target,
            RuntimeBindingInfo runtimeBindingInfo, TaskStateMessage taskStateMessage) {
        List<String> result = new ArrayList<>();
        for (TaskInstance child : target.children) {
            TaskInstanceCoop coopChild = (TaskInstanceCoop) child;
            result.addAll(bottomUpCheckingOfTaskEvent(source, coopChild, runtimeBindingInfo,
                    taskStateMessage));
        }
        String declaredVarName = runtimeBindingInfo.bindingInfo.declaration.getName();
        String roleTaskName = source.getTask().getCompactName();
        // No condition applies while the source is RUNNING; otherwise a mapped target must be
        // ENABLED for START and RUNNING for END.
        if (target.getTask().hasMapping(declaredVarName, roleTaskName) && source.getState() != TaskState.RUNNING) {
            switch (taskStateMessage) {
                case START:
                    if (target.getState() != TaskState.ENABLED) {
                        result.add("Cooperation condition: " + target.getNameWithId() + " must be enabled to start "
                                + source.getNameWithId());
                    }
                    break;
                case END:
                    if (target.getState() != TaskState.RUNNING) {
                        result.add("Cooperation condition: " + target.getNameWithId() + " must be running to end "
                                + source.getNameWithId());
                    }
                    break;
                default:
                    throw new RuntimeException("Can't handle TaskStateMessage: " + taskStateMessage);
            }
        }
        return result;
    }

    /**
     * Exceptions such as failed casts or unknown messages reach the caller. An empty list means
     * the event is allowed everywhere in the subtree.
     */
    public List<String> checkCoopExecution(TaskInstanceRole source, RuntimeBindingInfo runtimeBindingInfo,
            TaskStateMessage taskStateMessage) {
        List<String> result = new ArrayList<>();
        result.addAll(bottomUpCheckingOfTaskEvent(source, targetCoopTaskInstance, runtimeBindingInfo,
                taskStateMessage));
        return result;
    }

    /**
     * Clears only the bindings; the declaration and target are kept.
     */
    public void reset() {
        variableBindings.clear();
    }

}
