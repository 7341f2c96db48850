/*
 * Keeps every context declaration and every accepted binding request for a model. Context names
 * are unique, and a binding request is accepted only when its context is already declared, so
 * declarations must be added before the requests that name them. Lookups find requests for one
 * TaskRole, for it plus its ancestors, or via the requests stored on the tasks themselves.
 */
package swt.taskmodel.common.model.context;

import java.util.ArrayList;
import java.util.List;

import swt.taskmodel.common.model.TaskCoop;
import swt.taskmodel.common.model.TaskRole;

public class ContextRegistry {
	private List<ContextDeclaration> contextDeclarations = new ArrayList<>();
	private List<BindingRequest> bindingRequests = new ArrayList<>();

	/**
	 * Add a context declaration
	 * 
	 * @param contDecl
	 *            ContextDeclaration
	 * @return true when adding was succesful, else false.
	 */
	public boolean addContextDeclaration(ContextDeclaration contDecl) {
		// Names are compared with equals; a duplicate is refused, not replaced.
		if (getContDeclByName(contDecl.name) != null) {
			return false;
		} else {
			contextDeclarations.add(contDecl);
			return true;
		}
	}

	public ContextDeclaration getContDeclByName(String contextName) {
		for (ContextDeclaration contextDeclaration : contextDeclarations) {
			if (contextDeclaration.name.equals(contextName)) {
				return contextDeclaration;
			}
		}
		return null;
	}

	/**
	 * adds the BindingRequest, but only if it exists in a current ContextDecl.
	 * 
	 * @param bindReq
	 *            BindingRequest
	 * @return false, if the BindingRequest is invalid. Else true.
	 */
	public boolean addBindingRequest(BindingRequest bindReq) {
		// Only the name is checked, so the context has to be declared before this call.
		if (getContDeclByName(bindReq.requestedContextName) == null) {
			return false;
		} else {
			bindingRequests.add(bindReq);
			return true;
		}
	}

	/**
	 * Get all BindingRequests of the roleTask and of its ancestors
	 * 
	 * @param roleTask
	 *            RoleTask
	 * @return list of BindingRequests
	 */
	public List<BindingRequest> getBindingRequestsRecursive(TaskRole roleTask) {
		List<BindingRequest> result = new ArrayList<>();
		TaskRole searchTask = roleTask;
		// Walks up through getParent to the root, adding the task's own requests first and then
		// each ancestor's; tasks are matched by identity, not equals.
		while (searchTask != null) {
			for (BindingRequest bindingRequest : bindingRequests) {
				if (bindingRequest.requestingTask == searchTask) {
					result.add(bindingRequest);
				}
			}
			searchTask = searchTask.getParent();
		}
		return result;
	}

	/**
	 * Reads the lists stored on the TaskRoles, not this registry's list, and returns the first
	 * request of the nearest task that has any, or null when none up to the root has one.
	 */
	public BindingRequest getNearestBindingRequest(TaskRole roleTask) {
		BindingRequest result = null;
		TaskRole searchTask = roleTask;
		while (searchTask != null) {
			if (searchTask.hasBindingRequests()) {
				return searchTask.getBindingRequests().get(0);
			}
			searchTask = searchTask.getParent();
		}
		return result;
	}

	/**
	 * Only the given task's own requests, matched by identity; ancestors are not searched.
	 */
	public List<BindingRequest> getBindingRequests(TaskRole roleTask) {
		List<BindingRequest> result = new ArrayList<>();
			for (BindingRequest bindingRequest : bindingRequests) {
				if (bindingRequest.requestingTask == roleTask) {
					result.add(bindingRequest);
				}
			}
		return result;
	}
	public ContextDeclaration getContextDeclaredBy(TaskCoop coopTask) {
		for (ContextDeclaration contextDeclaration : contextDeclarations) {
			// Returns the first declaration whose declaring task equals the given one, or null.
			if (contextDeclaration.declaringTask.equals(coopTask))
				return contextDeclaration;

		}
		return null;
		
	}
	/**
	 * One name or request per line, each indented by a space and ended with CRLF.
	 */
	public String toString(){
		String result = "";
		result += "Context declarations:\r\n";
		for (ContextDeclaration contextDeclaration : contextDeclarations) {
			result += " " + contextDeclaration.getName() + "\r\n";
		}
		result += "Binding requests:\r\n";
		for (BindingRequest bindingRequest : bindingRequests) {
			result += " " + bindingRequest + "\r\n";
		}
		return result;
	}
}
