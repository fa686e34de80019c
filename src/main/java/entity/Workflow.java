/*
 * Declares the workflow entity as an interface over Retireable and the workflow public methods: a
 * type handle, property references for part of its properties, and getters and setters for step,
 * branch, state, handler, caller, timing and log data.
 */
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
  /**
   * Fields in an interface are implicitly public static final, so this handle and the references
   * below are shared constants resolved by the name string.
   */
  EntityTypeReference<Workflow> TYPE = new EntityIntrinsicTypeReference<Workflow>("entity.Workflow");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ACTIVESTATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ActiveState");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CALLER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Caller");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CURRENTSTEP_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CurrentStep");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> HANDLER_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Handler");
  /**
   * Property names are matched by exact string, so this reference names ID with a capital D.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> MESSAGE_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Message");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PROCESSVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ProcessVersion");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PUBLICID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PublicID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> STATE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "State");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> SUBTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Subtype");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TIMEOUTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "TimeoutTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");

  /**
   * Only some properties declared here, such as ActiveState, State and Handler, have a matching
   * property reference above; others, such as Code or Log, are reached only through their getters.
   */
  typekey.WorkflowActiveState getActiveState();

  Activity[] getActivities();

  /**
   * Returns the caller as a generic KeyableBean; getCallerID at the end gives its Key.
   */
  KeyableBean getCaller();

  String getCode();

  typekey.WorkflowActionType getCurrentAction();

  String getCurrentBranch();

  String getCurrentStep();

  java.util.Date getEnteredStep();

  String getForceTimeoutBranch();

  typekey.WorkflowHandler getHandler();

  WorkflowLogEntry[] getLog();

  Integer getLogEntryCounter();

  Long getMessageHistoryID();

  String getPreviousStep();

  Integer getProcessVersion();

  typekey.WorkflowState getState();

  Long getStepExecTime();

  typekey.Workflow getSubtype();

  java.util.Date getTestTime();

  java.util.Date getTimeoutTime();

  typekey.WorkflowTriggerKey getTriggerInvoked();

  String getUnlocalizedName();

  void setActiveState(typekey.WorkflowActiveState value);

  /**
   * Accepts any KeyableBean as the caller.
   */
  void setCaller(KeyableBean value);

  void setCurrentAction(typekey.WorkflowActionType value);

  void setCurrentBranch(String value);

  void setCurrentStep(String value);

  void setEnteredStep(java.util.Date value);

  void setForceTimeoutBranch(String value);

  void setHandler(typekey.WorkflowHandler value);

  void setLogEntryCounter(Integer value);

  void setMessage(Message value);

  void setMessageHistoryID(Long value);

  void setPreviousStep(String value);

  void setProcessVersion(Integer value);

  void setState(typekey.WorkflowState value);

  void setStepExecTime(Long value);

  void setTestTime(java.util.Date value);

  void setTriggerInvoked(typekey.WorkflowTriggerKey value);

  /**
   * Returns the key of the Caller link rather than the linked bean, and no setter for it is
   * declared here.
   */
  gw.pl.persistence.core.Key getCallerID();
}
