/*
 * Presents a workflow work item as a keyable bean proxy. Its work-item state and
 * check-in/check-out behaviour are forwarded to a WorkItemImpl that is built from this proxy on
 * first use. The link to the owning Workflow is read and written through the proxy's own field
 * storage under WORKFLOW_PROP. Every forwarded call goes through getWorkItemDelegate, so all of
 * them share one delegate instance per proxy. The key accessors and the object accessors for the
 * workflow act on the same property. The object accessors pass an extra true argument and the key
 * accessors do not.
 */
package com.elnovio.pl.system.workflow.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.workqueue.WorkItem;
import com.elnovio.pl.domain.workqueue.impl.WorkItemImpl;
import com.elnovio.pl.system.batchprocessing.ProcessHistory;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.pl.system.workqueue.tl.WorkItemStatusType;

import java.util.Date;

public abstract class WorkflowWorkItemStub extends AbstractKeyableBeanProxy implements WorkflowWorkItemStubI {

  /**
   * Null until the first call to getWorkItemDelegate, then holds the one delegate that every
   * forwarded call uses.
   */
  private WorkItem _workItem;

  /**
   * Creates the delegate lazily with this proxy as its constructor argument and returns the same
   * instance on every later call.
   */
  public WorkItem getWorkItemDelegate() {
    if (_workItem == null) {
      _workItem = new WorkItemImpl(this);
    }
    return _workItem;
  }

  /**
   * Each override from here to setStatus passes its arguments and return value unchanged to the
   * delegate, so the logic behind them lives in WorkItemImpl.
   */
  @Override
  public void checkIn(Date p0) {
    getWorkItemDelegate().checkIn(p0);
  }

  @Override
  public void checkOut(Date p0, int p1) {
    getWorkItemDelegate().checkOut(p0, p1);
  }

  @Override
  public String getProfilingDescription() {
    return getWorkItemDelegate().getProfilingDescription();
  }

  @Override
  public boolean isCheckedOut() {
    return getWorkItemDelegate().isCheckedOut();
  }

  @Override
  public String getCheckedOutBy() {
    return getWorkItemDelegate().getCheckedOutBy();
  }

  @Override
  public Date getCreationTime() {
    return getWorkItemDelegate().getCreationTime();
  }

  @Override
  public String getException() {
    return getWorkItemDelegate().getException();
  }

  @Override
  public Date getLastUpdateTime() {
    return getWorkItemDelegate().getLastUpdateTime();
  }

  @Override
  public Integer getNumRetries() {
    return getWorkItemDelegate().getNumRetries();
  }

  @Override
  public Integer getPriority() {
    return getWorkItemDelegate().getPriority();
  }

  @Override
  public ProcessHistory getProcessHistory() {
    return getWorkItemDelegate().getProcessHistory();
  }

  @Override
  public Key getProcessHistoryID() {
    return getWorkItemDelegate().getProcessHistoryID();
  }

  @Override
  public WorkItemStatusType getStatus() {
    return getWorkItemDelegate().getStatus();
  }

  @Override
  public void setCheckedOutBy(String p0) {
    getWorkItemDelegate().setCheckedOutBy(p0);
  }

  @Override
  public void setCreationTime(Date p0) {
    getWorkItemDelegate().setCreationTime(p0);
  }

  @Override
  public void setException(String p0) {
    getWorkItemDelegate().setException(p0);
  }

  @Override
  public void setLastUpdateTime(Date p0) {
    getWorkItemDelegate().setLastUpdateTime(p0);
  }

  @Override
  public void setNumRetries(Integer p0) {
    getWorkItemDelegate().setNumRetries(p0);
  }

  @Override
  public void setPriority(Integer p0) {
    getWorkItemDelegate().setPriority(p0);
  }

  @Override
  public void setProcessHistory(ProcessHistory p0) {
    getWorkItemDelegate().setProcessHistory(p0);
  }

  @Override
  public void setProcessHistoryID(Key p0) {
    getWorkItemDelegate().setProcessHistoryID(p0);
  }

  @Override
  public void setStatus(WorkItemStatusType p0) {
    getWorkItemDelegate().setStatus(p0);
  }


  public Key getWorkflowID() {
      // Reads the raw value stored under the workflow link and casts it to Key; a stored value of
      // any other type raises ClassCastException here.
      return (Key) getFieldValue(WORKFLOW_PROP.get());
   
  }
  public void setWorkflowID(Key value) {
    // Writes under the same property as setWorkflow, so setting the key and setting the object
    // both change the one link.
    setFieldValue(WORKFLOW_PROP.get(), value);
  }

  public Workflow getWorkflow() {
    // Reads the same workflow property with the extra true argument and casts the result to
    // Workflow.
    return (Workflow) getFieldValue(WORKFLOW_PROP.get(), true);
  }
  
  public void setWorkflow(Workflow value) {
    setFieldValue(WORKFLOW_PROP.get(), value, true);
  }

  public void mergeImportedWorkflow(Workflow value) {
    // Merges an imported Workflow bean into the workflow link through mergeForeignKeyBean on
    // WORKFLOW_PROP.
    mergeForeignKeyBean(WORKFLOW_PROP.get(), value);
  }
}
