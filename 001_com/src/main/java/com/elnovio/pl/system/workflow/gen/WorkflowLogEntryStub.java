/*
 * Typed accessors for a workflow log entry bean, each reading or writing its value through a
 * descriptor from WorkflowLogEntryStubI on the inherited versionable bean proxy. The owning
 * workflow is a foreign key exposed both as a raw Key and as a Workflow bean, and an Extractable
 * delegate wrapping this bean is made on first request.
 */
package com.elnovio.pl.system.workflow.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.domain.extract.impl.ExtractableImpl;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.pl.system.workflow.WorkflowLogEntry;

import java.util.Date;

@SuppressWarnings({"UnusedDeclaration", "RedundantIfStatement", "unchecked", "deprecation", "EqualsWhichDoesntCheckParameterClass"})
public abstract class WorkflowLogEntryStub extends AbstractVersionableBeanProxy implements WorkflowLogEntryStubI {
  // Null until the first getExtractableDelegate call, which creates it once and then returns the
  // same delegate on every later call.
  private Extractable _extractable;


  public Extractable getExtractableDelegate() {
    if (_extractable == null) {
      _extractable = new ExtractableImpl(this);
    }
    return _extractable;
  }

  public Integer getArgument() {
    return (Integer) getFieldValueForCodegen(WorkflowLogEntryStubI.ARGUMENT_PROP.get());
  }

  public void setArgument(Integer value) {
    setFieldValueForCodegen(WorkflowLogEntryStubI.ARGUMENT_PROP.get(), value);
  }

  public String getDisplayKey() {
    return (String) getFieldValueForCodegen(WorkflowLogEntryStubI.DISPLAYKEY_PROP.get());
  }

  public void setDisplayKey(String value) {
    setFieldValueForCodegen(WorkflowLogEntryStubI.DISPLAYKEY_PROP.get(), value);
  }

  public Date getLogDate() {
    return (Date) getFieldValueForCodegen(WorkflowLogEntryStubI.LOGDATE_PROP.get());
  }

  public void setLogDate(Date value) {
    setFieldValueForCodegen(WorkflowLogEntryStubI.LOGDATE_PROP.get(), value);
  }

  public Integer getSortOrder() {
    return (Integer) getFieldValueForCodegen(WorkflowLogEntryStubI.SORTORDER_PROP.get());
  }

  public void setSortOrder(Integer value) {
    setFieldValueForCodegen(WorkflowLogEntryStubI.SORTORDER_PROP.get(), value);
  }

  // Reads the same WORKFLOW_PROP as getWorkflow but casts to Key, giving the foreign key itself;
  // getWorkflow passes true and casts to Workflow.
  public Key getWorkflowID() {
    return (Key) getFieldValue(WorkflowLogEntryStubI.WORKFLOW_PROP.get());
  }

  public Workflow getWorkflow() {
    return (Workflow) getFieldValue(WorkflowLogEntryStubI.WORKFLOW_PROP.get(), true);
  }

  public void setWorkflow(Workflow value) {
    setFieldValue(WorkflowLogEntryStubI.WORKFLOW_PROP.get(), value, true);
  }

  // Sets the workflow reference through mergeForeignKeyBean instead of the setFieldValue call that
  // setWorkflow uses.
  public void mergeImportedWorkflow(Workflow value) {
    mergeForeignKeyBean(WorkflowLogEntryStubI.WORKFLOW_PROP.get(), value);
  }

  // Resolves SUBTYPE_DYNPROP for the base WorkflowLogEntry type; WorkflowActionLogStub resolves
  // the same property for WorkflowActionLog instead.
  public SubtypeKey getSubtype() {
    return (SubtypeKey) getFieldValue(SUBTYPE_DYNPROP.get(WorkflowLogEntry.TYPE.get()));
  }

  public void setSubtype(SubtypeKey key) {
    setFieldValue(SUBTYPE_DYNPROP.get(WorkflowLogEntry.TYPE.get()), key);
  }
}
