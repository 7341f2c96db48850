/*
 * Links one role model to a model instance built from that model's root task, and records who
 * created the link and when. The constructor reads the role and root task straight away, so both
 * must already be set on the role model. getInfo turns this state into a summary record.
 */
package swt.taskmodel.common.instance;

import java.util.Date;

import swt.taskmodel.common.basics.ClassWithId;
import swt.taskmodel.common.info.RoleModelInstanceInfo;
import swt.taskmodel.common.instance.context.ContextRegistryRuntime;
import swt.taskmodel.common.model.Actor;
import swt.taskmodel.common.model.RoleModel;

public class RoleModelInstance extends ClassWithId {

	private RoleModel roleModel;
	private ModelInstance modelInstance;
	private Date created;
	private Actor creator;
	private ContextRegistryRuntime contextRegistryRuntime;
	
	public RoleModelInstance(ContextRegistryRuntime contextRegistryRuntime, Actor creator, RoleModel roleModel) {
		this.contextRegistryRuntime = contextRegistryRuntime;
		this.roleModel = roleModel;
		// The new model instance shares this object's context registry runtime and takes the
		// role's name.
		this.modelInstance = new ModelInstance(contextRegistryRuntime, roleModel.getRootTask(), roleModel.getRole().getName());
		this.created = new Date();
		this.creator = creator;
	}
	
	public RoleModel getModel() {
		return this.roleModel;
	}
	
	public ModelInstance getInstance() {
		return this.modelInstance;
	}
	
	public Actor getCreator() {
		return this.creator;
	}
	
	@Override
	public String toString() {
		return this.roleModel.getRole().toString() + " [" + this.id + "]";
	}
	
	public RoleModelInstanceInfo getInfo() {
		String roleName = this.roleModel.getRole().getName();
		int roleId = this.roleModel.getRole().getId();
		// The effective time is taken on each call, while created stays fixed at construction
		// time, so repeated summaries differ only in this value.
		Date infoEffective = new Date();
		return new RoleModelInstanceInfo(roleName, roleId, this.id, this.modelInstance.getId(), this.created, infoEffective, this.creator);
	}
	
}
