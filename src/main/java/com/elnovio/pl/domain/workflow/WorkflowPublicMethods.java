/*
 * Declares the operations a workflow entity exposes to domain code. These cover starting it
 * synchronously or asynchronously with an optional timeout, advancing it, invoking triggers,
 * creating sub-flows, writing log entries, and reading localized step and branch names. Each
 * localized-name method comes as a pair, one overload taking a GWLanguage and one without it. The
 * workflow's active work item, its work item query and its message history are also reachable
 * here.
 */
package com.elnovio.pl.domain.workflow;

import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.workflow.engine.config.WorkflowTimeout;

import entity.MessageHistory;
import entity.User;
import entity.Workflow;
import entity.WorkflowLogEntry;
import entity.WorkflowWorkItem;

import gw.api.database.IQueryBeanResult;
import gw.i18n.ILocale;
import gw.lang.PublishInGosu;

import java.util.Date;
import java.util.List;

import typekey.WorkflowActionType;
import typekey.WorkflowTriggerKey;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface WorkflowPublicMethods
{
  public void advance();

  public ILocale getDefaultLocale();
  public ILocale getDefaultLanguage();

  public String localizedCurrentStepName(GWLanguage lang);
  public String localizedCurrentStepName();
  public String localizedPreviousStepName(GWLanguage lang);
  public String localizedPreviousStepName();
  public String localizedStepName(String stepId);
  public String localizedStepName(String stepId, GWLanguage lang);
  public String localizedBranchName(String stepId, String branch);
  public String localizedBranchName(String stepId, String branch, GWLanguage lang);

  public Date getDateTime();

  /**
   * Available timeouts and triggers are returned as lists, while isTriggerAvailable checks a
   * single trigger key.
   */
  List<WorkflowTimeout> getAvailableTimeouts();

  List<WorkflowTriggerKey> getAvailableTriggers();

  public void start();

  public void startAsynchronously();

  /**
   * The timeout is an Integer number of seconds, so callers may pass null, and
   * IllegalArgumentException is declared for it.
   */
  public void start(Integer timeoutSeconds) throws IllegalArgumentException;

  public void startAsynchronously(Integer timeoutSeconds) throws IllegalArgumentException;

  public boolean isTriggerAvailable(WorkflowTriggerKey key);

  public void invokeTrigger( WorkflowTriggerKey triggerKey );

  /**
   * This overload adds a flag that says whether advancing after the trigger happens synchronously.
   */
  public void invokeTrigger(WorkflowTriggerKey triggerKey, boolean advanceSynchronously);

  public Workflow[] getSubFlows();

  /**
   * Both createSubFlow overloads and instantiateSubFlow take a workflow typekey and declare
   * IllegalArgumentException; the second createSubFlow also takes an Integer timeout.
   */
  public Workflow createSubFlow( typekey.Workflow type) throws IllegalArgumentException;

  public Workflow createSubFlow( typekey.Workflow type, Integer timeout) throws IllegalArgumentException;

  public Workflow instantiateSubFlow(typekey.Workflow type) throws IllegalArgumentException;

  /**
   * Each log method returns the entry it wrote; the variants differ in whether the message is a
   * plain string or a DisplayKey with an Integer log type.
   */
  public WorkflowLogEntry log( String key, String message );

  public WorkflowLogEntry logText( DisplayKey messageKey, Integer logType, String itemKey, String itemName );

  public WorkflowLogEntry logAction( DisplayKey messageKey, Integer logType );

  public WorkflowLogEntry logUser( User user, DisplayKey messageKey, Integer logType );

  public WorkflowLogEntry logAfterAction( String finishedStepName, WorkflowActionType action, DisplayKey messageKey, Integer logType );

  public WorkflowWorkItem getActiveWorkflowWorkItem();

  public IQueryBeanResult<WorkflowWorkItem> findWorkflowWorkItems();

  /**
   * Annotated OverridesAccessor, marking this as an override of the accessor for the timeout time.
   */
  @OverridesAccessor
  public void setTimeoutTime( Date value );

  public MessageHistory getMessageHistory();

  public void setMessageHistory( MessageHistory value );
}
