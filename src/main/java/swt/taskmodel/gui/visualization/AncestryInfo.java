/*
 * Groups the engine, the cooperation and role model instances and the execution guards handed to
 * every task node of a tree; VisNodeTaskInstance passes the two model instances to each guard when
 * checking start problems.
 */
package swt.taskmodel.gui.visualization;

import java.util.List;

import swt.taskmodel.common.controller.IExecutionGuard;
import swt.taskmodel.common.controller.ITMEngine;
import swt.taskmodel.common.instance.CoopModelInstance;
import swt.taskmodel.common.instance.RoleModelInstance;

public class AncestryInfo
{
    ITMEngine engine;
    CoopModelInstance coopModelInstance;
    RoleModelInstance roleModelInstance;
    /**
     * Every guard is consulted in list order.
     */
    List<IExecutionGuard> executionGuards;

    public AncestryInfo (ITMEngine engine, CoopModelInstance coopModelInstance, RoleModelInstance roleModelInstance, List<IExecutionGuard> executionGuards)
    {
        this.engine = engine;
        this.coopModelInstance = coopModelInstance;
        this.roleModelInstance = roleModelInstance;
        this.executionGuards = executionGuards;
    }
}
