/*
 * Groups reusable activity filters, each a small class that binds one ActivityBase property to a
 * fixed comparison through a CoreFilters base constructor. Most only choose the property and the
 * value. NotExternal alone implements QueryBasedQueryFilter directly, supplying both an in-memory
 * test and a query restriction.
 */
package com.elnovio.pl.domain.activity;

import com.elnovio.pl.domain.activity.tl.ActivityStatus;
import com.elnovio.pl.domain.activity.tl.ActivityType;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;

import gw.api.util.CoreFilters;

public class ActivityFilters {

  /**
   * Equality filter on the status property. The static factories build a new instance on each call
   * rather than sharing one.
   */
  public static class Status extends CoreFilters.Equals {

    public Status(ActivityStatus status) {
      super(ActivityBase.STATUS_PROP.get(), status);
    }

    public static Status getOpen() {
      return new Status(ActivityStatus.TC_OPEN.get());
    }

    public static Status getSkipped() {
      return new Status(ActivityStatus.TC_SKIPPED.get());
    }

    public static Status getComplete() {
      return new Status(ActivityStatus.TC_COMPLETE.get());
    }
  }

  public static class InStatusList extends CoreFilters.In {
    public InStatusList(ActivityStatus[] statusList) {
      super(ActivityBase.STATUS_PROP.get(), statusList);
    }

    /**
     * Counts an activity as closed when it is complete or skipped, so open activities and any
     * other status are left out.
     */
    public static InStatusList getClosed() {
      return new InStatusList(new ActivityStatus[]{ActivityStatus.TC_COMPLETE.get(), ActivityStatus.TC_SKIPPED
          .get()});
    }
  }

  public static class ClosedLastNDays extends CoreFilters.DateInLastNDays {
    public ClosedLastNDays(int numRecentDays) {
      super(ActivityBase.CLOSEDATE_PROP.get(), numRecentDays);
    }
  }

  public static class DueInNDays extends CoreFilters.DateDueInNextNDays {
    public DueInNDays(int num) {
      super(ActivityBase.TARGETDATE_PROP.get(), num);
    }
  }

  public static class DueToday extends DueInNDays {
    public DueToday() {
      super(1);
    }
  }

  /**
   * Passes zero as the day count, so the result rests entirely on how the date base class treats a
   * zero-day window on the target date.
   */
  public static class Overdue extends DueInNDays {
    public Overdue() {
      super(0);
    }
  }

  public static class External extends CoreFilters.Equals {
    public External() {
      super(ActivityBase.EXTERNALLYOWNED_PROP.get(), Boolean.TRUE);
    }
  }

  public static class NotExternal implements QueryBasedQueryFilter {

    /**
     * Keeps an item unless its externally owned flag is exactly TRUE, so both null and FALSE pass.
     * An item that is not an ActivityBase fails the cast with ClassCastException.
     */
    public boolean applyFilter(Object item) {
      ActivityBase activity = (ActivityBase) item;
      return !Boolean.TRUE.equals(activity.isExternallyOwned());
    }

    /**
     * Adds an equality test against FALSE to the restriction taken from the query's primary table
     * object, then returns the same query object instead of a new one.
     */
    public Query filterQuery(Query originalQuery) {
      Restriction restriction = originalQuery.getPrimaryTableObject().getRestriction();
      restriction.compareEquals(ActivityBase.EXTERNALLYOWNED_PROP.get(),
          Boolean.FALSE, false);
      return originalQuery;
    }
  }

  public static class AssignmentReview extends CoreFilters.Equals {
    public AssignmentReview() {
      super(ActivityBase.TYPE_PROP.get(), ActivityType.TC_ASSIGNMENTREVIEW.get());
    }
  }

  public static class NotAssignmentReview extends CoreFilters.NotEquals {
    public NotAssignmentReview() {
      super(ActivityBase.TYPE_PROP.get(), ActivityType.TC_ASSIGNMENTREVIEW.get());
    }
  }


  public static class Escalated extends CoreFilters.Equals {
    public Escalated() {
      super(ActivityBase.ESCALATED_PROP.get(), Boolean.TRUE);
    }
  }


  public static class Approval extends CoreFilters.Equals {
    public Approval() {
      super(ActivityBase.TYPE_PROP.get(), ActivityType.TC_APPROVAL.get());
    }
  }

  /**
   * Private so that the class only holds the nested filters.
   */
  private ActivityFilters () {
  }
}
