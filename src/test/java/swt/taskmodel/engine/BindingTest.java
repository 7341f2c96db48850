package swt.taskmodel.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static swt.taskmodel.common.instance.TaskCommand.finish;
import static swt.taskmodel.common.instance.TaskCommand.start;
import static swt.taskmodel.engine.EngineFixture.role;
import static swt.taskmodel.engine.EngineFixture.team;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import swt.taskmodel.common.info.TaskCommandResult;
import swt.taskmodel.common.instance.TaskInstanceRole;
import swt.taskmodel.common.instance.TaskState;
import swt.taskmodel.common.instance.context.ContextRegistryRuntime;

/**
 * Binding contexts that tie role tasks to team tasks, and the binding modes of a context declared by
 * an instance-iterative team task.
 */
public class BindingTest {

	private static ContextRegistryRuntime registry(EngineFixture fixture) {
		return fixture.engine.getCoopModelInstance(fixture.coopInstanceId).getContextRegistryRuntime();
	}

	private static int boundContexts(EngineFixture fixture, EngineFixture.Member member) {
		return registry(fixture).getBoundRuntimeContexts((TaskInstanceRole) member.instance.getRootTaskInstance()).size();
	}

	@Test
	public void aContextBindsOneRoleInstanceAndTeamTasksFollowItsTasks() throws Exception {
		EngineFixture fixture = new EngineFixture(team("Office", "<task name='Project' bindingContext='c'>"
				+ "<roleVar role='Dev' var='d'/><task name='Coding' bindVarTask='d.Code'/></task>"),
				role("Dev", "<task name='Develop' bindToContext='c'><task name='Code'/></task>"),
				role("Ops", "<task name='Watch' bindToContext='c'/>"));
		EngineFixture.Member ann = fixture.join("Dev", "Ann");
		EngineFixture.Member bob = fixture.join("Dev", "Bob");

		assertTrue(ann.command("Code", start).ok);
		assertEquals(TaskState.RUNNING, fixture.teamState("Coding", 0));
		assertEquals(1, boundContexts(fixture, ann));
		TaskCommandResult result = bob.command("Code", start);
		assertEquals("[Variable already bound.]", result.getProblems().toString());

		assertTrue(ann.command("Code", finish).ok);
		assertEquals(TaskState.COMPLETED, fixture.teamState("Project", 0));
		assertNull(registry(fixture).getAllRuntimeContexts().get(0).getVariableBindingByName("d"));

		// a role without a variable in the context runs its task unbound
		EngineFixture.Member olga = fixture.join("Ops", "Olga");
		assertTrue(olga.command("Watch", start).ok);
		assertEquals(0, boundContexts(fixture, olga));
	}

	/**
	 * The seller's Open starts the deal master and its first iteration, and each start deploys one
	 * more iteration, so one iteration runs and two are enabled when the buyers order.
	 */
	@ParameterizedTest
	@CsvSource({ "singleInstance, 1, true, 1", "possibleInstances, 3, false, 0", "runningInstances, 1, false, 0",
			"allInstances, 3, false, 0" })
	public void bindingModesChooseTheIterationsToBind(String mode, int firstBound, boolean secondOk, int secondBound)
			throws Exception {
		EngineFixture fixture = new EngineFixture(team("Shop", "<task name='Shop'>"
				+ "<task name='Deal' institerative='true' instmin='1' instmax='3' bindingContext='deal' startTrigger='S.oneInstance.Open.start'>"
				+ "<roleVar role='B' var='b'/><bindingDef var='b' bindingMode='" + mode + "'/>"
				+ "<task name='Ordering' bindVarTask='b.Order'/></task></task>"),
				role("S", "<task name='Open'/>"),
				role("B", "<task name='Buy' bindToContext='deal'><task name='Order'/></task>"));
		fixture.join("S", "Sam").command("Open", start);
		assertEquals("[Deal #1-3, Deal #1, [Deal] #2, [Deal] #3]", fixture.team().getTaskInstancesByCompactName("Deal").toString());
		assertEquals(TaskState.RUNNING, fixture.teamState("Deal", 1));

		EngineFixture.Member bea = fixture.join("B", "Bea");
		assertTrue(bea.command("Order", start).ok);
		assertEquals(firstBound, boundContexts(fixture, bea));
		EngineFixture.Member ben = fixture.join("B", "Ben");
		assertEquals(secondOk, ben.command("Order", start).ok);
		assertEquals(secondBound, boundContexts(fixture, ben));
	}

	/**
	 * A context above an iteration master whose mode is possibleInstances: the start of the bound
	 * role task reaches the team task in the iteration once, so one Ordering iteration runs.
	 */
	@Test
	public void possibleInstancesBelowTheContextGetTheEventOnce() throws Exception {
		EngineFixture fixture = new EngineFixture(team("Shop", "<task name='Shop' bindingContext='c'>"
				+ "<roleVar role='B' var='b'/><task name='Deal' institerative='true' instmin='1' instmax='1'>"
				+ "<bindingDef var='b' bindingMode='possibleInstances'/>"
				+ "<task name='Ordering' institerative='true' bindVarTask='b.Order'/></task></task>"),
				role("B", "<task name='Buy' bindToContext='c'><task name='Order'/></task>"));
		assertTrue(fixture.join("B", "Bea").command("Order", start).ok);
		assertEquals(2, fixture.team().getTaskInstancesByCompactName("Ordering").stream()
				.filter(ordering -> ordering.getState() == TaskState.RUNNING).count(), "the master and one iteration");
	}
}
