/*
 * Each test builds a role model whose root R holds two children, A and B. The operator on A
 * relates A to its next sibling B. The test joins one actor to the role, sends commands and checks
 * the states of A, B and sometimes R. Separate cases cover optional, iterative and
 * instance-iterative forms of A.
 */
package swt.taskmodel.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static swt.taskmodel.common.instance.TaskCommand.finish;
import static swt.taskmodel.common.instance.TaskCommand.run;
import static swt.taskmodel.common.instance.TaskCommand.start;
import static swt.taskmodel.common.instance.TaskState.ABORTED;
import static swt.taskmodel.common.instance.TaskState.COMPLETED;
import static swt.taskmodel.common.instance.TaskState.DISABLED;
import static swt.taskmodel.common.instance.TaskState.ENABLED;
import static swt.taskmodel.common.instance.TaskState.RUNNING;
import static swt.taskmodel.common.instance.TaskState.SKIPPED;
import static swt.taskmodel.common.instance.TaskState.SUSPENDED;
import static swt.taskmodel.engine.EngineFixture.role;
import static swt.taskmodel.engine.EngineFixture.team;

import org.junit.jupiter.api.Test;

import swt.taskmodel.common.instance.TaskState;

/**
 * The temporal operators' effect on the siblings of a task, and iterative and instance-iterative
 * tasks, in a role model of one actor.
 */
public class TemporalOperatorTest {

	/** A role model whose root task R holds the given child tasks. */
	private static EngineFixture.Member member(String children) throws Exception {
		// The team model is one plain task with no role variables. Only the role model's operators
		// shape the states.
		EngineFixture fixture = new EngineFixture(team("T", "<task name='Idle'/>"),
				role("R", "<task name='R'>" + children + "</task>"));
		return fixture.join("R", "Ann");
	}

	/**
	 * The task's name is passed as the assertion message, so a failure says whether A or B was
	 * wrong.
	 */
	private static void assertStates(EngineFixture.Member member, TaskState a, TaskState b) {
		assertEquals(a, member.state("A"), "A");
		assertEquals(b, member.state("B"), "B");
	}

	@Test
	public void enablingEnablesTheNextTaskWhenTheFirstCompletes() throws Exception {
		EngineFixture.Member member = member("<task name='A' operator='enabling'/><task name='B'/>");
		// With enabling, B stays DISABLED until A completes. Running B then completes both
		// children, and R completes with them.
		assertStates(member, ENABLED, DISABLED);
		member.command("A", start);
		assertStates(member, RUNNING, DISABLED);
		member.command("A", finish);
		assertStates(member, COMPLETED, ENABLED);
		member.command("B", run);
		assertEquals(COMPLETED, member.state("R"));
	}

	@Test
	public void choiceSkipsTheOtherTasks() throws Exception {
		EngineFixture.Member member = member("<task name='A' operator='choice'/><task name='B'/>");
		// With choice, both start ENABLED. Starting B marks A SKIPPED.
		assertStates(member, ENABLED, ENABLED);
		member.command("B", start);
		assertStates(member, SKIPPED, RUNNING);
	}

	@Test
	public void interleavingLetsTasksRunSideBySide() throws Exception {
		EngineFixture.Member member = member("<task name='A' operator='interleaving'/><task name='B'/>");
		member.command("A", start);
		member.command("B", start);
		assertStates(member, RUNNING, RUNNING);
		member.command("A", finish);
		// R keeps running while any child still runs. It completes only after B finishes as well.
		assertEquals(RUNNING, member.state("R"));
		member.command("B", finish);
		assertEquals(COMPLETED, member.state("R"));
	}

