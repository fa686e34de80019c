package com.elnovio.pl.system.batchprocessing.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.system.batchprocessing.ProcessHistory;
import com.elnovio.pl.system.entity.EventAwareBean;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;

import gw.entity.EntityName;
import gw.lang.Blob;

import java.util.Date;

/**
 * A bean that stores some statistics about a batch process that got run.
 *
 */

@EntityName(name="entity.ProcessHistory")
public interface ProcessHistoryStubI extends EventAwareBean, VersionableBean {

  public static final EntityIntrinsicTypeReference<ProcessHistory> TYPE = new EntityIntrinsicTypeReference<ProcessHistory>("entity.ProcessHistory");


  /**
   * The strings are property names of entity.ProcessHistory; a misspelled one would name a
   * property the entity does not have. The getters and setters in ProcessHistoryStub look values
   * up through these constants.
   */
  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final ColumnPropertyInfoCache COMPLETEDATE_PROP = new ColumnPropertyInfoCache(TYPE, "CompleteDate");
  public static final ColumnPropertyInfoCache FAILEDOPS_PROP = new ColumnPropertyInfoCache(TYPE, "FailedOps");
  public static final ColumnPropertyInfoCache FAILUREREASON_PROP = new ColumnPropertyInfoCache(TYPE, "FailureReason");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  public static final ColumnPropertyInfoCache NOTIFICATIONSENT_PROP = new ColumnPropertyInfoCache(TYPE, "NotificationSent");
  public static final ColumnPropertyInfoCache OPSPERFORMED_PROP = new ColumnPropertyInfoCache(TYPE, "OpsPerformed");
  /**
   * ProcessType is a typelist value, so it uses a typekey cache rather than a plain column cache.
   * Queries pass BatchProcessType values against it.
   */
  public static final TypekeyPropertyInfoCache PROCESSTYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "ProcessType");
  public static final ColumnPropertyInfoCache PROFILERDATA_PROP = new ColumnPropertyInfoCache(TYPE, "ProfilerData");
  public static final ColumnPropertyInfoCache RANTOCOMPLETION_PROP = new ColumnPropertyInfoCache(TYPE, "RanToCompletion");
  public static final ColumnPropertyInfoCache STARTDATE_PROP = new ColumnPropertyInfoCache(TYPE, "StartDate");


  /**
   * Event names for add, change and remove of a ProcessHistory row. Listeners match on these exact
   * strings.
   */
  public static final String PROCESSHISTORYADDED_EVENT="ProcessHistoryAdded";
    public static final String PROCESSHISTORYCHANGED_EVENT="ProcessHistoryChanged";
    public static final String PROCESSHISTORYREMOVED_EVENT="ProcessHistoryRemoved";


  /**
   *  @return The CompleteDate property.
   */
  Date getCompleteDate();

  /**
   * Sets this entity's CompleteDate property.
   * @param value The new property value.
   */
  void setCompleteDate(Date value);


  /**
   *  @return The FailedOps property.
   */
  Integer getFailedOps();

  /**
   * Sets this entity's FailedOps property.
   * @param value The new property value.
   */
  void setFailedOps(Integer value);


  /**
   *  @return The FailureReason property.
   */
  String getFailureReason();

  /**
   * Sets this entity's FailureReason property.
   * @param value The new property value.
   */
  void setFailureReason(String value);


  /**
   *  @return The NotificationSent property.
   */
  Boolean isNotificationSent();

  /**
   * Sets this entity's NotificationSent property.
   * @param value The new property value.
   */
  void setNotificationSent(Boolean value);


  /**
   *  @return The OpsPerformed property.
   */
  Integer getOpsPerformed();

  /**
   * Sets this entity's OpsPerformed property.
   * @param value The new property value.
   */
  void setOpsPerformed(Integer value);


  /**
   *  @return The ProcessType property.
   */
  BatchProcessType getProcessType();

  /**
   * Sets this entity's ProcessType property.
   * @param value The new property value.
   */
  void setProcessType(BatchProcessType value);


  /**
   *  @return The ProfilerData property.
   */
  Blob getProfilerData();

  /**
   * Sets this entity's ProfilerData property.
   * @param value The new property value.
   */
  void setProfilerData(Blob value);


  /**
   *  @return The RanToCompletion property.
   */
  Boolean isRanToCompletion();

  /**
   * Sets this entity's RanToCompletion property.
   * @param value The new property value.
   */
  void setRanToCompletion(Boolean value);


  /**
   *  @return The StartDate property.
   */
  Date getStartDate();

  /**
   * Sets this entity's StartDate property.
   * @param value The new property value.
   */
  void setStartDate(Date value);


}
