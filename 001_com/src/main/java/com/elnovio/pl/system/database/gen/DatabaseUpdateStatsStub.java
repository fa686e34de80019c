/*
 * Exposes the fields of a DatabaseUpdateStats record as typed Java properties over the field store
 * inherited from AbstractKeyableBeanProxy, and keeps no state of its own. Each scalar getter and
 * setter passes the matching property constant from DatabaseUpdateStatsStubI to
 * getFieldValueForCodegen or setFieldValueForCodegen, and each getter casts the result. The
 * TableUpdateStats array has no setter, so it changes only through the add and remove methods.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.TableUpdateStats;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.typelist.tl.DBUpdateStatsRunnerType;

import java.util.Date;

/**
 * The class is abstract, so callers work with a concrete subclass. The property constants it reads
 * are inherited from the interface it implements.
 */
public abstract class DatabaseUpdateStatsStub extends AbstractKeyableBeanProxy implements DatabaseUpdateStatsStubI {

      /**
       * Casts the stored value to String, so a value of any other type would throw
       * ClassCastException.
       */
      public String getDescription() {
        return (String) getFieldValueForCodegen(DESCRIPTION_PROP.get());
    }

    public void setDescription(String value) {
        setFieldValueForCodegen(DESCRIPTION_PROP.get(), value);
    }

  

      public Date getEndTime() {
        return (Date) getFieldValueForCodegen(ENDTIME_PROP.get());
    }

    public void setEndTime(Date value) {
        setFieldValueForCodegen(ENDTIME_PROP.get(), value);
    }

  

      /**
       * Returns the wrapper Boolean. If the stored value is null, the cast yields null, and a
       * caller that unboxes it into a boolean gets a NullPointerException.
       */
      public Boolean isIncremental() {
        return (Boolean) getFieldValueForCodegen(INCREMENTAL_PROP.get());
    }

    public void setIncremental(Boolean value) {
        setFieldValueForCodegen(INCREMENTAL_PROP.get(), value);
    }

  

      /**
       * The Integer getters in this class behave like isIncremental when the stored value is null.
       */
      public Integer getMajorSchemaVersion() {
        return (Integer) getFieldValueForCodegen(MAJORSCHEMAVERSION_PROP.get());
    }

    public void setMajorSchemaVersion(Integer value) {
        setFieldValueForCodegen(MAJORSCHEMAVERSION_PROP.get(), value);
    }

  

      public Integer getMinorSchemaVersion() {
        return (Integer) getFieldValueForCodegen(MINORSCHEMAVERSION_PROP.get());
    }

    public void setMinorSchemaVersion(Integer value) {
        setFieldValueForCodegen(MINORSCHEMAVERSION_PROP.get(), value);
    }

  

      public Integer getNumThreads() {
        return (Integer) getFieldValueForCodegen(NUMTHREADS_PROP.get());
    }

    public void setNumThreads(Integer value) {
        setFieldValueForCodegen(NUMTHREADS_PROP.get(), value);
    }

  

      public Integer getPlatformMinorSchemaVersion() {
        return (Integer) getFieldValueForCodegen(PLATFORMMINORSCHEMAVERSION_PROP.get());
    }

    public void setPlatformMinorSchemaVersion(Integer value) {
        setFieldValueForCodegen(PLATFORMMINORSCHEMAVERSION_PROP.get(), value);
    }

  

      /**
       * Reads a typekey property through RUNNERTYPE_PROP, a TypekeyPropertyInfoCache, but uses the
       * same get and set calls as the column properties.
       */
      public DBUpdateStatsRunnerType getRunnerType() {
        return (DBUpdateStatsRunnerType) getFieldValueForCodegen(RUNNERTYPE_PROP.get());
    }

    public void setRunnerType(DBUpdateStatsRunnerType value) {
        setFieldValueForCodegen(RUNNERTYPE_PROP.get(), value);
    }

  

      public Date getStartTime() {
        return (Date) getFieldValueForCodegen(STARTTIME_PROP.get());
    }

    public void setStartTime(Date value) {
        setFieldValueForCodegen(STARTTIME_PROP.get(), value);
    }

  

      /**
       * Reads the array through getFieldValue rather than getFieldValueForCodegen. There is no
       * setter, so the array changes only through addToTableUpdateStats and the two
       * removeFromTableUpdateStats overloads.
       */
      public TableUpdateStats[] getTableUpdateStats() {
        return (TableUpdateStats[])(TableUpdateStats[]) getFieldValue(TABLEUPDATESTATS_PROP.get());
    }

    public void addToTableUpdateStats(TableUpdateStats element) {
        addArrayElement(TABLEUPDATESTATS_PROP.get(), element);
    }

    /**
     * Resolves the key to a bean with getBundle().loadBean, then removes that bean through the
     * same removeArrayElement call that the element overload uses.
     */
    public void removeFromTableUpdateStats(Key elementID) {
       removeArrayElement(TABLEUPDATESTATS_PROP.get(), getBundle().loadBean(elementID));
    }

    public void removeFromTableUpdateStats(TableUpdateStats element) {
        removeArrayElement(TABLEUPDATESTATS_PROP.get(), element);
    }

  
public Integer getIncrementalThresholdPercent() {
        return (Integer) getFieldValueForCodegen(INCREMENTALTHRESHOLDPERCENT_PROP.get());
    }

    public void setIncrementalThresholdPercent(Integer value) {
        setFieldValueForCodegen(INCREMENTALTHRESHOLDPERCENT_PROP.get(), value);
    }

public String getUpdateStatisticsSQL() {
        return (String) getFieldValueForCodegen(UPDATESTATISTICSSQL_PROP.get());
    }

    public void setUpdateStatisticsSQL(String value) {
        setFieldValueForCodegen(UPDATESTATISTICSSQL_PROP.get(), value);
    }

  }
