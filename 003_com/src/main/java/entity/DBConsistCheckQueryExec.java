package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DBConsistCheckQueryExec entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface DBConsistCheckQueryExec extends Editable, com.elnovio.pl.domain.database.DBConsistCheckQueryExecPublicMethods {
  EntityTypeReference<DBConsistCheckQueryExec> TYPE = new EntityIntrinsicTypeReference<DBConsistCheckQueryExec>("entity.DBConsistCheckQueryExec");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> CONSISTENCYCHECKTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "ConsistencyCheckType");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DBCONSISTCHECKRUN_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "DBConsistCheckRun");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DESCRIPTION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Description");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NUMROWS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "NumRows");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> QUERYTEXT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "QueryText");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> QUERYTOIDENTIFYROWS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "QueryToIdentifyRows");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SQLFAILUREMSG_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SQLFailureMsg");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TABLENAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "TableName");

  typekey.ConsistencyCheckType getConsistencyCheckType();

  String getDescription();

  java.math.BigDecimal getDuration();

  java.util.Date getEndTime();

  String getFingerprint();

  Integer getNumRows();

  String getQueryText();

  String getQueryToIdentifyRows();

  String getSQLFailureMsg();

  java.util.Date getStartTime();

  String getTableName();

  void setConsistencyCheckType(Object value);

  void setDBConsistCheckRun(DBConsistCheckRun value);

  void setDuration(java.math.BigDecimal value);

  void setEndTime(java.util.Date value);

  void setFingerprint(String value);

  void setNumRows(int value);

  void setStartTime(java.util.Date value);

  void setTableName(Object value);
}
