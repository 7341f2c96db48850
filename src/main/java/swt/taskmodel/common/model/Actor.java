package swt.taskmodel.common.model;

import swt.taskmodel.common.basics.ClassWithId;
import swt.taskmodel.common.info.ActorInfo;

/**
 * A person or system that instantiates role models and executes their tasks.
 */
public class Actor extends ClassWithId {

    private String name;

    public Actor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ActorInfo getInfo() {
        return new ActorInfo(name, id);
    }
}
