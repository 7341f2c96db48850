/*
 * Pairs a context runtime with a variable binding so that callers can pass both as one value
 * through public fields.
 */
package swt.taskmodel.common.instance;

import swt.taskmodel.common.instance.context.ContextRuntime;
import swt.taskmodel.common.instance.context.ContextVariableBinding;

public class RuntimeBindingInfo {

	public ContextRuntime contextRuntime;
	public ContextVariableBinding bindingInfo;
	
	public RuntimeBindingInfo(ContextRuntime contextRuntime, ContextVariableBinding bindingInfo) {
		this.contextRuntime = contextRuntime;
		this.bindingInfo = bindingInfo;
	}
	
}
