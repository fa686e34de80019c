package gw.api.activity;

import com.elnovio.pl.domain.assignment.AssignableFilters;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;

import entity.Activity;

import gw.api.filters.FilterSetBase;
import gw.api.util.CoreFilters;
import gw.lang.PublishInGosu;

import typekey.ActivityStatus;
import typekey.ActivityType;

/**
 * The combined filters below are conjunctions built with and() from the single-condition filters,
 * so changing a base filter changes every combination that uses it.
 */
@PublishInGosu
public class ActivityFilterSetBase extends FilterSetBase {
  public ActivityFilterSetBase() {
  }

  /**
   * Returns a query filter for the status
   *
   * @param status Activity status
   */
  public QueryBasedQueryFilter getStatusFilter( ActivityStatus status) {
    return new CoreFilters.Equals( Activity.STATUS_PROP.get(), status);
  }

  /**
   * Returns a query filter for open activities
   */
   public QueryBasedQueryFilter getOpenFilter() {
    return new CoreFilters.Equals( Activity.STATUS_PROP.get(), ActivityStatus.TC_OPEN.get());
  }

  /**
   * Returns a query filter for completed activities
   */
   public QueryBasedQueryFilter getCompletedFilter() {
    return new CoreFilters.Equals( Activity.STATUS_PROP.get(), ActivityStatus.TC_COMPLETE.get());
  }

  /**
   * Returns a query filter for skipped activities
   */
   public QueryBasedQueryFilter getSkippedFilter() {
    return new CoreFilters.Equals( Activity.STATUS_PROP.get(), ActivityStatus.TC_SKIPPED.get());
  }

  /**
   * Returns a query filter for activities completed in the last n calendar days
   */
   public QueryBasedQueryFilter getClosedLastNDaysFilter(int days) {
    return new CoreFilters.DateInLastNDays( Activity.CLOSEDATE_PROP.get(), days);
  }

  /**
   * Returns a query filter for activities whose target date is in the next n calendar days. Include overdue
   * activities.
   */
   public QueryBasedQueryFilter getDueInNDaysFilter(int days) {
    return new CoreFilters.DateDueInNextNDays( Activity.TARGETDATE_PROP.get(), days);
  }

  /**
   * Returns a query filter for activities whose target date is today. Includes overdue activities.
   */
   public QueryBasedQueryFilter getDueTodayFilter() {
    // A one-day window means due today; overdue activities are included as well.
    return getDueInNDaysFilter(1);
  }

  /**
   * Returns a query filter for activities whose target date has passed
   */
   public QueryBasedQueryFilter getOverdueFilter() {
    // With zero days, only target dates that have already passed qualify. This is the only
    // difference from getDueTodayFilter.
    return getDueInNDaysFilter(0);
  }

  /**
   * Returns a query filter for externally owned activities
   */
   public QueryBasedQueryFilter getExternalFilter() {
    return new CoreFilters.Equals( Activity.EXTERNALLYOWNED_PROP.get(), Boolean.TRUE);
  }

  /**
   * Returns a query filter for internal activities
   */
   public QueryBasedQueryFilter getNotExternalFilter() {
    // Written as not equal to TRUE, mirroring getExternalFilter, rather than as equal to FALSE.
    return new CoreFilters.NotEquals( Activity.EXTERNALLYOWNED_PROP.get(), Boolean.TRUE);
  }

  /**
   * Returns a filter for finding only activities of the review type
   */
   public QueryBasedQueryFilter getReviewFilter() {
    return new CoreFilters.Equals( Activity.TYPE_PROP.get(), ActivityType.TC_ASSIGNMENTREVIEW.get());
  }

  /**
   * Returns a filter for finding only activities not of the review type
   */
   public QueryBasedQueryFilter getNotReviewFilter() {
    return new CoreFilters.NotEquals( Activity.TYPE_PROP.get(), ActivityType.TC_ASSIGNMENTREVIEW.get());
  }

  /**
   * Returns a filter for finding only activities of the approval type
   */
   public QueryBasedQueryFilter getApprovalFilter() {
    return new CoreFilters.Equals( Activity.TYPE_PROP.get(), ActivityType.TC_APPROVAL.get());
  }

