/*
 * A named context declared by a cooperative task, holding variable declarations that each pair a
 * variable name with a role name. Variable names are unique within one declaration:
 * addVarDeclaration checks getVarDeclarationByName first and reports a clash by returning false.
 * ContextRegistry reads name and declaringTask directly, which is why those fields are
 * package-visible.
 */
package swt.taskmodel.common.model.context;

import java.util.ArrayList;
import java.util.List;

import swt.taskmodel.common.model.TaskCoop;

public class ContextDeclaration {
	String name;
	TaskCoop declaringTask;
	private Boolean bindAllIterations;
	private List<ContextVariableDeclaration> variableDeclarations = new ArrayList<>();

	public ContextDeclaration(String name, Boolean bindAllIterations, TaskCoop declaringTask) {
		this.name = name;
		this.declaringTask = declaringTask;
		this.bindAllIterations = bindAllIterations;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns false and leaves the list unchanged when the name is already taken; ModelParser
	 * turns that false into an exception.
	 */
	public Boolean addVarDeclaration(ContextVariableDeclaration varDeclaration) {
		if (getVarDeclarationByName(varDeclaration.name) != null) {
			return false;
		} else {
			variableDeclarations.add(varDeclaration);
			return true;
		}
	}

	public ContextVariableDeclaration getVarDeclarationByName(String name) {
		for (ContextVariableDeclaration contextVariableDeclaration : variableDeclarations) {
			if (contextVariableDeclaration.name.equals(name)) {
				return contextVariableDeclaration;
			}
		}
		return null;
	}

	/**
	 * Returns a new list, empty when no variable belongs to the role.
	 */
	public List<ContextVariableDeclaration> getVarDeclarationsByRole(String roleName) {
		List<ContextVariableDeclaration> result = new ArrayList<>();
		for (ContextVariableDeclaration contextVariableDeclaration : variableDeclarations) {
			if (contextVariableDeclaration.roleName.equals(roleName)) {
				result.add(contextVariableDeclaration);
			}
		}
		return result;
	}

	public List<ContextVariableDeclaration> getVariableDeclarations() {
		return variableDeclarations;
	}

	/**
	 * Unboxes the stored Boolean, so a declaration built with null throws NullPointerException
	 * here.
	 */
	public boolean getBindAllIterations() {
		return bindAllIterations;
	}

	/**
	 * Produces text like: Context "c" from task "T": v1 v2, with a trailing space after each
	 * variable.
	 */
	public String toString() {
		String result = "Context \"" + name + "\" from task \"" + declaringTask.getName() + "\": ";
		for (ContextVariableDeclaration contextVariableDeclaration : variableDeclarations) {
			result += contextVariableDeclaration + " ";
		}
		return result;
	}
}
