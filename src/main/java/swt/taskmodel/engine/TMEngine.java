/*
 * Keeps an in-memory registry of cooperation models, their running instances and actors, and
 * serves the engine interface over them. loadCoopModel turns DOM elements into a model,
 * instantiateCoopModel builds an instance from a stored model and wires guards and listeners into
 * it, and instantiateRoleModel adds a role instance for an actor. Most other methods look up a
 * cooperation instance by id and delegate to it. The four maps are the only state, and the ids one
 * method returns are the keys the others expect. So a model is loaded before it is instantiated,
 * and an instance exists before roles or task commands refer to it.
 */
package swt.taskmodel.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import swt.taskmodel.common.controller.IExecutionGuard;
import swt.taskmodel.common.controller.ITMEngine;
import swt.taskmodel.common.info.ActorInfo;
import swt.taskmodel.common.info.CoopModelInfo;
import swt.taskmodel.common.info.CoopModelInstanceInfo;
import swt.taskmodel.common.info.RoleModelInstanceInfo;
import swt.taskmodel.common.info.TaskCommandResult;
import swt.taskmodel.common.instance.CoopModelInstance;
import swt.taskmodel.common.instance.ModelInstance;
import swt.taskmodel.common.instance.RoleModelInstance;
import swt.taskmodel.common.instance.TaskCommand;
import swt.taskmodel.common.model.Actor;
import swt.taskmodel.common.model.CoopModel;
import swt.taskmodel.common.model.Role;
import swt.taskmodel.engine.controller.CooperationGuard;
import swt.taskmodel.engine.controller.CooperationListener;
import swt.taskmodel.engine.controller.PreconditionGuard;
import swt.taskmodel.engine.controller.TriggerController;

public class TMEngine implements ITMEngine {
	
	/**
	 * Models keyed by the id that loadCoopModel returns.
	 */
	private Map<Integer, CoopModel> coopModels = new HashMap<Integer,CoopModel>();
	/**
	 * Instances grouped by the id of the model they were created from; filled only through
	 * getInstancesOfCoopModel.
	 */
	private Map<Integer, List<CoopModelInstance>> instancesOfCoopModel = new HashMap<Integer,List<CoopModelInstance>>();
	/**
	 * Flat index of every instance by its own id, used by each lookup that takes a
	 * coopModelInstanceId.
	 */
	private Map<Integer, CoopModelInstance> coopModelInstances = new HashMap<Integer,CoopModelInstance>();
	private Map<Integer, Actor> actors = new HashMap<Integer, Actor>();

	public TMEngine() {
		// An actor named Default is registered at construction, so getActors lists it from the
		// start.
		createActor("Default");
	}

	@Override
	public int loadCoopModel(Element teamModelNode, Element ... roleModelNodes ) throws Exception {
		// The team element is parsed first because each role element is then parsed into the model
		// it returns.
		final CoopModel cm = ModelParser.parseNodeTeam(teamModelNode);
		for (final Node roleModelNode : roleModelNodes) {
			ModelParser.parseNodeRole(cm, roleModelNode);
		}
		// Storing under an id that is already present replaces the earlier model.
		coopModels.put(cm.getId(), cm);
		return cm.getId();
	}
	
	@Override
	public List<CoopModelInfo> getCoopModels() {
		ArrayList<CoopModelInfo> result = new ArrayList<CoopModelInfo>();
		for (CoopModel coopModel : coopModels.values()) {
			result.add(coopModel.getInfo());
		}
		return result;
	}

	@Override
	public int instantiateCoopModel(final int id) throws Exception {
		final CoopModel coopModel = coopModels.get(id);
		final CoopModelInstance coopInstance = new CoopModelInstance(this, coopModel);
		// Guards are attached in this order, precondition checks before cooperation context
		// checks, and both listeners are added before the instance becomes reachable through the
		// maps below.
		coopInstance.addExecutionGuard(new PreconditionGuard());
		coopInstance.addExecutionGuard(new CooperationGuard());
		coopInstance.addModelListener(new CooperationListener(coopInstance));
		// add trigger processing
		coopInstance.addModelListener(new TriggerController(coopInstance, coopModel));
		// Registered in both maps so that the per-model listing and the direct id lookups both
		// find it.
		getInstancesOfCoopModel(id).add(coopInstance);
		coopModelInstances.put(coopInstance.getId(), coopInstance);
		return coopInstance.getId();
	}

	@Override
	public List<IExecutionGuard> getExecutionGuards(final int coopModelInstanceId) {
		List<IExecutionGuard> result = new ArrayList<IExecutionGuard>();
		CoopModelInstance coopModelInstance = coopModelInstances.get(coopModelInstanceId);
		// The guards are copied into a fresh list, so changing the returned list leaves the
		// instance's own guards as they were.
		result.addAll(coopModelInstance.getExecutionGuards());
		return result;
	}

