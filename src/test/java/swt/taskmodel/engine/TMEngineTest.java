/*
 * Exercises the engine through EngineFixture on an office model. The team task Project declares
 * context c and maps its Coding and Reviewing tasks to a Dev's Code and Test. A Tester's Check
 * waits on a Dev's Code. The tests load the model and read its info, then join actors to roles and
 * list actors, cooperation instances and role instances. They then send role commands that must
 * pass the model's own conditions and any guards added to the cooperation instance. Only accepted
 * commands reach the instance's history.
 */
package swt.taskmodel.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static swt.taskmodel.engine.EngineFixture.role;
import static swt.taskmodel.engine.EngineFixture.team;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import swt.taskmodel.common.controller.IExecutionGuard;
import swt.taskmodel.common.controller.ITMEngine;
import swt.taskmodel.common.info.CoopModelInfo;
import swt.taskmodel.common.info.LogEntry;
import swt.taskmodel.common.info.RoleModelInstanceInfo;
import swt.taskmodel.common.info.TaskCommandResult;
import swt.taskmodel.common.instance.CoopModelInstance;
import swt.taskmodel.common.instance.RoleModelInstance;
import swt.taskmodel.common.instance.TaskCommand;
import swt.taskmodel.common.instance.TaskInstanceCoop;
import swt.taskmodel.common.instance.TaskInstanceRole;
import swt.taskmodel.common.instance.TaskState;

/**
 * Load a model, instantiate it with actors and roles, and command role tasks
 * through the guards.
 */
public class TMEngineTest {

	/**
	 * Coding enables Reviewing. So on the team side, Reviewing, and with it a Dev's Test, stays
	 * blocked until Coding completes.
	 */
	static final String TEAM = team("Office", "<task name='Project' bindingContext='c'>"
			+ "<roleVar role='Dev' var='d'/>"
			+ "<task name='Coding' bindVarTask='d.Code' operator='enabling'/>"
			+ "<task name='Reviewing' bindVarTask='d.Test'/></task>");
	/**
	 * Inside the role, Code and Test interleave. The only thing that can keep Test from starting
	 * is therefore the team's cooperation condition.
	 */
	static final String DEV = role("Dev", "<task name='Develop' bindToContext='c'>"
			+ "<task name='Code' operator='interleaving'/><task name='Test'/></task>");
	/**
	 * The condition refers across roles to any Dev instance. The refusal message in the commands
	 * test shows the engine reads it as Dev.oneInstance.Code.COMPLETED.
	 */
	static final String TESTER = role("Tester", "<task name='Check' precondition='Dev.oneInstance.Code'/>");

	@Test
	public void loadsModelAndListsItsInfo() throws Exception {
		EngineFixture fixture = new EngineFixture(TEAM, DEV, TESTER);

		List<CoopModelInfo> models = fixture.engine.getCoopModels();
		assertEquals(1, models.size());
		CoopModelInfo info = fixture.engine.getCoopModelInfo(fixture.modelId);
		assertEquals("Office", info.name);
		// Roles are listed in the order their models were given to the fixture, so index 1 is
		// Tester.
		assertEquals("[Dev, Tester]", info.roles.toString());
		assertEquals(info.roles.get(1).getId(), info.getRoleInfo("Tester").id);
		assertNull(info.getRoleInfo("Boss"));
	}

	@Test
	public void instantiatesModelActorsAndRoles() throws Exception {
		EngineFixture fixture = new EngineFixture(TEAM, DEV, TESTER);
		TMEngine engine = fixture.engine;
		EngineFixture.Member ann = fixture.join("Dev", "Ann");
		fixture.join("Tester", "Tom");
		// Creates a second instance directly. The fixture's coopInstanceId names the instance the
		// actors joined.
		int secondInstance = engine.instantiateCoopModel(fixture.modelId);

		assertEquals(ann.actorId, engine.getActorByName("Ann").id);
		assertNull(engine.getActorByName("Nobody"));
		// A Default actor exists besides the joined ones. The names are sorted so the check does
		// not depend on the order the engine returns them in.
		assertEquals("[Ann, Default, Tom]", engine.getActors().stream().map(Object::toString).sorted()
				.collect(Collectors.toList()).toString());
		assertEquals(2, engine.getCoopInstances(fixture.modelId).size());
		// A model id of -1 lists the instances of every model. Both instances belong to the one
		// model, so the count is again 2.
		assertEquals(2, engine.getCoopInstances(-1).size());
		assertEquals(secondInstance, engine.getCoopInstances(fixture.modelId).get(1).id);

		int devId = engine.getCoopModelInfo(fixture.modelId).getRoleInfo("Dev").id;
		List<RoleModelInstanceInfo> devs = engine.getRoleModelInstances(fixture.coopInstanceId, devId);
		assertEquals(1, devs.size());
		assertEquals("Dev (Ann)", devs.get(0).toString());
		// A role id of -1 lists every role instance of the cooperation instance: Ann's Dev and
		// Tom's Tester.
		assertEquals(2, engine.getRoleModelInstances(fixture.coopInstanceId, -1).size());
		// Both joins went to the first instance, so the second has no Dev.
		assertEquals(0, engine.getRoleModelInstances(secondInstance, devId).size());
		assertEquals("Develop", ann.instance.getRootTaskInstance().getName());
	}

