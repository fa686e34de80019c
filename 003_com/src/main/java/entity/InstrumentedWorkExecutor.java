package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The InstrumentedWorkExecutor entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface InstrumentedWorkExecutor extends Editable {
  EntityTypeReference<InstrumentedWorkExecutor> TYPE = new EntityIntrinsicTypeReference<InstrumentedWorkExecutor>("entity.InstrumentedWorkExecutor");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> APPSERVERNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AppServerName");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> WORKQUEUEID_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "WorkQueueID");

  String getAppServerName();

  java.util.Date getEndTime();

  int getMaxNumberOfWorkers();

  java.util.Date getStartTime();

  java.util.Date getStopInitiated();

  typekey.BatchProcessType getWorkQueueID();

  void setAppServerName(String value);

  void setEndTime(java.util.Date value);

  void setMaxNumberOfWorkers(int value);

  void setStartTime(java.util.Date value);

  void setStopInitiated(java.util.Date value);

  void setWorkQueueID(typekey.BatchProcessType value);
}
