/*
 * Carries a coop model's name, registry id and roles to a GUI, and looks up a role's info by role
 * name.
 */
package swt.taskmodel.common.info;

import java.util.List;

import swt.taskmodel.common.model.Role;

/**
 * This information is designed to be passed over the wire to a GUI.
 */
public class CoopModelInfo {

    public String name;
    public int id;
    public List<Role> roles;

    public CoopModelInfo(String name, int id, List<Role> roles) {
        this.name = name;
        this.id = id;
        this.roles = roles;
    }

    /**
     * Scans the roles in list order using exact name equality; the first match wins, and null is
     * returned when no role matches.
     */
    public RoleInfo getRoleInfo(String roleName){
        for (Role role : this.roles) {
            if (role.getName().equals(roleName)){
                return role.getInfo();
            }
        }
        return null;
    }

    @Override
    public String toString(){
        return this.name +" ["+this.id+"]";
    }
}
