package swt.taskmodel.common.model;

import swt.taskmodel.common.basics.ClassWithId;
import swt.taskmodel.common.info.RoleInfo;

/**
 * A named role of a cooperation model; CoopModel keeps the names unique.
 */
public class Role extends ClassWithId {

    private String name;

    public Role(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public RoleInfo getInfo() {
        return new RoleInfo(name, id);
    }

    @Override
    public String toString() {
        return name;
    }
}
