/*
 * Supplies query filters over Assignable entities, each with two paths: applyFilter tests one
 * loaded object in memory, and filterQuery adds restrictions on the query's primary table. All but
 * RelatedTo return the query they were given, after modifying it. The status filters compare the
 * assignment status. AssignedToSupervisedGroup joins to the group and matches its supervisor to
 * the current user. RelatedTo unions AssignedTo's result with a copy reached through user role
 * assignments. Filters that work only in SQL throw UnsupportedOperationException from applyFilter.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.tl.AssignmentStatus;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;

import gw.entity.IEntityPropertyInfo;
import gw.entity.ILinkPropertyInfo;

import org.apache.commons.lang.ArrayUtils;

/**
 * Container class holding some filter implementations for assignables.
 */
public class AssignableFilters {

  private AssignableFilters() {
    // prevent instantiation
  }

  /**
   * Accepts two statuses. A null status on the entity fails both equals checks, so applyFilter
   * returns false for it.
   */
  public static class AssignedOrPending implements QueryBasedQueryFilter {

    public boolean applyFilter( Object obj ) {
      Assignable assignable = (Assignable) obj;
      return ( AssignmentStatus.TC_ASSIGNED.get().equals( assignable.getAssignmentStatus() ) ||
               AssignmentStatus.TC_PENDINGASSIGNMENT.get().equals( assignable.getAssignmentStatus() ) );
    }

    public Query filterQuery( Query query ) {
      Restriction restriction = query.getPrimaryTableObject().getRestriction();
      // The IN list holds the same two statuses that applyFilter tests. The status property is
      // looked up for the query's primary object type, not for one fixed entity.
      restriction.compareValueListWithInClause( Assignable.ASSIGNMENTSTATUS_DYNPROP.get( query.getPrimaryTableObject().getPrimaryObjectType() ),
                                                new Object[]{
                                                  AssignmentStatus.TC_ASSIGNED.get(),
                                                  AssignmentStatus.TC_PENDINGASSIGNMENT.get()
                                                } );
      return query;
    }
  }

  public static class Assigned extends AssignmentStatusFilter {
    protected AssignmentStatus getAssignmentStatus() {
      return AssignmentStatus.TC_ASSIGNED.get();
    }
  }

  public static class PendingClaimAssignment extends AssignmentStatusFilter {
    protected AssignmentStatus getAssignmentStatus() {
      return AssignmentStatus.TC_PENDINGASSIGNMENT.get();
    }
  }

  /**
   * Base for single-status filters; each subclass supplies only the status to match.
   */
  private static abstract class AssignmentStatusFilter implements QueryBasedQueryFilter {

    protected abstract AssignmentStatus getAssignmentStatus();

    public boolean applyFilter( Object obj ) {
      Assignable assignable = (Assignable) obj;
      // equals is called on the constant, so an entity with a null status yields false instead of
      // a NullPointerException.
      return getAssignmentStatus().equals( assignable.getAssignmentStatus() );
    }

    public Query filterQuery( Query query ) {
      Restriction restriction = query.getPrimaryTableObject().getRestriction();
      restriction.compareEquals( Assignable.ASSIGNMENTSTATUS_DYNPROP.get( query.getPrimaryTableObject().getPrimaryObjectType() ),
                                 getAssignmentStatus(),
                                 false );
      return query;
    }
  }

  public static class AssignedToSupervisedGroup implements QueryBasedQueryFilter {

    public boolean applyFilter( Object obj ) {
      throw new UnsupportedOperationException( "AssignedToCurrentGroup filter can only filter queries, not objects" );
    }

    public Query filterQuery( Query query ) {

      // The current user is read each time filterQuery runs, so one filter instance restricts to
      // whichever user is current at that moment.
      Key userId = PLDependencies.getCommonDependencies().getCurrentUser().getId();
      ILinkPropertyInfo property = Assignable.ASSIGNEDGROUP_DYNPROP.get( query.getPrimaryTableObject().getPrimaryObjectType() );
      // Joins from the primary table through its assigned-group link; the supervisor condition is
      // placed on the joined group table.
      TableObject group = query.getPrimaryTableObject().join( property );
      group.getRestriction().compareEquals( GroupBase.SUPERVISOR_PROP.get(), userId, true );

      return query;
    }
  }

