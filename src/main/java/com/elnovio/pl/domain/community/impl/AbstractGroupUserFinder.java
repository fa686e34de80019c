/*
 * Builds GroupUser queries for membership lookups and user searches. A user search starts in
 * findByUserCriteriaQuery, which validates the criteria, joins GroupUser to User and then to
 * Credential, and adds the criteria's conditions. findVisibleMatchingCriteriaQuery then joins
 * Group and applies the current user's group security restriction. findByProximity runs that same
 * query through the contact's proximity search parameters when the contact criteria ask for a
 * proximity search. For that search it uses the spatial column and bean path that subclasses
 * supply. The lookups by user key build plain queries on the GroupUser table alone.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.GroupUserFinder;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.TableObjectColumn;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.query.Finder;

import entity.ContactSearchCriteria;
import entity.Credential;
import entity.GroupUser;
import entity.User;
import entity.UserSearchCriteria;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

/**
 * Finder for the {@link GroupUser} bean. Subclasses say how a GroupUser query reaches the
 * spatially backed column used by proximity search.
 */
public abstract class AbstractGroupUserFinder extends Finder<GroupUser> implements GroupUserFinder {

  protected AbstractGroupUserFinder() {
  }

  @Override
  public IQueryBeanResult<GroupUser> findVisibleByUserName(UserSearchCriteria searchCriteria, boolean includeNonMembers) {
    // includeNonMembers is inverted into membersOnly, so false keeps only rows whose Member flag
    // is true.
    return findVisibleMatchingCriteriaQuery(searchCriteria, !includeNonMembers).getProcessor();
  }

  @Override
  public IQueryBeanResult<GroupUser> findMembershipGroupUsersByUser(Key userId) {
    QueryImpl<GroupUser> q = new QueryImpl<GroupUser>(GroupUser.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(GroupUser.USER_PROP.get(), userId, true);
    // Unlike findAllGroupUsersByUser, only rows with Member equal to true are kept.
    q.getPrimaryTableObject().getRestriction().compareEquals(GroupUser.MEMBER_PROP.get(), Boolean.TRUE, false);
    return q.getProcessor();
  }

  @Override
  public IQueryBeanResult<GroupUser> findAllGroupUsersByUser(Key userId) {
    QueryImpl<GroupUser> q = new QueryImpl<GroupUser>(GroupUser.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(GroupUser.USER_PROP.get(), userId, true);
    return q.getProcessor();
  }

  @Override
  public GroupUser findGroupUserByUserAndGroup(Key userId, Key groupId) {
    QueryImpl<GroupUser> q = new QueryImpl<GroupUser>(GroupUser.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(GroupUser.USER_PROP.get(), userId, true);
    q.getPrimaryTableObject().getRestriction().compareEquals(GroupUser.GROUP_PROP.get(), groupId, true);
    // The user and group keys together select the row, and only the first result is returned.
    return q.getProcessor().getFirstResult();
  }

  @Override
  public IQueryBeanResult<GroupUser> findByProximity(UserSearchCriteria searchCriteria, boolean includeNonMembers) {
    QueryImpl<GroupUser> query = findVisibleMatchingCriteriaQuery(searchCriteria, !includeNonMembers);
    final ContactSearchCriteria criteria = searchCriteria.getContact();
    // With no contact criteria, or criteria that are not a proximity search, the visible query is
    // returned as it stands, the same as findVisibleByUserName.
    if (criteria != null && criteria.isProximitySearch()) {
      // The criteria are prepared before the subclass hooks are called and the search runs.
      InternalMethods.asContactSearchCriteriaInternal(criteria).prepareForProximitySearch();
      String pathToSpatialColumn = getBeanPathToSpatialColumnFromGroupUser();
      final SpatialTableAndColumn spatialTableAndColumn = getSpatialTableAndColumn(query, searchCriteria);
      // The proximity parameters run the visible query, constrained on the supplied spatial column
      // and reached from GroupUser through the bean path.
      return InternalMethods.asProximitySearchParametersInternal(criteria.getProximitySearchParameters())
          .performSearch(query, spatialTableAndColumn._spatialColumn, pathToSpatialColumn);
    }
    return query.getProcessor();
  }

  /**
   * Returns the bean path from the GroupUser to the spatially backed column as a String.
   */
  abstract public String getBeanPathToSpatialColumnFromGroupUser();

  /**
   * Subclasses supply the table object and column that back the spatial search.
   */
  abstract public SpatialTableAndColumn getSpatialTableAndColumn(QueryImpl<GroupUser> visibleMatchingCriteriaQuery, UserSearchCriteria searchCriteria);

  /**
   * A spatially backed table and its spatial column.
   */
  protected static class SpatialTableAndColumn {
    private TableObject _spatialTable;
    private TableObjectColumn _spatialColumn;

    public SpatialTableAndColumn(final TableObject table, final TableObjectColumn column) {
      this._spatialTable = table;
      this._spatialColumn = column;
    }
  }

  private QueryImpl<GroupUser> findVisibleMatchingCriteriaQuery(UserSearchCriteria criteria, boolean membersOnly) {
    QueryImpl<GroupUser> query = findByUserCriteriaQuery(criteria, membersOnly);
    User currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
    // The restriction goes on the Group joined from each GroupUser, so results depend on which
    // user is current when the query is built.
    Restriction groupRestriction = query.getPrimaryTableObject().join(GroupUser.GROUP_PROP.get()).getRestriction();
    InternalMethods.asUserInternal(currentUser).applySecurityRestrictionOnGroup(groupRestriction);
    return query;
  }

  private QueryImpl<GroupUser> findByUserCriteriaQuery(UserSearchCriteria criteria, boolean membersOnly) {
    // Criteria that fail validation throw a RuntimeException instead of yielding a query.
    if (InternalMethods.asUserSearchCriteriaInternal(criteria).validate()) {
      QueryImpl<GroupUser> query = new QueryImpl<GroupUser>(GroupUser.TYPE.get());
      if (membersOnly) {
        // Without membersOnly, non-member rows stay in the result.
        query.getPrimaryTableObject().getRestriction().compareEquals(GroupUser.MEMBER_PROP.get(), Boolean.TRUE, false);
      }

      // All user-side criteria attach to this joined User table.
      TableObject user = query.getPrimaryTableObject().join(GroupUser.USER_PROP.get());
      // Role, system user type, contact and username criteria.
      InternalMethods.asUserSearchCriteriaInternal(criteria).addCriteria(user);
      TableObject credential = user.join(User.CREDENTIAL_PROP.get());
      // Only users whose credential is active can be found.
      credential.getRestriction().compareEquals(Credential.ACTIVE_PROP.get(), Boolean.TRUE, false);

      // The extended criteria get both the GroupUser query and the User table, so they can
      // restrict either side.
      InternalMethods.asUserSearchCriteriaInternal(criteria).addExtendedGroupUserFinderSearchCriteria(query, user);

      InternalMethods.asUserSearchCriteriaInternal(criteria).addSearchConfigCriteria(user);

      return query;
    } else {
      throw new RuntimeException("Criteria isn't valid");
    }
  }
}
