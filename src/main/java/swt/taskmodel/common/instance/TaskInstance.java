package swt.taskmodel.common.instance;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import swt.taskmodel.common.basics.ClassWithId;
import swt.taskmodel.common.instance.context.ContextRegistryRuntime;
import swt.taskmodel.common.instance.infrastructure.ITaskStateListener;
import swt.taskmodel.common.instance.infrastructure.ITaskStructureListener;
import swt.taskmodel.common.instance.infrastructure.TaskStateMessage;
import swt.taskmodel.common.instance.syntactictree.SynTaskNode;
import swt.taskmodel.common.instance.syntactictree.SynTree;
import swt.taskmodel.common.model.Task;
import swt.taskmodel.common.model.TaskRole;
import swt.taskmodel.common.model.TemporalOperator;

/**
 * A runtime node mirroring one task of the model. State changes come only through handleMessage
 * and are reported to the state listeners.
 */
public abstract class TaskInstance extends ClassWithId {
	
	private List<ITaskStateListener> stateListeners = new ArrayList<>();
	private List<ITaskStructureListener> structureListeners = new ArrayList<>();
	
	private ModelInstance modelInstance;
	protected ContextRegistryRuntime contextRegistryRuntime;

	protected List<TemporalOperator> operators;

	protected TaskInstance parent;

	protected Task task;

	protected TaskState state;

	public List<TaskInstance> children;
	
	protected TaskInstance(ModelInstance modelInstance, ContextRegistryRuntime contextRegistryRuntime, Task task, int initInstanceIteration) {
		this.modelInstance = modelInstance;
		this.task = task;
		// An iteration number of 0 or less leaves this a plain instance; only a positive number
		// marks an iteration instance.
		if(initInstanceIteration > 0) {
			this.setInstanceIteration(initInstanceIteration);
		}
		this.contextRegistryRuntime = contextRegistryRuntime;
		// The owning model instance is always the first state listener, so adding it again through
		// addStateListener throws.
		this.stateListeners.add(modelInstance);
	}

	public void addStateListener(ITaskStateListener listener) {
		// Duplicates are detected with equals and rejected with an exception rather than ignored.
		if(this.stateListeners.contains(listener)) {
			throw new RuntimeException("Duplicate listener. This hsould not happen.");
		}
		this.stateListeners.add(listener);
	}
	
	/**
	 * Registers on this instance and every descendant that exists now.
	 */
	public void addStructureListener(ITaskStructureListener listener) {
		this.structureListeners.add(listener);
		
		for (TaskInstance taskInstance : this.children) {
			taskInstance.addStructureListener(listener);
		}
	}

	private boolean iterationInstance = false;
	/**
	 * The instance iteration number stays -1 until setInstanceIteration runs; currentIteration
	 * counts repetitions of an iterative task and starts at 1.
	 */
	private int instIterationNumber = -1, 
				currentIteration = 1
				;
	
	public static TaskInstance fromTask(ModelInstance modelInstance, ContextRegistryRuntime contextRegistryRuntime, TaskInstance parent, Task task) {
		TaskInstance result;
		if(task.isInstIterative()) {
			result = createInstanceIterationConstruct(modelInstance, contextRegistryRuntime, parent, task);
		} else {
			result = buildSingleInstance(modelInstance, contextRegistryRuntime, parent, task, 0);
		}
		
		return result;
	}

