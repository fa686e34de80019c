/*
 * Wraps an Activity entity with its behaviour: display hints and status text, the "updated since
 * last viewed" rule, permission checks, closing transitions, and date calculations from an
 * activity pattern. Methods read and write the wrapped activity through getOwner() and often call
 * back through the owner's public methods, so those calls go through the owner rather than
 * straight into this class. Closing transitions set close date, close user and status, then run
 * the completion ruleset and advance any attached workflow. Date fields come from a start date,
 * shifted by days and hours on either the plain clock or a business calendar chosen by a
 * BusCalType. Validation calls are forwarded to a ValidatableImpl built around the same activity.
 */
package com.elnovio.pl.domain.activity.impl;

import com.elnovio._generated.security.ActivityPermKeys;
import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.pl.domain.activity.ActivityPredicates;
import com.elnovio.pl.domain.activity.ActivityPublicMethods;
import com.elnovio.pl.domain.validation.impl.ValidatableImpl;
import com.elnovio.pl.domain.validation.impl.ValidatableInternalMethods;
import com.elnovio.pl.system.bundle.InsertCallback;
import com.elnovio.pl.system.bundle.UpdateCallback;
import com.elnovio.pl.system.calendar.BusinessCalendarWorker;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.BeanUtil;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.exception.WorkflowValidationException;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.SymbolSet;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.typelist.ValidationLevelUtil;
import com.elnovio.pl.system.util.DateFormatUtil;
import com.elnovio.pl.system.util.DateTimeUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.Activity;
import entity.ActivityPattern;
import entity.Address;
import entity.AssignableQueue;
import entity.KeyableBean;
import entity.Note;
import entity.User;

import gw.api.activity.BusCalType;
import gw.api.assignment.Assignee;
import gw.api.assignment.AutoAssignAssignee;
import gw.api.locale.DisplayKey;
import gw.api.note.NotesUtilBase;
import gw.api.validation.ValidationResult;
import gw.entity.TypeKey;
import gw.i18n.DateTimeFormat;
import gw.lang.reflect.TypeSystem;
import gw.pl.activity.ActivityTip;
import gw.pl.persistence.core.Key;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import typekey.ActivityStatus;
import typekey.ActivityType;
import typekey.AssignmentStatus;
import typekey.IncludeDaysType;
import typekey.StartPointType;
import typekey.ValidationLevel;

