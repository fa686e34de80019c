package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Workflow entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface Workflow extends Retireable, com.elnovio.pl.domain.workflow.WorkflowPublicMethods {
  EntityTypeReference<Workflow> TYPE = new EntityIntrinsicTypeReference<Workflow>("entity.Workflow");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ACTIVESTATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ActiveState");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CALLER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Caller");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CURRENTSTEP_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CurrentStep");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> HANDLER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Handler");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MESSAGE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Message");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PROCESSVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ProcessVersion");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> PUBLICID_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Public");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "State");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SUBTYPE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Subtype");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TIMEOUTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "TimeoutTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");

  void getActiveState();

  Activity[] getActivities();

  Object getCaller();

  Object getCurrentAction();

  String getCurrentBranch();

  void getCurrentStep();

  Object getEnteredStep();

  Object getForceTimeoutBranch();

  Object getHandler();

  java.util.stream.Stream<WorkflowLogEntry> getLog();

  Integer getLogEntryCounter();

  Long getMessageHistoryID();

  void getPreviousStep();

  void getProcessVersion();

  void getState();

  java.util.Date getStepExecTime();

  Object getSubtype();

  java.util.Date getTestTime();

  void getTimeoutTime();

  typekey.WorkflowTriggerKey getTriggerInvoked();
}
