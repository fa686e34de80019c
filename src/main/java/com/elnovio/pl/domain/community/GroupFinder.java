package com.elnovio.pl.domain.community;

import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.query.CoreFinder;

import entity.Group;
import entity.GroupSearchCriteria;
import entity.User;

import gw.api.database.IQueryBeanResult;
import gw.api.database.MultipleMatchesException;
import gw.pl.persistence.core.Key;

import java.util.Collection;
import java.util.Iterator;

import typekey.GroupType;

/**
 * Finder for the {@link Group} bean.
 *
 */
public interface GroupFinder extends CoreFinder<Group>, Startable {
  /**
   * Returns the group with the given <code>id</code>. This method returns
   * <code>null</code> if the <code>id</code> doesn't exist.
   *
   * @param id the internal ID of the group.
   */
  public Group findById(Key id);

  /**
   * Returns an iterable query object that iterates through group entities
   * in the group table only.
   *
  */
  public IQueryBeanResult<Group> findAllGroups();

  /**
   * Retrieves a set of all sub groups. Does not load new groups from the database.
   *
   * @param parent the key of the parent group
   */
  public Collection<Group> findAllChildGroups(Key parent);

  /**
   * Returns an iterable query object that iterates through group entities
   * in the group table only whose parent id is the given one.
   *
   * @param parentGroupID - The parent group ID.
   */
  public IQueryBeanResult<Group> findByParentId(Key parentGroupID);

  /**
   * Bean-path traversal optimized method to find the IDs of all child groups
   * of the given one.
   *
   * @param parentGroupID - The parent group ID.
   */
  public Iterator<Key> findGroupIdsByParentId(Key parentGroupID);

  /**
   * Bean-path traversal optimized method to find the IDs of all groups with
   * the given group type that are contained within the group with
   * the given parent group.
   *
   * @param parentGroupID - The ID of the parent group
   * @param groupType - The type of the group
   */
  public Iterator<Key> findIdsByParentAndGroupType(Key parentGroupID, GroupType groupType);

  /**
   * Bean-path traversal optimized method to find the IDs of all groups with
   * the given group type that are contained within the group hierarchy beneath
   * the group with the given parent group.  This will not count any children
   * of groups of the given group type that is also a child of the parent group.
   *
   * @param parentGroupID - The ID of the parent group
   * @param groupType - The type of the group
   */
  public Collection<Group> findDescendantsByParentAndGroupType(Key parentGroupID, GroupType groupType);

  /**
   * Returns the {@link Group} for the root group for the current user.

   */
  public Group findRootGroupForCurrentUser();

  /**
   * Returns the {@link Group} for the root group for the given user.
   *
   * @param user the user to find the root group for
   */
  public Group findRootGroup(User user);

  /**
   * Returns an iterable query object that iterates through group entities
   * in the group table only whose type is the given type.
   *
   * @param groupType - The group type.
   */
  public IQueryBeanResult<Group> findByGroupType(GroupType groupType);

  /**
   * Returns the Group with the given name. This method returns
   * <code>null</code> if the name doesn't match any Group.
   *
   * @param name the name of the group to retrieve
   */
  public Group findByName(String name) throws MultipleMatchesException;

  /**
   * Returns an iterable query object that iterates through group entities
   * in the group table only that belong to the given subdivision.
   *
   * @param subdivisionID - The subdivision ID.
   */
  public IQueryBeanResult<Group> findByRegionId(Key subdivisionID);

  /**
   * Returns an iterable query object that iterates through group entities
   * in the group table only whose supervisor id is that given.
   *
   * @param supervisorID - The supervisor's ID.
   */
  public IQueryBeanResult<Group> findBySupervisorId(Key supervisorID);

  /**
   * Retrieves a set of "supervisor" or "manager" groups that the given user
   * is a <em>direct</em> member of.
   *
   * @param userID - the ID of the user to check
   * @return a collection of direct membership groups to which the user belongs
   */
  public IQueryBeanResult<Group> findSupervisorOrManagerGroupsByUser(Key userID);

  /**
   * Retrieves a set of "membership" groups that the given user is a
   * <em>direct</em> member of.
   *
   * @param userID - the ID of the user to check
   * @return a collection of direct membership groups to which the user belongs
   */
  public IQueryBeanResult<Group> findMembershipGroupsByUser(Key userID);

  /**
   * Retrieves a set of "manager" groups that the given user is a <em>direct</em>
   * member of.
   *
   * @param userID - the ID of the user to check
   * @return a collection of direct membership groups to which the user belongs
   */
  public IQueryBeanResult<Group> findManagerGroupsByUser(Key userID);

  /**
   * Finds all groups to which a user is a <em>direct</em> member.
   *
   * @param userID - the ID of the user to check
   * @return an iterator that return all groups to which the user belongs
   */
  public IQueryBeanResult<Group> findAllGroupsByUser(Key userID);

  /**
   * Bean-path traversal optimized method to find all load factor groups to which the given
   * user is assigned.
   *
   * @param user - The group user to look for.
   */
  public IQueryBeanResult<Group> findLoadFactorGroupsByUser(User user);

  /**
   * Finds Groups that match the provided search criteria.
   *
   * @param searchCriteria Contains all of the search criteria for the queries
   */
  public IQueryBeanResult<Group> findBySearchCriteria(GroupSearchCriteria searchCriteria);

  /**
   * Finds all groups that match the provided search criteria. Only groups
   * visible to the current user are returned.
   *
   * @param searchCriteria Contains all of the search criteria for the queries
   */
  public IQueryBeanResult<Group> findVisibleBySearchCriteria(GroupSearchCriteria searchCriteria);

  /**
   * Finds an group by its public ID.
   *
   * @param publicID - the external ID to look for
   */
  public default Group findByPublicID(String publicID) {
    // Default so implementations need not override it. It passes the Group entity type to the
    // inherited baseFindByPublicId, which does the lookup by public ID.
    return baseFindByPublicId(Group.TYPE.get(), publicID);
  }

  /**
   * Finds all groups belonging to the given organization.
   *
   * @param organizationID - the ID of the organization
   */
  public IQueryBeanResult<Group> findAllGroupsByOrganization( Key organizationID );

}
