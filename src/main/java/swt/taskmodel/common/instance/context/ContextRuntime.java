/*
 * Keeps the variable bindings of one context declared on a cooperative task instance, and relays
 * state events of bound role tasks down that instance's subtree. Both handleBoundTaskEvent and
 * checkCoopExecution start at the target instance and call getAffectedTasks. That method walks the
 * subtree level by level and collects each instance whose task maps the variable to the role task;
 * for instance iterations it picks children by the variable's binding mode. Triggering then sends
 * START or END to the collected instances, while checking returns one message per violated state
 * condition. Choosing a single or possible iteration instance runs the checking walk again on each
 * child.
 */
package swt.taskmodel.common.instance.context;

import java.util.ArrayList;
import java.util.List;

import swt.taskmodel.common.instance.RuntimeBindingInfo;
import swt.taskmodel.common.instance.TaskInstanceCoop;
import swt.taskmodel.common.instance.TaskInstanceRole;
import swt.taskmodel.common.instance.TaskState;
import swt.taskmodel.common.instance.infrastructure.TaskStateMessage;
import swt.taskmodel.common.model.BindingMode;
import swt.taskmodel.common.model.context.ContextDeclaration;

public class ContextRuntime {
    private ContextDeclaration contextDeclaration;
    /**
     * Filled by addVariableBinding and emptied only by reset; both lookups return the first match
     * in insertion order.
     */
    private List<ContextVariableBinding> variableBindings = new ArrayList<>();
    /**
     * Root of every walk, so each event or check starts its search at this instance.
     */
    private TaskInstanceCoop targetCoopTaskInstance;
    /**
     * Null for contexts outside an instance iteration; getBindingType and isInstIterationSibling
     * depend on this.
     */
    private TaskInstanceCoop instIterationMaster;

    public ContextRuntime(ContextDeclaration contextDeclaration, TaskInstanceCoop targetCoopTaskInstance,
            TaskInstanceCoop instIterationMaster) {
        this.contextDeclaration = contextDeclaration;
        this.targetCoopTaskInstance = targetCoopTaskInstance;
        this.instIterationMaster = instIterationMaster;
    }

    public ContextDeclaration getContextDeclaration() {
        return contextDeclaration;
    }

    public TaskInstanceCoop getTargetCoopTaskInstance() {
        return targetCoopTaskInstance;
    }

    public TaskInstanceCoop getInstIterationMaster() {
        return instIterationMaster;
    }

    /**
     * Only iteration contexts have a binding mode. The mode is read from the target instance's
     * task for the given variable, not from the iteration master.
     */
    public BindingMode getBindingType(String varName) throws Exception {
        if (instIterationMaster == null) {
            throw new Exception("Non-iteration runtime context does not have a binding type.");
        }
        return targetCoopTaskInstance.getTask().getBindingModeOfVar(varName);
    }

    public boolean isInstIterationSibling() {
        return instIterationMaster != null;
    }

    public void addVariableBinding(ContextVariableBinding contextVariableBinding) {
        variableBindings.add(contextVariableBinding);
    }

    /**
     * List.remove drops only the first element equal to the argument and leaves the list unchanged
     * when there is none.
     */
    public void removeVariableBinding(ContextVariableBinding contextVariableBinding) {
        variableBindings.remove(contextVariableBinding);
    }

    /**
     * Matches by declared variable name and returns null when no binding has that name.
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
     * Compares by identity, so only the very role instance object passed in matches; returns null
     * when it is unbound.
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
        // The header and the binding list are separated by a CRLF line break, and the bindings
        // follow separated by single spaces.
        String result = "ContextRuntime [" + contextDeclaration.getName() + "] for Task "
                + targetCoopTaskInstance.getName() + "[" + targetCoopTaskInstance.getId() + "]" + "\r\n";
        result += "ContextRuntime.variableBindings: ";
        for (ContextVariableBinding contextVariableBinding : variableBindings) {
            result += contextVariableBinding + " ";
        }
        return result;
    }

    public void handleBoundTaskEvent(TaskInstanceRole roleTaskInstance, ContextVariableBinding contextVariableBinding,
            TaskStateMessage taskStateMessage) throws Exception {
        // The walk is keyed by the name declared for the variable the role instance is bound to,
        // together with the role task's compact name.
        String declaredVarName = contextVariableBinding.declaration.getName();
        topDownTriggeringOfTaskEvent(roleTaskInstance, targetCoopTaskInstance, declaredVarName, taskStateMessage);
    }

    /**
     * Collects all affected instances before sending anything, so the messages sent cannot change
     * which instances the walk visits. Instances are messaged parent level before child level.
     */
    private List<String> topDownTriggeringOfTaskEvent(TaskInstanceRole source, TaskInstanceCoop target,
            String declaredVarName, TaskStateMessage taskStateMessage) throws Exception {
        String roleTaskName = source.getTask().getCompactName();
        List<TaskInstanceCoop> affectedTasks = new ArrayList<>();
        List<String> messages = getAffectedTasks(affectedTasks, source, target, declaredVarName, roleTaskName,
                taskStateMessage, false);
        for (TaskInstanceCoop affectedTask : affectedTasks) {
            // Only START and END are relayed. Any other message throws at the first affected
            // instance, before any instance is messaged; with no affected instances nothing
            // throws.
            switch (taskStateMessage) {
                case START:
                    affectedTask.handleMessage(TaskStateMessage.START);
                    break;
                case END:
                    affectedTask.handleMessage(TaskStateMessage.END);
                    break;
                default:
                    throw new RuntimeException("Can't handle TaskStateMessage: " + taskStateMessage);
            }
        }
        return messages;
    }

