/*
 * Abstract bean proxy for the DBConsistCheckQueryExec entity. It turns each property constant of
 * DBConsistCheckQueryExecStubI into a typed getter and setter over the storage inherited from
 * AbstractKeyableBeanProxy. Column and typekey properties go through getFieldValueForCodegen and
 * setFieldValueForCodegen, with a cast to the declared Java type. The single link to
 * DBConsistCheckRun can be read as a Key or as the bean, is written with setFieldValue and a flag,
 * and is merged with mergeForeignKeyBean. The class keeps no state of its own.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.DBConsistCheckRun;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import typekey.ConsistencyCheckType;

import java.math.BigDecimal;
import java.util.Date;

public abstract class DBConsistCheckQueryExecStub
    extends AbstractKeyableBeanProxy implements DBConsistCheckQueryExecStubI
{
  public ConsistencyCheckType getConsistencyCheckType()
  {
    return (ConsistencyCheckType) getFieldValueForCodegen(CONSISTENCYCHECKTYPE_PROP.get());
  }

  public void setConsistencyCheckType(ConsistencyCheckType value)
  {
    setFieldValueForCodegen(CONSISTENCYCHECKTYPE_PROP.get(), value);
  }

  public Key getDBConsistCheckRunID()
  {
     // Without the trailing flag the link yields its Key. getDBConsistCheckRun passes true and
     // casts to the run bean instead.
     return (Key) getFieldValue(DBCONSISTCHECKRUN_PROP.get());
  }

  public DBConsistCheckRun getDBConsistCheckRun()
  {
    return (DBConsistCheckRun) getFieldValue(DBCONSISTCHECKRUN_PROP.get(), true);
  }

  public void setDBConsistCheckRun(DBConsistCheckRun value)
  {
    // Writing the link passes the same true flag that the bean getter uses when reading it.
    setFieldValue(DBCONSISTCHECKRUN_PROP.get(), value, true);
  }

  public void mergeImportedDBConsistCheckRun(DBConsistCheckRun value)
  {
    // An imported run is merged into the link with mergeForeignKeyBean rather than assigned with
    // setFieldValue.
    mergeForeignKeyBean(DBCONSISTCHECKRUN_PROP.get(), value);
  }

  public String getDescription()
  {
    return (String) getFieldValueForCodegen(DESCRIPTION_PROP.get());
  }

  public void setDescription(String value)
  {
    setFieldValueForCodegen(DESCRIPTION_PROP.get(), value);
  }

  public BigDecimal getDuration()
  {
    // Duration is stored as BigDecimal and NumRows as Integer, so these casts expect exactly those
    // boxed types. A null field value passes through the cast as null.
    return (BigDecimal) getFieldValueForCodegen(DURATION_PROP.get());
  }

  public void setDuration(BigDecimal value)
  {
    setFieldValueForCodegen(DURATION_PROP.get(), value);
  }

  public Date getEndTime()
  {
    return (Date) getFieldValueForCodegen(ENDTIME_PROP.get());
  }

  public void setEndTime(Date value)
  {
    setFieldValueForCodegen(ENDTIME_PROP.get(), value);
  }

  public String getFingerprint()
  {
    return (String) getFieldValueForCodegen(FINGERPRINT_PROP.get());
  }

  public void setFingerprint(String value)
  {
    setFieldValueForCodegen(FINGERPRINT_PROP.get(), value);
  }

  public Integer getNumRows()
  {
    // The value is a boxed Integer, so callers that unbox it into an int must handle null.
    return (Integer) getFieldValueForCodegen(NUMROWS_PROP.get());
  }

  public void setNumRows(Integer value)
  {
    setFieldValueForCodegen(NUMROWS_PROP.get(), value);
  }

  public String getQueryText()
  {
    return (String) getFieldValueForCodegen(QUERYTEXT_PROP.get());
  }

  public void setQueryText(String value)
  {
    setFieldValueForCodegen(QUERYTEXT_PROP.get(), value);
  }

  public String getQueryToIdentifyRows()
  {
    return (String) getFieldValueForCodegen(QUERYTOIDENTIFYROWS_PROP.get());
  }

  public void setQueryToIdentifyRows(String value)
  {
    setFieldValueForCodegen(QUERYTOIDENTIFYROWS_PROP.get(), value);
  }

  public Date getStartTime()
  {
    return (Date) getFieldValueForCodegen(STARTTIME_PROP.get());
  }

  public void setStartTime(Date value)
  {
    setFieldValueForCodegen(STARTTIME_PROP.get(), value);
  }

  public String getTableName()
  {
    return (String) getFieldValueForCodegen(TABLENAME_PROP.get());
  }

  public void setTableName(String value)
  {
    setFieldValueForCodegen(TABLENAME_PROP.get(), value);
  }

  public String getThreadName()
  {
    return (String) getFieldValueForCodegen(THREADNAME_PROP.get());
  }

  public void setThreadName(String value)
  {
    setFieldValueForCodegen(THREADNAME_PROP.get(), value);
  }
}
