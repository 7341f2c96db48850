/*
 * Abstract node of a task model tree: each task holds its name, optional and iteration settings,
 * an ordered list of child tasks with the temporal operators between them, and lazily created
 * lists of preconditions and start and end triggers. Tree-wide queries such as
 * getTasksByCompactName and getTriggers walk the children recursively, visiting a task before its
 * children, and collect into containers the caller supplies. Tasks compare by id, and toString
 * renders the whole subtree in a compact infix form.
 */
package swt.taskmodel.common.model;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import swt.taskmodel.common.basics.ClassWithId;

public abstract class Task extends ClassWithId implements Comparable<Task> {

    private String name;
    private Boolean optional = false;

    private Boolean iterative = false;
    private Boolean instIterative = false;

    /**
     * All four bounds stay -1 until setIterative or setInstIterative sets them together with the
     * flag.
     */
    private int instMin = -1;
    private int instMax = -1;
    private int itMin = -1;
    private int itMax = -1;

    private List<Task> children = new LinkedList<Task>();
    /**
     * operators.get(i) sits between children i and i+1, so a task with n children uses n-1
     * operators; toString reads them that way.
     */
    private List<TemporalOperator> operators = new LinkedList<TemporalOperator>();
    /**
     * This Precondition type comes from the preconditions package, not the Precondition class in
     * this package.
     */
    private List<swt.taskmodel.common.model.preconditions.Precondition> preconditions;
    private List<Trigger> startTriggers;
    private List<Trigger> endTriggers;

    /**
     * reference to the parent-task of this task (or null if root-task)
     */
    Task parent;

    public Task(String name, Task parent) {
        this.parent = parent;
        this.name = name;
    }

    @Override
    public int getId() {
        return id;
    }

    public boolean isLeaf() {
        return this.children.isEmpty();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean isIterative() {
        return iterative;
    }

    public void setIterative(int min, int max) {
        this.iterative = true;
        this.itMin = min;
        this.itMax = max;
    }

    public int getItMin() {
        return itMin;
    }

    public int getItMax() {
        return itMax;
    }
    
    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public List<Task> getChildren() {
        return children;
    }
    
    public void setChildren(List<Task> children) {
        this.children = children;
    }

    public List<TemporalOperator> getOperators() {
        return operators;
    }
    
    @Override
    public String toString() {
        // For name Buy, iterative and optional, with children A and B joined by op, this yields
        // Buy#? (A s B) where s is getSymbol(op); a leaf yields just Buy#?.
        String result = name + (iterative ? "#" : "");
        result += (optional ? "?" : "");
        if (children.isEmpty())
            return result;
        result += " (";
        int i = 0;
        for (Task task : children) {
            result += task;
            if (i + 1 < children.size())
                result += " " + TemporalOperator.getSymbol(operators.get(i)) + " ";
            i++;
        }
        result += ")";
        return result;
    }

    public void setInstIterative(int min, int max) {
        this.instIterative = true;
        this.instMin = min;
        this.instMax = max;
    }

    public boolean isInstIterative() {
        return this.instIterative;
    }

    public int getInstMin() {
        return this.instMin;
    }

    public int getInstMax() {
        return this.instMax;
    }

    public void addPrecondition(swt.taskmodel.common.model.preconditions.Precondition precon) {
        if (this.preconditions == null) {
            this.preconditions = new LinkedList<swt.taskmodel.common.model.preconditions.Precondition>();
        }
        this.preconditions.add(precon);
    }

    /**
     * Returns null, not an empty list, until the first precondition is added.
     */
    public List<swt.taskmodel.common.model.preconditions.Precondition> getPreconditions() {
        return this.preconditions;
    }

    /**
     * Find all tasks which are equal (i.e. same name when compactified)
     * @param name Name of the tasks to find
     * @param tasksSoFar List of results to put tasks into
     */
    public void getTasksByCompactName(String name, List<Task> tasksSoFar) {
        // Both names are compacted at every node visited, so searching for Check Order matches a
        // task named checkOrder.
        String thisNameCompact = compactizeName(getName());
        String searchNameCompact = compactizeName(name);
    	if (thisNameCompact.equals(searchNameCompact))
    		tasksSoFar.add(this);
    	for (Task childTask : this.children)
    		childTask.getTasksByCompactName(name, tasksSoFar);
    }

    public static String compactizeName(String name) {
    	// Strips all whitespace, then lowercases: Check Order becomes checkorder.
    	return name.replaceAll("\\s", "").toLowerCase();
    }

    public String getCompactName() {
    	return compactizeName(name);
    }

    @Override
    public int compareTo(Task other) {
        // Orders by id only, so two tasks with the same id compare equal.
        return Integer.compare(this.id, other.id);
    }
    
    public Task getParent() {
        return parent;
    }

    /**
     * Adds a trigger on task start.
     */
    public void addStartTrigger(Trigger startTrigger) {
        if (this.startTriggers == null) {
            this.startTriggers = new LinkedList<Trigger>();
        }
        this.startTriggers.add(startTrigger);
    }

    private List<Trigger> getStartTriggers() {
        return this.startTriggers;
    }

    /**
     * Adds a trigger on task end.
     */
    public void addEndTrigger(Trigger endTrigger) {
        if (this.endTriggers == null) {
            this.endTriggers = new LinkedList<Trigger>();
        }
        this.endTriggers.add(endTrigger);
    }

    private List<Trigger> getEndTriggers() {
        return this.endTriggers;
    }

    /**
     * Retrieve the triggers from this taskmodel.
     * @param startTriggers Triggers on task start keyed by task.
     * @param endTriggers Triggers on task end keyed by task.
     */
    public void getTriggers(Map<Task, List<Trigger>> startTriggers, Map<Task, List<Trigger>> endTriggers) {
    	// Only non-empty lists are put, and the task's own list object is stored rather than a
    	// copy.
    	List<Trigger> triggers = getStartTriggers();
    	if (triggers != null && !triggers.isEmpty()) {
    		startTriggers.put(this, triggers);
    	}
        triggers = getEndTriggers();
        if (triggers != null && !triggers.isEmpty()) {
        	endTriggers.put(this, triggers);
        }
        // Recurses into every child, so one call on the root collects the triggers of the whole
        // tree.
        for (Task child : children)
        	child.getTriggers(startTriggers, endTriggers);
    }

}
