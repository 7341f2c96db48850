package swt.taskmodel.common.info;

/**
 * This information is designed to be passed over the wire to a GUI.
 */
public class ActorInfo {

    public String name;
    public int id;

    public ActorInfo(String name, int id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }
}
