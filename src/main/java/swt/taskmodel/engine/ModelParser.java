/*
 * Builds the cooperative task model from DOM elements: parseNodeTeam turns the team's task tree
 * into TaskCoop nodes and registers context declarations, and parseNodeRole turns one role's tree
 * into TaskRole nodes whose binding requests are checked against those declarations, so the team
 * model must be parsed first. Both recursions share parseCommonTask, which reads iteration,
 * optional, operator, trigger and precondition attributes through a TaskBuilder that makes the
 * right Task subtype. Trigger and precondition strings are split on dots, and the roles they name
 * come from the CoopModel's getOrCreateRole.
 */
package swt.taskmodel.engine;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import swt.taskmodel.common.instance.TaskState;
import swt.taskmodel.common.model.BindingMode;
import swt.taskmodel.common.model.CoopModel;
import swt.taskmodel.common.model.Defaults;
import swt.taskmodel.common.model.OCLQuantifier;
import swt.taskmodel.common.model.Role;
import swt.taskmodel.common.model.RoleModel;
import swt.taskmodel.common.model.Task;
import swt.taskmodel.common.model.TaskBuilder;
import swt.taskmodel.common.model.TaskCoop;
import swt.taskmodel.common.model.TaskRole;
import swt.taskmodel.common.model.TemporalOperator;
import swt.taskmodel.common.model.Trigger;
import swt.taskmodel.common.model.context.BindingRequest;
import swt.taskmodel.common.model.context.ContextDeclaration;
import swt.taskmodel.common.model.context.ContextVariableDeclaration;
import swt.taskmodel.common.model.preconditions.CondReference;
import swt.taskmodel.common.model.preconditions.CondReferenceRole;
import swt.taskmodel.common.model.preconditions.Precondition;

public class ModelParser {

	/**
	 * Lets the generic parseCommonTask create TaskCoop nodes with a TaskCoop parent.
	 */
	private static TaskBuilder<TaskCoop> coopTaskBuilder = new TaskBuilder<TaskCoop>() {
		@Override
		public TaskCoop createInstance(String name, TaskCoop parent) {
			return new TaskCoop(name, parent);
		}
	};

	/**
	 * Same as coopTaskBuilder, but for TaskRole nodes.
	 */
	private static TaskBuilder<TaskRole> roleTaskBuilder = new TaskBuilder<TaskRole>() {
		@Override
		public TaskRole createInstance(String name, TaskRole parent) {
			return new TaskRole(name, parent);
		}
	};

	/**
	 * Takes the model name from the "name" attribute; context declarations are registered on the
	 * CoopModel while the tree is parsed.
	 */
	public static CoopModel parseNodeTeam(Node taskmodel) throws Exception {
		String modelName = ((Element) taskmodel).getAttribute("name");
		CoopModel result = new CoopModel(modelName, null);
		Element rootTaskElement = getRootTaskElement(taskmodel);
		Task resultRoot = parseCoopTask(result, null, rootTaskElement);
		result.setTeamModel(resultRoot);
		return result;
	}

	/**
	 * Role models reuse the role a precondition or trigger may already have fetched or created by
	 * the same name.
	 */
	public static void parseNodeRole(CoopModel coopModel, Node taskmodel) {
		String roleName = ((Element) taskmodel).getAttribute("role");
		Role role = coopModel.getOrCreateRole(roleName);
		Element rootTaskElement = getRootTaskElement(taskmodel);
		Task resultRoot = parseRoleTask(coopModel, role, null, rootTaskElement);
		coopModel.addRoleModel(role, new RoleModel(role, resultRoot));
	}

