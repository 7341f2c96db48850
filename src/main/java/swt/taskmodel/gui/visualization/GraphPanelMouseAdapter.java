/*
 * Turns mouse clicks on the graph into task commands and information dialogs. A click is resolved
 * to the vertex under the pointer, and only task nodes react. A left click either toggles
 * collapsing (with Alt) or sends a start, run or finish command through the ModelController. A
 * right click builds a GridBagLayout panel of task details with addInfoLine and createLabel and
 * shows it in a message dialog.
 */
package swt.taskmodel.gui.visualization;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTree;

import swt.taskmodel.common.instance.TaskCommand;
import swt.taskmodel.common.instance.TaskInstance;
import swt.taskmodel.common.instance.syntactictree.SynTaskNode;
import swt.taskmodel.gui.stuff.GridHelper;

final class GraphPanelMouseAdapter extends MouseAdapter
{
    private GraphPanel graphPanel;
    private ModelController controller;

    public GraphPanelMouseAdapter (GraphPanel graphPanel, ModelController controller)
    {
        this.graphPanel = graphPanel;
        this.controller = controller;
    }

    @Override
    public void mouseClicked(MouseEvent me)
    {
        VisNode commonNode = graphPanel.getVV().getPickSupport().getVertex(graphPanel.layout, me.getX(), me.getY());
        // Clicks on empty space or on operator nodes are ignored.
        if ((commonNode == null) || !(commonNode instanceof VisNodeTaskInstance)) return;
        VisNodeTaskInstance node = (VisNodeTaskInstance)commonNode;
        if (me.getButton() == MouseEvent.BUTTON1)
        {
            if (me.isAltDown())
            {
                graphPanel.toggleCollapse(node.getInstance());
            }
            else
            {
                // Only leaf tasks take commands, so a task node with children returns here.
                // ENABLED with Shift sends start, ENABLED alone sends run, RUNNING sends finish,
                // and any other state does nothing.
                if (commonNode.hasChildren()) return;
                switch (node.getState())
                {
                    case ENABLED:
                        if (me.isShiftDown())
                        {
                            controller.commandInstance(node.getInstance(), TaskCommand.start);
                        }
                        else
                        {
                            controller.commandInstance(node.getInstance(), TaskCommand.run);
                        }
                        break;
                    case RUNNING:
                        controller.commandInstance(node.getInstance(), TaskCommand.finish);
                        break;
                }
            }
        }
        // This is a separate if rather than an else, but getButton reports a single button, so at
        // most one branch runs per click.
        if (me.getButton() == MouseEvent.BUTTON3)
        {
            SynTaskNode synTaskNode = SynTaskNode.synNodeForTaskInstance(node.getInstance());
            TaskInstance taskInstance = synTaskNode.getTaskInstance();

            JTree bindingsInfoTree = taskInstance.getBindingsInfoTree();
            Object bindingsInfoComponent;
            // The Bindings row shows either the task's tree or a grey italic note when there is
            // none.
            if (bindingsInfoTree == null)
            {
                String bindingsInfoLabel = "<html><body style='color:#808080;'><i>No binding contexts.</i></body></html>";
                bindingsInfoComponent = bindingsInfoLabel;
            }
            else
            {
                // A row height of zero lets each tree row take its height from its renderer.
                bindingsInfoTree.setRowHeight(0);
                bindingsInfoComponent = bindingsInfoTree;
            }

            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(5, 5, 5, 5);
            JPanel panel = new JPanel(gbl);

            // Rows go in steps of two because each line puts its separator on the next row; the
            // last line passes false and draws none.
            addInfoLine(panel, gbc, 0, "Node", node.toString(), "TaskInstanceId", taskInstance.getId(), true);
            addInfoLine(panel, gbc, 2, "Active", synTaskNode.isActive(), "Necessary", synTaskNode.isNecessary(), true);
            addInfoLine(panel, gbc, 4, "State", synTaskNode.getTaskInstance().getState(), null, null, true);
            addInfoLine(panel, gbc, 6, "Bindings", bindingsInfoComponent, null, null, true);
            // hasStartProblems refreshes the cached problem list before getProblemsHtml reads it,
            // so the order inside the condition matters.
            addInfoLine(panel, gbc, 8, "Start problems", "<html>" + (node.hasStartProblems()? node.getProblemsHtml() : "<i>none</i>") + "</html>", null, null, false);

            JOptionPane.showMessageDialog(graphPanel, panel);
        }
    }

    /**
     * Adds one grid row with one or two bold label/value pairs and an optional separator below.
     * The first value is used as-is when it is a JTree and is otherwise wrapped in a label;
     * without a second label it spans columns 1 to 3. When label2 is given, value2 must not be
     * null, since its toString is called directly.
     */
    private static void addInfoLine (
        Container container,
        GridBagConstraints gbc,
        int line,
        String label1,
        Object value1,
        String label2,
        Object value2,
        boolean doLine
        )
    {
        JLabel lab = new JLabel(label1 + ": ");
        lab.setFont(lab.getFont().deriveFont(Font.BOLD));
        gbc.anchor = GridBagConstraints.NORTHWEST;
        GridHelper.addToGrid(container, lab, gbc, 0, line, 1, 1, 0, 1);
        Component val1Comp = (value1 instanceof JTree) ? (JTree)value1 : createLabel(value1);

        if (label2 == null)
        {
            GridHelper.addToGrid(container, val1Comp, gbc, 1, line, 3, 1, 1, 0);
        }
        else
        {
            GridHelper.addToGrid(container, val1Comp, gbc, 1, line, 1, 1, 1, 0);
            lab = new JLabel(label2 + ": ");
            lab.setFont(lab.getFont().deriveFont(Font.BOLD));
            // gbc is shared across calls, so the extra 30-pixel left gap for the second label is
            // undone before the value cell is added.
            int oldLeft = gbc.insets.left;
            gbc.insets.left += 30;
            GridHelper.addToGrid(container, lab, gbc, 2, line, 1, 1, 0, 0);
            gbc.insets.left = oldLeft;
            lab = new JLabel(value2.toString());
            GridHelper.addToGrid(container, lab, gbc, 3, line, 1, 1, 1, 0);
        }
        if (doLine)
        {
            GridHelper.addToGrid(container, new JSeparator(JSeparator.HORIZONTAL), gbc, 0, line + 1, 4, 1, 1, 1);
        }
    }

    private static Component createLabel(Object o)
    {
        // A null value shows an italic placeholder instead of the text null.
        if (o == null)
        {
            return new JLabel("<html><i>none.</i></html>");
        }
        else
        {
            return new JLabel(o.toString());
        }
    }
}
