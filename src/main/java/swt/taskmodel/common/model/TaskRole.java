/*
 * A task in a role's own task tree that can hold requests to bind to named contexts; the request
 * list is created on the first addBinding, so getBindingRequests returns null until then.
 */
package swt.taskmodel.common.model;

import java.util.ArrayList;
import java.util.List;

import swt.taskmodel.common.model.context.BindingRequest;

public class TaskRole extends Task {
	@Override
	public TaskRole getParent() {
		return (TaskRole) parent;
	}

	private List<BindingRequest> bindingRequests;

	public TaskRole(String name, Task parent) {
		super(name, parent);
	}

	public void addBinding(BindingRequest bindingRequest) {
		if (bindingRequests == null) {
			bindingRequests = new ArrayList<>();
		}
		bindingRequests.add(bindingRequest);
	}

	public List<BindingRequest> getBindingRequests() {
		return bindingRequests;
	}

	public boolean hasBindingRequests() {
		return ((bindingRequests != null) && (!bindingRequests.isEmpty()));
	}
}
