package swt.taskmodel.common.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import swt.taskmodel.common.basics.ClassWithId;
import swt.taskmodel.common.info.CoopModelInfo;
import swt.taskmodel.common.model.context.BindingRequest;
import swt.taskmodel.common.model.context.ContextDeclaration;
import swt.taskmodel.common.model.context.ContextRegistry;

/**
 * Cooperation model holding named roles, one role model per role, a team task model, and a
 * registry of context declarations and binding requests.
 */
public class CoopModel extends ClassWithId {

    private String name;

    /**
     * a list of all roles available in this coop-model
     */
    private List<Role> roles;

    /**
     * a mapping from roles to their role-models
     */
    private Map<Role, RoleModel> roleModels;

    /**
     * the teamModel of this coop-model
     */
    private Task teamModel;

    /**
     * a registry to store all context declarations and binding requests
     */
    private ContextRegistry contextRegistry;

    public CoopModel(String name, Task teamModel) {
        // init instance variables
        this.roles = new ArrayList<Role>();
        this.roleModels = new HashMap<Role, RoleModel>();
        this.contextRegistry = new ContextRegistry();

        this.name = name;
        this.teamModel = teamModel;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Task getTeamModel() {
        return teamModel;
    }

    public void setTeamModel(Task teamModel) {
        this.teamModel = teamModel;
    }

    /**
     * Returns the internal list, so changes made through it alter this model.
     */
    public List<Role> getRoles() {
        return roles;
    }

    /**
     * check whether a role with the specified name already exists within this
     * coop-model. if so, return this role.
     *
     * otherwise, create this role and add it to the list of roles in this coop-model
     */
    public Role getOrCreateRole(String roleName) {
        // Names compare exactly, case included, and the first match wins. Adding roles only
        // through this method keeps names unique.
        for (Role role : this.roles) {
            if (role.getName().equals(roleName)) {
                
                return role;
            }
        }

        Role role = new Role(roleName);
        this.roles.add(role);
        
        return role;
    }

    public void addRoleModel(Role role, RoleModel model) {
        // A second model for the same role replaces the first.
        this.roleModels.put(role, model);
    }

    public RoleModel getRoleModel(Role role) {
        return this.roleModels.get(role);
    }

    public Role getRole(int roleId) {
        // Linear scan by id; null when no role has that id.
        for (Role role : this.roles) {
            if (role.getId() == roleId) {
                return role;
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return this.name + " [" + this.id + "]";
    }

    public CoopModelInfo getInfo() {
        return new CoopModelInfo(this.name, this.id, this.roles);
    }
    
    public ContextRegistry getContextRegistry() {
        return contextRegistry;
    }
    
    public boolean addContextDeclaration(ContextDeclaration contDecl) {
        return this.contextRegistry.addContextDeclaration(contDecl);
    }
    
    public boolean addBindingRequest(BindingRequest bindReq) {
        return this.contextRegistry.addBindingRequest(bindReq);
    }
}
