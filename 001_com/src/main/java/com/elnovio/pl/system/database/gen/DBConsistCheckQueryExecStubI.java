/*
 * Supplies the metadata and accessor contract for the DBConsistCheckQueryExec entity, which
 * DBConsistCheckQueryExecStub implements. TYPE names the entity with the same string as
 * @EntityName. Every static cache combines TYPE with one property name, and the stub calls get()
 * on these caches to get the property it hands to the proxy's field methods. The properties split
 * into one typekey (ConsistencyCheckType), one link (DBConsistCheckRun) and column caches for the
 * rest, and the accessor signatures below follow that split.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.system.database.DBConsistCheckQueryExec;
import com.elnovio.pl.system.database.DBConsistCheckRun;
import typekey.ConsistencyCheckType;

import gw.entity.EntityName;

import java.math.BigDecimal;
import java.util.Date;

@EntityName(name = "entity.DBConsistCheckQueryExec")
public interface DBConsistCheckQueryExecStubI extends KeyableBean
{

  /**
   * Interface static fields are initialised in textual order, so this reference is ready before
   * the cache constructors below receive it.
   */
  public static final EntityIntrinsicTypeReference<DBConsistCheckQueryExec> TYPE = new EntityIntrinsicTypeReference<>("entity.DBConsistCheckQueryExec");

  public static final TypekeyPropertyInfoCache CONSISTENCYCHECKTYPE_PROP = new TypekeyPropertyInfoCache(DBConsistCheckQueryExecStubI.TYPE, "ConsistencyCheckType");

  /**
   * This link is the only property with a Key getter, a bean getter and setter, and a merge
   * method.
   */
  public static final LinkPropertyInfoCache DBCONSISTCHECKRUN_PROP = new LinkPropertyInfoCache(DBConsistCheckQueryExecStubI.TYPE, "DBConsistCheckRun");

  public static final ColumnPropertyInfoCache DESCRIPTION_PROP = new ColumnPropertyInfoCache(DBConsistCheckQueryExecStubI.TYPE, "Description");

  /**
   * The accessors below type Duration as BigDecimal, while NumRows is an Integer.
   */
  public static final ColumnPropertyInfoCache DURATION_PROP = new ColumnPropertyInfoCache(DBConsistCheckQueryExecStubI.TYPE, "Duration");

  public static final ColumnPropertyInfoCache ENDTIME_PROP = new ColumnPropertyInfoCache(DBConsistCheckQueryExecStubI.TYPE, "EndTime");

  public static final ColumnPropertyInfoCache FINGERPRINT_PROP = new ColumnPropertyInfoCache(DBConsistCheckQueryExecStubI.TYPE, "Fingerprint");

  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(DBConsistCheckQueryExecStubI.TYPE, "ID");

  public static final ColumnPropertyInfoCache NUMROWS_PROP = new ColumnPropertyInfoCache(DBConsistCheckQueryExecStubI.TYPE, "NumRows");

  public static final ColumnPropertyInfoCache QUERYTEXT_PROP = new ColumnPropertyInfoCache(DBConsistCheckQueryExecStubI.TYPE, "QueryText");

  public static final ColumnPropertyInfoCache QUERYTOIDENTIFYROWS_PROP = new ColumnPropertyInfoCache(DBConsistCheckQueryExecStubI.TYPE, "QueryToIdentifyRows");

  public static final ColumnPropertyInfoCache STARTTIME_PROP = new ColumnPropertyInfoCache(DBConsistCheckQueryExecStubI.TYPE, "StartTime");

  public static final ColumnPropertyInfoCache TABLENAME_PROP = new ColumnPropertyInfoCache(DBConsistCheckQueryExecStubI.TYPE, "TableName");

  public static final ColumnPropertyInfoCache THREADNAME_PROP = new ColumnPropertyInfoCache(DBConsistCheckQueryExecStubI.TYPE, "ThreadName");

  public abstract ConsistencyCheckType getConsistencyCheckType();

  public abstract void setConsistencyCheckType(ConsistencyCheckType value);

  /**
   * The stub reads this Key from the same link property as getDBConsistCheckRun, but without the
   * true flag.
   */
  public Key getDBConsistCheckRunID();

  public abstract DBConsistCheckRun getDBConsistCheckRun();

  public abstract void setDBConsistCheckRun(DBConsistCheckRun value);

  public abstract void mergeImportedDBConsistCheckRun(DBConsistCheckRun value);

  public abstract String getDescription();

  public abstract void setDescription(String value);

  public abstract BigDecimal getDuration();

  public abstract void setDuration(BigDecimal value);

  public abstract Date getEndTime();

  public abstract void setEndTime(Date value);

  public abstract String getFingerprint();

  public abstract void setFingerprint(String value);

  /**
   * The return type is Integer rather than int, so the value can be null.
   */
  public abstract Integer getNumRows();

  public abstract void setNumRows(Integer value);

  public abstract String getQueryText();

  public abstract void setQueryText(String value);

  public abstract String getQueryToIdentifyRows();

  public abstract void setQueryToIdentifyRows(String value);

  public abstract Date getStartTime();

  public abstract void setStartTime(Date value);

  public abstract String getTableName();

  public abstract void setTableName(String value);

  public abstract String getThreadName();

  public abstract void setThreadName(String value);
}