    /**
     * Same collection as the triggering walk, but instead of sending events it appends one message
     * per affected instance whose state forbids the event. An empty result means the event is
     * allowed throughout this subtree.
     */
    private List<String> topDownCheckingOfTaskEvent(TaskInstanceRole source, TaskInstanceCoop target,
            String declaredVarName, TaskStateMessage taskStateMessage) throws Exception {
        String roleTaskName = source.getTask().getCompactName();
        List<TaskInstanceCoop> affectedTasks = new ArrayList<>();
        List<String> messages = getAffectedTasks(affectedTasks, source, target, declaredVarName, roleTaskName,
                taskStateMessage, true);
        for (TaskInstanceCoop affectedTask : affectedTasks) {
            String check = checkTaskEvent(source, affectedTask, taskStateMessage);
            if (check != null) {
                messages.add(check);
            }
        }
        return messages;
    }

    /**
     * Breadth-first over the cooperative subtree: possiblyAffectedTasks holds the current level
     * and candidatesForNextIteration the next, until a level is empty. Matches go into the
     * affectedTasks argument, and the returned list holds messages for iteration masters that
     * yielded no targets.
     */
    private List<String> getAffectedTasks(List<TaskInstanceCoop> affectedTasks, TaskInstanceRole source,
            TaskInstanceCoop target, String declaredVarName, String roleTaskName, TaskStateMessage taskStateMessage,
            Boolean check) throws Exception {
        List<String> result = new ArrayList<>();
        List<TaskInstanceCoop> possiblyAffectedTasks = new ArrayList<>();
        possiblyAffectedTasks.add(target);
        while (!possiblyAffectedTasks.isEmpty()) {
            List<TaskInstanceCoop> candidatesForNextIteration = new ArrayList<>();
            for (TaskInstanceCoop affectedCandidate : possiblyAffectedTasks) {
                // An instance is affected when its task maps the declared variable to the role
                // task's compact name; whether its children are visited is decided separately
                // below.
                if (affectedCandidate.getTask().hasMapping(declaredVarName, roleTaskName)) {
                    affectedTasks.add(affectedCandidate);
                }
                // Only the master of an instance iteration is filtered by binding mode. Its
                // iteration instances, and all ordinary instances, pass on every coop child.
                if (affectedCandidate.getTask().isInstIterative() && !affectedCandidate.isIterationInstance()) {
                    // A null binding mode makes the switch throw NullPointerException. Modes
                    // without a case add no children, which ends the walk below this master.
                    BindingMode bindingModeOfDeclaredVarName = affectedCandidate.getTask()
                            .getBindingModeOfVar(declaredVarName);
                    switch (bindingModeOfDeclaredVarName) {
                        case ALL_INSTANCES:
                            // A negative instMax bars the all-instances mode, so a message is
                            // recorded and none of the children are visited.
                            if (affectedCandidate.getTask().getInstMax() < 0) {
                                result.add("Can not target all instances of instance iteration ("
                                        + affectedCandidate.getNameWithId() + ") to start " + source.getNameWithId() + ".");
                                break;
                            }
                            candidatesForNextIteration.addAll(affectedCandidate.getCoopChildren());
                            break;
                        case RUNNING_INSTANCES:
                            // Only iteration instances currently RUNNING are descended into. For
                            // example, children A1 (RUNNING) and A2 (ENABLED) give the next level
                            // [A1].
                            candidatesForNextIteration.addAll(findRunningInstances(affectedCandidate));
                            break;
                        case SINGLE_INSTANCE:
                            // Takes the first child whose own checking walk returns no messages;
                            // the remaining children are skipped.
                            TaskInstanceCoop singleInstance = findSingleCandidate(source, affectedCandidate,
                                    declaredVarName, taskStateMessage, check);
                            if (singleInstance == null) {
                                result.add("Could not find an instance of " + affectedCandidate.getNameWithId()
                                        + " as binding target to start " + source.getNameWithId() + ".");
                                break;
                            }
                            candidatesForNextIteration.add(singleInstance);
                            break;
                        // Each child is tested with the checking walk in both modes, so its subtree
                        // gets the event only once, when the outer loop has visited it.
                        case POSSIBLE_INSTANCES:
                            List<TaskInstanceCoop> possibleCandidates = findPossibleCandidates(source, affectedCandidate,
                                    declaredVarName, taskStateMessage, check);
                            if (possibleCandidates.isEmpty()) {
                                result.add("Could not find any instance of " + affectedCandidate.getNameWithId()
                                        + " as binding target to start " + source.getNameWithId() + ".");
                                break;
                            }
                            candidatesForNextIteration.addAll(possibleCandidates);
                            break;
                        default:
                            break;
                    }
                } else {
                    candidatesForNextIteration.addAll(affectedCandidate.getCoopChildren());
                }
            }
            possiblyAffectedTasks = candidatesForNextIteration;
        }
        return result;
    }

