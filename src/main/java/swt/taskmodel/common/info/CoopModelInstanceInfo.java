/*
 * Snapshot of one coop model instance: its id, its team model instance's id, creation time, the
 * moment the snapshot was made, the model's info and the list of logged commands. toString
 * combines the model name with the team instance id.
 */
package swt.taskmodel.common.info;

import java.util.Date;
import java.util.List;

public class CoopModelInstanceInfo {

    public int id;
    public int teamInstanceId;
    public Date created;
    public Date infoEffective;
    public CoopModelInfo modelInfo;
    public List<LogEntry> history;

    public CoopModelInstanceInfo(int id, int teamInstanceId, Date created, Date infoEffective, CoopModelInfo modelInfo,
            List<LogEntry> history) {
        this.id = id;
        this.teamInstanceId = teamInstanceId;
        this.created = created;
        this.infoEffective = infoEffective;
        this.modelInfo = modelInfo;
        this.history = history;
    }

    @Override
    public String toString() {
        return this.modelInfo.name + " [tid="+teamInstanceId+"]";
    }

}