  /**
   * Returns a filter for finding only activities not of the approval type
   */
   public QueryBasedQueryFilter getNotApprovalFilter() {
    return new CoreFilters.NotEquals( Activity.TYPE_PROP.get(), ActivityType.TC_APPROVAL.get());
  }

  /**
   * Returns a query filter for escalated activities
   */
   public QueryBasedQueryFilter getEscalatedFilter() {
    return new CoreFilters.Equals( Activity.ESCALATED_PROP.get(), Boolean.TRUE);
  }

  /**
   * Returns a query filter for non-escalated activities
   */
   public QueryBasedQueryFilter getNotEscalatedFilter() {
    // Same not-equal-to-TRUE form as getNotExternalFilter.
    return new CoreFilters.NotEquals( Activity.ESCALATED_PROP.get(), Boolean.TRUE);
  }

  /**
   * Returns a query filter for assigned activities
   */
   public QueryBasedQueryFilter getAssignedFilter() {
    return new AssignableFilters.Assigned();
  }

  /**
   * Returns a query filter for activities awaiting assignment
   */
   public QueryBasedQueryFilter getPendingClaimAssignmentFilter() {
    return new AssignableFilters.PendingClaimAssignment();
  }

  /**
   * Returns a query filter for activities assigned to the current user
   */
   public QueryBasedQueryFilter getMyFilter() {
    // The current user ID is read when this method runs, so a stored filter keeps matching the
    // user who built it.
    return AssignableFilters.AssignedTo.forUser( PLDependencies.getCommonDependencies().getCurrentUserID());
  }

  /**
   * Returns a query filter for open activities that are not reviews
   */
   public QueryBasedQueryFilter getNotReviewOpenFilter() {
    return and( getNotReviewFilter(), getOpenFilter());
  }

  /**
   * Returns a query filter for open externally owned activities that are not reviews
   */
   public QueryBasedQueryFilter getNotReviewExternalOpenFilter() {
    // Built on getNotReviewOpenFilter, so it requires open, non-review and externally owned
    // activities.
    return and( getNotReviewOpenFilter(), getExternalFilter());
  }

  /**
   * Returns a query filter for not external activities of non-review type
   */
   public QueryBasedQueryFilter getNotReviewNotExternalFilter() {
    return and( getNotReviewFilter(), getNotExternalFilter());
  }

  /**
   * Returns a query filter for open activities due today
   */
   public QueryBasedQueryFilter getOpenDueTodayFilter() {
    // The due-today filter includes overdue activities, so these are returned too.
    return and( getOpenFilter(), getDueTodayFilter());
  }

  /**
   * Returns a query filter for open activities due in the next n days
   */
   public QueryBasedQueryFilter getOpenDueInNDaysFilter(int days) {
    return and( getOpenFilter(), getDueInNDaysFilter(days));
  }

  /**
   * Returns a query filter for open activities that are overdue
   */
   public QueryBasedQueryFilter getOpenOverdueFilter() {
    return and( getOpenFilter(), getOverdueFilter());
  }

  /**
   * Returns a query filter for open activities that have been escalated
   */
   public QueryBasedQueryFilter getOpenEscalatedFilter() {
    return and( getOpenFilter(), getEscalatedFilter());
  }

  /**
   * Returns a query filter for completed activities completed in the last n days
   */
   public QueryBasedQueryFilter getCompletedLastNDaysFilter(int days) {
    // Completed and skipped both use the close date for the day window.
    return and( getCompletedFilter(), getClosedLastNDaysFilter(days));
  }

  /**
   * Returns a query filter for skipped activities skipped in the last n days
   */
   public QueryBasedQueryFilter getSkippedLastNDaysFilter(int days) {
    return and( getSkippedFilter(), getClosedLastNDaysFilter(days));
  }

   /**
    * Returns open activities of the approval type.
    */
   public QueryBasedQueryFilter getOpenApprovalFilter() {
     return and( getOpenFilter(), getApprovalFilter());
   }

}