    /**
     * Returns null when the event is allowed and otherwise one condition message. No condition is
     * checked while the source is RUNNING and has children; otherwise START needs the target
     * ENABLED and END needs it RUNNING.
     */
    private String checkTaskEvent(TaskInstanceRole source, TaskInstanceCoop target, TaskStateMessage taskStateMessage) {
        String result = null;
        if (!(source.getState() == TaskState.RUNNING && source.hasChildren())) {
            switch (taskStateMessage) {
                case START:
                    if (target.getState() != TaskState.ENABLED) {
                        result = "Cooperation condition: " + target.getNameWithId() + " must be enabled to start "
                                + source.getNameWithId();
                    }
                    break;
                case END:
                    if (target.getState() != TaskState.RUNNING) {
                        result = "Cooperation condition: " + target.getNameWithId() + " must be running to end "
                                + source.getNameWithId();
                    }
                    break;
                default:
                    throw new RuntimeException("Can't handle TaskStateMessage: " + taskStateMessage);
            }
        }
        return result;

    }

    /**
     * Filters the master's coop children down to those in RUNNING state, keeping their order.
     */
    private List<TaskInstanceCoop> findRunningInstances(TaskInstanceCoop affectedCandidate) {
        List<TaskInstanceCoop> result = new ArrayList<>();
        for (TaskInstanceCoop instItInst : affectedCandidate.getCoopChildren()) {
            if (instItInst.getState() == TaskState.RUNNING) {
                result.add(instItInst);
            }
        }
        return result;
    }

    /**
     * Each child is tried as the root of a full checking walk, which may itself recurse into
     * nested iterations. Returns null when every child reports a message or there are no children.
     */
    private TaskInstanceCoop findSingleCandidate(TaskInstanceRole source, TaskInstanceCoop affectedCandidate,
            String varName, TaskStateMessage taskStateMessage, boolean checking) throws Exception {
        for (TaskInstanceCoop child : affectedCandidate.getCoopChildren()) {
            if (topDownCheckingOfTaskEvent(source, child, varName, taskStateMessage).isEmpty()) {
                return child;
            }
        }
        return null;
    }

    /**
     * Like findSingleCandidate, but keeps every child whose checking walk reports nothing, so an
     * empty list means no child qualifies.
     */
    private List<TaskInstanceCoop> findPossibleCandidates(TaskInstanceRole source, TaskInstanceCoop affectedCandidate,
            String varName, TaskStateMessage taskStateMessage, boolean checking) throws Exception {
        List<TaskInstanceCoop> result = new ArrayList<>();
        // Only the checking walk is run, also when triggering, since the caller sends the event to
        // the candidates' subtrees itself. It leaves the children unchanged.
        for (TaskInstanceCoop child : affectedCandidate.getCoopChildren()) {
            if (topDownCheckingOfTaskEvent(source, child, varName, taskStateMessage).isEmpty()) {
                result.add(child);
            }
        }
        return result;
    }

    /**
     * Runs the checking walk from the target instance and turns any thrown exception, including
     * the RuntimeException for unknown messages, into a message. Callers therefore get a list
     * rather than an exception, and an empty list means the event may proceed.
     */
    public List<String> checkCoopExecution(TaskInstanceRole source, RuntimeBindingInfo runtimeBindingInfo,
            TaskStateMessage taskStateMessage) {
        List<String> result = new ArrayList<>();
        String declaredVarName = runtimeBindingInfo.bindingInfo.declaration.getName();
        try {
            result.addAll(topDownCheckingOfTaskEvent(source, targetCoopTaskInstance, declaredVarName, taskStateMessage));
        } catch (Exception e) {
            // getMessage may return null, in which case a null entry is added to the result.
            result.add(e.getMessage());
        }
        return result;
    }

    /**
     * Clears the bindings only; the declaration, target and iteration master stay, so the runtime
     * can be bound again.
     */
    public void reset() {
        variableBindings.clear();
    }

}