public class ActivityImpl extends AbstractEditableRetireableBeanProxy
        implements
          InsertCallback,
          UpdateCallback,
          ActivityInternalMethods,
          ActivityPublicMethods,
          ValidatableInternalMethods
{
  public ActivityImpl(final Activity activity)
  {
    super(activity);
    // The delegate is bound to the same activity, so every reject and validation-result call below
    // acts on this activity's validation state.
    _validatableDelegate = new ValidatableImpl(activity);
  }

  @Override
  protected Activity getOwner()
  {
    return (Activity) super.getOwner();
  }
  
  /**
   * Combines the viewed and overdue checks into one tip. Overdue here is not limited to open
   * activities: a closed activity whose close date went past its target date can still yield
   * ESCALATED. With neither condition true, null is returned.
   */
  public ActivityTip activityUpdatedOrEscalatedValue()
  {
    boolean isUpdated = false;
    boolean isEscalated = false;

    if(getOwner().isUpdatedSinceLastViewed())
    {
      isUpdated = true;
    }
    if(getOwner().isOverdue())
    {
      isEscalated = true;
    }

    if(isUpdated && isEscalated)
    {
      return ActivityTip.ESCALATED_AND_NEW;
    }
    else if(isUpdated)
    {
      return ActivityTip.NEW;
    }
    else if(isEscalated)
    {
      return ActivityTip.ESCALATED;
    }
    else
    {
      return null;
    }
  }

  public ActivityTip activityUpdatedValue()
  {
    if(getOwner().isUpdatedSinceLastViewed())
    {
      return ActivityTip.NEW;
    }
    else
    {
      return null;
    }
  }

  /**
   * Unlike activityUpdatedOrEscalatedValue, this tip is shown only while the activity is still
   * open.
   */
  public ActivityTip activityEscalatedValue()
  {
    if(getOwner().isOverdue() && ActivityStatus.TC_OPEN.get().equals(getOwner().getStatus()))
    {
      return ActivityTip.ESCALATED;
    }
    else
    {
      return null;
    }
  }

  /**
   * Works from the escalation date and status passed in rather than from the owner, comparing that
   * date with the current system time.
   */
  public ActivityTip activityRowEscalatedValue(Date escalationDate, TypeKey status)
  {
    if(DateTimeUtil.isOverdue(escalationDate, PLDependencies.getSystemClock().getDateTime()) && ActivityStatus.TC_OPEN.get().equals(status))
    {
      return ActivityTip.ESCALATED;
    }
    else
    {
      return null;
    }
  }

  /**
   * For a closed activity the status name is extended with the close date in short format, and
   * with the close user when one is recorded. The close date alone decides the closed case, not
   * the status value.
   */
  public String getActivityStatus()
  {
    String activityDisplayValue = getOwner().getStatus().getDisplayName();
    if(getOwner().getCloseDate() != null)
    {
      User closeUser = getOwner().getCloseUser();
      final String stringCloseDate = DateFormatUtil.getOutputDateFormat(DateTimeFormat.SHORT, null).format(getOwner().getCloseDate());
      if(closeUser != null)
      {
        return DisplayKey.get("Java.Activity.ClosedStatus", activityDisplayValue, closeUser, stringCloseDate);
      }
      else
      {
        return DisplayKey.get("Java.Activity.ClosedStatusNoUser", activityDisplayValue, stringCloseDate);
      }
    }
    else
    {
      return activityDisplayValue;
    }
  }

  public boolean isOverdue()
  {
    // An open activity is measured against the current time. A closed one is measured against its
    // close date, so it stays overdue once it was closed after its target date.
    return DateTimeUtil.isOverdue(getOwner().getTargetDate(),
            getOwner().getStatus().equals(ActivityStatus.TC_OPEN.get()) ? PLDependencies.getSystemClock().getDateTime()
            : getOwner().getCloseDate());
  }
  
  public boolean isUpdatedSinceLastViewed()
  {
    return wasUpdatedSinceLastViewed(getOwner().getStatus(),
            InternalMethods.asActivityInternal(getOwner()).getAssignedUserID(),
            InternalMethods.asActivityInternal(getOwner()).getAssignedQueueID(),
            getOwner().getAssignmentStatus(),
            getOwner().getLastViewedDate(),
            getOwner().getUpdateTime(),
            InternalMethods.asActivityInternal(getOwner()).getUpdateUserID());
  }

  /**
   * Static, so callers holding only these column values can apply the same rule without loading
   * the activity. Example: the activity is open and assigned to the current user, was last viewed
   * at 10:00 and updated at 10:05 by another user, so the result is true. The same update made by
   * the current user gives false.
   */
  public static boolean wasUpdatedSinceLastViewed(ActivityStatus status,
                                           Key assignedUserID,
                                           Key assignedQueueID,
                                           AssignmentStatus assignmentStatus,
                                           Date lastViewedDate,
                                           Date updateTime,
                                           Key updateUserID)
  {
    if(!ActivityStatus.TC_OPEN.get().equals(status))
    {
      return false;
    }

    // The current user is read at call time, so the same activity can give different answers for
    // different users.
    Key userID = PLDependencies.getCommonDependencies().getCurrentUser().getID();

    // Only assigned activities qualify. One assigned to a user counts only for that user; one with
    // no user counts only when it sits in a queue.
    if(AssignmentStatus.TC_ASSIGNED.get().equals(assignmentStatus))
    {
      if(assignedUserID != null)
      {
        if(!userID.equals(assignedUserID))
        {
          return false;
        }
      }
      else
      {
        if(assignedQueueID == null)
        {
          return false;
        }
      }
    }
    else
    {
      return false;
    }

    // Check this activity is not an imported (copied) one.
    // Imported activities are identifiable because they have a last viewed date set but their
    // update time is not set.
    boolean imported = lastViewedDate != null && updateTime == null;
    if(imported)
    {
      return false;
    }
    else
    {
      // Never viewed but updated at least once counts as updated.
      if(lastViewedDate == null && updateTime != null)
      {
        return true;
      }
    }

    // Neither date is set, so there is nothing newer than the last view.
    if(updateTime == null)
    {
      return false;
    }

    // Both dates are non-null here because the branches above return on every null combination. A
    // view at or after the update time means the change was already seen.
    if((lastViewedDate.getTime()) >= updateTime.getTime())
    {
      return false;
    }

    // Check that the current user did not perform last update
    boolean isLastUpdateUser = userID.equals(updateUserID);
    if(isLastUpdateUser)
    {
      return false;
    }

    return true;

  }

  /**
   * Sets the pattern column directly and then copies a fixed list of fields one by one. A null
   * pattern clears the reference and returns, leaving every other field as it was.
   */
  public void setActivityPattern(final ActivityPattern pattern, final Date targetDate, final Date escalationDate)
  {
    getOwner().setFieldValue(Activity.ACTIVITYPATTERN_PROP.get(), pattern);
    if (pattern == null)
    {
      return;
    }

    // The activity class is copied before the type. This keeps the class the same as the one
    // copied in setActivityPatternAndCopy.
    getOwner().setActivityClass(pattern.getActivityClass());
    getOwner().setType(pattern.getType());
    getOwner().setSubject(pattern.getSubject());
    getOwner().setDescription(pattern.getDescription());
    getOwner().setMandatory(pattern.isMandatory());
    getOwner().setPriority(pattern.getPriority());
    getOwner().setRecurring(pattern.isRecurring());
    getOwner().setCommand(pattern.getCommand());
    getOwner().setDocumentTemplate(pattern.getDocumentTemplate());
    getOwner().setEmailTemplate(pattern.getEmailTemplate());

    // Target and escalation dates come last, because they depend on the pattern's start points and
    // offsets.
    setDateFields(pattern, targetDate, escalationDate);
  }
  
  /**
   * Copies the activity class explicitly, then copies all column properties from the pattern in
   * one BeanUtil call, instead of using the field list in setActivityPattern. Dates are not
   * computed here.
   */
  public void setActivityPatternAndCopy(final ActivityPattern pattern)
  {
    getOwner().setActivityPattern(pattern);
    if (pattern == null)
    {
      return;
    }

    getOwner().setActivityClass(pattern.getActivityClass());

    BeanUtil.copyColumnProperties(pattern, getOwner());
  }

  public void setActivityPatternAndCopy(final ActivityPattern pattern, final Date targetDate, final Date escalationDate)
  {
    // Goes through the owner, so whatever the owner's one-argument version does runs before the
    // dates are set.
    getOwner().setActivityPatternAndCopy(pattern);
    if (pattern == null)
    {
      return;
    }
    setDateFields(pattern, targetDate, escalationDate);
  }

  private void setDateFields(final ActivityPattern pattern, final Date targetDate, final Date escalationDate)
  {
    // The target date is computed and stored before the escalation date. An escalation start point
    // of TC_STARTDATE reads the owner's target date, so it sees the value just set here, while a
    // target start point of TC_STARTDATE sees the previous one.
    final Date calculatedTargetDate = getDate(targetDate,
            pattern.getTargetStartPoint(),
            pattern.getTargetDays(),
            pattern.getTargetHours(),
            pattern.getTargetIncludeDays(),
            getOwner().getCreateTime(),
            pattern.getTargetBusCalType());
    
    getOwner().setTargetDate(calculatedTargetDate);
    getOwner().setEscalationDate(getDate(escalationDate,
            pattern.getEscalationStartPt(),
            pattern.getEscalationDays(),
            pattern.getEscalationHours(),
            pattern.getEscalationInclDays(),
            getOwner().getCreateTime(),
            pattern.getEscalationBusCalType()));
  }

  public void setUpAuto() throws NoAssignmentFoundException {
    getOwner().setUp(AutoAssignAssignee.INSTANCE);
  }

  /**
   * The order is fixed: pre-setup rules, then assignment, then post-setup rules. If the assignee
   * throws NoAssignmentFoundException, the exception propagates and the post-setup rules never
   * run.
   */
  public void setUp(final Assignee assignee) throws NoAssignmentFoundException {
    Logger logger = LoggerFactory.getLogger(Activity.class.getName());
    logger.debug("New Activity Setup Step 1 - running pre-assignToUser rules" );
    PLDependencies.getActivityRulesetManager().preSetup(getOwner());
    logger.debug("New Activity Setup Step 2 - assignment");
    assignee.assignToThis(getOwner());
    logger.debug("New Activity Setup Step 3 - running post-assignToUser rules");
    PLDependencies.getActivityRulesetManager().postSetup(getOwner());
  }

  /**
   * The last-viewed date is written only when the activity currently counts as updated, so viewing
   * an unchanged activity leaves the bean unmodified.
   */
  public void setAsViewed()
  {
    if(getOwner().isUpdatedSinceLastViewed())
    {
      getOwner().setLastViewedDate(PLDependencies.getSystemClock().getDateTime());
    }
  }


  public boolean canEdit()
  {
    return ActivityStatus.TC_OPEN.get().equals(getOwner().getStatus()) &&
        InternalMethods.asUserInternal(getCurrentUser()).hasPermission(getOwner(), ActivityPermKeys.EDIT);
  }

  /**
   * Requires an approval-type activity, an open status, and the APPROVE permission on this
   * activity. doApproval checks this again after setting up the permission context.
   */
  public boolean canApprove()
  {
    return isApproveAppropriate() &&
        ActivityStatus.TC_OPEN.get().equals(getOwner().getStatus()) &&
        InternalMethods.asUserInternal(getCurrentUser()).hasPermission(getOwner(), ActivityPermKeys.APPROVE);
  }

  protected boolean isApproveAppropriate()
  {
    return ActivityType.TC_APPROVAL.get().equals(getOwner().getType());
  }

  /**
   * Queue-held activities cannot be skipped, whatever the predicate and permission say. The EDIT
   * permission is checked, not a separate skip permission.
   */
  public boolean canSkip()
  {
    return ActivityPredicates.canSkipActivity(getOwner().getType(), getOwner().getStatus(), getOwner().getAssignmentStatus(), getOwner().isMandatory()) &&
        InternalMethods.asActivityInternal(getOwner()).getAssignedQueueID() ==  null &&
        InternalMethods.asUserInternal(getCurrentUser()).hasPermission(getOwner(), ActivityPermKeys.EDIT);
  }

  /**
   * Same pattern as canSkip: the predicate must pass, the activity must not sit in a queue, and
   * the current user must have EDIT on it.
   */
  public boolean canComplete()
  {
    final User currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
    return ActivityPredicates.canCompleteActivity(getOwner().getType(), getOwner().getStatus(), getOwner().getAssignmentStatus()) &&
        InternalMethods.asActivityInternal(getOwner()).getAssignedQueueID() ==  null &&
        InternalMethods.asUserInternal(currentUser).hasPermission(getOwner(), ActivityPermKeys.EDIT);
  }

  public boolean canRecur()
  {
    boolean canRecur = false;
    // isRecurring is compared with Boolean.TRUE, so a null value counts as not recurring.
    if(getOwner().canComplete() && Boolean.TRUE.equals(getOwner().isRecurring()))
    {
      canRecur = true;
    }
    return canRecur;
  }
  
  public boolean canAssign()
  {
      // Taking an activity out of a queue also needs the global ASSIGNFROMQUEUE permission. The
      // ASSIGN permission on this activity is needed in every case.
      return (  getAssignedQueueID() == null || InternalMethods.asUserInternal(getCurrentUser()).hasPermission(ActivityPermKeys.ASSIGNFROMQUEUE)) &&
      InternalMethods.asUserInternal(getCurrentUser()).hasPermission(getOwner(), ActivityPermKeys.ASSIGN);
  }

  /**
   * A no-op unless the activity is open. Status is set before the ruleset runs, so rules see the
   * closed activity, and the workflow advances last.
   */
  public void complete()
      throws InsufficientPermissionException
  {
    if (ActivityStatus.TC_OPEN.get().equals(getOwner().getStatus()))
    {
      markClosedAndRunRules(ActivityStatus.TC_COMPLETE.get());
      handleWorkflow();
    }
  }

  public void skip()
      throws InsufficientPermissionException
  {
    if (ActivityStatus.TC_OPEN.get().equals(getOwner().getStatus()))
    {
      // A null mandatory flag is treated as mandatory, so only an explicit FALSE allows the skip.
      // Otherwise a user-displayable error is thrown.
      if (!Boolean.FALSE.equals(getOwner().isMandatory()))
      {
        throw new UserDisplayableException(new com.elnovio.pl.system.locale.DisplayKey("Java.Activity.CannotSkipMandatory"), getOwner());
      }

      markClosedAndRunRules(ActivityStatus.TC_SKIPPED.get());
      handleWorkflow();
    }
  }

  /**
   * The stored validation level is only ever raised. A pass at a lower level than the one already
   * stored leaves it unchanged.
   */
  public ValidationResult validate()
  {
      ValidationResult vr = _validatableDelegate.validate();

      // Raise the activity's validation level if this validation passed at a higher level
      ValidationLevel validationLevel = vr.getValidationLevelPassed();
      if(ValidationLevelUtil.exceedsLevel(validationLevel, getOwner().getValidationLevel()))
      {
          getOwner().setValidationLevel(validationLevel);
      }

      return vr;
  }

  public void assignToQueue(final AssignableQueue queue) throws NoAssignmentFoundException, IllegalAssignmentException
  {
    InternalMethods.asActivityInternal(getOwner()).assignToQueueInternal(queue);
  }
  
  public void setValidationResult(ValidationResult result) {
    _validatableDelegate.setValidationResult(result);
  }

  public ValidationResult getValidationResult() {
    return _validatableDelegate.getValidationResult();
  }

  public void rejectSubFieldWithFlowStep(KeyableBean relatedBean, String strRelativeFieldPath, ValidationLevel errorLevel, String strErrorReason, ValidationLevel warningLevel, String strWarningReason, String flowStepId) {
    _validatableDelegate.rejectSubFieldWithFlowStep(relatedBean, strRelativeFieldPath, errorLevel, strErrorReason, warningLevel, strWarningReason, flowStepId);
  }

  public void reject(ValidationLevel errorLevel, String strErrorReason, ValidationLevel warningLevel, String strWarningReason) {
    _validatableDelegate.reject(errorLevel, strErrorReason, warningLevel, strWarningReason);
  }

  public void rejectField(String strRelativeFieldPath, ValidationLevel errorLevel, String strErrorReason, ValidationLevel warningLevel, String strWarningReason) {
    _validatableDelegate.rejectField(strRelativeFieldPath, errorLevel, strErrorReason, warningLevel, strWarningReason);
  }

  public void rejectSubField(KeyableBean relatedBean, String strRelativeFieldPath, ValidationLevel errorLevel, String strErrorReason, ValidationLevel warningLevel, String strWarningReason) {
    _validatableDelegate.rejectSubField(relatedBean, strRelativeFieldPath, errorLevel, strErrorReason, warningLevel, strWarningReason);
  }

  public void rejectWithFlowStep(ValidationLevel errorLevel, String strErrorReason, ValidationLevel warningLevel, String strWarningReason, String flowStepId) {
    _validatableDelegate.rejectWithFlowStep(errorLevel, strErrorReason, warningLevel, strWarningReason, flowStepId);
  }

  public void rejectFieldWithFlowStep(String strRelativeFieldPath, ValidationLevel errorLevel, String strErrorReason, ValidationLevel warningLevel, String strWarningReason, String flowStepId) {
    _validatableDelegate.rejectFieldWithFlowStep(strRelativeFieldPath, errorLevel, strErrorReason, warningLevel, strWarningReason, flowStepId);
  }

  /**
   * Deferring is the same as skipping through the owner, including the mandatory check and the
   * no-op on non-open activities.
   */
  public void defer()
      throws InsufficientPermissionException
  {
    getOwner().skip();
  }

  /**
   * Unlike complete and skip, there is no open-status check, and the completion ruleset is not
   * run. Canceling an already closed activity overwrites its close date, close user and status.
   */
  public void cancel()
  {
    markClosed(ActivityStatus.TC_CANCELED.get());
    handleWorkflow();
  }

  public boolean isCanceled()
  {
    return ActivityStatus.TC_CANCELED.get().equals(getOwner().getStatus());
  }

  /**
   * Both approve and reject are final and share doApproval, differing only in the approved flag
   * they record.
   */
  public final void approve()
          throws InsufficientPermissionException, WorkflowValidationException
  {
    doApproval(true);
  }

  public final  void reject()
          throws InsufficientPermissionException, WorkflowValidationException
  {
    doApproval(false);
  }

  public boolean canMakeMandatory()
  {
    return InternalMethods.asUserInternal(PLDependencies.getCommonDependencies().getCurrentUser()).hasPermission(getOwner(), ActivityPermKeys.MAKEMANDATORY);
  }

  public boolean isTemporary()
  {
    return getOwner().getID().isTemporary();
  }

  /**
   * Insert and update callbacks do nothing for activities here.
   */
  public void beforeInsert()
  {
  }

  public void beforeUpdate()
  {
  }

  /**
   * Empty hook called at the end of a successful approve or reject, after the workflow has
   * advanced. Subclasses can override it.
   */
  protected void handleApprovalComplete() throws InsufficientPermissionException, WorkflowValidationException
  {

  }

  /**
   * Reached from getFirstDate for any start point other than activity creation or start date. This
   * base class throws UnsupportedOperationException for them.
   */
  protected Date getFirstDate(StartPointType startPoint)
  {
    throw new UnsupportedOperationException("This method must be implemented by an extension.");
  }

  /**
   * Determines the target date based on the difference from the startDate
   *
   * @param startDate Date to start with
   * @param startPoint The enum defining the start point
   * @param numDays Number of days after startDate. Can be null and can be negative
   * @param numHours Number of hours after startDate. Can be null and can be negative
   * @param includeDaysType Whether to count business days or all days
   * @param activityCreateTime Activity creation date time
   * @param busCalType business calendar type to use for business days; may be null
   * @return the target date
   */
  Date getDate(final Date startDate,
              final StartPointType startPoint,
              final Integer numDays,
              final Integer numHours,
              final IncludeDaysType includeDaysType,
              final Date activityCreateTime,
              BusCalType busCalType)
  {
    // A null first date makes addDays return null, so a pattern with no start date and no start
    // point leaves the target or escalation date null.
    Date first = getFirstDate(startPoint, startDate, activityCreateTime);

    return addDays(first, numDays, numHours, includeDaysType, busCalType);
  }

  /**
   * An explicit start date always wins over the start point. With neither set, null is returned.
   */
  public Date getFirstDate(final StartPointType startPoint, final Date startDate, Date activityCreateTime) {
    // get the candidate first date
    Date first = null;
    if(startDate != null) {
      first = startDate;
    } else if(startPoint != null) {
      if(StartPointType.TC_ACTIVITYCREATION.get().equals(startPoint)) {
        // Always relative to creation date of the activity, not the date the
        // method runs.
        if(activityCreateTime != null) {
          first = activityCreateTime;
        } else {
          // activityCreateTime is null
          // Assume the current time.
          first = PLDependencies.getSystemClock().getDateTime();
        }
      }
      else if(StartPointType.TC_STARTDATE.get().equals(startPoint)) {
        // Returns the owner's current target date without any offset. setDateFields relies on this
        // through the order in which it sets the two dates.
        return getOwner().getTargetDate();
      }
      else {
        // override in an extension
        first = getFirstDate(startPoint);
      }
    }
    return first;
  }

  /**
   * Advances the given date by the given number of days and hours, counting either
   * business days or all days.
   *
   * @param firstDate date to start from; if null, null is returned
   * @param numDays number of days to add; may be null
   * @param numHours number of hours to add; may be null
   * @param includeDaysType whether to count business days or all days
   * @param busCalType business calendar type to use for business days; may be null
   * @return the target date
   */
  public final Date addDays(final Date firstDate,
                            final Integer numDays,
                            final Integer numHours,
                            final IncludeDaysType includeDaysType,
                            final BusCalType busCalType)
  {
    Date calculatedDate = null;
    if(firstDate != null)
    {
      // Only upper bounds are applied. Negative days or hours pass through unchanged and move the
      // date backwards.
      int days = 0, hours = 0;

      if (numDays != null)
      {
        // apply a sanity check to very large inputs
        days = numDays.intValue();
        // Example: numDays 2000 exceeds MAX_DAYS (1825), so a warning is logged and 1825 days are
        // used.
        if (days > MAX_DAYS)
        {
          LoggerFactory.getLogger(ActivityImpl.class).warn(numDays + " is greater than max number of days to advance date (" + MAX_DAYS + ")" );
          days = MAX_DAYS;
        }
      }

      if (numHours != null)
      {
          hours = numHours.intValue();
          // Hours above 23 are cut to 23, so a pattern asking for 30 hours adds 23 hours, not a
          // day and six hours.
          if (hours > MAX_HOURS)
          {
              LoggerFactory.getLogger(ActivityImpl.class).warn(hours + " is greater than max number of days to advance date (" + MAX_HOURS + ")" );
              hours = MAX_HOURS;
          }
      }

      // Any includeDaysType other than business days, null included, takes the calendar-day
      // branch.
      if(IncludeDaysType.TC_BUSINESSDAYS.get().equals(includeDaysType))
      {
          final BusinessCalendarWorker worker = getBusinessCalendarWorker(busCalType);

          calculatedDate = worker.addDays(firstDate, days);
          // Hours are added only when numHours was given. The forward rounding below applies
          // either way, so a date landing outside business hours moves to the next business hour.
          if( numHours != null )
          {
              calculatedDate = worker.addHours(calculatedDate, hours);
          }

          // If the activity ends in non business hours, move it forward to the nearest business hour
          calculatedDate = worker.roundToNearestBusinessHour(calculatedDate, BusinessCalendarWorker.Direction.FORWARD);
      }
      else
      {
          // add number of days, including non business days and including non business hours

          if( numHours == null )
          {
              // Without hours, the two-argument form of DateTimeUtil.addDays is used rather than
              // passing zero hours.
              calculatedDate = DateTimeUtil.addDays(firstDate, days, false);
          }
          else
          {
              calculatedDate = DateTimeUtil.addDays(firstDate, days, hours, false);
          }
      }
    }
    return calculatedDate;
  }

  /**
   * Uses the pattern's escalation calendar type, so the activity must have a pattern. A pattern
   * with no calendar type falls back to the default calendar.
   */
  public BusinessCalendarWorker getBusinessCalendarWorker()
  {
    return getBusinessCalendarWorker(getOwner().getActivityPattern().getEscalationBusCalType());
  }

  public boolean isAssociatedWithDocumentTemplate()
  {
    String templateId = getOwner().getDocumentTemplate();
    // A template id made only of whitespace counts as having no template.
    return (templateId == null) ? false : (templateId.trim().length() > 0 ? true : false);
  }

  public boolean isAssociatedWithEmailTemplate() {
    String templateId = getOwner().getEmailTemplate();
    return (templateId == null) ? false : (templateId.trim().length() > 0 ? true : false);
  }

  /**
   * Returns a BusinessCalendarWorker that matches the <code>busCalType</code>. If <code>busCalType</code>
   * is null, the default business calendar is used. If it has a location bean path, the calendar for the
   * address that path evaluates to is used; if there is a problem with the bean path, the business
   * calendar without a location is used. Otherwise the calendar for its tag is used.
   *
   * @param busCalType the business calendar type; may be null
   * @return a calendar worker for the business calendar matching the type
   */
  BusinessCalendarWorker getBusinessCalendarWorker(BusCalType busCalType)
  {
    BusinessCalendarWorker worker;
    if(busCalType == null)
    {
        worker = PLDependencies.getBusinessCalendar().getWorker();
    }
    else {
        // When the type has a location, the location takes precedence over the tag.
        if(BusCalTypeAccessor.FRIEND_ACCESSOR.access().getLocValue(busCalType) != null)
        {
          // Start with the location specified in the business calendar type and try to evaluate it.
          Address address = null;
          // Any exception from evaluating the path, including a result that is not an Address, is
          // logged. The address then stays null, and getWorker(null) is used.
          try
          {
            address = getLocationFromBeanPath(BusCalTypeAccessor.FRIEND_ACCESSOR.access().getLocValue(busCalType));
          }
          catch(Exception e)
          {
            // The location bean path could be either pointing into a null field or just not valid in this context
            LoggerFactory.getLogger(ActivityImpl.class).warn("Encountered problem while evaluating bean path " +  BusCalTypeAccessor.FRIEND_ACCESSOR.access().getLocValue(busCalType).getFullPath() + ". Using holiday applicable to all zones.", e);
          }
          worker = PLDependencies.getBusinessCalendar().getWorker(address);
        }
        else
        {
          // No location, so the tag must be set - as specified by the assertion below
          assert BusCalTypeAccessor.FRIEND_ACCESSOR.access().getTagValue(busCalType) != null;
          worker = PLDependencies.getBusinessCalendar().getWorker(BusCalTypeAccessor.FRIEND_ACCESSOR.access().getTagValue(busCalType), null);
        }
    }
    return worker;
  }

  /**
   * Evaluates the given bean path against this activity to get its location.
   */
  Address getLocationFromBeanPath(BeanPath locationBeanPath)
  {
    // The expression sees the activity under the symbol name "Activity", so location bean paths
    // must start from that name.
    SymbolSet symbolSet = new SymbolSet();
    symbolSet.add("Activity", TypeSystem.getFromObject(getOwner()), getOwner());
    GosuExpression expr = new GosuExpression(locationBeanPath.getFullPath());
    return (Address) expr.execute(symbolSet.getSymbols());
  }

  private void doApproval(boolean approved)
          throws InsufficientPermissionException, WorkflowValidationException
  {
    // The permission context set here is cleared in the finally block, even when the approval
    // throws.
    PermCheck.setAndCheck(getOwner(), ActivityPermKeys.APPROVE);

    try
    {
      // A non-open activity is left unchanged and no exception is thrown.
      if (ActivityStatus.TC_OPEN.get().equals(getOwner().getStatus()))
      {
        if (!getOwner().canApprove())
        {
          throw new InsufficientPermissionException("ActivityAPI." + (approved ? "approve" : "reject"));
        }

        // The approved flag is set before closing, so the completion ruleset and workflow see the
        // approval result.
        getOwner().setApproved(approved ? Boolean.TRUE : Boolean.FALSE);
        markClosedAndRunRules(ActivityStatus.TC_COMPLETE.get());
        handleWorkflow();
        handleApprovalComplete();

      }
    }
    finally
    {
      PermCheck.clear();
    }
  }


  /**
   * Activities without a workflow ID are closed without touching any workflow.
   */
  private void handleWorkflow()
  {
      if (InternalMethods.asActivityInternal(getOwner()).getWorkflowID() != null)
      {
        getOwner().getWorkflow().advance();
      }
  }

  private void markClosedAndRunRules(final ActivityStatus state)
  {
    markClosed(state);
    PLDependencies.getActivityRulesetManager().complete(getOwner());
  }

  private void markClosed(final ActivityStatus state)
  {
    // The close date and close user come from the system clock and current user at call time.
    // Status is set last.
    getOwner().setCloseDate(PLDependencies.getSystemClock().getDateTime());
    getOwner().setCloseUser(PLDependencies.getCommonDependencies().getCurrentUser());
    getOwner().setStatus(state);
  }

  private User getCurrentUser()
  {
    return PLDependencies.getCommonDependencies().getCurrentUser();
  }

  public Note newNote()
  {
    // The note joins the activity's bundle, so it is committed together with the activity.
    final Note note = new Note(getOwner().getBundle());
    note.setActivity(getOwner());
    return note;  
  }
  
  public Query findViewableNotes()
  {
    // Selects notes attached to this activity. The two OR sub-restrictions compare the security
    // type with the viewable types and with null, so notes with no security type are also
    // returned. The query is returned unexecuted.
    final Query q = new QueryImpl(Note.TYPE.get());
    final TableObject noteTO = q.getPrimaryTableObject();
    Restriction mainRes = noteTO.getRestriction();
    mainRes.compareEquals(Note.ACTIVITY_PROP.get(), getOwner(), true);
    final Restriction restrictionSubOR = mainRes.createOrRestriction();
    restrictionSubOR.compareValueListWithInClause(Note.SECURITYTYPE_PROP.get(), NotesUtilBase.getViewableTypes());
    final Restriction restrictionOR = mainRes.createOrRestriction();
    restrictionOR.compareEquals(Note.SECURITYTYPE_PROP.get(), null, false);
    return q;
  }

  private Key getAssignedQueueID() {
    return InternalMethods.asActivityInternal(getOwner()).getAssignedQueueID();
  }

  /**
   * Created once in the constructor. All validation state for this activity goes through it.
   */
  private final ValidatableImpl _validatableDelegate;

  /**
   * Upper bounds applied by addDays: at most 23 hours and at most 5 * 365 = 1825 days per call.
   */
  static final int MAX_HOURS = 23;
  static final int MAX_DAYS = 5 * 365;
}
