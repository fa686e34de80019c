package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The LoadOperation entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface LoadOperation extends Editable {
  EntityTypeReference<LoadOperation> TYPE = new EntityIntrinsicTypeReference<LoadOperation>("entity.LoadOperation");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LOADSTEP_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LoadStep");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");

  int getAffectedRowCount();

  LoadCallback[] getCallbacks();

  java.util.Date getEndTime();

  int getErrorCount();

  int getExecutionOrder();

  int getHighestID();

  LoadInsertSelect[] getInsertSelects();

  LoadIntegrityCheck[] getIntegrityChecks();

  int getLowestID();

  java.util.Date getStartTime();

  String getTableName();

  LoadUpdateStatisticsSelect[] getUpdateStatisticsSelects();

  void setAffectedRowCount(long value);

  void setEndTime(java.util.Date value);

  void setErrorCount(int value);

  void setExecutionOrder(int value);

  void setHighestID(int value);

  void setLoadStep(LoadStep value);

  void setLowestID(int value);

  void setStartTime(java.util.Date value);

  void setTableName(String value);
}