	/**
	 * This method creates a task instance construct using the "instance iteration" pattern:<br>
	 * A "master" task instance is built from the task model, its operators and children are cleared,
	 * and a first iteration instance of the same task is added as its only child.
	 * 
	 * Whenever the master receives the START message, it deploys a new iteration instance, adds it
	 * to its children and sends the ENABLE message to it.
	 */
	private static TaskInstance createInstanceIterationConstruct(ModelInstance modelInstance, ContextRegistryRuntime contextRegistryRuntime, TaskInstance parent, Task task) {
		TaskInstance instItMaster = buildSingleInstance(modelInstance, contextRegistryRuntime, parent, task, 0);
		// The master keeps no model operators or model children. The model subtree is rebuilt
		// under each iteration instance instead.
		instItMaster.operators.clear();
		instItMaster.children.clear();
		
		// The first iteration instance gets number 1. START numbers later ones from the child
		// count.
		TaskInstance instChild = buildSingleInstance(modelInstance, contextRegistryRuntime, instItMaster, task, 1);
//		if instance iteration can "stop" with 0, first is optional:
		if(task.getInstMin() == 0) {
			instChild.optional = true;
		}
		instItMaster.children.add(instChild);
		
		return instItMaster;
	}

	private static TaskInstance buildSingleInstance(ModelInstance modelInstance, ContextRegistryRuntime contextRegistryRuntime, TaskInstance parent, Task task, int initInstanceIteration) {
		// Only a task whose class is exactly TaskRole yields a role instance. The parent must be
		// of the matching instance type, or the cast throws.
		TaskInstance newInstance = task.getClass() == TaskRole.class ?
				new TaskInstanceRole(modelInstance, contextRegistryRuntime, task, (TaskInstanceRole)parent, initInstanceIteration) : 
				new TaskInstanceCoop(modelInstance, contextRegistryRuntime, task, (TaskInstanceCoop)parent, initInstanceIteration);
		// Copies the model's operators so that START can append INTERLEAVING without touching the
		// model.
		newInstance.operators = new ArrayList<TemporalOperator>();
		newInstance.operators.addAll(task.getOperators());
		newInstance.optional = task.isOptional();
		// Every new instance starts DISABLED, whatever the parent's state.
		newInstance.state = TaskState.DISABLED;
		newInstance.children = new LinkedList<>();
		// A task with null children is built as a leaf.
		if(task.getChildren() != null) {
			for (Task childTask : task.getChildren()) {
				newInstance.children.add(fromTask(modelInstance, contextRegistryRuntime, newInstance, childTask));
			}
		}
		return newInstance;
	}

	protected void setInstanceIteration(int number) {
		this.iterationInstance = true;
		this.instIterationNumber = number;
	}

	public boolean isIterationInstance() {
		return this.iterationInstance;
	}
	
	public List<TemporalOperator> getOperators() {
		return this.operators;
	}
	
	@Override
	public String toString() {
		return this.getName();
	}

	public TaskInstance getParent() {
		return this.parent;
	}

	public Task getTask() {
		return this.task;
	}

	protected boolean optional = false;

	public boolean isOptional() {
		return this.optional;
	}
	
	/**
	 * Examples: an optional iterative task "A" with itMax 3 in its first iteration gives "[A*]
	 * (1/3)". A master "B" with instMin 1 and instMax -1 gives "B #1-∞", and its second iteration
	 * instance gives "B #2".
	 */
	public String getName() {
		String result = this.task.getName();
		if(this.task.isIterative()) {
			result += "*";
		} 
		if(this.isOptional()) {
			result = "[" + result + "]";
		}
		if(this.task.isInstIterative()) {
			int instmax = this.task.getInstMax();
			result += " #" + (
					this.iterationInstance ? 
						this.instIterationNumber 
					  : 
						this.task.getInstMin() + "-" + (instmax == -1 ? "\u221e" : instmax)
				);
		}
		if(this.task.isIterative()) {
			String itInfo = " (" + this.currentIteration + "/" + (this.task.getItMax() > 0 ? this.task.getItMax() : "\u221e") + ")";
			result += itInfo;
		}
		return result;
	}

	@Override
	public int getId() {
		return this.id;
	}

	public TaskState getState() {
		return this.state;
	}

	/**
	 * Returns true if it has at least one child.
	 */
	public boolean hasChildren() {
		return this.children != null && !this.children.isEmpty();
	}
	
	/**
	 * Get the children of a task instance as a list
	 */
	public List<TaskInstance> getChildren() {
		return this.children;
	}
	