  public static class AssignedTo implements QueryBasedQueryFilter {

    protected final Key[] _userIds;
    protected final Key _groupId;

    public AssignedTo( Key[] userIds, Key groupId ) {
      // A null or empty array becomes null, which both paths treat as no user condition. For
      // example, new AssignedTo(new Key[0], g) filters by group only.
      _userIds = ( userIds != null && userIds.length > 0 ) ? userIds : null;
      _groupId = groupId;
    }

    public static AssignedTo forUser( Key userId ) {
      // A null userId still gives a one-element array, so it is not treated as empty.
      return new AssignedTo( new Key[]{userId}, null );
    }

    public boolean applyFilter( Object obj ) {
      Assignable assignable = (Assignable) obj;
      // Starts as true, so with no users and no group every object passes.
      boolean result = true;
      if ( _userIds != null ) {
        result = AssignmentStatus.TC_ASSIGNED.get().equals( assignable.getAssignmentStatus() ) &&
                 ArrayUtils.contains( _userIds, assignable.getAssignedUserID() );
      }
      if ( result && _groupId != null ) {
        result = _groupId.equals( assignable.getAssignedGroupID() );
      }
      return result;
    }

    public Query filterQuery( Query query ) {
      Restriction assigned = query.getPrimaryTableObject().getRestriction().createOrRestriction();
      // User conditions are added only when ids were given, as in applyFilter.
      if ( _userIds != null ) {
        assigned.compareEquals( Assignable.ASSIGNMENTSTATUS_DYNPROP.get( query.getPrimaryTableObject().getPrimaryObjectType() ), AssignmentStatus.TC_ASSIGNED.get(), false );
        assigned.compareValueListWithInClause( Assignable.ASSIGNEDUSER_DYNPROP.get( query.getPrimaryTableObject().getPrimaryObjectType() ), _userIds );
      }
      if ( _groupId != null ) {
        assigned.compareEquals( Assignable.ASSIGNEDGROUP_DYNPROP.get( query.getPrimaryTableObject().getPrimaryObjectType() ), _groupId, true );
      }
      return query;
    }
  }

  /**
   * Matches items assigned as in AssignedTo, plus items linked to those users or that group
   * through active user role assignments over the given join property.
   */
  public static class RelatedTo extends AssignedTo {

    private IEntityPropertyInfo _joinProperty;

    public RelatedTo( Key[] userIds, Key groupId, IEntityPropertyInfo joinProperty ) {
      super( userIds, groupId );
      _joinProperty = joinProperty;
    }

    public boolean applyFilter( Object obj ) {
      throw new UnsupportedOperationException( "RelatedTo cannot be used as a table filter" );
    }

    public Query filterQuery( Query query ) {
      // The clone must be taken before filterAssignedTo changes query; otherwise the related
      // branch would also carry the assignment restrictions.
      Query related = cloneQuery( query );

      filterAssignedTo( query );
      filterRelatedTo( related );

      return query.union( related );
    }

    protected QueryImpl cloneQuery( Query query ) {
      return ( (QueryImpl) query ).deepClone();
    }

    protected void filterAssignedTo( Query query ) {
      super.filterQuery( query );
    }

    protected void filterRelatedTo( Query related ) {

      Restriction relatedRestriction = related.getPrimaryTableObject().getRestriction();

      // Reverse-joins from the primary table over the join property, through a subquery, to the
      // user role assignment rows.
      TableObject userRoleAssignment = relatedRestriction.reverseJoinThroughSubquery( _joinProperty );
      if ( _userIds != null ) {
        userRoleAssignment.getRestriction().compareValueListWithInClause( UserRoleAssignmentBase.ASSIGNEDUSER_PROP.get(), _userIds );
      }
      if ( _groupId != null ) {
        userRoleAssignment.getRestriction().compareEquals( UserRoleAssignmentBase.ASSIGNEDGROUP_PROP.get(), _groupId, true );
      }
      // Only active role assignments count, whatever users or group are given.
      userRoleAssignment.getRestriction().compareEquals( UserRoleAssignmentBase.ACTIVE_PROP.get(), Boolean.TRUE, false );
    }
  }

}
