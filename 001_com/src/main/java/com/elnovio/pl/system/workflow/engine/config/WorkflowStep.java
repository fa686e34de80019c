/*
 * Holds the configuration of one workflow step and runs it against a live Workflow. A parser feeds
 * child elements through addChild, which files each one by type and links it back to this step;
 * triggers and timeouts go into their own lists and also into the shared branches list. At run
 * time, callers use onEnter, runAsserts, generateAllActivities and generateEvents, and subclasses
 * choose the next branch through findApplicableBranch, using the timeout and trigger helpers here.
 * verify collects configuration errors without throwing, and setWorkflowProcess must be called
 * before it.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.LocaleFactory;
import com.elnovio.commons.metadata.i18n.LocalizedString;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.pl.system.workflow.tl.WorkflowTriggerKey;
import com.elnovio.util.ArgCheck;

import gw.datatype.DataTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Represents a single step in a workflow process.
 */
public abstract class WorkflowStep extends WorkflowElement implements ParentNode {

  /**
   * Step id, used for branch lookup, error messages and the localized-name fallback; verify checks
   * it for blankness and length.
   */
  protected String _id;
  protected String _desc;

  // enter and exit scripts
  protected Enter _enter;
  protected Exit _exit;
  /**
   * Built once on the first getLocalizedName call and reused after that.
   */
  private LocalizedString _name;

  // asserts, events and notifications
  private List<WorkflowAssert> _asserts = new ArrayList<WorkflowAssert>();
  private List<WorkflowNotification> _notifications = new ArrayList<WorkflowNotification>();
  private List<WorkflowEvent> _events = new ArrayList<WorkflowEvent>();

  /**
   * Holds every trigger and timeout in the order they were added, so getBranch and the
   * duplicate-id check in verify cover both kinds.
   */
  protected List<WorkflowBranch> branches = new ArrayList<WorkflowBranch>();

  // timeouts and triggers are also kept in their own lists, apart from branches
  private List<WorkflowTimeout> _timeouts = new ArrayList<WorkflowTimeout>();
  private List<WorkflowTrigger> _triggers = new ArrayList<WorkflowTrigger>();
  private List<StepLocalization> _localizations = new ArrayList<StepLocalization>();
  /**
   * Owning process, returned by getParent; verify asserts that it is non-null.
   */
  protected WorkflowProcess _workflowProcess;

  public WorkflowStep() {
  }

  public WorkflowStep( String id ) {
    _id = id;
  }

  /**
   * Dispatches on the child's runtime type and gives the child a back-reference to this step; a
   * second Enter or Exit replaces the first, and any unrecognized child type throws.
   */
  public void addChild( Object obj ) {
    if ( obj instanceof Enter ) {
      _enter = ( Enter ) obj;
      _enter.setParent( this );
    }
    else if ( obj instanceof Exit ) {
      _exit = ( Exit ) obj;
      _exit.setParent( this );
    }
    else if ( obj instanceof WorkflowAssert ) {
      _asserts.add( ( WorkflowAssert ) obj );
      ( ( WorkflowAssert ) obj ).setStep( this );
    }
    else if ( obj instanceof WorkflowNotification ) {
      _notifications.add( ( WorkflowNotification ) obj );
      ( ( WorkflowNotification ) obj ).setStep( this );
    }
    else if ( obj instanceof WorkflowEvent ) {
      _events.add( ( WorkflowEvent ) obj );
      ( ( WorkflowEvent ) obj ).setStep( this );
    }
    else if ( obj instanceof WorkflowTrigger ) {
      _triggers.add( ( WorkflowTrigger ) obj );
      ( ( WorkflowTrigger ) obj ).setParent( this );
      // The trigger is kept both here and in _triggers, so getTrigger searches triggers only while
      // getBranch sees every branch.
      branches.add( ( WorkflowTrigger ) obj );
    }
    else if ( obj instanceof WorkflowTimeout ) {
      _timeouts.add( ( WorkflowTimeout ) obj );
      ( ( WorkflowTimeout ) obj ).setParent( this );
      // Like triggers, a timeout is kept twice, so findEarliestTimeoutBranch looks only at
      // timeouts.
      branches.add( ( WorkflowTimeout ) obj );
    }
    else if ( obj instanceof StepLocalization ) {
      ( ( StepLocalization ) obj ).setParent( this );
      _localizations.add( ( StepLocalization ) obj );
    }
    else {
      throw new RuntimeException( "Unrecognized child element " + obj );
    }
  }

  /**
   * All asserts share one script context; a WorkflowAssertionFailedError from an assert
   * propagates, and the asserts after it do not run.
   */
  public void runAsserts( Workflow workflow ) throws WorkflowAssertionFailedError {
    WorkflowScriptContext script_context = getScriptContext( workflow );
    for ( WorkflowAssert workflow_assert : _asserts ) {
      workflow_assert.execute( script_context );
    }
  }

  /**
   * Logs a 1-based running count after each event, so three events log 1, 2 and 3.
   */
  public void generateEvents( Workflow workflow ) {
    int i = 0;
    for ( WorkflowEvent event : _events ) {
      event.generateEvent( workflow );
      workflow.logAction( PLDisplayKeys.Java_Workflow_Log_Generated_Event, ++i );
    }
  }

