package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The InstrumentedWorkerTask entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface InstrumentedWorkerTask extends Editable, com.elnovio.pl.domain.workqueue.InstrumentedWorkerTaskPublicMethods {
  EntityTypeReference<InstrumentedWorkerTask> TYPE = new EntityIntrinsicTypeReference<InstrumentedWorkerTask>("entity.InstrumentedWorkerTask");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CDCS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Cdcs");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CUSTOMINSTRUMENTATIONDATA_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CustomInstrumentationData");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXCEPTIONS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Exceptions");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> INSTRUMENTEDWORKEXECUTORID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "InstrumentedWorkExecutorID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MANAGEMENTELAPSED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ManagementElapsed");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ORPHANSADOPTED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "OrphansAdopted");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PROCESSHISTORYID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ProcessHistoryID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PROFILERDATA_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ProfilerData");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> RANTOCOMPLETION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RanToCompletion");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> WORKELAPSED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "WorkElapsed");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> WORKITEMSCHECKEDOUT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "WorkitemsCheckedOut");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> WORKITEMSFAILED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "WorkitemsFailed");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> WORKITEMSPROCESSEDAFTERCDC_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "WorkitemsProcessedAfterCdc");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> WORKITEMSPROCESSEDAFTERERROR_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "WorkitemsProcessedAfterError");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> WORKITEMSPROCESSED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "WorkitemsProcessed");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> WORKITEMSSKIPPED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "WorkitemsSkipped");

  Integer getCdcs();

  int getConsecutiveExceptions();

  String getCustomInstrumentationData();

  java.util.Date getEndTime();

  Integer getExceptions();

  int getInstanceNumber();

  long getInstrumentedWorkExecutorID();

  Integer getOrphansAdopted();

  Long getProcessHistoryID();

  java.util.Date getStartTime();

  long getWorkElapsed();

  Integer getWorkitemsCheckedOut();

  Integer getWorkitemsFailed();

  int getWorkitemsProcessed();

  Integer getWorkitemsProcessedAfterCdc();

  Integer getWorkitemsProcessedAfterError();

  int getWorkitemsSkipped();

  boolean isRanToCompletion();

  void setConsecutiveExceptions(int value);

  void setEndTime(java.util.Date value);

  void setInstanceNumber(int value);

  void setInstrumentedWorkExecutorID(long value);

  void setManagementElapsed(long value);

  void setOrphansAdopted(Integer value);

  void setProcessHistoryID(Long value);

  void setRanToCompletion(boolean value);

  void setStartTime(java.util.Date value);

  void setWorkElapsed(long value);

  void setWorkitemsCheckedOut(Integer value);

  void setWorkitemsFailed(Integer value);

  void setWorkitemsProcessed(Integer value);

  void setWorkitemsSkipped(int value);
}
