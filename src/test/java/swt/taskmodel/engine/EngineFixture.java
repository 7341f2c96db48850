/*
 * The constructor parses the team and role XML built by team and role into DOM elements, loads
 * them as one cooperation model and instantiates it once. join then creates an actor and a role
 * model instance in that cooperation instance. Member commands and state lookups find tasks by
 * compact name and index through task, and send commands to the engine with the ids gathered at
 * join.
 */
package swt.taskmodel.engine;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import swt.taskmodel.common.info.TaskCommandResult;
import swt.taskmodel.common.instance.ModelInstance;
import swt.taskmodel.common.instance.TaskCommand;
import swt.taskmodel.common.instance.TaskInstance;
import swt.taskmodel.common.instance.TaskState;

/**
 * Loads a model written inline into a TMEngine, instantiates it and drives role tasks by name, as
 * EngineDialog and InstanceViewFrame drive the engine.
 */
public class EngineFixture {

	/**
	 * Each fixture has its own engine, so tests share no engine state.
	 */
	public final TMEngine engine = new TMEngine();
	public final int modelId;
	public final int coopInstanceId;

	/** One role model instance of an actor. */
	public class Member {
		public final int actorId;
		public final int roleInstanceId;
		public final ModelInstance instance;

		Member(String role, String actor) throws Exception {
			actorId = engine.createActor(actor).id;
			// The role is looked up by name in the loaded model's info, so it must be one of the
			// roles given to the constructor.
			int roleId = engine.getCoopModelInfo(modelId).getRoleInfo(role).id;
			roleInstanceId = engine.instantiateRoleModel(actorId, coopInstanceId, roleId);
			instance = engine.getRoleModelInstanceTMInstance(coopInstanceId, roleId, roleInstanceId);
		}

		/** Commands the first instance of the named task. */
		public TaskCommandResult command(String task, TaskCommand command) throws Exception {
			return command(task, 0, command);
		}

		public TaskCommandResult command(String task, int index, TaskCommand command) throws Exception {
			// The engine receives the actor, cooperation instance, role instance, model instance
			// and task instance ids together with the command.
			return engine.doTaskInstance(actorId, coopInstanceId, roleInstanceId, instance.getId(),
					task(instance, task, index).getId(), command);
		}

		public TaskState state(String task) {
			return task(instance, task, 0).getState();
		}
	}

	public EngineFixture(String team, String... roles) throws Exception {
		Element[] roleElements = new Element[roles.length];
		for (int i = 0; i < roles.length; i++) {
			// The role elements keep the order of the arguments.
			roleElements[i] = element(roles[i]);
		}
		modelId = engine.loadCoopModel(element(team), roleElements);
		coopInstanceId = engine.instantiateCoopModel(modelId);
	}

	public static Element element(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	public static String team(String name, String rootTask) {
		// Names are inserted without escaping, so they must not contain a single quote or markup
		// characters.
		return "<teammodel name='" + name + "'>" + rootTask + "</teammodel>";
	}

	public static String role(String role, String rootTask) {
		return "<rolemodel role='" + role + "'>" + rootTask + "</rolemodel>";
	}

	public Member join(String role, String actor) throws Exception {
		return new Member(role, actor);
	}

	public ModelInstance team() {
		return engine.getCoopModelInstanceTMInstance(coopInstanceId);
	}

	/** The index-th instance of the named task, in depth-first order. */
	public static TaskInstance task(ModelInstance instance, String name, int index) {
		List<TaskInstance> tasks = instance.getTaskInstancesByCompactName(name);
		// An index past the matching instances throws IndexOutOfBoundsException.
		return tasks.get(index);
	}

	public TaskState teamState(String task, int index) {
		return task(team(), task, index).getState();
	}
}