  /**
   * Does nothing when the step has no enter script.
   */
  public void onEnter( Workflow workflow ) {
    Enter enter_script = getEnter();
    if ( enter_script != null ) {
      enter_script.execute( getScriptContext( workflow ) );
    }
  }

  /**
   * Creates one activity per notification in the order they were added and logs a 1-based count
   * after each one, the same way generateEvents does.
   */
  public void generateAllActivities( Workflow workflow ) {
    int i = 0;
    for ( WorkflowNotification notification : _notifications ) {
      notification.newActivity( workflow );
      workflow.logAction( PLDisplayKeys.Java_Workflow_Log_Generated_Notification, ++i );
    }
  }

  public abstract WorkflowBranch findApplicableBranch( Workflow workflow );

  /**
   * Compares ids ignoring case and returns the first match in insertion order, so "Approve" finds
   * "approve"; a null id matches nothing and the method returns null.
   */
  public WorkflowBranch getBranch( String branchId ) {
    for ( WorkflowBranch branch : branches ) {
      if ( branch.getId().equalsIgnoreCase( branchId ) ) {
        return branch;
      }
    }

    return null;
  }

  /**
   * A fresh context is built on each call; a null workflow is rejected by ArgCheck.
   */
  public WorkflowScriptContext getScriptContext( Workflow workflow ) {
    ArgCheck.nonNull( workflow, "workflow" );
    return new WorkflowScriptContext( workflow );
  }

  public void verify( WorkflowProcessVerificationContext errorContext ) {
    // Verification uses a script context built from the process rather than from a live workflow.
    verify( errorContext, new WorkflowScriptContext( _workflowProcess ) );
  }

  /**
   * Every check runs and adds its errors to errorContext, so a single call reports all the
   * problems at once.
   */
  protected void verify( WorkflowProcessVerificationContext errorContext, WorkflowScriptContext scriptContext ) {
    assert _workflowProcess != null;
    assert scriptContext != null;

    if ( StringUtils.isBlank( _id ) ) {
      errorContext.addError( this, PLDisplayKeys.Java_WorkflowStep_BlankID.localize() );
    }
    else if ( _id.length() > DataTypes.get( Workflow.CURRENTSTEP_PROP.get() )
        .asConstrainedDataType().getLength( null,Workflow.CURRENTSTEP_PROP.get() ) ) {
      errorContext.addError( this, PLDisplayKeys.Java_WorkflowStep_MaxIDLength.localize( DataTypes.get(
          Workflow.CURRENTSTEP_PROP.get() )
          .asConstrainedDataType().getLength( null,Workflow.CURRENTSTEP_PROP.get() ) ) );
    }

    if ( _enter != null ) {
      _enter.verify( errorContext, scriptContext, _workflowProcess );
    }

    if ( _exit != null ) {
      _exit.verify( errorContext, scriptContext, _workflowProcess );
    }

    for ( WorkflowAssert wfAssert : _asserts ) {
      wfAssert.verify( scriptContext, errorContext );
    }

    for ( WorkflowNotification notification : _notifications ) {
      notification.verify( errorContext, _workflowProcess );
    }

    // One set is shared by all localizations, so each one's verify can see what the earlier ones
    // recorded.
    Set<String> seen = new HashSet<String>();
    for ( StepLocalization loc : _localizations ) {
      loc.verify( errorContext, seen );
    }

    // Event names are grouped by lowercased entity, while names are compared case-sensitively. For
    // example, "Changed" on "Claim" and again on "claim" is a duplicate, but "Changed" and
    // "changed" are not. Events with a blank entity or name are verified but left out of this
    // check.
    HashMap<String, ArrayList<String>> event_entities = new HashMap<String, ArrayList<String>>();
    for ( WorkflowEvent event : _events ) {
      event.verify( errorContext );
      if ( !StringUtils.isBlank( event.getEntity() ) && !StringUtils.isBlank( event.getName() ) ) {
        ArrayList<String> eventsForEntity = event_entities.get( event.getEntity().toLowerCase() );
        if ( eventsForEntity == null ) {
          eventsForEntity = new ArrayList<String>();
          event_entities.put( event.getEntity().toLowerCase(), eventsForEntity );
        }
        if ( eventsForEntity.contains( event.getName() ) ) {
          errorContext.addError( this,
              PLDisplayKeys.Java_WorkflowStep_DuplicateEvent.localize( event.getName(), event.getEntity() ) );
        }
        else {
          eventsForEntity.add( event.getName() );
        }
      }
    }

    // check timeouts and triggers together
    Set<String> branchIds = new HashSet<String>();
    // Trigger and timeout ids share one namespace and are compared case-sensitively here, unlike
    // getBranch. Each branch is still verified even when its id is a duplicate.
    for ( WorkflowBranch branch : branches ) {
      //duplicate
      if ( !branchIds.add( branch.getId() ) ) {
        errorContext.addError( this, PLDisplayKeys.Java_WorkflowStep_DuplicateBranch.localize( branch.getId() ) );
      }

      // verify
      branch.verify( errorContext, scriptContext, _workflowProcess );
    }
  }

