/*
 * Provides filters over Assignables in two forms: applyFilter tests one loaded object, and
 * filterQuery adds restrictions to the query's primary table object and returns that same query.
 * The status filters and AssignedTo keep both forms in step, so an object passes applyFilter
 * exactly when its row would pass the query restriction. AssignedToSupervisedGroup and RelatedTo
 * support only the query form and throw from applyFilter. RelatedTo builds on AssignedTo by
 * cloning the query, restricting each copy differently, and returning their union.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Assignable;
import entity.Group;
import entity.UserRoleAssignmentDelegate;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Key;

import org.apache.commons.lang.ArrayUtils;

import typekey.AssignmentStatus;

public class AssignableFilters {

  /**
   * Holds only nested filter types, so it is never instantiated.
   */
  private AssignableFilters() {}

  /**
   * Filters out Assignables where the assignment status is not assigned or pending assignment
   */
  public static class AssignedOrPending implements QueryBasedQueryFilter {
    public boolean applyFilter( Object obj ) {
      Assignable assignable = (Assignable) obj;
      // Calling equals on the typekey constant means a null assignment status yields false rather
      // than an exception.
      return AssignmentStatus.TC_ASSIGNED.get().equals( assignable.getAssignmentStatus() ) ||
          AssignmentStatus.TC_PENDINGASSIGNMENT.get().equals( assignable.getAssignmentStatus() );
    }

    public Query filterQuery( Query query ) {
      Restriction restriction = query.getPrimaryTableObject().getRestriction();
      // The IN list holds the same two statuses that applyFilter accepts.
      restriction.compareValueListWithInClause( Assignable.ASSIGNMENTSTATUS_DYNPROP.get(query.getPrimaryTableObject().getPrimaryObjectType()),
          new Object[] { AssignmentStatus.TC_ASSIGNED.get(), AssignmentStatus.TC_PENDINGASSIGNMENT.get() } );
      return query;
    }
  }

  /**
   * Filters out Assignables where the assignment status is not TC_ASSIGNED
   */
  public static class Assigned extends AssignmentStatusFilter {
    protected AssignmentStatus getAssignmentStatus() {
      return AssignmentStatus.TC_ASSIGNED.get();
    }
  }

  /**
   * Filters out Assignables where the assignment status is not TC_PENDINGASSIGNMENT
   */
  public static class PendingClaimAssignment extends AssignmentStatusFilter {
    protected AssignmentStatus getAssignmentStatus() {
      return AssignmentStatus.TC_PENDINGASSIGNMENT.get();
    }
  }

  /**
   * Each subclass supplies one status, and both applyFilter and filterQuery read it from
   * getAssignmentStatus, so the two forms cannot drift apart.
   */
  private static abstract class AssignmentStatusFilter implements QueryBasedQueryFilter {

    public boolean applyFilter( Object obj ) {
      Assignable assignable = (Assignable) obj;
      return getAssignmentStatus().equals( assignable.getAssignmentStatus() );
    }

    protected abstract AssignmentStatus getAssignmentStatus();

    public Query filterQuery( Query query ) {
      Restriction restriction = query.getPrimaryTableObject().getRestriction();
      restriction.compareEquals( Assignable.ASSIGNMENTSTATUS_DYNPROP.get(query.getPrimaryTableObject().getPrimaryObjectType()), getAssignmentStatus(), false );
      return query;
    }

  }

  // This is a filter used by the query infrastructure, so it takes query objects
  public static class AssignedToSupervisedGroup implements QueryBasedQueryFilter {

    public boolean applyFilter( Object obj ) {
      // The supervisor check needs a join to the group table, so only the query form is supported.
      throw new UnsupportedOperationException( "AssignedToCurrentGroup filter can only filter queries, not objects" );
    }

    public Query filterQuery( Query query ) {
      // The current user is read each time the filter runs, not when it is created, so one
      // instance follows whoever is running the query.
      Key userId = PLDependencies.getCommonDependencies().getCurrentUser().getID();
      ILinkPropertyInfo property = Assignable.ASSIGNEDGROUP_DYNPROP.get(query.getPrimaryTableObject().getPrimaryObjectType());
      TableObject pathObject = query.getPrimaryTableObject().join( property );
      pathObject.getRestriction().compareEquals( Group.SUPERVISOR_PROP.get(), userId, true );
      return query;
    }
  }

  public static class AssignedTo implements QueryBasedQueryFilter {
    protected final Key[] _userIds;
    protected final Key _groupId;

    public AssignedTo( Key[] userIds, Key groupId ) {
      // An empty array becomes null, meaning no user restriction rather than matching no one; for
      // example, new AssignedTo(new Key[0], g) filters by group only. With both arguments null,
      // applyFilter accepts everything and filterQuery adds nothing.
      _userIds = userIds != null && userIds.length > 0 ? userIds : null;
      _groupId = groupId;
    }

    public static AssignedTo forUser(Key userId ) {
      return new AssignedTo( new Key[] { userId }, null );
    }

    public boolean applyFilter( Object obj ) {
      Assignable assignable = (Assignable) obj;
      boolean result = true;

      // A user match also requires TC_ASSIGNED status, so a pending item whose assigned user is in
      // the list is rejected.
      if ( _userIds != null ) {
        result = AssignmentStatus.TC_ASSIGNED.get().equals( assignable.getAssignmentStatus() ) &&
            ArrayUtils.contains( _userIds, InternalMethods.asAssignableInternal( assignable ).getAssignedUserID() );
      }
      // The group is checked only if the user check passed, so both conditions must hold.
      if ( result && _groupId != null ) {
        result = _groupId.equals( InternalMethods.asAssignableInternal( assignable ).getAssignedGroupID() );
      }
      return result;
    }

    public Query filterQuery( Query query ) {
      Restriction assigned = query.getPrimaryTableObject().getRestriction();
      // Adds the same status, user and group conditions as applyFilter, all to the primary table's
      // restriction.
      if ( _userIds != null ) {
        assigned.compareEquals( Assignable.ASSIGNMENTSTATUS_DYNPROP.get(query.getPrimaryTableObject().getPrimaryObjectType()), AssignmentStatus.TC_ASSIGNED.get(), false );
        assigned.compareValueListWithInClause( Assignable.ASSIGNEDUSER_DYNPROP.get(query.getPrimaryTableObject().getPrimaryObjectType()), _userIds );
      }
      if ( _groupId != null ) {
        assigned.compareEquals( Assignable.ASSIGNEDGROUP_DYNPROP.get(query.getPrimaryTableObject().getPrimaryObjectType()), _groupId, true );
      }
      return query;
    }
  }

  /**
   * AssignedTo extension that also matches Assignables related to the given users or group through active
   * UserRoleAssignments reached via the join property. The result is the union of the assigned-to query and
   * the related-to query.
   */
  public static class RelatedTo extends AssignedTo {

    /**
     * Its owning entity type is the one used to look up the role-assignment properties in
     * filterRelatedTo.
     */
    private IEntityPropertyInfo _joinProperty;

    public RelatedTo( Key [] userIds, Key groupId, IEntityPropertyInfo joinProperty ) {
      super( userIds, groupId );
      _joinProperty = joinProperty;
    }

    @Override
    public boolean applyFilter( Object obj ) {
      // The result is a union of two queries, which a single object test cannot reproduce.
      throw new UnsupportedOperationException( "RelatedTo cannot be used as a table filter" );
    }

    @Override
    public Query filterQuery( Query query ) {
      
      // The clone must be taken before filterAssignedTo changes query in place. Otherwise the
      // related copy would also carry the assigned-to restrictions.
      final Query related = cloneQuery( query );
      filterAssignedTo( query );
      filterRelatedTo( related );
      return query.union( related );
    }

    /**
     * Returns a deep copy of the query, so it can be restricted independently of the original.
     */
    protected QueryImpl cloneQuery( Query query) {
      // Assumes the query is a QueryImpl; any other Query implementation raises ClassCastException
      // here.
      return ((QueryImpl) query).deepClone();
    }

    protected void filterAssignedTo( Query query ) {
      super.filterQuery( query );
    }

    protected void filterRelatedTo( Query related ) {
      Restriction r = related.getPrimaryTableObject().getRestriction();
      // Returns the table object for the join property's owning table, reached through a subquery,
      // so the restrictions below apply to the role assignments and not to the Assignable itself.
      TableObject tableObject = r.reverseJoinThroughSubquery( _joinProperty );
      
      IEntityType entityType = _joinProperty.getOwnersType_Entity();
      
      // Unlike AssignedTo, no assignment-status condition is added, so the assignable's own status
      // does not matter on this side of the union.
      if ( _userIds != null ) {
        tableObject.getRestriction().compareValueListWithInClause( UserRoleAssignmentDelegate.ASSIGNEDUSER_DYNPROP.get( entityType ), _userIds );
      }

      if ( _groupId != null ) {
        tableObject.getRestriction().compareEquals( UserRoleAssignmentDelegate.ASSIGNEDGROUP_DYNPROP.get( entityType ), _groupId, true );
      }

      // Applied whatever the user and group fields hold, so with both null this side matches any
      // item that has an active role assignment.
      tableObject.getRestriction().compareEquals( UserRoleAssignmentDelegate.ACTIVE_DYNPROP.get( entityType ), Boolean.TRUE, false );
    }
  }

}
