package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The RestCallHistory entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface RestCallHistory extends Editable {
  EntityTypeReference<RestCallHistory> TYPE = new EntityIntrinsicTypeReference<RestCallHistory>("entity.RestCallHistory");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> COMPLETEDATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CompleteDate");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> HTTPOPERATION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "HttpOperation");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> OPERATIONNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "OperationName");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SERVERNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ServerName");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTDATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartDate");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TRACEABILITYID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "TraceabilityId");

  java.util.Date getCompleteDate();

  String getHttpOperation();

  String getOperationName();

  java.sql.Blob getProfilerData();

  String getServerName();

  java.util.Date getStartDate();

  String getTraceabilityId();

  void setHttpOperation(String value);

  void setOperationName(String value);

  void setServerName(String value);

  void setSwaggerApi(String value);

  void setTraceabilityId(String value);
}
