package com.elnovio.pl.system.batchprocessing.gen;

import com.elnovio.pl.system.entity.BeanEvent;
import com.elnovio.pl.system.entity.EventAwareBean;
import com.elnovio.pl.system.entity.impl.EventAwareBeanImpl;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;

import gw.lang.Blob;

import java.util.Date;
import java.util.List;

/**
 * A bean that stores some statistics about a batch process that got run.
 *
 */
public abstract class ProcessHistoryStub extends AbstractVersionableBeanProxy implements ProcessHistoryStubI
{
  /**
   * Created lazily on first use by getEventAwareBeanDelegate and kept for the life of this bean.
   */
  private EventAwareBean _eventAwareBean;

  /**
   * @return An EventAwareBean that this bean can use to delegate event related method calls to.
   */
  public EventAwareBean getEventAwareBeanDelegate() {
    // Every event method goes through this getter, so none of them meets a null delegate.
    if (_eventAwareBean == null) {
      _eventAwareBean = new EventAwareBeanImpl(this);
    }
    return _eventAwareBean;
  }

  /**
    * @param event An event to add to this bean.
    */
  public void addEvent(BeanEvent event) {
    getEventAwareBeanDelegate().addEvent(event);
  }

  /**
    * @param eventName An event name to add to this bean.
    */
  public void addEvent(String eventName) {
    getEventAwareBeanDelegate().addEvent(eventName);
  }

  /**
    * @return An event list for insert events.
    */
  public List generateInsertEvents() {
    return getEventAwareBeanDelegate().generateInsertEvents();
  }

  /**
    * @return An event list for remove events.
    */
  public List generateRemoveEvents() {
    return getEventAwareBeanDelegate().generateRemoveEvents();
  }

  /**
    * @return An event list for update events.
    */
  public List generateUpdateEvents() {
    return getEventAwareBeanDelegate().generateUpdateEvents();
  }

  /**
    * @return The events associated with this bean.
    */
  public BeanEvent[] getEvents() {
    return getEventAwareBeanDelegate().getEvents();
  }


  /**
   *  @return The CompleteDate property.
   */
  public Date getCompleteDate() {
    // The getters return boxed values that may be null for unset columns. For example,
    // CompleteDate, RanToCompletion, OpsPerformed, FailedOps and FailureReason stay null on a row
    // until recordProcessCompletion sets them.
    return (Date) getFieldValueForCodegen(ProcessHistoryStubI.COMPLETEDATE_PROP.get());
  }

  /**
   * Sets this entity's CompleteDate property.
   * @param value The new property value.
   */
  public void setCompleteDate(Date value) {
    // Setters and getters share the property constants of ProcessHistoryStubI, so a value is read
    // back under the same key it was stored with.
    setFieldValueForCodegen(ProcessHistoryStubI.COMPLETEDATE_PROP.get(), value);
  }

  /**
   *  @return The FailedOps property.
   */
  public Integer getFailedOps() {
    return (Integer) getFieldValueForCodegen(ProcessHistoryStubI.FAILEDOPS_PROP.get());
  }

  /**
   * Sets this entity's FailedOps property.
   * @param value The new property value.
   */
  public void setFailedOps(Integer value) {
    setFieldValueForCodegen(ProcessHistoryStubI.FAILEDOPS_PROP.get(), value);
  }

  /**
   *  @return The FailureReason property.
   */
  public String getFailureReason() {
    return (String) getFieldValueForCodegen(ProcessHistoryStubI.FAILUREREASON_PROP.get());
  }

  /**
   * Sets this entity's FailureReason property.
   * @param value The new property value.
   */
  public void setFailureReason(String value) {
    setFieldValueForCodegen(ProcessHistoryStubI.FAILUREREASON_PROP.get(), value);
  }

  /**
   *  @return The NotificationSent property.
   */
  public Boolean isNotificationSent() {
    return (Boolean) getFieldValueForCodegen(ProcessHistoryStubI.NOTIFICATIONSENT_PROP.get());
  }

  /**
   * Sets this entity's NotificationSent property.
   * @param value The new property value.
   */
  public void setNotificationSent(Boolean value) {
    setFieldValueForCodegen(ProcessHistoryStubI.NOTIFICATIONSENT_PROP.get(), value);
  }

  /**
   *  @return The OpsPerformed property.
   */
  public Integer getOpsPerformed() {
    return (Integer) getFieldValueForCodegen(ProcessHistoryStubI.OPSPERFORMED_PROP.get());
  }

  /**
   * Sets this entity's OpsPerformed property.
   * @param value The new property value.
   */
  public void setOpsPerformed(Integer value) {
    setFieldValueForCodegen(ProcessHistoryStubI.OPSPERFORMED_PROP.get(), value);
  }

  /**
   *  @return The ProcessType property.
   */
  public BatchProcessType getProcessType() {
    // The cast requires the stored value to be a BatchProcessType. setProcessType only accepts
    // that type, so the two stay consistent.
    return (BatchProcessType) getFieldValueForCodegen(ProcessHistoryStubI.PROCESSTYPE_PROP.get());
  }

  /**
   * Sets this entity's ProcessType property.
   * @param value The new property value.
   */
  public void setProcessType(BatchProcessType value) {
    setFieldValueForCodegen(ProcessHistoryStubI.PROCESSTYPE_PROP.get(), value);
  }

  /**
   *  @return The ProfilerData property.
   */
  public Blob getProfilerData() {
    // A Blob value: this bean returns the stored object itself and does not copy or stream it.
    return (Blob) getFieldValueForCodegen(ProcessHistoryStubI.PROFILERDATA_PROP.get());
  }

  /**
   * Sets this entity's ProfilerData property.
   * @param value The new property value.
   */
  public void setProfilerData(Blob value) {
    setFieldValueForCodegen(ProcessHistoryStubI.PROFILERDATA_PROP.get(), value);
  }

  /**
   *  @return The RanToCompletion property.
   */
  public Boolean isRanToCompletion() {
    return (Boolean) getFieldValueForCodegen(ProcessHistoryStubI.RANTOCOMPLETION_PROP.get());
  }

  /**
   * Sets this entity's RanToCompletion property.
   * @param value The new property value.
   */
  public void setRanToCompletion(Boolean value) {
    setFieldValueForCodegen(ProcessHistoryStubI.RANTOCOMPLETION_PROP.get(), value);
  }

  /**
   *  @return The StartDate property.
   */
  public Date getStartDate() {
    return (Date) getFieldValueForCodegen(ProcessHistoryStubI.STARTDATE_PROP.get());
  }

  /**
   * Sets this entity's StartDate property.
   * @param value The new property value.
   */
  public void setStartDate(Date value) {
    setFieldValueForCodegen(ProcessHistoryStubI.STARTDATE_PROP.get(), value);
  }


}