	@Test
	public void commandsPassTheGuardsAndOnlyAcceptedOnesAreLogged() throws Exception {
		EngineFixture fixture = new EngineFixture(TEAM, DEV, TESTER);
		EngineFixture.Member ann = fixture.join("Dev", "Ann");
		EngineFixture.Member tom = fixture.join("Tester", "Tom");
		// Read once, before any command. The later size checks on this same list expect it to fill
		// as commands are accepted.
		List<LogEntry> history = fixture.engine.getCoopModelInstance(fixture.coopInstanceId).getInfo().history;

		// Refused because no Dev has completed Code yet.
		TaskCommandResult result = tom.command("Check", TaskCommand.run);
		assertFalse(result.ok);
		assertEquals("[Precondition Dev.oneInstance.Code.COMPLETED failed.]", result.getProblems().toString());
		// Develop holds child tasks, so the engine refuses to start it directly.
		result = ann.command("Develop", TaskCommand.start);
		assertEquals("[You cannot start inner tasks directly.]", result.getProblems().toString());
		result = ann.command("Test", TaskCommand.start);
		assertFalse(result.ok);
		// Code has not completed, so team Coding has not completed and Reviewing is not enabled.
		// Test is refused even though it is ENABLED inside the role.
		assertTrue(result.getProblems().get(0).startsWith("Cooperation condition: Reviewing"), result.getProblems().toString());
		assertEquals(TaskState.ENABLED, ann.state("Test"));
		// Three refusals so far, and none of them is logged.
		assertTrue(history.isEmpty());

		assertTrue(ann.command("Code", TaskCommand.start).ok);
		assertEquals(TaskState.RUNNING, ann.state("Code"));
		// Starting the role task Code also moves the team task bound to it, Coding, to RUNNING.
		assertEquals(TaskState.RUNNING, fixture.teamState("Coding", 0));
		assertTrue(ann.command("Code", TaskCommand.finish).ok);
		assertEquals(TaskState.COMPLETED, fixture.teamState("Coding", 0));
		// The team's enabling operator turns Coding's completion into Reviewing being enabled,
		// which frees a Dev's Test.
		assertEquals(TaskState.ENABLED, fixture.teamState("Reviewing", 0));
		assertTrue(tom.command("Check", TaskCommand.run).ok);
		assertEquals(TaskState.COMPLETED, tom.state("Check"));

		// Three commands were accepted: Code start, Code finish and Check run. So entry 2 is Tom's
		// run.
		assertEquals(3, history.size());
		assertEquals(ann.actorId, history.get(0).actorId);
		assertEquals(TaskCommand.start, history.get(0).taskCommand);
		assertEquals(tom.roleInstanceId, history.get(2).roleModelInstanceId);
		assertEquals(TaskCommand.run, history.get(2).taskCommand);

		// guards a caller adds: the first refuses without a problem, the second with one
		CoopModelInstance instance = fixture.engine.getCoopModelInstance(fixture.coopInstanceId);
		instance.addExecutionGuard(new Refusal(null));
		instance.addExecutionGuard(new Refusal("Office closed."));
		// The model's conditions would now allow Test, so the refusal comes from the guards. Only
		// the second guard adds problem text, and the first, which adds none, contributes nothing
		// to the list.
		result = ann.command("Test", TaskCommand.start);
		assertFalse(result.ok);
		assertEquals("[Office closed.]", result.getProblems().toString());
		// The refused command adds no history entry.
		assertEquals(3, history.size());
	}

	/** Refuses every role command, with the problem if it is not null. */
	private static class Refusal implements IExecutionGuard {
		/**
		 * Null makes checkRoleCommand refuse with an empty problem list.
		 */
		private final String problem;

		Refusal(String problem) {
			this.problem = problem;
		}

		@Override
		public TaskCommandResult checkRoleCommand(ITMEngine engine, CoopModelInstance coopModelInstance,
				RoleModelInstance roleModelInstance, TaskInstanceRole taskInstance, TaskCommand command, boolean executing) {
			// The result is always false, whatever the task or command.
			TaskCommandResult result = new TaskCommandResult(false);
			if (problem != null) {
				result.addProblem(problem);
			}
			return result;
		}

		@Override
		public TaskCommandResult checkCoopCommand(ITMEngine engine, CoopModelInstance coopModelInstance,
				TaskInstanceCoop taskInstance, TaskCommand command, boolean executing) {
			// Cooperation commands are always allowed, so this guard only affects role commands.
			return new TaskCommandResult(true);
		}

		@Override
		public TaskCommandResult getRoleStartProblems(CoopModelInstance coopModelInstance,
				RoleModelInstance roleModelInstance, TaskInstanceRole roleTaskInstance) {
			// Passes a null engine and executing false. checkRoleCommand reads neither, so start
			// problems equal the role refusal.
			return checkRoleCommand(null, coopModelInstance, roleModelInstance, roleTaskInstance, TaskCommand.start, false);
		}
	}
}
