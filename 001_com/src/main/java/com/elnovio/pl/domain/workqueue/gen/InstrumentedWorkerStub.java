/*
 * Holds the column accessors for the InstrumentedWorker entity on top of AbstractKeyableBeanProxy.
 * Each getter calls get() on a property handle constant from InstrumentedWorkerStubI, reads the
 * value through getFieldValueForCodegen and casts it to the declared type. Each setter passes the
 * same handle and the value to setFieldValueForCodegen. The class keeps no fields of its own, so
 * every value lives in the proxy base's storage.
 */
package com.elnovio.pl.domain.workqueue.gen;

import java.util.Date;

/**
 * Abstract, so only a concrete subclass can be instantiated; the property constants it reads come
 * from the interface it implements.
 */
abstract public class InstrumentedWorkerStub extends com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy implements com.elnovio.pl.domain.workqueue.gen.InstrumentedWorkerStubI
{

  public InstrumentedWorkerStub()
  {
    super();
  }

  public String getAppServerName()
  {
    // The cast throws ClassCastException if the stored value is not a String, while a null value
    // passes through as null.
    return (String) getFieldValueForCodegen(APPSERVERNAME_PROP.get());
  }

  public void setAppServerName(String value)
  {
    setFieldValueForCodegen(APPSERVERNAME_PROP.get(), value);
  }

  public Date getEndTime()
  {
    return (Date) getFieldValueForCodegen(ENDTIME_PROP.get());
  }

  public void setEndTime(Date value)
  {
    setFieldValueForCodegen(ENDTIME_PROP.get(), value);
  }

  public Integer getInstanceNumber()
  {
    return (Integer) getFieldValueForCodegen(INSTANCENUMBER_PROP.get());
  }

  public void setInstanceNumber(Integer value)
  {
    setFieldValueForCodegen(INSTANCENUMBER_PROP.get(), value);
  }

  public Date getLastNotificationTime()
  {
    return (Date) getFieldValueForCodegen(LASTNOTIFICATIONTIME_PROP.get());
  }

  public void setLastNotificationTime(Date value)
  {
    setFieldValueForCodegen(LASTNOTIFICATIONTIME_PROP.get(), value);
  }

  public gw.lang.Blob getProfilerData()
  {
    return (gw.lang.Blob) getFieldValueForCodegen(PROFILERDATA_PROP.get());
  }

  public void setProfilerData(gw.lang.Blob value)
  {
    setFieldValueForCodegen(PROFILERDATA_PROP.get(), value);
  }

  public Date getStartTime()
  {
    return (Date) getFieldValueForCodegen(STARTTIME_PROP.get());
  }

  public void setStartTime(Date value)
  {
    setFieldValueForCodegen(STARTTIME_PROP.get(), value);
  }

  public com.elnovio.pl.system.typelist.tl.BatchProcessType getWorkQueueID()
  {
    return (com.elnovio.pl.system.typelist.tl.BatchProcessType) getFieldValueForCodegen(WORKQUEUEID_PROP.get());
  }

  public void setWorkQueueID(com.elnovio.pl.system.typelist.tl.BatchProcessType value)
  {
    setFieldValueForCodegen(WORKQUEUEID_PROP.get(), value);
  }

}
