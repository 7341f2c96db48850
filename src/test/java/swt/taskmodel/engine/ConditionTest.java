/*
 * Each test builds a small cooperation model through EngineFixture, joins actors to roles and
 * drives tasks with start, finish and run. It then checks either the exact refusal text or the
 * task states that follow. The precondition tests put role B's Go under a condition on role A's
 * Prep, and the expected messages show that a condition without a state is checked against
 * COMPLETED.
 */
package swt.taskmodel.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static swt.taskmodel.common.instance.TaskCommand.finish;
import static swt.taskmodel.common.instance.TaskCommand.run;
import static swt.taskmodel.common.instance.TaskCommand.start;
import static swt.taskmodel.engine.EngineFixture.role;
import static swt.taskmodel.engine.EngineFixture.team;

import org.junit.jupiter.api.Test;

import swt.taskmodel.common.info.TaskCommandResult;
import swt.taskmodel.common.instance.TaskState;

/**
 * Preconditions of role tasks on the tasks of another role, and start and end triggers of team
 * tasks.
 */
public class ConditionTest {

	/**
	 * Role A with the single task Prep, used by every test here.
	 */
	private static final String PREP = role("A", "<task name='Prep'/>");

	/** A model whose role B has the task Go under the given precondition on role A's task Prep. */
	private static EngineFixture fixture(String precondition) throws Exception {
		// The team model holds only Idle, so no team trigger takes part in the precondition tests.
		return new EngineFixture(team("T", "<task name='Idle'/>"), PREP,
				role("B", "<task name='Go' precondition='" + precondition + "'/>"));
	}

	private static void assertRefused(TaskCommandResult result, String problem) {
		assertFalse(result.ok);
		// The whole problem list is compared as one string, so the refusal must carry exactly this
		// one problem.
		assertEquals("[" + problem + "]", result.getProblems().toString());
	}

	@Test
	public void oneInstanceNeedsAnyInstanceInTheState() throws Exception {
		EngineFixture fixture = fixture("A.oneInstance.Prep");
		EngineFixture.Member b = fixture.join("B", "Bea");
		assertRefused(b.command("Go", run), "Precondition A.oneInstance.Prep.COMPLETED failed.");
		fixture.join("A", "Al");
		// Al joins but never runs Prep, and Ada's completed Prep alone satisfies oneInstance.
		fixture.join("A", "Ada").command("Prep", run);
		assertTrue(b.command("Go", run).ok);
	}

	@Test
	public void allInstancesNeedsEveryInstanceInTheState() throws Exception {
		EngineFixture fixture = fixture("A.allInstances.Prep");
		EngineFixture.Member b = fixture.join("B", "Bea");
		EngineFixture.Member al = fixture.join("A", "Al");
		EngineFixture.Member ada = fixture.join("A", "Ada");
		al.command("Prep", run);
		// Al has completed Prep but Ada has not, so the message names Ada's role model instance by
		// its id.
		assertRefused(b.command("Go", run), "Precondition A.allInstances.Prep.COMPLETED failed for model instance of Ada (ID: "
				+ ada.roleInstanceId + ").");
		ada.command("Prep", run);
		assertTrue(b.command("Go", run).ok);
	}

	@Test
	public void notOneInstanceForbidsAnyInstanceInTheState() throws Exception {
		EngineFixture fixture = fixture("not A.oneInstance.Prep");
		EngineFixture.Member b = fixture.join("B", "Bea");
		EngineFixture.Member al = fixture.join("A", "Al");
		assertTrue(b.command("Go", start).ok);
		al.command("Prep", run);
		// Go started while no Prep was completed. Once Al's Prep completes, the precondition is
		// checked again on finish, and the finish is refused.
		assertRefused(b.command("Go", finish), "Precondition NOT A.oneInstance.Prep.COMPLETED failed for model instance of Al (ID: "
				+ al.roleInstanceId + ").");
		assertEquals(TaskState.RUNNING, b.state("Go"));
	}

	@Test
	public void notAllInstancesNeedsAnInstanceOutOfTheState() throws Exception {
		EngineFixture fixture = fixture("not A.allInstances.Prep.RUNNING");
		EngineFixture.Member b = fixture.join("B", "Bea");
		// With no A instance at all, every instance counts as RUNNING, so the negated condition
		// fails.
		assertRefused(b.command("Go", start), "Precondition NOT A.allInstances.Prep.RUNNING failed.");
		EngineFixture.Member al = fixture.join("A", "Al");
		// Al's Prep is not running, so not all instances are RUNNING and Go may start.
		assertTrue(b.command("Go", start).ok);
		al.command("Prep", start);
		assertRefused(b.command("Go", finish), "Precondition NOT A.allInstances.Prep.RUNNING failed.");
	}

	@Test
	public void triggersStartAndFinishTeamTasks() throws Exception {
		EngineFixture fixture = new EngineFixture(team("T", "<task name='Team'>"
				+ "<task name='Kickoff' startTrigger='A.oneInstance.Prep.start' endTrigger='A.allInstances.Prep.end' operator='enabling'/>"
				+ "<task name='Wrapup' startTrigger='A.allInstances.Prep.end' endTrigger='A.oneInstance.Prep.start'/></task>"),
				PREP);
		EngineFixture.Member al = fixture.join("A", "Al");
		EngineFixture.Member ada = fixture.join("A", "Ada");
		assertEquals(TaskState.ENABLED, fixture.teamState("Kickoff", 0));
		al.command("Prep", start);
		assertEquals(TaskState.RUNNING, fixture.teamState("Kickoff", 0));
		al.command("Prep", finish);
		// Only Al has ended Prep, so Kickoff's allInstances end trigger has not fired yet.
		assertEquals(TaskState.RUNNING, fixture.teamState("Kickoff", 0));
		ada.command("Prep", run);
		assertEquals(TaskState.COMPLETED, fixture.teamState("Kickoff", 0));
		// Ada's run ends the last Prep, which both ends Kickoff and starts Wrapup.
		assertEquals(TaskState.RUNNING, fixture.teamState("Wrapup", 0));
		fixture.join("A", "Abe").command("Prep", start);
		// Abe's start of Prep is the oneInstance start event that ends Wrapup.
		assertEquals(TaskState.COMPLETED, fixture.teamState("Wrapup", 0));
	}
}
