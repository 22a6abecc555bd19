/*
 * Holds the current process definition, process instance and workitem for the running request.
 * Load builds them from identifiers, stores them as context properties and saves the identifiers
 * in the HTTP session. Each getter reads the context property first, then rebuilds the object from
 * the session identifier, and otherwise returns an unassociated object. Reset calls Load with
 * every identifier set to zero.
 */
package com.tortelor.api;

import com.genexus.ModelContext;

/**
 * Workflowapi context
 */
public class Context extends GXBase {
	/**
	 * Creates a new workflow api context object
	 */
	public Context() {
	}
	
	public Context(ModelContext context, int remoteHandle){
		super(context, remoteHandle);
	}

	Context(GXBase gxbase) {
		super(gxbase);
	}

	/**
	 * Returns the current process definition for this execution context
	 */
	public ProcessDefinition getProcessDefinition() {
		ProcessDefinition processDefinition = (ProcessDefinition) gxcontext.getContextProperty("WorkflowProcessDefinition");

		// When the context property is absent, the object is rebuilt from the identifier saved in
		// the session. Any exception from the session lookup is caught and ignored, and the code
		// falls through.
		if (processDefinition == null) {
			try {
				short[] processDefinitionId = new short[1];
				gxcontext.getHttpContext().webGetSessionValue("WorkflowProcessDefinitionId", processDefinitionId);
				processDefinition = new ProcessDefinition(this, processDefinitionId[0]);
			} catch (Exception e) {
			}
		}
		// This fallback means callers always get a non-null object, even when neither source
		// supplies one.
		if (processDefinition == null) processDefinition= new ProcessDefinition(this);

		return processDefinition;
	}

	/**
	 * Returns the current process instance for this execution context
	 */

	public ProcessInstance getProcessInstance() {
		ProcessInstance processInstance = (ProcessInstance) gxcontext.getContextProperty("WorkflowProcessInstance");

		if (processInstance == null) {
			try {
				long[] processInstanceId = new long[1];
				gxcontext.getHttpContext().webGetSessionValue("WorkflowProcessInstanceId", processInstanceId);
				processInstance = new ProcessInstance(this, processInstanceId[0]);
			} catch (Exception e) {
			}
		}
		if (processInstance == null) processInstance= new ProcessInstance(this);

		return processInstance;
	}

	/**
	 * Returns the current workitem for this execution context
	 */
	public Workitem getWorkitem() {
		Workitem workitem = (Workitem) gxcontext.getContextProperty("WorkflowWorkitem");

		if (workitem == null) {
			try {
				long[] workitemId = new long[1];
				gxcontext.getHttpContext().webGetSessionValue("WorkflowWorkitemId", workitemId);
				workitem = new Workitem(this, workitemId[0]);
			} catch (Exception e) {
			}
		}
		if (workitem == null) workitem= new Workitem(this);

		return workitem;
	}

	public void Load(short processDefinitionId, long processInstanceId, long workitemId) {
		ProcessDefinition processDefinition = new ProcessDefinition(this, processDefinitionId);
		ProcessInstance processInstance = new ProcessInstance(this, processInstanceId);
		Workitem workitem = new Workitem(this, workitemId);

		gxcontext.setContextProperty("WorkflowProcessDefinition", processDefinition);
		gxcontext.setContextProperty("WorkflowProcessInstance", processInstance);
		gxcontext.setContextProperty("WorkflowWorkitem", workitem);

		// The session writes happen after the context properties are set. A failure here is caught
		// and ignored, so the objects for the current request stay in place.
		try {
			gxcontext.getHttpContext().webPutSessionValue("WorkflowProcessDefinitionId", processDefinitionId);
			gxcontext.getHttpContext().webPutSessionValue("WorkflowProcessInstanceId", processInstanceId);
			gxcontext.getHttpContext().webPutSessionValue("WorkflowWorkitemId", workitemId);
		} catch (Exception e) {
		}
	}

	public Error CheckRights() {
		// Rights are checked against the workitem that getWorkitem resolves, so the result depends
		// on the identifiers from the last Load.
		short error= gxinterop.ContextCheckRights( this.getWorkitem());
		return new Error(this, error);
	}

	public void Reset(){
		// The zero identifiers replace both the context objects and the session values.
		Load((short) 0, 0, 0);
	}

}
