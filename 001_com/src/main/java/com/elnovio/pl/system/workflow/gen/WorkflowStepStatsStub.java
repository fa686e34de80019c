package com.elnovio.pl.system.workflow.gen;

import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import java.util.Date;

public abstract class WorkflowStepStatsStub extends AbstractKeyableBeanProxy implements WorkflowStepStatsStubI
{
  public Long getElapsedTimeMax()
  {
    // If the stored value is not a Long, this cast throws ClassCastException when the value is
    // read.
    return (Long) getFieldValueForCodegen( ELAPSEDTIMEMAX_PROP.get() );
  }

  public void setElapsedTimeMax( Long value )
  {
    setFieldValueForCodegen( ELAPSEDTIMEMAX_PROP.get(), value );
  }

  public Long getElapsedTimeMean()
  {
    return (Long) getFieldValueForCodegen( ELAPSEDTIMEMEAN_PROP.get() );
  }

  public void setElapsedTimeMean( Long value )
  {
    setFieldValueForCodegen( ELAPSEDTIMEMEAN_PROP.get(), value );
  }

  public Long getElapsedTimeMin()
  {
    return (Long) getFieldValueForCodegen( ELAPSEDTIMEMIN_PROP.get() );
  }

  public void setElapsedTimeMin( Long value )
  {
    setFieldValueForCodegen( ELAPSEDTIMEMIN_PROP.get(), value );
  }

  public Long getElapsedTimeStdDev()
  {
    return (Long) getFieldValueForCodegen( ELAPSEDTIMESTDDEV_PROP.get() );
  }

  public void setElapsedTimeStdDev( Long value )
  {
    setFieldValueForCodegen( ELAPSEDTIMESTDDEV_PROP.get(), value );
  }

  public Date getEndTime()
  {
    return (Date) getFieldValueForCodegen( ENDTIME_PROP.get() );
  }

  public void setEndTime( Date value )
  {
    setFieldValueForCodegen( ENDTIME_PROP.get(), value );
  }

  public Long getExecTimeMean()
  {
    return (Long) getFieldValueForCodegen( EXECTIMEMEAN_PROP.get() );
  }

  public void setExecTimeMean( Long value )
  {
    setFieldValueForCodegen( EXECTIMEMEAN_PROP.get(), value );
  }

  public Long getExecTimeMin()
  {
    return (Long) getFieldValueForCodegen( EXECTIMEMIN_PROP.get() );
  }

  public void setExecTimeMin( Long value )
  {
    setFieldValueForCodegen( EXECTIMEMIN_PROP.get(), value );
  }

  public Long getExecTimeStdDev()
  {
    return (Long) getFieldValueForCodegen( EXECTIMESTDDEV_PROP.get() );
  }

  public void setExecTimeStdDev( Long value )
  {
    setFieldValueForCodegen( EXECTIMESTDDEV_PROP.get(), value );
  }

  /**
   * Executions is an Integer, while the time statistics are Long. For example, 100000 executions
   * times a mean of 50000 gives 5,000,000,000, which is past the int range, so arithmetic that
   * mixes this count with a time value belongs in long.
   */
  public Integer getExecutions()
  {
    return (Integer) getFieldValueForCodegen( EXECUTIONS_PROP.get() );
  }

  public void setExecutions( Integer value )
  {
    setFieldValueForCodegen( EXECUTIONS_PROP.get(), value );
  }

  public Integer getProcessVersion()
  {
    return (Integer) getFieldValueForCodegen( PROCESSVERSION_PROP.get() );
  }

  public void setProcessVersion( Integer value )
  {
    setFieldValueForCodegen( PROCESSVERSION_PROP.get(), value );
  }

  public String getServerID()
  {
    return (String) getFieldValueForCodegen( SERVERID_PROP.get() );
  }

  public void setServerID( String value )
  {
    setFieldValueForCodegen( SERVERID_PROP.get(), value );
  }

  public Date getStartTime()
  {
    return (Date) getFieldValueForCodegen( STARTTIME_PROP.get() );
  }

  public void setStartTime( Date value )
  {
    setFieldValueForCodegen( STARTTIME_PROP.get(), value );
  }

  public String getStepName()
  {
    return (String) getFieldValueForCodegen( STEPNAME_PROP.get() );
  }

  public void setStepName( String value )
  {
    setFieldValueForCodegen( STEPNAME_PROP.get(), value );
  }

  /**
   * The result is cast to WorkflowIntSubtype. The interface backs WORKFLOWTYPE_PROP with a
   * TypekeyPropertyInfoCache, yet its get() result goes through the same getFieldValueForCodegen
   * call as the column properties.
   */
  public WorkflowIntSubtype getWorkflowType()
  {
    return (WorkflowIntSubtype) getFieldValueForCodegen( WORKFLOWTYPE_PROP.get() );
  }

  public void setWorkflowType( WorkflowIntSubtype value )
  {
    setFieldValueForCodegen( WORKFLOWTYPE_PROP.get(), value );
  }


  /**
   * This pair sits apart from the other ExecTime accessors, and its descriptor is registered as
   * "execTimeMax"; both methods still reach the value only through EXECTIMEMAX_PROP.
   */
  public Long getExecTimeMax()
  {
    return (Long) getFieldValueForCodegen( EXECTIMEMAX_PROP.get() );
  }

  public void setExecTimeMax( Long value )
  {
    setFieldValueForCodegen( EXECTIMEMAX_PROP.get(), value );
  }

}
