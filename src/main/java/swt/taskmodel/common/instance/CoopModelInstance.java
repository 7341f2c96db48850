/*
 * Holds the running state of one loaded coop model: a team model instance started during
 * construction, and role model instances grouped by role and keyed by their own id. Role task
 * commands go through doCommand, which asks every registered execution guard twice, first with
 * executing false and then with executing true, before the role's model instance runs the command
 * and a LogEntry is added to the history. Listeners given to addModelListener are attached to the
 * team instance at once and to each role instance created later. One context registry runtime is
 * shared by the team and every role instance.
 */
package swt.taskmodel.common.instance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.RuntimeErrorException;

import swt.taskmodel.common.basics.ClassWithId;
import swt.taskmodel.common.controller.IExecutionGuard;
import swt.taskmodel.common.controller.ITMEngine;
import swt.taskmodel.common.info.CoopModelInfo;
import swt.taskmodel.common.info.CoopModelInstanceInfo;
import swt.taskmodel.common.info.LogEntry;
import swt.taskmodel.common.info.RoleModelInstanceInfo;
import swt.taskmodel.common.info.TaskCommandResult;
import swt.taskmodel.common.instance.context.ContextRegistryRuntime;
import swt.taskmodel.common.instance.infrastructure.IModelListener;
import swt.taskmodel.common.model.Actor;
import swt.taskmodel.common.model.CoopModel;
import swt.taskmodel.common.model.Role;
import swt.taskmodel.common.model.RoleModel;

/**
 *
 * Instance holds all role model instances for a loaded coop model.
 *
 *
 */
public class CoopModelInstance extends ClassWithId {

    /** The coop model this instance is based on */
    private CoopModel coopModel;

    /** The runtime instance of the TeamModel in the CoopModel */
    private ModelInstance teamInstance;

    /** The arrays of all role model instances for all roles */
    private Map<Role, Map<Integer, RoleModelInstance>> roleModelInstances = new HashMap<Role, Map<Integer, RoleModelInstance>>();

    /**
     * Here all late loaded extensions can hook up into the coop model instance.
     */
    private List<IExecutionGuard> executionGuards = new ArrayList<>();

    /**
     * Handed to each execution guard along with this instance.
     */
    private ITMEngine engine;
    /**
     * A set, so registering the same listener twice has no effect; removal only stops attaching it
     * to later role instances and leaves instances that already have it untouched.
     */
    private Set<IModelListener> modelListeners = new HashSet<>();

    /**
     * Only commands whose check result was ok are appended; getInfo hands out this same list.
     */
    private List<LogEntry> history = new ArrayList<>();
    private ContextRegistryRuntime contextRegistryRuntime;

    /**
     * Generate new CoopModelInstance instance and start the instance of its team model.
     *
     * @param engine
     * @param coopModel
     *
     */
    public CoopModelInstance(ITMEngine engine, CoopModel coopModel) throws Exception {

        // Must exist before the team instance, because ModelInstance takes it in its constructor.
        contextRegistryRuntime = new ContextRegistryRuntime(coopModel.getContextRegistry(),this);

        this.engine = engine;
        this.coopModel = coopModel;

        teamInstance = new ModelInstance(this.contextRegistryRuntime,this.coopModel.getTeamModel(), coopModel.getName());
        // Starting sends ENABLE to the root of the team instance's syntax tree; a failure here
        // makes the constructor throw.
        teamInstance.start();
    }

    public String getName() {
        return coopModel.getName();
    }

    public ModelInstance getTeamInstance() {
        return teamInstance;
    }

    /**
     * @return The coop model
     */
    public CoopModel getCoopModel() {
        return coopModel;
    }

    /**
     * Adds a helper which is called before an execution of the role method start or finish is called.
     */
    public void addExecutionGuard(IExecutionGuard executionGuard){
        this.executionGuards.add(executionGuard);
    }

