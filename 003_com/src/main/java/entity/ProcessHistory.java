package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ProcessHistory entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ProcessHistory extends Editable {
  EntityTypeReference<ProcessHistory> TYPE = new EntityIntrinsicTypeReference<ProcessHistory>("entity.ProcessHistory");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> COMPLETEDATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CompleteDate");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATIONDATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreationDate");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DESCRIPTION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Description");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> FAILEDOPS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "FailedOps");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> FAILUREREASON_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "FailureReason");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> INTERNALFAILURE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "InternalFailure");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NOTIFICATIONSENT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "NotificationSent");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> OPSPERFORMED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "OpsPerformed");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> PROCESSTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "ProcessType");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PROFILERDATA_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ProfilerData");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> RANTOCOMPLETION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RanToCompletion");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SERVERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ServerId");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTDATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartDate");

  java.util.Date getCompleteDate();

  java.util.Date getCreationDate();

  Integer getFailedOps();

  String getFailureReason();

  Integer getOpsPerformed();

  typekey.BatchProcessType getProcessType();

  java.sql.Blob getProfilerData();

  String getReturnValue();

  String getServerId();

  java.util.Date getStartDate();

  Boolean isRanToCompletion();

  boolean isScheduled();

  void setCompleteDate(java.util.Date value);

  void setCreationDate(java.util.Date value);

  void setDescription(String value);

  void setFailedOps(Integer value);

  void setFailureReason(String value);

  void setInternalFailure(boolean value);

  void setLeaseId(String value);

  void setNotificationSent(boolean value);

  void setOpsPerformed(Integer value);

  void setProcessType(typekey.BatchProcessType value);

  void setProfilerData(Object value);

  void setRanToCompletion(boolean value);

  void setReturnValue(String value);

  void setScheduled(boolean value);

  void setServerId(String value);

  void setStartDate(java.util.Date value);
}