	private List<CoopModelInstance> getInstancesOfCoopModel(final int id) {
		// An unknown id gets an empty list stored under it, so callers can add to the returned
		// list directly and the addition is kept.
		List<CoopModelInstance> instances = instancesOfCoopModel.get(id);
		if (instances == null) {
			instances = new ArrayList<CoopModelInstance>();
			instancesOfCoopModel.put(id, instances);
		}
		return instances;
	}

	@Override
	public List<CoopModelInstanceInfo> getCoopInstances(final int coopId) {
		List<CoopModelInstanceInfo> result = new ArrayList<CoopModelInstanceInfo>();
		List<CoopModelInstance> instances = new ArrayList<CoopModelInstance>();
		// An id of -1 collects the instances of every model; any other id lists only that model's
		// instances, or nothing if it has none.
		if (coopId == -1) {
			for (Entry<Integer, List<CoopModelInstance>> entry : instancesOfCoopModel.entrySet()) {
				instances.addAll(entry.getValue());
			}
		} else {
			instances = getInstancesOfCoopModel(coopId);
		}
		for (CoopModelInstance instance : instances) {
			result.add(instance.getInfo());
		}
		return result;
	}

	@Override
	public ModelInstance getRoleModelInstanceTMInstance(final int coopModelInstanceId, final int roleId, final int roleModelInstanceId) {
		CoopModelInstance coopModelInstance = coopModelInstances.get(coopModelInstanceId);
		return coopModelInstance.getRoleModelInstanceTMInstance(roleId, roleModelInstanceId);
	}

	@Override
	public ModelInstance getCoopModelInstanceTMInstance(final int coopModelInstanceId) {
		CoopModelInstance coopModelInstance = coopModelInstances.get(coopModelInstanceId);
		return coopModelInstance.getTeamInstance();
	}

	@Override
	public void doKillTeamInstance(final int teamInstanceId) {
		//TODO
	}

	@Override
	public int instantiateRoleModel(final int actorId, final int coopModelInstanceId, final int roleId) throws Exception {
		final Actor actor = actors.get(actorId);
		final CoopModelInstance cmi = coopModelInstances.get(coopModelInstanceId);
		// The role is taken from the instance's own model, so roleId has to belong to the model
		// this instance was built from.
		final Role role = cmi.getCoopModel().getRole(roleId);
		final RoleModelInstance roleModelInst = cmi.createNewRoleInstance(actor, role);
		return roleModelInst.getId();
	}

	@Override
	public List<RoleModelInstanceInfo> getRoleModelInstances(final int coopModelInstanceId, final int roleId) {
		final CoopModelInstance cmi = coopModelInstances.get(coopModelInstanceId);
		return cmi.getRoleModelInstances(roleId);
	}

	@Override
	public void doKillRoleInstance(final int teamInstanceId, final int roleInstanceId) {
		// TODO
	}

	@Override
	public ActorInfo getActorByName(final String username) {
		// Linear scan comparing names exactly; with duplicate names the first hit in map iteration
		// order wins, and no match gives null.
		for (final Actor actor : actors.values()) {
			if (actor.getName().equals(username)) {
				return actor.getInfo();
			}
		}
		return null;
	}

	@Override
	public ActorInfo createActor(final String username) {
		// No check against existing names is made here.
		final Actor result = new Actor(username);
		actors.put(result.getId(), result);
		return result.getInfo();
	}

	@Override
	public List<ActorInfo> getActors() {
		final List<ActorInfo> result = new ArrayList<ActorInfo>();
		for (final Entry<Integer, Actor> entry : actors.entrySet()) {
			result.add(entry.getValue().getInfo());
		}
		return result;
	}

	@Override
	public TaskCommandResult doTaskInstance(int actorId, int coopModelInstanceId, int roleModelInstanceId, int modelInstanceId, int taskId, TaskCommand command) throws Exception {
		CoopModelInstance coopModelInstance = coopModelInstances.get(coopModelInstanceId);
		// The engine only resolves the cooperation instance; the actor, role instance, model
		// instance and task ids and the command are passed through unchanged.
		return coopModelInstance.doCommand(actorId, roleModelInstanceId, modelInstanceId, taskId, command);
	}

	@Override
	public CoopModelInfo getCoopModelInfo(int coopModelId) {
		return coopModels.get(coopModelId).getInfo();
	}

	@Override
	public CoopModelInstance getCoopModelInstance(int coopModelInstanceId) {
		return coopModelInstances.get(coopModelInstanceId);
	}

	@Override
	public RoleModelInstanceInfo getRoleModelInstanceInfo(int coopModelInstanceId, int roleModelInstanceId) {
		return coopModelInstances.get(coopModelInstanceId).getRoleModelInstance(roleModelInstanceId).getInfo();
	}
	
	@Override
	public RoleModelInstance getRoleModelInstance(int coopModelInstanceId, int roleModelInstanceId) {
		return coopModelInstances.get(coopModelInstanceId).getRoleModelInstance(roleModelInstanceId);
	}
}
