/*
 * Typed accessors for a workflow action log entry built on WorkflowLogEntryImpl: Action and StepId
 * go through the descriptors of WorkflowActionLogStubI and the codegen field store, while the
 * subtype goes through the inherited dynamic subtype property.
 */
package com.elnovio.pl.system.workflow.gen;

import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.system.workflow.WorkflowActionLog;
import com.elnovio.pl.system.workflow.impl.WorkflowLogEntryImpl;
import typekey.WorkflowActionType;

@SuppressWarnings({"UnusedDeclaration", "RedundantIfStatement", "unchecked", "deprecation", "EqualsWhichDoesntCheckParameterClass"})
public abstract class WorkflowActionLogStub extends WorkflowLogEntryImpl implements WorkflowActionLogStubI {
  public WorkflowActionType getAction() {
    return (WorkflowActionType) getFieldValueForCodegen(WorkflowActionLogStubI.ACTION_PROP.get());
  }

  public void setAction(WorkflowActionType value) {
    setFieldValueForCodegen(WorkflowActionLogStubI.ACTION_PROP.get(), value);
  }

  public String getStepId() {
    return (String) getFieldValueForCodegen(WorkflowActionLogStubI.STEPID_PROP.get());
  }

  public void setStepId(String value) {
    setFieldValueForCodegen(WorkflowActionLogStubI.STEPID_PROP.get(), value);
  }

  // Resolves SUBTYPE_DYNPROP for the WorkflowActionLog entity type and reads it through
  // getFieldValue rather than the codegen accessor used by the other getters.
  public SubtypeKey getSubtype() {
    return (SubtypeKey) getFieldValue(SUBTYPE_DYNPROP.get(WorkflowActionLog.TYPE.get()));
  }

  public void setSubtype(SubtypeKey key) {
    setFieldValue(SUBTYPE_DYNPROP.get(WorkflowActionLog.TYPE.get()), key);
  }
}
