package com.elnovio.pl.system.workflow.gen;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.system.workflow.WorkflowStepStats;

import gw.entity.EntityName;

import java.util.Date;

@EntityName(name="entity.WorkflowStepStats")
public interface WorkflowStepStatsStubI extends KeyableBean
{
  /**
   * Declared before the caches because each cache constructor takes it as the owning type; a
   * forward reference to it by simple name would not compile.
   */
  public static final EntityIntrinsicTypeReference<WorkflowStepStats> TYPE =
      new EntityIntrinsicTypeReference<WorkflowStepStats>( "entity.WorkflowStepStats" );

  public static final ColumnPropertyInfoCache ELAPSEDTIMEMAX_PROP = new ColumnPropertyInfoCache( TYPE, "ElapsedTimeMax" );

  public static final ColumnPropertyInfoCache ELAPSEDTIMEMEAN_PROP = new ColumnPropertyInfoCache( TYPE, "ElapsedTimeMean" );

  public static final ColumnPropertyInfoCache ELAPSEDTIMEMIN_PROP = new ColumnPropertyInfoCache( TYPE, "ElapsedTimeMin" );

  public static final ColumnPropertyInfoCache ELAPSEDTIMESTDDEV_PROP = new ColumnPropertyInfoCache( TYPE, "ElapsedTimeStdDev" );

  public static final ColumnPropertyInfoCache ENDTIME_PROP = new ColumnPropertyInfoCache( TYPE, "EndTime" );

  public static final ColumnPropertyInfoCache EXECTIMEMEAN_PROP = new ColumnPropertyInfoCache( TYPE, "ExecTimeMean" );

  public static final ColumnPropertyInfoCache EXECTIMEMIN_PROP = new ColumnPropertyInfoCache( TYPE, "ExecTimeMin" );

  public static final ColumnPropertyInfoCache EXECTIMESTDDEV_PROP = new ColumnPropertyInfoCache( TYPE, "ExecTimeStdDev" );

  /**
   * Executions is an Integer count, while every ElapsedTime and ExecTime statistic here is a Long.
   */
  public static final ColumnPropertyInfoCache EXECUTIONS_PROP = new ColumnPropertyInfoCache( TYPE, "Executions" );

  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache( TYPE, "ID" );

  public static final ColumnPropertyInfoCache PROCESSVERSION_PROP = new ColumnPropertyInfoCache( TYPE, "ProcessVersion" );

  public static final ColumnPropertyInfoCache SERVERID_PROP = new ColumnPropertyInfoCache( TYPE, "ServerID" );

  public static final ColumnPropertyInfoCache STARTTIME_PROP = new ColumnPropertyInfoCache( TYPE, "StartTime" );

  public static final ColumnPropertyInfoCache STEPNAME_PROP = new ColumnPropertyInfoCache( TYPE, "StepName" );

  /**
   * WorkflowType is a typekey rather than a plain column, so its cache is a
   * TypekeyPropertyInfoCache and its accessors use WorkflowIntSubtype.
   */
  public static final TypekeyPropertyInfoCache WORKFLOWTYPE_PROP = new TypekeyPropertyInfoCache( TYPE, "WorkflowType" );

  /**
   * This cache is built from the string "execTimeMax", whose first letter is lowercase unlike
   * every other name here, and not from the constant's name. It is also declared last rather than
   * next to the other ExecTime constants.
   */
  public static final ColumnPropertyInfoCache EXECTIMEMAX_PROP = new ColumnPropertyInfoCache( TYPE, "execTimeMax" );

  public Long getElapsedTimeMax();

  public void setElapsedTimeMax( Long value );

  public Long getElapsedTimeMean();

  public void setElapsedTimeMean( Long value );

  public Long getElapsedTimeMin();

  public void setElapsedTimeMin( Long value );

  public Long getElapsedTimeStdDev();

  public void setElapsedTimeStdDev( Long value );

  public Date getEndTime();

  public void setEndTime( Date value );

  public Long getExecTimeMean();

  public void setExecTimeMean( Long value );

  public Long getExecTimeMin();

  public void setExecTimeMin( Long value );

  public Long getExecTimeStdDev();

  public void setExecTimeStdDev( Long value );

  public Integer getExecutions();

  public void setExecutions( Integer value );

  public Integer getProcessVersion();

  public void setProcessVersion( Integer value );

  public String getServerID();

  public void setServerID( String value );

  public Date getStartTime();

  public void setStartTime( Date value );

  public String getStepName();

  public void setStepName( String value );

  public WorkflowIntSubtype getWorkflowType();

  public void setWorkflowType( WorkflowIntSubtype value );

  public Long getExecTimeMax();

  public void setExecTimeMax( Long value );

}
