package swt.taskmodel.common.model;

import java.util.HashMap;
import java.util.Map;

public class TaskCoop extends Task {

    /**
     * This is the extra part of a coord-role(model)
     * This maps the unbound/instance-crutial-variables to the coordtask name.
     *
     * name (String) - Name of the task that binds the variable.
     *      Name can be prefixed with * relative from context
     *      Name can be prefixed with # _always_ from global root of coord-model-tree
     */
    private Map<String, String> varNamesToTaskNames;

    private Map<String, BindingMode> bindingModeDefs;

    public TaskCoop(String name, Task parent) {
        super(name, parent);
    }

    /**
     * @param varName The variable name which is to be mapped to a task
     * @param taskName The name of the task which binds the variable
     */
    public void addBindVarTask (String varName, String taskName) {
    	// A later call for the same variable replaces its task name.
    	if (this.varNamesToTaskNames == null) {
    		this.varNamesToTaskNames = new HashMap<>();
    	}

    	this.varNamesToTaskNames.put(varName, taskName);
    }

    /**
     * @param varName The variable name
     * @param taskName The name of the task to check
     * @return True if a mapping was found, false otherwise
     */
    public boolean hasMapping(String varName, String taskName) {
    	if (this.varNamesToTaskNames == null) {
    		return false;
    	}
    	if (!this.varNamesToTaskNames.containsKey(varName)) {
    		return false;
    	}

        // Both names are lowercased and lose all whitespace, so stored "Check order" matches
        // given "CheckOrder".
        String thisName = this.varNamesToTaskNames.get(varName).toLowerCase().replaceAll("\\s+", "");
        String givenName = taskName.toLowerCase().replaceAll("\\s+", "");

    	if (thisName.equals(givenName)) {
    		return true;
    	}
    	return false;
    }

    public boolean hasMapping (String varName) {
    	if (this.varNamesToTaskNames == null) {
    		return false;
    	}
    	if (!this.varNamesToTaskNames.containsKey(varName)) {
    		return false;
    	}
    	return true;
    }
    
    public String getMapping(String varName) {
    	// The map is null until the first addBindVarTask, so check hasMapping(varName) before
    	// calling this.
    	return this.varNamesToTaskNames.get(varName);
    }

    
    public void addBindingModeDef(String varName, BindingMode bindingMode) throws Exception {
    	// setInstIterative must have been called first; a second definition for the same variable
    	// is rejected.
    	if (!isInstIterative())
    		throw new Exception("Can not add BindingModeDef to non-instanceiteratve task ("+getName()+").");
    	if (bindingModeDefs == null)
    		bindingModeDefs = new HashMap<>();
    	if (bindingModeDefs.containsKey(varName))
    		throw new Exception("Duplicate BindingModeDef for var \""+varName+"\" in task "+getName()+".");
    	bindingModeDefs.put(varName, bindingMode);
    }
    
    
    public BindingMode getBindingModeOfVar(String varName) {
    	// Without a definition of its own, the variable gets Defaults.BINDING_MODE, i.e.
    	// SINGLE_INSTANCE.
    	if (bindingModeDefs == null)
    		return Defaults.BINDING_MODE;
    	BindingMode result = bindingModeDefs.get(varName);
    	if (result == null)
    		return Defaults.BINDING_MODE;
		return result;
    }
}
