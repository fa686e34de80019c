/*
 * Defines the named activity filters offered on activity list views. Each one is a
 * CompositionFilter that pairs a display label with a fixed set of activity filters. Every variant
 * excludes assignment-review activities. The variants then differ in status (open or complete), in
 * whether external activities are excluded, kept or required, and in a date condition. The outer
 * class only groups them and cannot be instantiated.
 */
package com.elnovio.pl.web.filter;

import com.elnovio.pl.domain.activity.ActivityFilters;
import com.elnovio.pl.system.filters.CompositionFilter;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;
import com.elnovio.pl.system.locale.DisplayKey;

/**
 * The standard activity filters for the standard activity query views.
 */
public class UserActivityFilters {
  
  /**
   * Left non-final so DueTodayVacation can reuse exactly these filters under another label.
   */
  public static class DueToday extends CompositionFilter {
    public DueToday() {
      super(new DisplayKey("Java.ToolBar.Activities.CurrentOpen"),   // Current Open Activities
            new ActivityFilters.NotAssignmentReview(),
            ActivityFilters.Status.getOpen(),
            new ActivityFilters.NotExternal(),
            new ActivityFilters.DueToday()
      );
    }
  }

  public static final class DueTodayVacation extends DueToday {
    /**
     * Only the label differs: the filter set comes from DueToday, and this text replaces whatever
     * toString the parent gives.
     */
    public String toString() {
      return gw.api.locale.DisplayKey.get("Java.ToolBar.Activities.CurrentVacationOpen");
    }
  }


  public static class DueSoon extends CompositionFilter {
    /**
     * The 7 passed to DueInNDays sets the window, while the label key names seven days on its own,
     * so the two change together.
     */
    public DueSoon() {
      super(new DisplayKey("Java.ToolBar.Activities.Due7Days"),  // Due Within 7 Days
            new ActivityFilters.NotAssignmentReview(),
            ActivityFilters.Status.getOpen(),
            new ActivityFilters.NotExternal(),
            new ActivityFilters.DueInNDays(7)
      );
    }
  }


  public static class AllOpen extends CompositionFilter {
    /**
     * Unlike the other open views, this one applies no external filter, so it lists external and
     * internal open activities alike.
     */
    public AllOpen() {
      super(new DisplayKey("Java.ToolBar.Activities.AllOpen"),   // All Open Activities
            new ActivityFilters.NotAssignmentReview(),
            ActivityFilters.Status.getOpen()
      );
    }
  }

  public static class Overdue extends CompositionFilter {
    public Overdue() {
      super(new DisplayKey("Java.ToolBar.Activities.Overdue"),  // Overdue Activities
            new ActivityFilters.NotAssignmentReview(),
            ActivityFilters.Status.getOpen(),
            new ActivityFilters.NotExternal(),
            new ActivityFilters.Overdue()
      );
    }
  }

  public static class AllOpenExternal extends CompositionFilter {
    /**
     * Requires external activities where the other open views exclude them.
     */
    public AllOpenExternal() {
      super(new DisplayKey("Java.ToolBar.Activities.AllOpenExternal"),   // All Open External  Activities
            new ActivityFilters.NotAssignmentReview(),
            ActivityFilters.Status.getOpen(),
            new ActivityFilters.External()
      );
    }
  }

  public static class ClosedLast30Days extends CompositionFilter {
    public ClosedLast30Days() {
      // Uses the array form of the constructor so "30" is passed along with the ClosedLastNDays
      // label key; it mirrors ClosedLastNDays(30) and should change with it.
      super(new DisplayKey("Java.ToolBar.Activities.ClosedLastNDays"),  // Last NDays Closed Activities
            new QueryBasedQueryFilter[]{
              new ActivityFilters.NotAssignmentReview(),
              new ActivityFilters.NotExternal(),
              ActivityFilters.Status.getComplete(),
              new ActivityFilters.ClosedLastNDays(30)
      }, new Object[]{"30"});
    }
  }

  private UserActivityFilters() { }

}
