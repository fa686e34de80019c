/*
 * Builds query filters over activity records for scripted use, each getter returning a new filter
 * that compares one activity property with a fixed or given value, or an assignment filter. The
 * simple getters test status, close date, target date, the externally-owned flag, type or the
 * escalated flag. The composite getters join simple ones with the inherited and(...). No state is
 * kept, so each call builds a fresh filter tree.
 */
package gw.api.activity;

import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.domain.activity.tl.ActivityStatus;
import com.elnovio.pl.domain.activity.tl.ActivityType;
import com.elnovio.pl.domain.assignment.AssignableFilters;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;

import gw.api.filters.FilterSetBase;
import gw.api.util.CoreFilters;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class ActivityFilterSetBase extends FilterSetBase {

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter getStatusFilter(ActivityStatus status) {
    // The status argument is passed through unchecked, so a null status reaches the Equals filter
    // as is.
    return new CoreFilters.Equals(ActivityBase.STATUS_PROP.get(), status);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter getOpenFilter() {
    return new CoreFilters.Equals(ActivityBase.STATUS_PROP.get(), ActivityStatus.TC_OPEN.get());
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter getCompletedFilter() {
    return new CoreFilters.Equals(ActivityBase.STATUS_PROP.get(), ActivityStatus.TC_COMPLETE.get());
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter getSkippedFilter() {
    return new CoreFilters.Equals(ActivityBase.STATUS_PROP.get(), ActivityStatus.TC_SKIPPED.get());
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter getClosedLastNDaysFilter(int numDays) {
    // Tests the close-date property, so only activities that have been closed can match; numDays
    // goes to DateInLastNDays unchanged.
    return new CoreFilters.DateInLastNDays(ActivityBase.CLOSEDATE_PROP.get(), numDays);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter getDueInNDaysFilter(int numDays) {
    // Tests the target-date property; numDays is handed to DateDueInNextNDays unchanged and its
    // range rules live there.
    return new CoreFilters.DateDueInNextNDays(ActivityBase.TARGETDATE_PROP.get(), numDays);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter getDueTodayFilter() {
    // Due today is a one-day window of getDueInNDaysFilter, so any change to that method also
    // changes this one and getOpenDueTodayFilter.
    return getDueInNDaysFilter(1);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter getOverdueFilter() {
    // Overdue is a zero-day window; its meaning rests entirely on how DateDueInNextNDays treats
    // zero days.
    return getDueInNDaysFilter(0);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter getExternalFilter() {
    return new CoreFilters.Equals(ActivityBase.EXTERNALLYOWNED_PROP.get(), Boolean.TRUE);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter getNotExternalFilter() {
    // Built as NotEquals TRUE, not Equals FALSE, so this and getExternalFilter are opposites of
    // the same comparison.
    return new CoreFilters.NotEquals(ActivityBase.EXTERNALLYOWNED_PROP.get(), Boolean.TRUE);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter getReviewFilter() {
    return new CoreFilters.Equals(ActivityBase.TYPE_PROP.get(), ActivityType.TC_ASSIGNMENTREVIEW.get());
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter getNotReviewFilter() {
    return new CoreFilters.NotEquals(ActivityBase.TYPE_PROP.get(), ActivityType.TC_ASSIGNMENTREVIEW.get());
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter getApprovalFilter() {
    return new CoreFilters.Equals(ActivityBase.TYPE_PROP.get(), ActivityType.TC_APPROVAL.get());
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter getNotApprovalFilter() {
    return new CoreFilters.NotEquals(ActivityBase.TYPE_PROP.get(), ActivityType.TC_APPROVAL.get());
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter getEscalatedFilter() {
    return new CoreFilters.Equals(ActivityBase.ESCALATED_PROP.get(), Boolean.TRUE);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter getNotEscalatedFilter() {
    return new CoreFilters.NotEquals(ActivityBase.ESCALATED_PROP.get(), Boolean.TRUE);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter getAssignedFilter() {
    return new AssignableFilters.Assigned();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter getPendingClaimAssignmentFilter() {
    return new AssignableFilters.PendingClaimAssignment();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter getMyFilter() {
    // The current user ID is read when the filter is built, so a filter kept and reused later
    // still matches the user who was current at that moment.
    return AssignableFilters.AssignedTo.forUser(PLDependencies.getCommonDependencies().getCurrentUserID());
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter getNotReviewOpenFilter() {
    return and(getNotReviewFilter(), getOpenFilter());
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter getNotReviewExternalOpenFilter() {
    // Builds on getNotReviewOpenFilter, so it narrows that result further to externally owned
    // activities.
    return and(getNotReviewOpenFilter(), getExternalFilter());
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter getNotReviewNotExternalFilter() {
    return and(getNotReviewFilter(), getNotExternalFilter());
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter getOpenDueTodayFilter() {
    return and(getOpenFilter(), getDueTodayFilter());
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter getOpenDueInNDaysFilter(int numDays) {
    return and(getOpenFilter(), getDueInNDaysFilter(numDays));
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter getOpenOverdueFilter() {
    return and(getOpenFilter(), getOverdueFilter());
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter getOpenEscalatedFilter() {
    return and(getOpenFilter(), getEscalatedFilter());
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter getCompletedLastNDaysFilter(int numDays) {
    // Pairs the completed status with the close-date window; getSkippedLastNDaysFilter does the
    // same for skipped.
    return and(getCompletedFilter(), getClosedLastNDaysFilter(numDays));
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter getSkippedLastNDaysFilter(int numDays) {
    return and(getSkippedFilter(), getClosedLastNDaysFilter(numDays));
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter getOpenApprovalFilter() {
    return and(getOpenFilter(), getApprovalFilter());
  }

}