    /**
     * @param creator The creator of the role instance.
     * @param role This must match a existing role. Otherwise a exception is thrown.
     * @return The new instance.
     * @throws Exception in any case of failure.
     */
    public RoleModelInstance createNewRoleInstance(Actor creator, Role role) throws Exception {

        Map<Integer, RoleModelInstance> existingInstances = roleModelInstances.get(role);

        // The inner map for a role is created on its first instance.
        if (existingInstances == null) {
            existingInstances = new HashMap<Integer, RoleModelInstance>();
            this.roleModelInstances.put(role, existingInstances);
        }

        RoleModel roleModel = coopModel.getRoleModel(role);
        RoleModelInstance roleModelInstance = new RoleModelInstance(contextRegistryRuntime, creator, roleModel);

        // Keys come from the running counter that ClassWithId shares across all its subclasses, so
        // they do not restart per role.
        existingInstances.put(roleModelInstance.getId(), roleModelInstance);

        // Listeners are attached and notified before start, so they also see the state changes
        // that start causes.
        for( IModelListener modelListener : modelListeners){
            roleModelInstance.getInstance().addStructureListener(modelListener);
            roleModelInstance.getInstance().addStateListener(modelListener);
        }

        for( IModelListener modelListener : modelListeners){
            modelListener.notifyNewModelInstance(roleModelInstance.getInstance());
        }

        roleModelInstance.getInstance().start();

        return roleModelInstance;
    }


    public void addModelListener(final IModelListener modelListener){

        // The team instance gets both listener kinds at once; role instances get them in
        // createNewRoleInstance.
        teamInstance.addStateListener(modelListener);
        teamInstance.addStructureListener(modelListener);
        modelListeners.add(modelListener);

    }

    public void removeModelListener(final IModelListener modelListener){
        modelListeners.remove(modelListener);
    }

    @Override
    public String toString() {
        return getName() + " [" + id + "]";
    }

    public CoopModelInstanceInfo getInfo(){

        int teamInstanceId = this.teamInstance.getId();
        Date created = this.teamInstance.getCreated();
        // The snapshot time is the moment of the call, while created comes from the team instance.
        Date infoEffective = new Date();
        CoopModelInfo modelInfo = this.coopModel.getInfo();
        return new CoopModelInstanceInfo(this.id,teamInstanceId,created,infoEffective,modelInfo,this.history);

    }

    /**
     * When coopModel.getRole yields null for the id, instances of every role are collected; a
     * known role with no instances gives an empty list.
     */
    public List<RoleModelInstanceInfo> getRoleModelInstances(int roleId) {
        Role role = coopModel.getRole(roleId);
        Collection<RoleModelInstance> instances;
        if (role != null) {
            Map<Integer, RoleModelInstance> instancesMap = roleModelInstances.get(role);
            instances = instancesMap == null ? null : instancesMap.values();
        }else{
            instances = new ArrayList<>();
            for (Map<Integer, RoleModelInstance> m : roleModelInstances.values()){
                instances.addAll(m.values());
            }
        }

        List<RoleModelInstanceInfo> result = new ArrayList<RoleModelInstanceInfo>();

        if( instances != null )
        for (RoleModelInstance roleModelInstance : instances) {
            result.add(roleModelInstance.getInfo());
        }

        return result;
    }


    public ModelInstance getRoleModelInstanceTMInstance(int roleId, int roleModelInstanceId) {
        Role role = coopModel.getRole(roleId);
        // Looks up the role's map and scans its instances for a matching id, returning the first
        // match's model instance or null.
        Collection<RoleModelInstance> roleModelInstances = this.roleModelInstances.get(role).values();
        for (RoleModelInstance roleModelInstance : roleModelInstances)
            if (roleModelInstance.getId() == roleModelInstanceId)
                return roleModelInstance.getInstance();
        return null;
    }

    public RoleModelInstance getRoleModelInstance(int roleModelInstanceId) {
        // Searches every role's map in turn and returns the first instance stored under that id.
        for( Map<Integer,RoleModelInstance> map : this.roleModelInstances.values()){
            RoleModelInstance result = map.get(roleModelInstanceId);
            if( result != null ){
                return result;
            }
        }
        return null;
    }

