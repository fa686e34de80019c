/*
 * Gives the ArchiveWorkItem entity its work-item behaviour. Every WorkItem call, such as check-in,
 * check-out, status, retries, priority and process history, is forwarded to one WorkItemImpl built
 * around this bean. Only the Item column is read and written directly through the bean proxy field
 * store.
 */
package com.elnovio.pl.domain.archiving.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.workqueue.WorkItem;
import com.elnovio.pl.domain.workqueue.impl.WorkItemImpl;
import com.elnovio.pl.system.batchprocessing.ProcessHistory;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.workqueue.tl.WorkItemStatusType;

import java.util.Date;

public abstract class ArchiveWorkItemStub extends AbstractKeyableBeanProxy
    implements ArchiveWorkItemStubI {

  /**
   * Created on first use and kept for the life of this bean, so all forwarded calls share one
   * delegate.
   */
  private WorkItem _workItem;

  /**
   * A null field means no delegate yet, so one is built with this bean as its backing entity. The
   * check and the assignment are not synchronized.
   */
  public WorkItem getWorkItemDelegate() {
    if (_workItem == null) {
      _workItem = new WorkItemImpl(this);
    }
    return _workItem;
  }

  /**
   * Check-in and check-out go through the same delegate as the getters and setters, so any state
   * it keeps is shared with them.
   */
  @Override
  @SuppressWarnings("UnusedDeclaration")
  public void checkIn(Date nextItemTime) {
    getWorkItemDelegate().checkIn(nextItemTime);
  }

  @Override
  public void checkOut(Date checkOutTime, int nextItemTimeIntervalInMinutes) {
    getWorkItemDelegate().checkOut(checkOutTime, nextItemTimeIntervalInMinutes);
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
  public void setCheckedOutBy(String checkedOutBy) {
    getWorkItemDelegate().setCheckedOutBy(checkedOutBy);
  }

  @Override
  public void setCreationTime(Date creationTime) {
    getWorkItemDelegate().setCreationTime(creationTime);
  }

  @Override
  public void setException(String exception) {
    getWorkItemDelegate().setException(exception);
  }

  @Override
  public void setLastUpdateTime(Date lastUpdateTime) {
    getWorkItemDelegate().setLastUpdateTime(lastUpdateTime);
  }

  @Override
  public void setNumRetries(Integer numRetries) {
    getWorkItemDelegate().setNumRetries(numRetries);
  }

  @Override
  public void setPriority(Integer priority) {
    getWorkItemDelegate().setPriority(priority);
  }

  @Override
  public void setProcessHistory(ProcessHistory value) {
    getWorkItemDelegate().setProcessHistory(value);
  }

  @Override
  public void setProcessHistoryID(Key processHistoryID) {
    getWorkItemDelegate().setProcessHistoryID(processHistoryID);
  }

  @Override
  public void setStatus(WorkItemStatusType statusType) {
    getWorkItemDelegate().setStatus(statusType);
  }

  /**
   * Unlike the forwarded methods, Item goes straight to the field store by its cached property
   * info; the value may be null.
   */
  @Override
  public java.lang.Integer getItem() {
    return (java.lang.Integer)
        getFieldValueForCodegen(ArchiveWorkItemStubI.ITEM_PROP.get());
  }

  @Override
  public void setItem(java.lang.Integer value) {
    setFieldValueForCodegen(
        ArchiveWorkItemStubI.ITEM_PROP.get(),
        value
      );
  }
}
