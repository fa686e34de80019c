package com.elnovio.pl.domain.activity;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;

import entity.Activity;

import gw.api.util.CoreFilters;

import typekey.ActivityStatus;
import typekey.ActivityType;

/**
 * All Filters associated with Activity
 */
public class ActivityFilters {
  /**
   * Holds only nested filter classes, so it is never instantiated.
   */
  private ActivityFilters() {}

  /** Constants describing Activities with a given status */
  public static class Status extends CoreFilters.Equals {
    public Status( ActivityStatus value ) {
      super( Activity.STATUS_PROP.get(), value );
    }

    public static Status getOpen() {
      return new Status( ActivityStatus.TC_OPEN.get() );
    }

    public static Status getSkipped() {
      return new Status( ActivityStatus.TC_SKIPPED.get() );
    }

    public static Status getComplete() {
      return new Status( ActivityStatus.TC_COMPLETE.get() );
    }
  }

  /**
   * Activities where status is one of the given values
   */
  public static class InStatusList extends CoreFilters.In {
    public InStatusList( ActivityStatus[] values ) {
      super( Activity.STATUS_PROP.get(), values );
    }

    /**
     * Closed means complete or skipped, so open activities never match.
     */
    public static InStatusList getClosed() {
      return new InStatusList( new ActivityStatus[] { ActivityStatus.TC_COMPLETE.get(), ActivityStatus.TC_SKIPPED.get() } );
    }
  }

  /** Activities where {@link entity.Activity#getCloseDate()} is in the last n days */
  public static class ClosedLastNDays extends CoreFilters.DateInLastNDays {
    public ClosedLastNDays( int days ) {
      super( Activity.CLOSEDATE_PROP.get(), days );
    }
  }

  /** Activities due by certain number of days from now */
  public static class DueInNDays extends CoreFilters.DateDueInNextNDays {
    public DueInNDays( int num ) {
      super( Activity.TARGETDATE_PROP.get(), num );
    }
  }

  /** Activities due 'Today' */
  public static class DueToday extends DueInNDays {
    public DueToday() {
      // A one-day due window is what this class treats as due today.
      super( 1 );
    }
  }

  /** Activities past their target date */
  public static class Overdue extends DueInNDays {
    public Overdue() {
      // A zero-day due window is what this class treats as past the target date.
      super( 0 );
    }
  }

  /** Activities owned by correcting parties outside your organization */
  public static class External extends CoreFilters.Equals {
    public External() {
      super( Activity.EXTERNALLYOWNED_PROP.get(), Boolean.TRUE );
    }
  }

  /** Activities that are not externally owned. Activity type property externallyowned is false */
  public static class NotExternal implements QueryBasedQueryFilter{

    /**
     * This is the in-memory check for loaded objects. A null externallyOwned value passes, because
     * only Boolean.TRUE is excluded.
     */
    public boolean applyFilter( Object obj ) {
      // Any object that is not an Activity throws ClassCastException.
      Activity a = (Activity)obj;
      return !( Boolean.TRUE.equals( a.isExternallyOwned() ) );
    }

    /**
     * This is the database-side form of applyFilter, so keep the two checks in step when either
     * changes.
     */
    public Query filterQuery( Query qry ) {
      Restriction r = qry.getPrimaryTableObject().getRestriction();
      r.compareEquals( Activity.EXTERNALLYOWNED_PROP.get() , Boolean.FALSE, false );
      return qry;
    }
  }

  /** Assignment review activities */
  public static class AssignmentReview extends CoreFilters.Equals {
    public AssignmentReview() {
      super( Activity.TYPE_PROP.get(), ActivityType.TC_ASSIGNMENTREVIEW.get() );
    }
  }

  /** Activities that are not assignment reviews */
  public static class NotAssignmentReview extends CoreFilters.NotEquals {
    public NotAssignmentReview() {
      super( Activity.TYPE_PROP.get(), ActivityType.TC_ASSIGNMENTREVIEW.get() );
    }
  }

  /** Activities that have been escalated */
  public static class Escalated extends CoreFilters.Equals {
    public Escalated() {
      super( Activity.ESCALATED_PROP.get(), Boolean.TRUE );
    }
  }

  /** Approval activities */
  public static class Approval extends CoreFilters.Equals {
    public Approval() {
      super( Activity.TYPE_PROP.get(), ActivityType.TC_APPROVAL.get() );
    }
  }
}