    /**
     *
     * @return The result of the checks; on success the command has been executed and logged.
     * @throws Exception
     */
    public TaskCommandResult doCommand(int actorId, int roleModelInstanceId, int modelInstanceId, int taskInstanceId, TaskCommand command) throws Exception{

        RoleModelInstance roleModelInstance = getRoleModelInstance(roleModelInstanceId);

        ModelInstance modelInstance = roleModelInstance.getInstance();
        // The caller's model instance id must be the one owned by that role instance, otherwise a
        // RuntimeErrorException is thrown.
        if( modelInstance.getId() != modelInstanceId ){
            throw new RuntimeErrorException(null, "This should not happen. Expected ModelInstance "+modelInstanceId+" and got "+modelInstance.getId()+".");
        }

        // The cast expects every task instance in a role model instance to be a TaskInstanceRole.
        TaskInstanceRole roleTaskInstance = (TaskInstanceRole) modelInstance.getTaskInstanceById(taskInstanceId);

        TaskCommandResult result = executeCommand(modelInstance, roleModelInstance, roleTaskInstance, command);

        if(result.ok){
            history.add( new LogEntry(actorId, this.id, roleModelInstance.getModel().getRole().getId(), roleModelInstanceId, modelInstanceId,
                    roleTaskInstance.getId(), taskInstanceId, command));
        }

        return result;
    }

    private TaskCommandResult executeCommand(ModelInstance modelInstance, RoleModelInstance roleModelInstance,
            TaskInstanceRole roleTaskInstance, TaskCommand command)
            throws Exception {

        // Starts as ok; the first failing guard's result object becomes the combined result, and
        // later failures append their problems to its list. Example: A passes, B fails with p1, C
        // fails with p2, so B's result is returned holding p1 and p2.
        TaskCommandResult checkResult = new TaskCommandResult(true);

        for( IExecutionGuard executionGuard : executionGuards){
            TaskCommandResult thisResult = executionGuard.checkRoleCommand(engine, this, roleModelInstance, roleTaskInstance, command, false);
            if( !thisResult.ok ){
                if( checkResult.ok ){
                    checkResult = thisResult;
                }else{
                    checkResult.getProblems().addAll(thisResult.getProblems());
                }
            }
        }

        // The second pass, with executing true, runs only if every guard passed the first.
        if( checkResult.ok){

            for( IExecutionGuard executionGuard : executionGuards){
                TaskCommandResult thisResult = executionGuard.checkRoleCommand(engine, this, roleModelInstance, roleTaskInstance, command, true);
                if( !thisResult.ok ){
                    if( checkResult.ok ){
                        checkResult = thisResult;
                    }else{
                        checkResult.getProblems().addAll(thisResult.getProblems());
                    }
                }
            }

            // The command runs only after both passes succeed; with no guards registered both
            // passes succeed trivially.
            if( checkResult.ok){
                modelInstance.doCommand(roleTaskInstance, command);
            }
        }
        return checkResult;
    }

    /**
     * @param taskInstance An instance of this model instance. If the given models does not match, an exception is thrown.
     * @return The role model instance which owns the given taskInstance.
     */
    public RoleModelInstance getRoleModelInstanceOfTaskInstance(RoleModel roleModel,
            TaskInstance taskInstance) {
        // Only instances of the given model's role are searched; the first whose tree contains the
        // task instance id is returned, or null when none does.
        Map<Integer, RoleModelInstance> instancesOfRole = this.roleModelInstances.get(roleModel.getRole());
        for (Map.Entry<Integer, RoleModelInstance> roleInstanceEntry : instancesOfRole.entrySet()) {
            RoleModelInstance roleModelInstance = roleInstanceEntry.getValue();
            if (roleModelInstance.getInstance().getTaskInstanceById(taskInstance.getId()) != null) {
                return roleModelInstance;
            }
        }
        return null;
    }

    public ContextRegistryRuntime getContextRegistryRuntime() {
        return contextRegistryRuntime;
    }

    public Collection<IExecutionGuard> getExecutionGuards(){
        return executionGuards;
    }

    public TaskCommandResult doTeamCommand(TaskInstance taskInstance, TaskCommand command) throws Exception {
        // Team commands bypass the execution guards and the history, and always report success
        // once doCommand returns.
        teamInstance.doCommand(taskInstance, command);
        return new TaskCommandResult(true);

    }
}