  public void setWorkflowProcess( WorkflowProcess workflowProcess ) {
    _workflowProcess = workflowProcess;
  }

  public WorkflowElement getParent() {
    return _workflowProcess;
  }

  public String getId() {
    return _id;
  }

  public void setId( String id ) {
    _id = id;
  }

  public Enter getEnter() {
    return _enter;
  }

  public Exit getExit() {
    return _exit;
  }

  public WorkflowProcess getWorkflowProcess() {
    return _workflowProcess;
  }

  public String getDesc() {
    return _desc;
  }

  public void setDesc( String desc ) {
    _desc = desc;
  }

  public String getDebugName() {
    return _id;
  }

  /**
   * Returns the internal list itself, so changes made through it change the step; getTimeouts and
   * getTriggers return unmodifiable views instead.
   */
  public List getAsserts() {
    return _asserts;
  }

  public List getEvents() {
    return _events;
  }

  public List getNotifications() {
    return _notifications;
  }

  public List<WorkflowTimeout> getTimeouts() {
    return Collections.unmodifiableList( _timeouts );
  }

  public List<WorkflowTrigger> getTriggers() {
    return Collections.unmodifiableList( _triggers );
  }

  /**
   * A timeout whose id equals the workflow's forced-timeout id is returned at once, whatever the
   * time. Otherwise, the earliest timeout fires only when now is at or after its time: with the
   * earliest at 10:00, a now of 10:00 returns it and 9:59 returns null. With no timeouts, the
   * result is null.
   */
  public WorkflowBranch findApplicableTimeoutBranch( Workflow workflow ) {
    Date now = workflow.getDateTime();

    for ( WorkflowTimeout work : _timeouts ) {
      if ( work.getId().equals( workflow.getForceTimeoutBranch() ) ) {
        return work;
      }
    }

    Pair<Date, WorkflowTimeout> branch = findEarliestTimeoutBranch( workflow );
    return branch.getFirst() != null && !now.before( branch.getFirst() )
        ? branch.getSecond()
        : null;
  }

  /**
   * Evaluates every timeout's time in a single script context and keeps the first of any equal
   * earliest times; with no timeouts, both halves of the pair are null.
   */
  public Pair<Date, WorkflowTimeout> findEarliestTimeoutBranch( Workflow workflow ) {
    WorkflowScriptContext context = getScriptContext( workflow );

    Date earliestDate = null;
    WorkflowTimeout earliestTimeout = null;

    for ( WorkflowTimeout work : _timeouts ) {
      Date tstTime = work.getTimeoutTime( context );
      if ( earliestDate == null || tstTime.before( earliestDate ) ) {
        earliestDate = tstTime;
        earliestTimeout = work;
      }
    }

    return new Pair<Date, WorkflowTimeout>( earliestDate, earliestTimeout );
  }

  /**
   * Returns null when no trigger has been invoked or when no trigger on this step has the invoked
   * key.
   */
  protected WorkflowBranch findApplicableTriggerBranch( Workflow workflow ) {
    WorkflowTriggerKey triggerInvoked = workflow.getTriggerInvoked();
    return triggerInvoked == null ? null : getTrigger( triggerInvoked );
  }

  /**
   * Matches by key equality and returns the first trigger found, or null.
   */
  public WorkflowTrigger getTrigger( WorkflowTriggerKey triggerKey ) {
    for ( WorkflowTrigger trigger : _triggers ) {
      if ( triggerKey.equals( trigger.getKey() ) ) {
        return trigger;
      }
    }
    return null;
  }

  /**
   * On the first call, builds a map from each localization's locale to its name, logging and
   * skipping any locale code the factory does not know, and caches the result with the step id.
   * Later calls look up the cached value for inLocale.
   */
  public String getLocalizedName(final GWLocale inLocale) {
    if(_name==null) {
      final LocaleFactory localeFactory = MetadataDependencies.getLocaleFactory();
      HashMap<GWLocale, String> localizedNames = new HashMap<GWLocale, String>();
      for(StepLocalization localization : _localizations) {
        final GWLocale locale = localeFactory.getLocaleByCode(localization.getLocale());
        if(locale==null) {
          PLLoggerCategory.CONFIG.error("Workflow "+getParent()+" step '"+getId()+"' : Unknown locale \""+localization.getLocale()+"\"");
          continue;
        }
        localizedNames.put(locale, localization.getName());
      }
      _name = new LocalizedString(localizedNames, getId());
    }
    return _name.get(inLocale).getValue();
  }

  /**
   * Exit and Enter are scripts that differ only in the display name used for debugging and error
   * reporting.
   */
  public static class Exit extends WorkflowScript {

    public String getDebugName() {
      return PLDisplayKeys.Java_Workflow_Script_Exit_DisplayName.localize();
    }

  }

  public static class Enter extends WorkflowScript {

    public String getDebugName() {
      return PLDisplayKeys.Java_Workflow_Script_Enter_DisplayName.localize();
    }

  }


}