	@Test
	public void orderIndependenceRunsOneTaskAtATime() throws Exception {
		EngineFixture.Member member = member("<task name='A' operator='orderindependence'/><task name='B'/>");
		assertStates(member, ENABLED, ENABLED);
		member.command("B", start);
		// With order independence, only one child runs at a time. A is DISABLED while B runs and
		// ENABLED again once B completes.
		assertStates(member, DISABLED, RUNNING);
		member.command("B", finish);
		assertStates(member, ENABLED, COMPLETED);
		member.command("A", run);
		assertEquals(COMPLETED, member.state("R"));
	}

	@Test
	public void disablingAbortsTheFirstTask() throws Exception {
		EngineFixture.Member member = member("<task name='A' operator='disabling'/><task name='B'/>");
		member.command("A", start);
		// With disabling, B is ENABLED while A runs. Running B ABORTS A, and R still completes.
		assertStates(member, RUNNING, ENABLED);
		member.command("B", run);
		assertStates(member, ABORTED, COMPLETED);
		assertEquals(COMPLETED, member.state("R"));
	}

	@Test
	public void suspendResumeSuspendsTheFirstTaskWhileTheSecondRuns() throws Exception {
		EngineFixture.Member member = member("<task name='A' operator='suspendresume'/><task name='B'/>");
		member.command("A", start);
		member.command("B", start);
		// With suspend/resume, starting B SUSPENDS A. Finishing B resumes A and re-enables B.
		// Finishing A then marks B SKIPPED.
		assertStates(member, SUSPENDED, RUNNING);
		member.command("B", finish);
		assertStates(member, RUNNING, ENABLED);
		member.command("A", finish);
		assertStates(member, COMPLETED, SKIPPED);
		assertEquals(COMPLETED, member.state("R"));
	}

	@Test
	public void anOptionalTaskMayBeLeftOut() throws Exception {
		EngineFixture.Member member = member("<task name='A' optional='true' operator='enabling'/><task name='B'/>");
		// Although the operator is enabling, B is ENABLED from the start because A may be left
		// out. Running B ABORTS A.
		assertStates(member, ENABLED, ENABLED);
		member.command("B", run);
		assertStates(member, ABORTED, COMPLETED);
		assertEquals(COMPLETED, member.state("R"));
	}

	@Test
	public void anIterativeTaskRunsUpToItsMaximum() throws Exception {
		EngineFixture.Member member = member(
				"<task name='A' iterative='true' itmax='2' operator='enabling'/><task name='B'/>");
		member.command("A", run);
		// After the first of at most 2 runs, A is ENABLED again and B stays DISABLED. The name
		// then shows iteration 2 of 2. The second run completes A and enables B.
		assertStates(member, ENABLED, DISABLED);
		assertEquals("A* (2/2)", EngineFixture.task(member.instance, "A", 0).getName());
		member.command("A", run);
		assertStates(member, COMPLETED, ENABLED);
	}

	@Test
	public void anInstanceIterativeTaskDeploysIterationsUpToItsMaximum() throws Exception {
		EngineFixture.Member member = member(
				"<task name='A' institerative='true' instmin='1' instmax='2' operator='enabling'/><task name='B'/>");
		// Before any command, the compact name lists two instances, "A #1-2" and "A #1". Starting
		// iteration 1 deploys a third, "[A] #2".
		assertEquals("[A #1-2, A #1]", member.instance.getTaskInstancesByCompactName("A").toString());
		member.command("A", 1, start);
		assertEquals("[A #1-2, A #1, [A] #2]", member.instance.getTaskInstancesByCompactName("A").toString());
		assertStates(member, RUNNING, DISABLED);
		member.command("A", 1, finish);
		// Finishing iteration 1 meets instmin of 1, so B is enabled while iteration 2 of A remains
		// available.
		assertStates(member, ENABLED, ENABLED);
		member.command("A", 2, start);
		// Starting iteration 2 reaches instmax of 2, so no further instance is deployed and the
		// count stays 3.
		assertEquals(3, member.instance.getTaskInstancesByCompactName("A").size());
		assertEquals(RUNNING, EngineFixture.task(member.instance, "A", 2).getState());
	}
}
