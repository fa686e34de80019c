package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The LoadCallbackResult entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface LoadCallbackResult extends Editable {
  EntityTypeReference<LoadCallbackResult> TYPE = new EntityIntrinsicTypeReference<LoadCallbackResult>("entity.LoadCallbackResult");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LOADCALLBACK_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LoadCallback");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");

  int getAffectedRowCount();

  java.util.Date getEndTime();

  int getExecutionOrder();

  String getName();

  String getSQLText();

  java.util.Date getStartTime();

  void setAffectedRowCount(int value);

  void setEndTime(java.util.Date value);

  void setExecutionOrder(int value);

  void setLoadCallback(LoadCallback value);

  void setName(String value);

  void setSQLText(String value);

  void setStartTime(java.util.Date value);
}
