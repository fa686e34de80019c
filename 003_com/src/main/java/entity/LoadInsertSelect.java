package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The LoadInsertSelect entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface LoadInsertSelect extends Editable, com.elnovio.pl.domain.staging.LoadInsertSelectPublicMethods {
  EntityTypeReference<LoadInsertSelect> TYPE = new EntityIntrinsicTypeReference<LoadInsertSelect>("entity.LoadInsertSelect");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LOADCOMMAND_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LoadCommand");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");

  long getAffectedRowCount();

  java.util.Date getEndTime();

  int getExecutionOrder();

  long getFKEnablingDuration();

  LoadOperation getLoadOperation();

  String getQuery();

  java.util.Date getStartTime();

  void setAffectedRowCount(long value);

  void setEndTime(java.util.Date value);

  void setExecutionOrder(int value);

  void setFKEnablingDuration(long value);

  void setLoadOperation(LoadOperation value);

  void setQuery(String value);
}
