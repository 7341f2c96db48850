/*
 * Wraps a syntactic tree built by SynTaskNode.fromInstance and keeps its own instance-to-node map,
 * filled once by a recursive walk in the constructor and not updated afterwards.
 */
package swt.taskmodel.common.instance.syntactictree;

import java.util.HashMap;
import java.util.Map;

import swt.taskmodel.common.instance.TaskInstance;

public class SynTree {

    private SynNode root;
    private Map<TaskInstance, SynTaskNode> mappings = new HashMap<>();

    public SynTree(SynNode root) {
        this.root = root;
        initializeMapping(root);
    }

    public static SynTree fromRootTask(TaskInstance root) {
        SynNode rootNode = SynTaskNode.fromInstance(null, root);
        return new SynTree(rootNode);
    }

    public SynNode getRoot() {
        return root;
    }

    private void initializeMapping(SynNode node) {
        if (node == null)
            return;
        if (node.isTask()) {
            SynTaskNode taskNode = (SynTaskNode) node;
            TaskInstance instance = taskNode.getTaskInstance();
            mappings.put(instance, taskNode);
        }
        // hasChildren comes first because a task node's getChildren returns a list holding null
        // when it has no child.
        if (node.hasChildren()) {
            for (SynNode child : node.getChildren()) {
                initializeMapping(child);
            }
        }
    }

    public SynTaskNode getNodeForInstance(TaskInstance instance) {
        return mappings.get(instance);
    }

    public void detachListenersFromInstances() {
        root.detachListenersFromInstances();
    }

}
