/*
 * Implements the shared behaviour of activity entities. It derives list-row tips and display text
 * from the status, target date, close data and last-viewed data. It answers permission questions
 * for the current user. It closes an activity through complete, skip, cancel, approve or reject:
 * each stamps the close date, close user and status, and the closing paths run rules and advance
 * any attached workflow. It also copies defaults from an activity pattern and turns the pattern's
 * start point, day and hour offsets and business-calendar choice into target and escalation dates.
 */
package com.elnovio.pl.domain.activity.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.logging.Logger;
import com.elnovio.logging.LoggerFactory;
import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.domain.activity.ActivityBasePermissionKeys;
import com.elnovio.pl.domain.activity.ActivityPatternBase;
import com.elnovio.pl.domain.activity.ActivityPredicates;
import com.elnovio.pl.domain.activity.gen.ActivityBaseStub;
import com.elnovio.pl.domain.activity.tl.ActivityStatus;
import com.elnovio.pl.domain.activity.tl.ActivityType;
import com.elnovio.pl.domain.activity.tl.IncludeDaysType;
import com.elnovio.pl.domain.activity.tl.StartPointType;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.tl.AssignmentStatus;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.note.NoteBase;
import com.elnovio.pl.system.calendar.BusinessCalendarWorker;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.util.AssignableUtil;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.exception.WorkflowValidationException;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.SymbolSet;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.security.PermissionKeys;
import com.elnovio.pl.system.typelist.ValidationLevelUtil;
import com.elnovio.pl.system.typelist.tl.ValidationLevel;
import com.elnovio.pl.system.util.DateFormatUtil;
import com.elnovio.pl.system.util.DateTimeUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.activity.BusCalType;
import gw.api.assignment.Assignee;
import gw.api.assignment.AutoAssignAssignee;
import gw.api.note.NotesUtilBase;
import gw.api.validation.ValidationResult;
import gw.entity.TypeKey;
import gw.i18n.DateTimeFormat;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.reflect.TypeSystem;

import java.util.Date;

/**
 * Subclasses must supply handleApprovalComplete, which runs after an approval closes the activity,
 * and getFirstDate(StartPointType), which resolves start points this class does not handle itself.
 */
