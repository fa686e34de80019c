/*
 * Provides the InstrumentedWorkerTask entity's accessors over AbstractKeyableBeanProxy in two
 * styles. Plain columns, such as the times, the counters and the profiler data, go through
 * getFieldValueForCodegen and setFieldValueForCodegen with a handle from
 * InstrumentedWorkerTaskStubI. The two links, to a ProcessHistory and to an InstrumentedWorker,
 * each have a Key view, a bean view and a merge method. All three share one link handle and call
 * getFieldValue, setFieldValue or mergeForeignKeyBean instead.
 */
package com.elnovio.pl.domain.workqueue.gen;

import com.elnovio.commons.entity.Key;

import java.util.Date;

abstract public class InstrumentedWorkerTaskStub extends com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy implements com.elnovio.pl.domain.workqueue.gen.InstrumentedWorkerTaskStubI
{

  public InstrumentedWorkerTaskStub()
  {
    super();
  }

  public Date getEndTime()
  {
    return (Date) getFieldValueForCodegen(ENDTIME_PROP.get());
  }

  public void setEndTime(Date value)
  {
    setFieldValueForCodegen(ENDTIME_PROP.get(), value);
  }

  /**
   * Calls getFieldValue without the boolean flag and casts the result to Key. The bean getter
   * below reads the same handle with the flag set to true and casts to ProcessHistory.
   */
  public Key getInstrumentedBatchJobID()
  {
    return (Key)getFieldValue(INSTRUMENTEDBATCHJOB_PROP.get());
  }

  public void setInstrumentedBatchJobID(Key value)
  {
    setFieldValue(INSTRUMENTEDBATCHJOB_PROP.get(), value);
  }

  public com.elnovio.pl.system.batchprocessing.ProcessHistory getInstrumentedBatchJob()
  {
   return (com.elnovio.pl.system.batchprocessing.ProcessHistory)getFieldValue(INSTRUMENTEDBATCHJOB_PROP.get(), true);
  }

  public void setInstrumentedBatchJob(com.elnovio.pl.system.batchprocessing.ProcessHistory value)
  {
    // Passes true, as the bean getter does, so the Key setter and the bean setter write through
    // one link handle with different flags.
    setFieldValue(INSTRUMENTEDBATCHJOB_PROP.get(), value, true);
  }

  public void mergeImportedInstrumentedBatchJob(com.elnovio.pl.system.batchprocessing.ProcessHistory value)
  {
    // Hands the value to mergeForeignKeyBean on the same link handle instead of assigning it with
    // setFieldValue.
    mergeForeignKeyBean(INSTRUMENTEDBATCHJOB_PROP.get(), value);
  }

  public Key getInstrumentedWorkerID()
  {
    return (Key)getFieldValue(INSTRUMENTEDWORKER_PROP.get());
  }

  public void setInstrumentedWorkerID(Key value)
  {
    setFieldValue(INSTRUMENTEDWORKER_PROP.get(), value);
  }

  public com.elnovio.pl.domain.workqueue.InstrumentedWorker getInstrumentedWorker()
  {
   // Follows the batch-job pattern: true selects the bean form, and the result is cast to
   // InstrumentedWorker.
   return (com.elnovio.pl.domain.workqueue.InstrumentedWorker)getFieldValue(INSTRUMENTEDWORKER_PROP.get(), true);
  }

  public void setInstrumentedWorker(com.elnovio.pl.domain.workqueue.InstrumentedWorker value)
  {
    setFieldValue(INSTRUMENTEDWORKER_PROP.get(), value, true);
  }

  public void mergeImportedInstrumentedWorker(com.elnovio.pl.domain.workqueue.InstrumentedWorker value)
  {
    mergeForeignKeyBean(INSTRUMENTEDWORKER_PROP.get(), value);
  }

  public Integer getOrphansAdopted()
  {
    // The counters are boxed Integers and may come back null, and unboxing a null into an int
    // throws NullPointerException.
    return (Integer) getFieldValueForCodegen(ORPHANSADOPTED_PROP.get());
  }

  public void setOrphansAdopted(Integer value)
  {
    setFieldValueForCodegen(ORPHANSADOPTED_PROP.get(), value);
  }

  public Integer getOrphansFailed()
  {
    return (Integer) getFieldValueForCodegen(ORPHANSFAILED_PROP.get());
  }

  public void setOrphansFailed(Integer value)
  {
    setFieldValueForCodegen(ORPHANSFAILED_PROP.get(), value);
  }

  public gw.lang.Blob getProfilerData()
  {
    return (gw.lang.Blob) getFieldValueForCodegen(PROFILERDATA_PROP.get());
  }

  public void setProfilerData(gw.lang.Blob value)
  {
    setFieldValueForCodegen(PROFILERDATA_PROP.get(), value);
  }

  /**
   * Although it is named with is, it returns a boxed Boolean, so a null result used directly in an
   * if condition throws NullPointerException.
   */
  public Boolean isRanToCompletion()
  {
    return (Boolean) getFieldValueForCodegen(RANTOCOMPLETION_PROP.get());
  }

  public void setRanToCompletion(Boolean value)
  {
    setFieldValueForCodegen(RANTOCOMPLETION_PROP.get(), value);
  }

  public Date getStartTime()
  {
    return (Date) getFieldValueForCodegen(STARTTIME_PROP.get());
  }

  public void setStartTime(Date value)
  {
    setFieldValueForCodegen(STARTTIME_PROP.get(), value);
  }

  public Integer getWorkitemsCheckedOut()
  {
    return (Integer) getFieldValueForCodegen(WORKITEMSCHECKEDOUT_PROP.get());
  }

  public void setWorkitemsCheckedOut(Integer value)
  {
    setFieldValueForCodegen(WORKITEMSCHECKEDOUT_PROP.get(), value);
  }

  public Integer getWorkitemsFailed()
  {
    return (Integer) getFieldValueForCodegen(WORKITEMSFAILED_PROP.get());
  }

  public void setWorkitemsFailed(Integer value)
  {
    setFieldValueForCodegen(WORKITEMSFAILED_PROP.get(), value);
  }

  public Integer getWorkitemsProcessed()
  {
    return (Integer) getFieldValueForCodegen(WORKITEMSPROCESSED_PROP.get());
  }

  public void setWorkitemsProcessed(Integer value)
  {
    setFieldValueForCodegen(WORKITEMSPROCESSED_PROP.get(), value);
  }

}