	/**
	 * Get the task instances with the given state.
	 * @param synTree This must be provided for filtering only those task instances that are not abstract, i.e. that are not transformed to some SyntacticTree node that has children.
	 * @param state The state to search for.
	 */
	public List<TaskInstance> getTasksWithState(SynTree synTree, TaskState state) {
		// A matching instance is included only if its syntactic-tree node has no children.
		// Children are searched whatever this instance's state is.
		ArrayList<TaskInstance> result = new ArrayList<>();
		if(this.state == state) {
			if(!synTree.getNodeForInstance(this).hasChildren()) {
				result.add(this);
			}
		}
		for (TaskInstance childNode : this.children) {
			result.addAll(childNode.getTasksWithState(synTree, state));
		}
		return result;
	}

	/**
	 * Set only by SUSPEND and read back by RESUME.
	 */
	private TaskState stateBeforeSuspension = null;
	
	public boolean handleMessage(TaskStateMessage message) throws Exception {
		return this.handleMessage(message, false);
	}

	/**
	 * Handles the given message. If handled, the return value is true and the method changes the task state as designed below.
	 * @param message The message to handle.
	 * @param fromBelow signals that the message arrived from beyond a TaskRole leaf node. 
	 * @return true if the message was handled.
	 */
	public boolean handleMessage(TaskStateMessage message, boolean fromBelow) throws Exception {
		// A message that does not fit the current state is ignored and returns false. RESET always
		// returns true.
		boolean result = false;
		switch (message) {
			case ABORT:
				if(this.state.isOneOf(TaskState.DISABLED, TaskState.ENABLED, TaskState.RUNNING, TaskState.SUSPENDED)) {
					this.setState(TaskState.ABORTED);
					result = true;
				}
				break;
			case DISABLE:
				if(this.state == TaskState.ENABLED) {
					this.setState(TaskState.DISABLED);
					result = true;
				}
				break;
			case ENABLE:
				if(this.state == TaskState.DISABLED) {
					this.setState(TaskState.ENABLED);
					result = true;
				}
				// ENABLE from below moves a RUNNING task back to ENABLED once no required work is
				// active. A master also needs at least instMin inactive iterations. Example: with
				// instMin 2, two inactive children and one active optional child, it becomes
				// ENABLED.
				if(this.state == TaskState.RUNNING && fromBelow) {
					// if the enabling message comes from below and there are no running tasks left, the task also becomes ENABLED
					if(this.task.isInstIterative() && !this.isIterationInstance()) { // it's a master of its children. only enable when all running children are finished or optional and when at least minInst iterations are done
						int finishedInstances = 0, instancesToFinish = 0;
						for (TaskInstance taskInstance : this.children) {
							SynTaskNode node = SynTaskNode.synNodeForTaskInstance(taskInstance);
							if(!node.isActive()) {
								finishedInstances++;
							}
							if(node.isActive() && !node.isOptional()) {
								instancesToFinish++;
							}
						}
						if(finishedInstances >= this.task.getInstMin() && instancesToFinish == 0) {
							this.setState(TaskState.ENABLED);
							result = true;
						}
					} else { // if there are no children left which are active and necessary, this task gets ENABLED again:
						int childsToFinish = 0;
						for (TaskInstance child : this.children) {
							SynTaskNode node = SynTaskNode.synNodeForTaskInstance(child);
							if(node.isActive() && node.isNecessary()) {
								childsToFinish++;
							}
						}
						if(childsToFinish == 0) {
							this.setState(TaskState.ENABLED);
							result = true;
						}
					}
				}
				break;
			case END:
				if(this.state == TaskState.RUNNING) {
					// COMPLETED is reported first. If more iterations remain (itMax -1, or itMax
					// above the counter), the counter rises and the task is reset and re-enabled.
					// With itMax 3, the first two ENDs restart it and the third leaves it
					// COMPLETED.
					this.setState(TaskState.COMPLETED);
					
					if(this.task.isIterative() && (this.task.getItMax() == -1 || this.task.getItMax() > currentIteration)) {
						currentIteration++;
						
						// RESET does not notify listeners, so they next see a DISABLED to ENABLED
						// change, not COMPLETED to ENABLED.
						this.handleMessage(TaskStateMessage.RESET);
						this.handleMessage(TaskStateMessage.ENABLE);
					}

					result = true;
				}
				break;
			case RESUME:
				if(this.state == TaskState.SUSPENDED) {
					// Restored directly, so state listeners are not told about the resume.
					this.state = this.stateBeforeSuspension;
					result = true;
				}
				// Children are resumed even when this instance was not suspended.
				if(this.hasChildren()) {
					for (TaskInstance child : this.children) {
						child.handleMessage(TaskStateMessage.RESUME);
					}
				}
				break;
			case SKIP:
				if(this.state.isOneOf(TaskState.ENABLED, TaskState.DISABLED, TaskState.SUSPENDED)) {
					this.setState(TaskState.SKIPPED);
					result = true;
				}
				break;
			case START:
				// Each START on a master that is ENABLED or RUNNING deploys one more iteration
				// instance, up to instMax (-1 means no limit). With 2 children the new one is
				// number 3, and it is optional when 3 exceeds instMin.
				if((this.state == TaskState.ENABLED || this.state == TaskState.RUNNING) && this.task.isInstIterative() && !this.iterationInstance) {
					int instantiatedChilds = this.children.size();
					if(this.task.getInstMax() == -1 || instantiatedChilds < this.task.getInstMax()) {
						TaskInstance newChild = buildSingleInstance(this.modelInstance, this.contextRegistryRuntime, this, this.task, ++instantiatedChilds);
						if(instantiatedChilds > this.task.getInstMin()) {
							newChild.optional = true;
						}
						// One INTERLEAVING operator is added per deployed instance. After n
						// deployments there are n+1 children and n operators, one between each
						// neighbouring pair.
						this.operators.add(TemporalOperator.INTERLEAVING);
						this.children.add(newChild);
						
//						notify the structure listeners:
						for (ITaskStructureListener listener : this.structureListeners) {
							listener.onStructureChanged(this);
						}

						newChild.handleMessage(TaskStateMessage.ENABLE);
					}
				}
				// A master that is already RUNNING still deploys an instance but returns false.
				if(this.state == TaskState.ENABLED) {
					this.setState(TaskState.RUNNING);
					result = true;
				}
				break;
			case SUSPEND:
				if(this.state.isOneOf(TaskState.ENABLED, TaskState.RUNNING)) {
					this.stateBeforeSuspension = this.state;
					
					this.setState(TaskState.SUSPENDED);

					result = true;
				}
				break;
			case RESET:
				// The state is set without notifying state listeners. currentIteration is not
				// reset.
				this.state = TaskState.DISABLED;
				// For a master, the bindings of every iteration instance are released through the
				// context registry runtime before the instances are dropped. A fresh instance
				// number 1 then replaces them.
				if(this.task.isInstIterative() && !this.isIterationInstance()) {
					for (TaskInstance taskInstance : this.children) {
						taskInstance.recursivelyClearAllBindings();
					}
					this.children.clear(); // forget all iteration instances and recreate the first one from the task model

					this.operators.clear(); // remove the interleaving operators added for the iteration instances
					
					TaskInstance instChild = buildSingleInstance(this.modelInstance, this.contextRegistryRuntime, this, this.task, 1);

					if(this.task.getInstMin() == 0) {
						instChild.optional = true;
					}

					this.children.add(instChild);
					
//					notify the structure listeners:
					for (ITaskStructureListener listener : this.structureListeners) {
						listener.onStructureChanged(this);
					}
				} else {
					// A plain instance passes RESET down its subtree.
					if(this.hasChildren()) {
						for (TaskInstance child : this.children) {
							child.handleMessage(TaskStateMessage.RESET);
						}
					} 
				}
				result = true;
				break;
			default:
				break;
		}
		return result;
	}

