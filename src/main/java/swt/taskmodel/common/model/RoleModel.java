/*
 * Pairs a role with the root task of its task tree; both are set once in the constructor and have
 * no setters.
 */
package swt.taskmodel.common.model;

import swt.taskmodel.common.basics.ClassWithId;

public class RoleModel extends ClassWithId {

    private Role role;

    private Task rootTask;

    public RoleModel(Role role, Task rootTask) {
        this.role = role;
        this.rootTask = rootTask;
    }

    @Override
    public int getId() {
        return this.id;
    }

    public Role getRole() {
        return this.role;
    }

    public Task getRootTask() {
        return this.rootTask;
    }

}
