package swt.taskmodel.common.instance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import swt.taskmodel.common.basics.ClassWithId;
import swt.taskmodel.common.instance.context.ContextRegistryRuntime;
import swt.taskmodel.common.instance.infrastructure.IModelStateListener;
import swt.taskmodel.common.instance.infrastructure.IModelStructureListener;
import swt.taskmodel.common.instance.infrastructure.ITaskStateListener;
import swt.taskmodel.common.instance.infrastructure.ITaskStructureListener;
import swt.taskmodel.common.instance.infrastructure.TaskStateMessage;
import swt.taskmodel.common.instance.syntactictree.SynTaskNode;
import swt.taskmodel.common.instance.syntactictree.SynTree;
import swt.taskmodel.common.model.Task;

/**
 * This class is for use of external frontends for any application which uses Task Models.
 *
 * It acts as FACADE and provides methods to create new instances of a Task Model, to get a reference of a certain
 * task instance and to change a tasks state to running etc.
 *
 *
 */
public class ModelInstance extends ClassWithId implements ITaskStructureListener, Serializable, ITaskStateListener {

    private static final long serialVersionUID = 7507289677680995013L;

    /** Is set at creation time. */
    private final Date created = new Date();

    private TaskInstance root;

    private SynTree synTree;

    private Set<IModelStateListener> stateListeners = new HashSet<IModelStateListener>();
    private Set<IModelStructureListener> structureListeners = new HashSet<IModelStructureListener>();

    private String name;

    /**
     * Add a listener, which is notified about task state changes.
     */
    public void addStateListener(IModelStateListener toAdd) {
        this.stateListeners.add(toAdd);
    }

    /**
     * Add a listener, which is notified about structure changes.
     */
    public void addStructureListener(IModelStructureListener toAdd) {
        this.structureListeners.add(toAdd);
    }

    /**
     * Remove a listener added as state or structure listener.
     */
    public void removeListener(Object toRemove) {
        this.stateListeners.remove(toRemove);
        this.structureListeners.remove(toRemove);
    }

    /**
     * @param model
     *        - the model which is the base for the new instance.
     * @param name
     *        - just a name used for identification.
     */
    public ModelInstance(ContextRegistryRuntime contextRegistryRuntime, Task model, String name) {
        this.name = name;

        // The root is built without a parent. This instance listens to its structure so the
        // syntactic tree can be rebuilt.
        root = TaskInstance.fromTask(this, contextRegistryRuntime, null, model);
        root.addStructureListener(this);
        buildSynTree();
    }

    /**
     * The old tree is detached from the task instances before the new one is built, so only the
     * current tree stays attached.
     */
    private void buildSynTree() {

        if (synTree != null) {
            // remove all listeners
            synTree.detachListenersFromInstances();
        }

        // rebuild syntree
        synTree = SynTree.fromRootTask(root);
    }

    @Override
    public String toString() {
        return root.toString();
    }

    public SynTree getSynTree() {
        return synTree;
    }

    /** Starts the instance. */
    public void start() throws Exception {
        // Starting sends ENABLE to the syntactic tree root, not to the task instance directly.
        synTree.getRoot().handleMessage(TaskStateMessage.ENABLE);
    }

    /**
     * This method is an abstraction to the FSA. Changing the state is done by a simple function call.
     * Available commands: {@link TaskCommand}.
     * @param taskInstance
     * @param command
     * @throws Exception
     */
    public void doCommand(TaskInstance taskInstance, TaskCommand command) throws Exception {

        // The command is routed through the syntactic tree node of the task instance, which
        // decides whether the message is accepted.
        SynTaskNode node = synTree.getNodeForInstance(taskInstance);
        boolean stateChanged = false;

        switch (command) {
        case start: {
            if (node.handleMessage(TaskStateMessage.START)) {
                stateChanged = true;
            }
            break;
        }
        case finish: {
            if (node.handleMessage(TaskStateMessage.END)) {
                stateChanged = true;
            }
            break;
        }
        case run: {
            // run applies only to leaf tasks and does nothing for a task with children.
            if (!node.hasChildren()) {
                stateChanged = node.handleMessage(TaskStateMessage.START);
                // END is sent even if START was not accepted.
                stateChanged |= node.handleMessage(TaskStateMessage.END);
            }
            break;
        }
        }
    }

    /**
     * Note: In general a TeamModelInstance may have more root elements. Currently we support only simple
     * trees with a single root.
     *
     * @return The root task instance.
     */
    public TaskInstance getRootTaskInstance() {
        return root;
    }

    /**
     * Returns all enabled task instances.
     */
    public List<TaskInstance> getEnabledTaskSet() {
        return root.getTasksWithState(synTree, TaskState.ENABLED);
    }

    /**
     * Returns all running task instances.
     */
    public List<TaskInstance> getRunningTaskSet() {
        return root.getTasksWithState(synTree, TaskState.RUNNING);
    }

    @Override
    public void onStructureChanged(TaskInstance instance) throws Exception {
        // The tree is rebuilt before listeners are notified, so they see the new structure.
        buildSynTree();
        for (IModelStructureListener listener : structureListeners)
            listener.onStructureChanged(this, instance);
    }

    /**
     * This is not necessary for internal use
     * @return The name assigned at creation time.
     */
    public String getName() {
        return name;
    }

    /**
     * @return The absolute date and time, when the instance was created.
     */
    public Date getCreated() {
        return created;
    }

    /**
     * This returns null when there is no root or no task with that id.
     */
    public TaskInstance getTaskInstanceById(int taskInstanceId) {
        if (root == null) return null;
        return root.getTaskInstanceById(taskInstanceId);
    }

    public List<TaskInstance> getTaskInstancesByCompactName(String name) {
        List<TaskInstance> result = new ArrayList<TaskInstance>();
        if (root == null) return result;
        root.getTasksByCompactName(name, result);
        return result;
    }

    public List<TaskInstance> getTaskInstancesByTask(Task task) {
        List<TaskInstance> result = new ArrayList<TaskInstance>();
        if (root == null) return result;
        root.getTaskInstancesByTask(task, result);
        return result;
    }

    @Override
    public void onStateChanged(TaskInstance instance, TaskState oldState, TaskState newState) throws Exception {
        // Only transitions to RUNNING and COMPLETED are forwarded to state listeners. All other
        // state changes are not reported.
        if (newState == TaskState.RUNNING) {
            for (IModelStateListener listener : stateListeners)
                listener.onInstanceStarted(instance);
        }
        if (newState == TaskState.COMPLETED) {
            for (IModelStateListener listener : stateListeners)
                listener.onInstanceFinished(instance);
        }
    }
}