public abstract class ActivityBaseImpl
    extends ActivityBaseStub
    implements ActivityBase
{

  // MAX_DAYS is 5 years
  static final int MAX_HOURS = 23;
  /**
   * Both constants are only upper clamps used by addDays; 5*365 is 1825 days, which does not count
   * leap days, and negative offsets are never clamped.
   */
  static final int MAX_DAYS = 5*365;


  /**
   * Open status is not checked here, so a closed activity can still yield ESCALATED when isOverdue
   * compares its target date with its close date. NEW needs an open activity, because
   * isUpdatedSinceLastViewed returns false otherwise. Example: updated and overdue gives
   * ESCALATED_AND_NEW; neither gives null.
   */
  public ActivityBase.ActivityTip activityUpdatedOrEscalatedValue() {
    boolean updated = false;
    boolean escalated = false;
    
    if (this.isUpdatedSinceLastViewed()) {
      updated = true;
    }

    if (this.isOverdue()) {
      escalated = true;
    }

    if (updated && escalated) {
      return ActivityBase.ActivityTip.ESCALATED_AND_NEW;
    } else if (updated) {
      return ActivityBase.ActivityTip.NEW;
    } else if (escalated) {
      return ActivityBase.ActivityTip.ESCALATED;
    } else {
      return null;
    }
  }

  public ActivityBase.ActivityTip activityUpdatedValue() {
    if (this.isUpdatedSinceLastViewed()) {
      return ActivityBase.ActivityTip.NEW;            
    } else {
      return null;
    }
  }


  public ActivityBase.ActivityTip activityEscalatedValue() {
    // Unlike activityUpdatedOrEscalatedValue, this also requires the open status, so a closed but
    // late activity returns null.
    if (this.isOverdue() && ActivityStatus.TC_OPEN.get().equals(this.getStatus())) {
      return ActivityBase.ActivityTip.ESCALATED;  
    } else {
      return null;
    }
  }

  /**
   * Works only from the supplied escalation date and status, not from this entity's fields, and
   * always measures against the current system clock time.
   */
  public ActivityBase.ActivityTip activityRowEscalatedValue(
      Date escalationDate, TypeKey status) {
    if (DateTimeUtil.isOverdue(escalationDate, PLDependencies.getSystemClock().getDateTime()) && ActivityStatus.TC_OPEN.get().equals(status)) {
      return ActivityBase.ActivityTip.ESCALATED;  
    } else {
      return null;
    }
  }


  /**
   * A closed activity, meaning one with a close date, gets its status name wrapped in a localized
   * message with the close date in short format, plus the close user when one is set.
   */
  public String getActivityStatus() {
    String status = this.getStatus().getDisplayName();

    if (this.getCloseDate() != null) {
      UserBase closeUser = this.getCloseUser();
      String formattedCloseDate = DateFormatUtil.getOutputDateFormat( DateTimeFormat.SHORT, null).format(this.getCloseDate());
      if (closeUser != null) {
        status = PLDisplayKeys.Java_Activity_ClosedStatus.localize( status, closeUser, formattedCloseDate );
      } else {
        status = PLDisplayKeys.Java_Activity_ClosedStatusNoUser.localize( status, formattedCloseDate );
      }
    }

    return status;
  }

  /**
   * An open activity is measured against the current clock time. Any other status is measured
   * against its close date, so an activity closed late stays overdue after closing.
   */
  public boolean isOverdue() {
    return DateTimeUtil.isOverdue(this.getTargetDate(),
        this.getStatus().equals(ActivityStatus.TC_OPEN.get()) ? PLDependencies.getSystemClock().getDateTime() : this.getCloseDate());
  }

  public boolean isUpdatedSinceLastViewed() {
    return wasUpdatedSinceLastViewed(this.getStatus(), this.getAssignedUserID(), this.getAssignmentStatus(),
      this.getLastViewedDate(), this.getUpdateTime(), this.getUpdateUserID());
  }

  /**
   * Static so callers can evaluate rows from raw column values. The checks run in order: the
   * activity must be open, and the current user must be its assigned user with ASSIGNED status.
   * With both dates present, the update must be strictly later than the last view and made by
   * someone else. Example: viewed at 10:00 and updated at 11:00 by another user gives true; the
   * same update by the current user, or equal times, gives false.
   */
  public static boolean wasUpdatedSinceLastViewed(ActivityStatus status, Key assignedUserID, AssignmentStatus assignmentStatus,
      Date lastViewedDate, Date updateTime, Key updateUserID) {
    if (!ActivityStatus.TC_OPEN.get().equals(status)) {
      return false;
    }

    final Key userID = PLDependencies.getCommonDependencies().getCurrentUser().getId();

    final boolean isAssignedUser = userID.equals(assignedUserID) &&
      AssignmentStatus.TC_ASSIGNED.get().equals(assignmentStatus);
    if (!isAssignedUser) { 
      return false;
    }

    // A viewed date without an update time marks an imported activity, which never counts as updated.
    final boolean imported = lastViewedDate != null && updateTime == null;
    if (imported) {
      return false;
    }

    // Never viewed but updated: counts as an update.
    if (lastViewedDate == null && updateTime != null) {
      return true;
    }

    // Only the case where both dates are null reaches a true test here, so past this point both
    // dates are non-null and the comparison below can dereference them.
    if (updateTime == null) {
      return false;
    }

    // Check to see if the update is after the last viewed date.
    if (lastViewedDate.getTime() >= updateTime.getTime()) {
      return false;
    }

    // A user's own edits never mark the activity as new for that user.
    final boolean isLastUpdateUser = userID.equals(updateUserID);
    return !isLastUpdateUser;
  }

  @Override
  public void setActivityPattern(ActivityPatternBase pattern, Date targetDate, Date escalationDate) {
    // With a null pattern only the pattern reference is cleared; fields copied from an earlier
    // pattern keep their values.
    super.setActivityPattern(pattern);
    if (pattern == null)
      return;

    // Copy over defaults from the activity pattern
    setActivityClass(pattern.getActivityClass());
    setType(pattern.getType());
    setSubject(pattern.getSubject());
    setDescription(pattern.getDescription());
    setMandatory(pattern.isMandatory());
    setPriority(pattern.getPriority());
    setRecurring(pattern.isRecurring());
    setCommand(pattern.getCommand());
    setDocumentTemplate(pattern.getDocumentTemplate());
    setEmailTemplate(pattern.getEmailTemplate());


    // Calculate target date
    Date calculatedTargetDate = getDate(targetDate, pattern.getTargetStartPoint(),
                                        pattern.getTargetDays(),
                                        pattern.getTargetHours(),
                                        pattern.getTargetIncludeDays(),
                                        this.getCreateTime(),
                                        pattern.getTargetBusCalType());
    // The target date must be set before the escalation date is computed, because an escalation
    // start point of STARTDATE reads getTargetDate and so can measure from this freshly computed
    // value.
    setTargetDate(calculatedTargetDate);

    // Calculate escalation date
    setEscalationDate(getDate(escalationDate, pattern.getEscalationStartPt(),
                              pattern.getEscalationDays(),
                              pattern.getEscalationHours(),
                              pattern.getEscalationInclDays(),
                              this.getCreateTime(),
                              pattern.getEscalationBusCalType()));
  }

  /**
   * Delegates to setUp with the automatic-assignment assignee.
   */
  @Override
  public void setUpAuto() throws NoAssignmentFoundException {
    setUp(AutoAssignAssignee.INSTANCE);
  }

  @Override
  public void setUp(Assignee assignee) throws NoAssignmentFoundException {
    // The order is pre-setup rules, then assignment, then post-setup rules, so post rules see the
    // assigned activity; an exception from any step stops the later steps.
    Logger logger = LoggerFactory.getInstance().getLogger(ActivityBase.class);
    logger.debug("New Activity Setup Step 1 - running pre-assignToUser rules");
          
    // run pre-assignment rules
    PLDependencies.getActivityRulesetManager().preSetup( (ActivityBase) this);

    logger.debug("New Activity Setup Step 2 - assignment");

    // Do the assignment
    assignee.assignToThis(this);

    logger.debug("New Activity Setup Step 3 - running post-assignToUser rules");

    // run post-assignment rules
    PLDependencies.getActivityRulesetManager().postSetup( (ActivityBase) this);
  }

  /**
   * The stamp is written only when the activity counts as updated, so closed activities and those
   * not assigned to the current user keep their old last-viewed date.
   */
  public void setAsViewed() {
    if (this.isUpdatedSinceLastViewed()) {
        this.setLastViewedDate( PLDependencies.getSystemClock().getDateTime() );
    }
  }

  public boolean canEdit() {
    return ActivityStatus.TC_OPEN.get().equals(this.getStatus()) &&
      getCurrentUser().hasPermission((ActivityBase)this, ActivityBasePermissionKeys.EDIT);
  }

  /**
   * Subclasses can change both the approval type test and the required permission through the two
   * protected hooks below; doApproval uses the same permission.
   */
  public boolean canApprove() {
    return isApproveAppropriate() &&
      ActivityStatus.TC_OPEN.get().equals(this.getStatus()) &&
      (getCurrentUser().hasPermission((ActivityBase)this, getApproveRequiredPermission()));
  }

  protected PermissionKeys.PermissionKey getApproveRequiredPermission() {
    return ActivityBasePermissionKeys.APPROVE;
  }

  protected boolean isApproveAppropriate() {
    return ActivityType.TC_APPROVAL.get().equals(this.getType());
  }

  /**
   * Besides the type, status, assignment and mandatory predicate, skipping needs the activity not
   * to sit on a queue and needs the current user to hold EDIT.
   */
  public boolean canSkip() {
    return ActivityPredicates.canSkipActivity(
        this.getType(),
        this.getStatus(),
        this.getAssignmentStatus(),
        this.isMandatory()) &&
      this.getAssignedQueueID() == null &&
      getCurrentUser().hasPermission((ActivityBase)this, ActivityBasePermissionKeys.EDIT);
  }

  public boolean canComplete() {
    return ActivityPredicates.canCompleteActivity(
        this.getType(),
        this.getStatus(),
        this.getAssignmentStatus())
        && this.getAssignedQueueID() == null &&
      getCurrentUser().hasPermission((ActivityBase)this, ActivityBasePermissionKeys.EDIT);
  }

  /**
   * Boolean.TRUE.equals treats a null recurring flag as non-recurring.
   */
  public boolean canRecur() {

    boolean canRecur = false;
    if(canComplete()) {
      if(Boolean.TRUE.equals(this.isRecurring())) {
        canRecur = true;
      }
    }

    return canRecur;

  }

  public boolean canAssign() {
    return this.getAssignedQueueID() == null &&
      getCurrentUser().hasPermission((ActivityBase)this, ActivityBasePermissionKeys.ASSIGN);
  }

  /**
   * Does nothing unless the activity is open. Closing happens before the rules run and before the
   * workflow advances, so both see the COMPLETE status and close stamp.
   */
  public void complete() throws InsufficientPermissionException {
    if (ActivityStatus.TC_OPEN.get().equals(this.getStatus())) {
      markClosedAndRunRules(ActivityStatus.TC_COMPLETE.get());
      handleWorkflow();
    }
  }

  public void skip() throws InsufficientPermissionException {
    if (ActivityStatus.TC_OPEN.get().equals(this.getStatus())) {

      // The test is against FALSE, so a null mandatory flag is treated as mandatory and also
      // blocks skipping.
      if (!Boolean.FALSE.equals(this.isMandatory())) {
        throw new UserDisplayableException(
            PLDisplayKeys.Java_Activity_CannotSkipMandatory,
            (ActivityBase)this);
      }

      markClosedAndRunRules(ActivityStatus.TC_SKIPPED.get());
      handleWorkflow();
    }
  }

  public ValidationResult validate() {
    // The stored validation level is replaced only when exceedsLevel reports that the level just
    // passed is above it.
    ValidationResult vr = super.validate();
    ValidationLevel validationLevel = vr.getValidationLevelPassed();
    if (ValidationLevelUtil.exceedsLevel(validationLevel, this.getValidationLevel())) {
      setValidationLevel(validationLevel);
    }
    return vr;
  }


  /**
   * Shares every rule of skip, including the refusal for mandatory or null-mandatory activities,
   * and closes with SKIPPED.
   */
  public void defer() throws InsufficientPermissionException {
    this.skip();
  }

  /**
   * Unlike complete and skip, there is no open-status check and no rule run, so cancelling an
   * already closed activity overwrites its close date and user.
   */
  public void cancel() {
    markClosed(ActivityStatus.TC_CANCELED.get());
    handleWorkflow();
  }

  public boolean isCanceled() {
    return ActivityStatus.TC_CANCELED.get().equals(this.getStatus());
  }

  /**
   * Approve and reject both close the activity as COMPLETE through doApproval; only the approved
   * flag differs.
   */
  public final void approve() throws InsufficientPermissionException, WorkflowValidationException {
    doApproval(true);
  }

  public final void reject() throws InsufficientPermissionException, WorkflowValidationException {
    doApproval(false);
  }

  /**
   * Only the permission is checked, not the status.
   */
  public boolean canMakeMandatory() {
    return PLDependencies.getCommonDependencies().getCurrentUser().
      hasPermission( (ActivityBase)this, ActivityBasePermissionKeys.MAKE_MANDATORY );
  }

  /**
   * Checks to see if the id for this assignment is a temporary id or not.
   */
  public boolean isTemporary() {
    return this.getID().isTemporary();
  }
  
  public boolean isAssignedToUser( Key id ) {
    return AssignableUtil.isAssignedToUser( getAssignmentStatus(), getAssignedUserID(), id );
  }

  protected abstract void handleApprovalComplete()
      throws InsufficientPermissionException,
      WorkflowValidationException;

  protected abstract Date getFirstDate(StartPointType startPointType);


  /**
   * Example: no explicit date, start point ACTIVITYCREATION, 3 calendar days and no hours gives
   * the creation time plus 3 days.
   */
  Date getDate(Date date, StartPointType startPoint, Integer dayOffset, Integer hourOffset,
               IncludeDaysType busOrCalDays, Date activityCreateTime, BusCalType busCalType) {
    final Date first = getFirstDate(startPoint, date, activityCreateTime);
    return addDays(first, dayOffset, hourOffset, busOrCalDays, busCalType);
  }

  /**
   * Precedence is an explicit date, then the start point. STARTDATE returns the current target
   * date, ACTIVITYCREATION uses the supplied creation time or the clock, and any other point goes
   * to the subclass hook. With neither a date nor a start point the result is null, which makes
   * addDays return null.
   */
  Date getFirstDate(StartPointType startPoint, Date date, Date activityCreateTime) {
    Date first = null;
    if (date != null) {
      // If date is explicitly set, use it
      first = date;
    } else if (startPoint != null) {
      // otherwise derive the date from the pattern's start point
      if (!StartPointType.TC_ACTIVITYCREATION.get().equals(startPoint)) {
        if (StartPointType.TC_STARTDATE.get().equals(startPoint) ) {
          return getTargetDate();
        } else {
          return getFirstDate(startPoint);
        }
      } else {
        // don't depend on having created time set according to the system clock; the creation time
        // could be explicitly set.
        first = activityCreateTime != null ? activityCreateTime : PLDependencies.getSystemClock().getDateTime();
      }
    }
    return first;
  }

    /**
     * A null first date gives a null result. Null offsets count as zero, and values above the caps
     * are cut down with a warning. Example: a dayOffset of 2000 becomes 1825, and an hourOffset of
     * 30 becomes 23.
     */
    Date addDays(Date firstDate, Integer dayOffset, Integer hourOffset,
               IncludeDaysType busOrCalDays, BusCalType busCalType) {
    Date calculatedDate = null;
    if (firstDate != null) {
      int days = 0;
      int hours = 0;

      if (dayOffset != null) {
        days = dayOffset.intValue();
        if (days > MAX_DAYS) {
          LoggerFactory.getInstance().getLogger(ActivityBaseImpl.class).warn(
              dayOffset + " is greater than max number of days to advance date ("
                  + MAX_DAYS + ")");
          days = MAX_DAYS;
        }
      }

      if (hourOffset != null) {
        hours = hourOffset.intValue();
        if (hours > MAX_HOURS) {
          LoggerFactory.getInstance().getLogger(ActivityBaseImpl.class).warn(
              hours + " is greater than max number of days to advance date ("
                  + MAX_HOURS + ")");
          hours = MAX_HOURS;
        }
      }

      // add days -- as long as there is some here, check if is busdays or not
      if (IncludeDaysType.TC_BUSINESSDAYS.get().equals(busOrCalDays)) {
        // A null or non-business include-days value takes the calendar branch. Business time adds
        // the days, then the hours only when an hour offset was given, then rounds forward to a
        // business hour, so even zero offsets can move the date.
        BusinessCalendarWorker worker = getBusinessCalendarWorker(busCalType);
        calculatedDate = worker.addDays(firstDate, days);
        if (hourOffset != null) {
          calculatedDate = worker.addHours(calculatedDate, hours);
        }
        calculatedDate = worker.roundToNearestBusinessHour(
            calculatedDate, BusinessCalendarWorker.Direction.FORWARD);
      } else {
        // add calendar days
        if (hourOffset == null) {
          calculatedDate = DateTimeUtil.addDays(firstDate, days, false);
        } else {
          calculatedDate = DateTimeUtil.addDays(firstDate, days, hours, false);
        }
      }
    }
    return calculatedDate;
  }


  /**
   * Reads the escalation calendar type from the activity pattern, so a pattern must be set.
   */
  public BusinessCalendarWorker getBusinessCalendarWorker() {
    return getBusinessCalendarWorker(getActivityPattern().getEscalationBusCalType());
  }

  /**
   * An ID that is empty or only whitespace counts as no template.
   */
  public boolean isAssociatedWithDocumentTemplate() {
    String templateId = this.getDocumentTemplate();
    return templateId != null && templateId.trim().length() > 0;
  }

  public boolean isAssociatedWithEmailTemplate() {
    String templateId = this.getEmailTemplate();
    return templateId != null && templateId.trim().length() > 0;
  }

  /**
   * A null type uses the worker that holds for all locations. A type with a location path resolves
   * an address from this activity. Otherwise it uses the type's holiday tag with no address.
   */
  BusinessCalendarWorker getBusinessCalendarWorker(BusCalType busCalType) {
    BusinessCalendarWorker worker;

    // if no busCalType is provided, we will default to the worker that is valid for all addresses
    if (busCalType == null) {
      worker = PLDependencies.getBusinessCalendar().getWorker();

    // if the business calendar type is specified using a path designating an
    // address on this entity or on a related entity, and, that address is specified 
    } else if (busCalType.getLocValue() != null) {

      // log any exception, but otherwise fall back to a null address
      // so that holidays are not lost in the event of an exception
      AddressBase address = null;
      try {
        address = getLocationFromBeanPath(busCalType.getLocValue());
      } catch (Exception e) {
        LoggerFactory.getInstance().getLogger(ActivityBaseImpl.class).warn("Encountered problem while evaluating bean path "
          + busCalType.getLocValue().getFullPath() + ". Using holiday applicable to all zones.",e);
      }
      worker = PLDependencies.getBusinessCalendar().getWorker(address);

    // otherwise the business calendar type is specified to use a particular holiday tag
    } else {
      // The assert is checked only when assertions are enabled; without them a missing tag value
      // is passed on as it is.
      assert (busCalType.getTagValue() != null);
      worker = PLDependencies.getBusinessCalendar().getWorker(busCalType.getTagValue(), null);
    }

    return worker;
  }

  // Evaluates the bean path as a Gosu expression with this activity bound to the symbol "Activity".
  AddressBase getLocationFromBeanPath(BeanPath locationBeanPath) {
    SymbolSet symbolSet = new SymbolSet();
    symbolSet.add("Activity", TypeSystem.getFromObject(this), this);
    GosuExpression expr = new GosuExpression(locationBeanPath.getFullPath(), ScriptabilityModifiers.SCRIPTABLE);
    // The cast throws if the expression yields something other than an address;
    // getBusinessCalendarWorker catches that.
    return (AddressBase) expr.execute(symbolSet.getSymbols());
  }

  /**
   * The permission context is set before any check and cleared in finally, even when the activity
   * is not open and nothing else happens or an exception escapes. canApprove is checked again
   * inside so a failing user gets an exception named after the action. The steps run in order: set
   * the flag, close with rules, advance the workflow, then call the subclass hook.
   */
  private void doApproval(boolean approved) throws InsufficientPermissionException, WorkflowValidationException {
    PermCheck.setAndCheck((ActivityBase) this, getApproveRequiredPermission());
    try {
      if (ActivityStatus.TC_OPEN.get().equals(this.getStatus())) {
        if (!canApprove()) {
          throw new InsufficientPermissionException("ActivityAPI." +
              (approved ? "approve" : "reject"));
        }
        this.setApproved(approved ? Boolean.TRUE : Boolean.FALSE);
        markClosedAndRunRules(ActivityStatus.TC_COMPLETE.get());
        handleWorkflow();
        handleApprovalComplete();
      }
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * Checks the workflow ID first, so an activity without a workflow never loads one.
   */
  private void handleWorkflow() {
    // If there is a workflow assigned to this activity, then advance it
    if (this.getWorkflowID() != null) {
      this.getWorkflow().advance();
    }
  }

  private void markClosedAndRunRules(ActivityStatus status) {
    markClosed(status);

    // Run rules
    PLDependencies.getActivityRulesetManager().complete( (ActivityBase)this );
  }

  /**
   * The close time comes from the system clock and the close user is the current user; the status
   * is set last.
   */
  private void markClosed(ActivityStatus status) {
    this.setCloseDate( PLDependencies.getSystemClock().getDateTime() );
    this.setCloseUser(
        PLDependencies.getCommonDependencies().getCurrentUser());
    this.setStatus(status);
  }


  private UserBase getCurrentUser() {
    return PLDependencies.getCommonDependencies().getCurrentUser();
  }

  public NoteBase newNote() {
    // create the note in this activity's bundle
    NoteBase note = NoteBase.TYPE.newInstance( getBundle() );
    // assign the business object to the note so that it knows where it belongs
    note.setActivity( this );
    return note;
  }
  
  // query for the notes on this activity whose security type the current user may view, or that have no security type
  public Query findViewableNotes(){
    // The result is the unexecuted query, with the activity match ANDed to two OR-ed security-type
    // conditions; the caller runs it.
    final Query q = new QueryImpl( NoteBase.TYPE.get() );
    final TableObject noteTO = q.getPrimaryTableObject();
    final Restriction mainRes = noteTO.getRestriction();
    mainRes.compareEquals( NoteBase.ACTIVITY_PROP.get(), (ActivityBase)this, true);
    mainRes.createOrRestriction().compareValueListWithInClause( NoteBase.SECURITYTYPE_PROP.get(), NotesUtilBase.getViewableTypes() );
    mainRes.createOrRestriction().compareEquals( NoteBase.SECURITYTYPE_PROP.get(), null, false );
    return q;
  }
}
