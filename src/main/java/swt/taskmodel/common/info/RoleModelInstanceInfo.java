/*
 * Snapshot of one role model instance for a GUI: its id, role id and name, the id of its model
 * instance, creation and snapshot times, and the acting actor.
 */
package swt.taskmodel.common.info;

import java.util.Date;

import swt.taskmodel.common.model.Actor;

/**
 * This information is designed to be passed over the wire to a GUI.
 */
public class RoleModelInstanceInfo {

    public int id;
    public int roleId;
    public int modelInstanceId;
    public String roleName;
    public Date created;
    public Date infoEffective;
    public Actor actor;

    /**
     * The parameter order (roleName, roleId, id, modelInstanceId) differs from the field order, so
     * callers must follow the signature.
     */
    public RoleModelInstanceInfo(String roleName, int roleId, int id, int modelInstanceId, Date created, Date infoEffective,
            Actor actor) {
        this.roleName = roleName;
        this.roleId = roleId;
        this.modelInstanceId = modelInstanceId;
        this.id = id;
        this.created = created;
        this.infoEffective = infoEffective;
        this.actor = actor;
    }

    @Override
    public String toString() {
        // Reads the actor's name, so it expects actor to be set.
        return roleName + " ("+actor.getName()+")";
    }

}
