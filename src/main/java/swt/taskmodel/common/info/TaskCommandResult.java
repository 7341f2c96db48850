package swt.taskmodel.common.info;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the result of a check whether a task instance can be started or
 * finished.
 */
public class TaskCommandResult {

    /**
     * ok starts true and is only ever lowered by adding problems, never raised again.
     */
    public boolean ok = true;

    private List<String> problems = new ArrayList<String>();

    public TaskCommandResult(boolean ok) {
        this.ok = ok;
    }

    public void addProblem(String problem) {
        problems.add(problem);
        ok = false;
    }

    /**
     * This is empty until a problem is added, including for a result constructed with ok false.
     */
    public List<String> getProblems() {
        return problems;
    }

    /**
     * Even an empty list sets ok to false.
     */
    public void addProblems(List<String> problems) {
        this.problems.addAll(problems);
        ok = false;
    }

}