	private void recursivelyClearAllBindings() {
		this.contextRegistryRuntime.notifyTaskInstanceExitus(this);
	}

	/**
	 * Listeners run in registration order, model instance first. If a listener throws, the new
	 * state is already set.
	 */
	private void setState(TaskState newState) throws Exception {
		TaskState oldState = this.state;
		this.state = newState;
		for (ITaskStateListener listener : this.stateListeners) {
			listener.onStateChanged(this, oldState, newState);
		}
	}
	
	public void removeStateListener(ITaskStateListener listener) {
		this.stateListeners.remove(listener);
	}

	/**
	 * Depth-first search that returns the first match, or null if none is found.
	 */
	public TaskInstance getTaskInstanceById(int taskInstanceId) {
		if(this.id == taskInstanceId) {
			return this;
		} else {
			TaskInstance result = null;
			for (TaskInstance taskInstance : this.children) {
				result = taskInstance.getTaskInstanceById(taskInstanceId);
				if(result != null) {
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * Recursively adds all task instances into the {@code tasksSoFar} whose compacted name matches the compacted {@code taskname}.
	 */
	public void getTasksByCompactName(String taskname, List<TaskInstance> tasksSoFar) {
		// Both names are compacted at every visited node.
		String thisNameCompact = Task.compactizeName(this.task.getName());
		String searchNameCompact = Task.compactizeName(taskname);
		if(thisNameCompact.equals(searchNameCompact)) {
			tasksSoFar.add(this);
		}
		
		for (TaskInstance childNode : this.children) {
			childNode.getTasksByCompactName(taskname, tasksSoFar);
		}
	}

	/**
	 * Recursively adds all task instances into the {@code instancesSoFar} that are derived from the given {@code task}.
	 */
	public void getTaskInstancesByTask(Task task, List<TaskInstance> instancesSoFar) {
		// Matching uses Task.equals, so all iteration instances of the same task are collected.
		if(this.task.equals(task)) {
			instancesSoFar.add(this);
		}
		
		for (TaskInstance childNode : this.children) {
			childNode.getTaskInstancesByTask(task, instancesSoFar);
		}
	}
	
	public String getNameWithId() {
		return this.task.getName() + " [" + this.id + "]";
	}

	/**
	 * Creates a new JTree containing the instance bindings of this TaskInstance.
	 * @return the new tree containing the instance bindings
	 */
	public abstract JTree getBindingsInfoTree();
	
	/**
	 * Creates a JTree from the given roots.
	 * @param roots A list of DefaultMutableTreeNodes that should get the tree's roots
	 * @return The JTree using the given roots
	 */
	protected JTree getTreeFromRoots(List<DefaultMutableTreeNode> roots) {
		// This sets a global Swing default, so it also affects trees created afterwards elsewhere.
		UIManager.put("Tree.rendererFillBackground", false);
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Contexts");
		for (DefaultMutableTreeNode defaultMutableTreeNode : roots) {
			root.add(defaultMutableTreeNode);
		}
		JTree result = new JTree(root) {
			private static final long serialVersionUID = 1L;

			// Collapse requests are ignored, so the tree stays fully expanded.
			@Override
			protected void setExpandedState(TreePath path, boolean state) {
				if (state) {
					super.setExpandedState(path, state);
				}
			}
		};
		// getRowCount grows as rows expand, so this single pass also opens nested nodes.
		for (int i = 0; i < result.getRowCount(); i++) {
			result.expandRow(i);
		}
		result.setRootVisible(false);
		result.setEditable(false);
		result.setBackground(new JLabel().getBackground());
		result.setForeground(new JLabel().getForeground());
		// Every selection is cleared at once, making the tree display-only.
		result.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent evt) {
				result.clearSelection();
				result.setSelectionPath(null);
			}
		});
		return result;
	}

	public int getCurrentIteration() {
		return this.currentIteration;
	}

}
