/*
 * Abstract bean proxy for the DBConsistCheckRun entity. It maps each property constant of
 * DBConsistCheckRunStubI onto the field and array operations inherited from
 * AbstractKeyableBeanProxy. The DBConsistCheckQueryExecs array is read with getFieldValue and
 * changed one element at a time. The timing, description, thread count and schema version columns
 * go through getFieldValueForCodegen and setFieldValueForCodegen, with a cast to the declared
 * type.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.DBConsistCheckQueryExec;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import java.math.BigDecimal;
import java.util.Date;

public abstract class DBConsistCheckRunStub
    extends AbstractKeyableBeanProxy implements DBConsistCheckRunStubI
{
  public DBConsistCheckQueryExec[] getDBConsistCheckQueryExecs()
  {
    // The cast expects a DBConsistCheckQueryExec[]; a stored value of any other type throws
    // ClassCastException.
    return (DBConsistCheckQueryExec[]) getFieldValue(DBCONSISTCHECKQUERYEXECS_PROP.get());
  }

  public void addToDBConsistCheckQueryExecs(DBConsistCheckQueryExec element)
  {
    addArrayElement(DBCONSISTCHECKQUERYEXECS_PROP.get(), element);
  }

  public void removeFromDBConsistCheckQueryExecs(Key elementID)
  {
    // The Key is resolved to a bean with the bundle's loadBean before removal. Removal by Key and
    // removal by element therefore end in the same removeArrayElement call.
    removeArrayElement(DBCONSISTCHECKQUERYEXECS_PROP.get(), getBundle().loadBean(elementID));
  }

  public void removeFromDBConsistCheckQueryExecs(DBConsistCheckQueryExec element)
  {
    removeArrayElement(DBCONSISTCHECKQUERYEXECS_PROP.get(), element);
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

  public Integer getMajorSchemaVersion()
  {
    // Major, minor and platform minor schema versions are three separate Integer columns. Each is
    // read and written on its own, and none of these accessors combines them.
    return (Integer) getFieldValueForCodegen(MAJORSCHEMAVERSION_PROP.get());
  }

  public void setMajorSchemaVersion(Integer value)
  {
    setFieldValueForCodegen(MAJORSCHEMAVERSION_PROP.get(), value);
  }

  public Integer getMinorSchemaVersion()
  {
    return (Integer) getFieldValueForCodegen(MINORSCHEMAVERSION_PROP.get());
  }

  public void setMinorSchemaVersion(Integer value)
  {
    setFieldValueForCodegen(MINORSCHEMAVERSION_PROP.get(), value);
  }

  public Integer getNumThreads()
  {
    // The value is a boxed Integer, so a null reaches callers unchanged.
    return (Integer) getFieldValueForCodegen(NUMTHREADS_PROP.get());
  }

  public void setNumThreads(Integer value)
  {
    setFieldValueForCodegen(NUMTHREADS_PROP.get(), value);
  }

  public Integer getPlatformMinorSchemaVersion()
  {
    return (Integer) getFieldValueForCodegen(PLATFORMMINORSCHEMAVERSION_PROP.get());
  }

  public void setPlatformMinorSchemaVersion(Integer value)
  {
    setFieldValueForCodegen(PLATFORMMINORSCHEMAVERSION_PROP.get(), value);
  }

  public Date getStartTime()
  {
    return (Date) getFieldValueForCodegen(STARTTIME_PROP.get());
  }

  public void setStartTime(Date value)
  {
    setFieldValueForCodegen(STARTTIME_PROP.get(), value);
  }
}
