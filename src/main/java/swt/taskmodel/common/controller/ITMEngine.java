package swt.taskmodel.common.controller;

import java.util.List;

import org.w3c.dom.Element;

import swt.taskmodel.common.info.ActorInfo;
import swt.taskmodel.common.info.CoopModelInfo;
import swt.taskmodel.common.info.CoopModelInstanceInfo;
import swt.taskmodel.common.info.RoleModelInstanceInfo;
import swt.taskmodel.common.info.TaskCommandResult;
import swt.taskmodel.common.instance.CoopModelInstance;
import swt.taskmodel.common.instance.ModelInstance;
import swt.taskmodel.common.instance.RoleModelInstance;
import swt.taskmodel.common.instance.TaskCommand;

/**
 * Definition of the external interface of a Task Model architecture.
 * This interface provides access to the runtime part of the system.
 *
 */
public interface ITMEngine {

    /**
     * @param coopModel The model to be loaded. A list of role models must exist inside and are used as the real model.
     * @param roleModels Additional models for role models. If they are null the models inside CoopModel are used.
     * @throws Exception in any case of failure.
     * @return A unique ID for the model inside the model registry.
     */
    int loadCoopModel(Element coopModel, Element ... roleModels) throws Exception;

    /**
     * See description at the corresponding method in CoopModel.
     */
    public List<CoopModelInfo> getCoopModels();

    /**
     * @param coopModelId A unique ID of a coop model loaded into the registry.
     * @return A unique ID for the new team model instance.
     * @throws Exception in any case of failure.
     */
    int instantiateCoopModel(int coopModelId) throws Exception;

    /**
     * @param coopModelId
     * @return All instances of the coop model.
     */
    List<CoopModelInstanceInfo> getCoopInstances(int coopModelId);

    /**
     * @param coopModelInstanceId The instantiated coop model.
     * @return The runtime instance of the coop model.
     */
    ModelInstance getCoopModelInstanceTMInstance(int coopModelInstanceId);

    /**
     * @param coopModelInstanceId The instance of the coop model of the role model to be instantiated.
     * @param roleId The ID of the role.
     * @param actorId The ID of the actor of this role model instance.
     * @return A unique ID for the new role model instance.
     * @throws Exception in any case of failure.
     */
    int instantiateRoleModel(int coopModelInstanceId, int roleId, int actorId) throws Exception;

    /**
     * @param roleId of the role of the matching instances
     * @return All model instances of the coop model which matches the given role ID.
     */
    List<RoleModelInstanceInfo> getRoleModelInstances(int coopModelInstanceId, int roleId);

    /**
     * @param coopModelInstanceId model instance id
     * @param roleModelInstanceId role model instance id
     * @return The role model instance of the given ID or null if there is no such available.
     */
    RoleModelInstanceInfo getRoleModelInstanceInfo(int coopModelInstanceId, int roleModelInstanceId);

    /**
     * @param coopModelInstanceId model instance id
     * @param roleModelInstanceId role model instance id
     * @return RoleModelInstance.
     */
    RoleModelInstance getRoleModelInstance(int coopModelInstanceId, int roleModelInstanceId);

    /**
     * @param coopModelInstanceId model instance id
     * @param roleId role id
     * @param roleModelInstanceId role model instance id
     * @return The TMInstance of the given ID or null if there is no such available.
     */
    ModelInstance getRoleModelInstanceTMInstance(int coopModelInstanceId, int roleId, int roleModelInstanceId);

    /**
     * The ids give the path from a coop model instance down to one task instance. The returned
     * result carries the guards' verdict, and actorId is what the history records as the issuer.
     */
    TaskCommandResult doTaskInstance(int actorId, int coopModelInstanceId, int roleId, int roleModelInstanceId,
            int taskInstanceId, TaskCommand command) throws Exception;

    /**
     * Sets the current team model into a state without any execution.
     * All running tasks are aborted, enabled tasks not.
     */
    void doKillTeamInstance(int coopModelInstanceId);

    /**
     * Sets all tasks in this role model into a state without any execution.
     * All running tasks are aborted, enabled tasks not.
     */
    void doKillRoleInstance(int coopModelInstanceId, int roleModelInstanceId);

    /**
     * Looks up an existing actor by its name.
     */
    ActorInfo getActorByName(String name);

    /**
     * Creates and registers a new actor with the given name.
     */
    ActorInfo createActor(String name);

    List<ActorInfo> getActors();

    /**
     * Returns the descriptive info for one loaded coop model by its registry id.
     */
    CoopModelInfo getCoopModelInfo(int coopModelId);

    /**
     * These are the guards consulted, in list order, for commands within the given coop model
     * instance.
     */
    List<IExecutionGuard> getExecutionGuards(int coopModelInstanceId);

    CoopModelInstance getCoopModelInstance(int coopModelInstanceId);
}
