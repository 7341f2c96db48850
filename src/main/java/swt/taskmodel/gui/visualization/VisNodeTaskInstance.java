/*
 * Tree node for one task instance that can also report why the task cannot be started.
 * updateStartProblems rebuilds the cached problem list by asking every execution guard in the
 * shared AncestryInfo. Both hasStartProblems methods and changesSomewhere trigger that rebuild,
 * and getProblemsHtml then formats the list as it stands.
 */
package swt.taskmodel.gui.visualization;

import java.util.ArrayList;
import java.util.List;

import swt.taskmodel.common.controller.IExecutionGuard;
import swt.taskmodel.common.info.TaskCommandResult;
import swt.taskmodel.common.instance.TaskInstance;
import swt.taskmodel.common.instance.TaskInstanceRole;
import swt.taskmodel.common.instance.TaskState;

public class VisNodeTaskInstance extends VisNode
{
    private TaskInstance taskInstance;
    /**
     * Null means no problems were found or the task was not checked; only updateStartProblems
     * fills it.
     */
    private List<String> startProblems;
    private AncestryInfo ancestryInfo;
    public boolean blinkFlag = false;

    public VisNodeTaskInstance (VisNode parent, TaskInstance ti, AncestryInfo ai)
    {
        super(parent);
        this.taskInstance = ti;
        this.ancestryInfo = ai;
    }

    private void updateStartProblems()
    {
        startProblems = null;
        // Only role task instances in the ENABLED state are checked; anything else leaves the list
        // null.
        if (!(taskInstance instanceof TaskInstanceRole) || !taskInstance.getState().equals(TaskState.ENABLED)) return;
        TaskInstanceRole roleTaskInstance = (TaskInstanceRole)taskInstance;
        {
            for (IExecutionGuard iExecutionGuard : ancestryInfo.executionGuards)
            {
                TaskCommandResult commandResult = iExecutionGuard.getRoleStartProblems(ancestryInfo.coopModelInstance, ancestryInfo.roleModelInstance, roleTaskInstance);
                // Problems from each failing guard are appended, so two failing guards give one
                // combined list.
                if (!commandResult.ok)
                {
                    if (startProblems == null) startProblems = new ArrayList<>();
                    startProblems.addAll(commandResult.getProblems());
                }
            }
        }
    }

    public boolean hasStartProblemsExceptInner()
    {
        // A list holding only the inner-task message gives false; that message plus one more gives
        // true.
        updateStartProblems();
        // An inner task's only problem is the guards' shared message that it cannot be started.
        boolean innerIsTheOnlyProblem = (startProblems != null) && (startProblems.size() == 1) && startProblems.get(0).equals(IExecutionGuard.INNER_TASK_PSEUDO_MSG);
        return (startProblems != null) && !startProblems.isEmpty() && !innerIsTheOnlyProblem;
    }

    public boolean hasStartProblems()
    {
        updateStartProblems();
        return (startProblems != null) && !startProblems.isEmpty();
    }

    public String getProblemsHtml()
    {
        StringBuilder sb = new StringBuilder();
        // Reads the list from the last update without refreshing it, so it needs a prior
        // hasStartProblems call that returned true; each problem ends with a break tag.
        for (String problem : startProblems)
        {
            sb.append(problem + "<br />");
        }
        return sb.toString();
    }

    public TaskState getState()
    {
        return taskInstance.getState();
    }

    public TaskInstance getInstance()
    {
        return taskInstance;
    }

    public String toString()
    {
        return taskInstance.getName();
    }

    public VisNode getNodeForTask(TaskInstance instance)
    {
        // Matches by reference, not equals, and returns the first node in preorder that holds the
        // same instance.
        if (this.taskInstance == instance) return this;
        if (hasChildren())
        {
            for (VisNode child : children)
            {
                VisNode result = child.getNodeForTask(instance);
                if (result != null) return result;
            }
        }
        return null;
    }

    public void changesSomewhere()
    {
        updateStartProblems();
    }

    public VisNode deepCopy (VisNode copyParent)
    {
        // The copy shares the task instance and AncestryInfo but starts with no cached problems
        // and blinkFlag false.
        VisNodeTaskInstance result = new VisNodeTaskInstance(copyParent, taskInstance, ancestryInfo);
        if (children != null)
        {
            for(VisNode child : children)
            {
                result.addChild(child.deepCopy(result));
            }
        }
        return result;
    }
}
