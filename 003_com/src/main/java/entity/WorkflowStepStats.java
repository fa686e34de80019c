package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The WorkflowStepStats entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface WorkflowStepStats extends Editable, com.elnovio.pl.domain.workflow.WorkflowStepStatsPublicMethods {
  EntityTypeReference<WorkflowStepStats> TYPE = new EntityIntrinsicTypeReference<WorkflowStepStats>("entity.WorkflowStepStats");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> WORKFLOWTYPE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "WorkflowType");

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

  void getexecTimeMax();

  void setServerID(String value);
}
