/*
 * Declares the contract for the entity named "entity.UpgradeVTStatement", a keyable bean with
 * timing accessors from TimedUpgraderObject. It adds columns for a query, its description, an
 * affected row count and a table name, plus a SQLStatementType typekey and a link to the owning
 * UpgradeVersionTrigger. TYPE names the entity, and each *_PROP constant pairs it with one
 * property name. There are three kinds of handle: column, typekey and link, one for each kind of
 * property.
 */
package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import typekey.SQLStatementType;
import com.elnovio.pl.system.upgrader.TimedUpgraderObject;
import com.elnovio.pl.system.upgrader.UpgradeVTStatement;
import com.elnovio.pl.system.upgrader.UpgradeVersionTrigger;

import gw.entity.EntityName;

@EntityName(name = "entity.UpgradeVTStatement")
public interface UpgradeVTStatementStubI extends KeyableBean,TimedUpgraderObject {
  public EntityIntrinsicTypeReference<UpgradeVTStatement> TYPE = new EntityIntrinsicTypeReference<UpgradeVTStatement>("entity.UpgradeVTStatement");

  public ColumnPropertyInfoCache AFFECTEDROWCOUNT_PROP = new ColumnPropertyInfoCache(TYPE, "AffectedRowCount");
  public ColumnPropertyInfoCache DESCRIPTION_PROP = new ColumnPropertyInfoCache(TYPE, "Description");
  public ColumnPropertyInfoCache ENDTIME_PROP = new ColumnPropertyInfoCache(TYPE, "EndTime");
  public ColumnPropertyInfoCache EXECDURATION_PROP = new ColumnPropertyInfoCache(TYPE, "ExecDuration");
  public ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  public ColumnPropertyInfoCache QUERY_PROP = new ColumnPropertyInfoCache(TYPE, "Query");
  public ColumnPropertyInfoCache STARTTIME_PROP = new ColumnPropertyInfoCache(TYPE, "StartTime");
  /**
   * A TypekeyPropertyInfoCache, because StatementType holds a SQLStatementType typekey and not a
   * plain column value.
   */
  public TypekeyPropertyInfoCache STATEMENTTYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "StatementType");
  public ColumnPropertyInfoCache TABLENAME_PROP = new ColumnPropertyInfoCache(TYPE, "TableName");
  public LinkPropertyInfoCache UPGRADEVERSIONTRIGGER_PROP = new LinkPropertyInfoCache(TYPE, "UpgradeVersionTrigger");

  /**
   * Integer, not int, so the count can be absent.
   */
  Integer getAffectedRowCount();

  void setAffectedRowCount(Integer value);

  String getDescription();

  void setDescription(String value);

  String getQuery();

  void setQuery(String value);

  SQLStatementType getStatementType();

  void setStatementType(SQLStatementType value);

  String getTableName();

  void setTableName(String value);

  /**
   * Only a getter for the key is declared, so the trigger must be assigned through
   * setUpgradeVersionTrigger.
   */
  Key getUpgradeVersionTriggerID();

  UpgradeVersionTrigger getUpgradeVersionTrigger();

  void setUpgradeVersionTrigger(UpgradeVersionTrigger value);

}
