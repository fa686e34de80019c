/*
 * Holds internal get and set access to workflow step statistics: step name, workflow type, process
 * version, execution count, and start and end time. It also covers the minimum, maximum, mean and
 * standard deviation for both elapsed and execution times.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the WorkflowStepStats entity, reached through WorkflowStepStatsInternalAccess.
 */
public interface WorkflowStepStatsInternal extends BeanInternal, KeyableBean, com.elnovio.pl.domain.workflow.WorkflowStepStatsPublicMethods {
  /**
   * The time statistics are boxed Long values, so each can hold null and must be checked before
   * unboxing.
   */
  Long getElapsedTimeMax();
  Long getElapsedTimeMean();
  Long getElapsedTimeMin();
  Long getElapsedTimeStdDev();
  java.util.Date getEndTime();
  Long getExecTimeMean();
  Long getExecTimeMin();
  Long getExecTimeStdDev();
  Integer getExecutions();
  Integer getProcessVersion();
  java.util.Date getStartTime();
  String getStepName();
  typekey.Workflow getWorkflowType();
  /**
   * The execution-time maximum uses the lowercase names getexecTimeMax and setexecTimeMax, so
   * callers must use them as spelled.
   */
  Long getexecTimeMax();
  void setServerID(String value);
  void setElapsedTimeMax(Long value);
  void setElapsedTimeMean(Long value);
  void setElapsedTimeMin(Long value);
  void setElapsedTimeStdDev(Long value);
  void setEndTime(java.util.Date value);
  void setExecTimeMean(Long value);
  void setExecTimeMin(Long value);
  void setExecTimeStdDev(Long value);
  void setExecutions(Integer value);
  void setProcessVersion(Integer value);
  void setStartTime(java.util.Date value);
  void setStepName(String value);
  void setWorkflowType(typekey.Workflow value);
  void setexecTimeMax(Long value);
}
