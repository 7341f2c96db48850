package swt.taskmodel.common.info;

/**
 * This information is designed to be passed over the wire to a GUI.
 */
public class RoleInfo {

    public String name;
    public int id;

    public RoleInfo(String name, int id) {
        this.name = name;
        this.id = id;
    }
}
