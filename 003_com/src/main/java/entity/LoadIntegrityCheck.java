package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The LoadIntegrityCheck entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface LoadIntegrityCheck extends Editable, com.elnovio.pl.domain.staging.LoadIntegrityCheckPublicMethods {
  EntityTypeReference<LoadIntegrityCheck> TYPE = new EntityIntrinsicTypeReference<LoadIntegrityCheck>("entity.LoadIntegrityCheck");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DESCRIPTION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Description");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LOADCOMMAND_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LoadCommand");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> QUERY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Query");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");

  String getDescription();

  java.util.Date getEndTime();

  int getExecutionOrder();

  typekey.LoadErrorType getLoadIntegrityCheckType();

  LoadOperation getLoadOperation();

  String getQuery();

  java.util.Date getStartTime();

  String getThreadName();

  void setExecutionOrder(int value);

  void setLoadIntegrityCheckType(typekey.LoadErrorType value);

  void setLoadOperation(LoadOperation value);

  void setThreadName(String value);
}