	/**
	 * When several direct "task" children exist the last one wins, and the match here is
	 * case-sensitive; returns null if there is none.
	 */
	private static Element getRootTaskElement(Node taskmodel) {
		Node rootTask = null;
		for (int i = 0; i < taskmodel.getChildNodes().getLength(); i++) {
			Node node = taskmodel.getChildNodes().item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("task")) {
				rootTask = node;
			}
		}
		return (Element) rootTask;
	}

	/**
	 * Unlike getRootTaskElement, names are compared ignoring case.
	 */
	private static Iterable<Element> getDirectChildsWithName(Element element, String name) {
		ArrayList<Element> results = new ArrayList<>();
		for (int i = 0; i < element.getChildNodes().getLength(); i++) {
			Node child = element.getChildNodes().item(i);
			if ((child.getNodeType() == Node.ELEMENT_NODE)
					&& (child.getNodeName().toLowerCase().equals(name.toLowerCase()))) {
				results.add((Element) child);
			}
		}
		return results;
	}

	/**
	 * Recursive method to create own task and call constructor on child tasks
	 *
	 * @param coopModel
	 *            Model receiving the context declarations
	 * @param parent
	 *            Parent task, or null for the root task
	 * @param taskElement
	 *            Task element to create the Task from
	 * @return Fully created Task object
	 */
	private static TaskCoop parseCoopTask(CoopModel coopModel, TaskCoop parent, Element taskElement)
			throws Exception {
		// Common attributes are read first; an operator attribute on this element is added to the
		// parent's operator list.
		TaskCoop result = parseCommonTask(coopTaskBuilder, coopModel, parent, taskElement);
		if (taskElement.hasAttribute("bindingContext")) {
			String contextName = taskElement.getAttribute("bindingContext");
			// Boolean.parseBoolean yields true only for "true" in any case, so any other value
			// turns iteration binding off.
			boolean bindAllIterations = Defaults.BIND_ALL_ITERATIONS;
			if (taskElement.hasAttribute("bindAllIterations")) {
				bindAllIterations = Boolean.parseBoolean(taskElement.getAttribute("bindAllIterations"));
			}
			ContextDeclaration contDecl = new ContextDeclaration(contextName, bindAllIterations, result);
			// Context names are unique across the whole model, not just within this subtree.
			boolean contextAdded = coopModel.addContextDeclaration(contDecl);
			if (!contextAdded) {
				throw new RuntimeException("Duplicate context declaration [" + contextName + "]");
			}
			// Each direct roleVar child adds a variable; the same var name twice in one context
			// throws.
			for (int i = 0; i < taskElement.getChildNodes().getLength(); i++) {
				Node childNode = taskElement.getChildNodes().item(i);
				if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equalsIgnoreCase("roleVar")) {
					Element refElement = (Element) childNode;
					String refRole = refElement.getAttribute("role");
					String refVarName = refElement.getAttribute("var");
					ContextVariableDeclaration varDeclaration = new ContextVariableDeclaration(refVarName, refRole);
					Boolean added = contDecl.addVarDeclaration(varDeclaration);
					if (!added) {
						throw new RuntimeException("Duplicate context variable declaration \"" + refVarName + "\".");
					}
				}
			}
		}
		if (taskElement.hasAttribute("bindVarTask")) {
			// Expects "var.task": "x.Prepare" gives variable "x" and task "Prepare"; text without
			// a dot throws ArrayIndexOutOfBoundsException at parts[1], and anything past the
			// second dot is ignored.
			String[] parts = taskElement.getAttribute("bindVarTask").split("\\.");
			String varName = parts[0];
			String taskName = parts[1];
			result.addBindVarTask(varName, taskName);
		}
		// bindingDef children are read only when parseCommonTask has already marked the task
		// instance-iterative.
		if (result.isInstIterative()) {
			for (Element bindingDefNode : getDirectChildsWithName(taskElement, "bindingDef")) {
				String varName = bindingDefNode.getAttribute("var");
				BindingMode bindingMode = BindingMode.fromString(bindingDefNode.getAttribute("bindingMode"));
				result.addBindingModeDef(varName, bindingMode);
			}
		}
		// Children are parsed depth-first in document order, and each child pushes its operator
		// onto this task's list before being added, so operators follow child order.
		for (int i = 0; i < taskElement.getChildNodes().getLength(); i++) {
			Node childNode = taskElement.getChildNodes().item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equalsIgnoreCase("task")) {
				Element childElement = (Element) childNode;
				result.getChildren().add(parseCoopTask(coopModel, result, childElement));
			}
		}
		return result;
	}

	private static TaskRole parseRoleTask(CoopModel coopModel, Role role, TaskRole parent, Element taskElement) {
		TaskRole result = parseCommonTask(roleTaskBuilder, coopModel, parent, taskElement);
		// The registry refuses unknown context names, which throws here; an accepted request is
		// also stored on the task so getNearestBindingRequest can find it.
		if (taskElement.hasAttribute("bindToContext")) {
			String contextName = taskElement.getAttribute("bindToContext");
			BindingRequest bindingRequest = new BindingRequest(role, result, contextName);
			if (!coopModel.addBindingRequest(bindingRequest)) {
				throw new RuntimeException("Unknown context in BindingRequest: " + role.getName() + "." + contextName);
			} else {
				result.addBinding(bindingRequest);
			}
		}
		for (int i = 0; i < taskElement.getChildNodes().getLength(); i++) {
			Node childNode = taskElement.getChildNodes().item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equalsIgnoreCase("task")) {
				Element childElement = (Element) childNode;
				result.getChildren().add(parseRoleTask(coopModel, role, result, childElement));
			}
		}
		return result;
	}

	private static int getAttVal(Element element, String attribute, int defaultValue) {
		if (element.hasAttribute(attribute)) {
			// Integer.parseInt throws NumberFormatException for text that is not a whole number.
			return Integer.parseInt(element.getAttribute(attribute));
		} else {
			return defaultValue;
		}
	}

	private static <T extends Task> T parseCommonTask(TaskBuilder<T> builder, CoopModel coopModel, T parent,
			Element taskElement) {
		T result = builder.createInstance(taskElement.getAttribute("name"), parent);

		// Check for iterative attribute
		if (taskElement.hasAttribute("iterative") && taskElement.getAttribute("iterative").equals("true")) {
			int min, max;
			min = getAttVal(taskElement, "itmin", Defaults.ITERATION_MIN);
			max = getAttVal(taskElement, "itmax", Defaults.ITERATION_MAX);
			result.setIterative(min, max);
		}

		if (taskElement.hasAttribute("optional") && taskElement.getAttribute("optional").equals("true")) {
			result.setOptional(true);
		}
		if (taskElement.hasAttribute("institerative") && taskElement.getAttribute("institerative").equals("true")) {
			int min, max;
			min = getAttVal(taskElement, "instmin", Defaults.INST_ITERATION_MIN);
			max = getAttVal(taskElement, "instmax", Defaults.INST_ITERATION_MAX);
			result.setInstIterative(min, max);
		}
		// Check for operator attribute
		String ops = taskElement.getAttribute("operator");
		// A missing operator attribute gives an empty value, which this check skips; fromString
		// throws on unknown text, so tempOp is not null after it returns. On the root task parent
		// is null, so an operator there throws NullPointerException.
		if ((ops != null) && (!ops.isEmpty())) {
			TemporalOperator tempOp = TemporalOperator.fromString(ops);
			if (tempOp != null) {
				parent.getOperators().add(tempOp);
			}
		}
		if (taskElement.hasAttribute("startTrigger")) {
			String startTriggerString = taskElement.getAttribute("startTrigger");
			// The task being parsed becomes the trigger's target; the string names the source.
			Trigger startTrigger = getTriggerFromString(coopModel, startTriggerString, result.getName());
			result.addStartTrigger(startTrigger);
		}
		if (taskElement.hasAttribute("endTrigger")) {
			String endTriggerString = taskElement.getAttribute("endTrigger");
			Trigger endTrigger = getTriggerFromString(coopModel, endTriggerString, result.getName());
			result.addEndTrigger(endTrigger);
		}
		// Check for precondition attribute
		if (taskElement.hasAttribute("precondition")) {
			String preconditionString = taskElement.getAttribute("precondition");
			Precondition precon = getPreconditionFromString(coopModel, preconditionString);
			result.addPrecondition(precon);
		}
		return result;
	}

	/**
	 * Format: an optional leading word, then role.quantifier.task with an optional fourth state
	 * part. "not Off.allInstances.Task1" gives negate true, three parts and state COMPLETED; a
	 * first word other than "not" is dropped without negating, and words after the second are
	 * ignored.
	 */
	private static Precondition getPreconditionFromString(CoopModel coopModel, String string) {
		Boolean negate = false;
		String conString = null;
		String[] parts = string.split(" ");
		if (parts.length > 1) {
			if (parts[0].equalsIgnoreCase("not")) {
				negate = true;
			}
			conString = parts[1];
		} else {
			conString = string;
		}
		parts = conString.split("\\.");
		int partNumber = parts.length;
		if ((partNumber == 3) || (partNumber == 4)) {
			// Get from strings
			String conRole = parts[0];
			String conQuantifier = parts[1];
			String conTaskName = parts[2];
			// Returning objects
			Role role = coopModel.getOrCreateRole(conRole);
			OCLQuantifier quantifier = OCLQuantifier.fromString(conQuantifier);
			CondReference condRef = new CondReferenceRole(role, quantifier);
			// TODO CondReferenceTeam
			TaskState conState = TaskState.COMPLETED;
			if (partNumber == 4) {
				// TaskState.valueOf must match a constant name exactly, or it throws
				// IllegalArgumentException.
				conState = TaskState.valueOf(parts[3]);
			}
			// An unknown quantifier is reported only here, after the role and reference are built.
			if (quantifier == null) {
				throw new RuntimeException("Unknown quantifier: " + conQuantifier);
			}
			return new Precondition(negate, condRef, conTaskName, conState);
		} else {
			throw new RuntimeException("Unknown precondition format: " + string);
		}
	}

	private static Trigger getTriggerFromString(CoopModel coopModel, String string, String targetTaskname) {
		// "Off.allInstances.Task1.start"
		// "roleName.quantifier.sourceTaskName.triggerTime"
		String[] parts = string.split("\\.");
		int partNumber = parts.length;
		// Exactly four parts: "Off.allInstances.Task1.start" gives role Off, quantifier
		// allInstances, source Task1 and TriggerTime.start. valueOf is case-sensitive, so "Start"
		// throws IllegalArgumentException, while an unknown quantifier is passed on as null.
		if ((partNumber == 4)) {
			// Get from strings
			String conRole = parts[0];
			String conQuantifier = parts[1];
			String conTaskName = parts[2];
			String conTriggerTime = parts[3];
			// Returning objects
			Role role = coopModel.getOrCreateRole(conRole);
			OCLQuantifier quantifier = OCLQuantifier.fromString(conQuantifier);
			return new Trigger(role, quantifier, conTaskName, targetTaskname, Trigger.TriggerTime.valueOf(conTriggerTime));
		} else {
			throw new RuntimeException("Unknown trigger format: " + string);
		}
	}
}
