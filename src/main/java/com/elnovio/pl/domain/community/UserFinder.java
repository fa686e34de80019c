package com.elnovio.pl.domain.community;

import entity.AttributeCriteriaElement;
import entity.User;
import entity.UserContact;
import entity.UserSearchCriteria;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

import java.util.List;

import typekey.SystemPermissionType;

/**
 * User finder methods.
 */
public interface UserFinder
{
  /**
   Convenience method to find the superuser account.
  */
  public Key findSystemUser();

  /**
    * Finds and returns the id for the system default owner of activities and
    * assignables created by the system, when no other user ID is available in
    * the user context.
  */
  public Key findDefaultOwner();

  /**
   * Returns the userId of the user by that name, or null if no such user exists.
   */
  public Key findIDByCredentialName(String name);

  /**
   * Finds and returns the user entity given the user name.
   */
  public User findByCredentialName(String credentialName);

  /**
   * Lookup by public ID string, while the ID finders above return a Key.
   */
  public User findByPublicID(String publicID);

  /**
   * @return a query result bean of all user entities in the database
   */
  public IQueryBeanResult<User> findAllUsers();

  /**
   * Returns a query bean result set of users matching the visibility criteria.
   */
  public IQueryBeanResult<User> findVisibleByCriteria(UserSearchCriteria searchCriteria);

  /**
   * Returns a query bean result set of unassigned users.
   */
  public IQueryBeanResult<User> findUnassignedUsers();

  /**
   * Returns a query bean result result set of users sharing non-system groups with
   * the specified key.
   */
  public IQueryBeanResult<User> findUsersSharingGroupsWithUser(Key userId);

  /**
   * Returns a query bean result set of users with the specified user as their backup.
   */
  public IQueryBeanResult<User> findUsersIsBackupUserFor(Key userId);

  /**
   * Scoped to one organization, given by its key.
   */
  public IQueryBeanResult<User> findVacationingUsers(Key orgId);

  /**
   * @return a query result bean
   */
  public IQueryBeanResult<User> findByExternalUserIgnoreRetired(boolean flag);

  /**
   * Returns a query result rather than one User, even though it takes a single key.
   */
  public IQueryBeanResult<User> findByUserID(Key userId);

  public IQueryBeanResult<User> findByAttributeId(Key attributeId);
                  
  /**
   * Overload for one group key; the next overload takes an array of group keys.
   */
  public IQueryBeanResult<User> findByUserAttributeCriteriaList(List<AttributeCriteriaElement> userAttributeCriteriaList, Key groupId);

  public IQueryBeanResult<User> findByUserAttributeCriteriaList(List<AttributeCriteriaElement> userAttributeCriteriaList, Key[] groupIds);
  
  public IQueryBeanResult<User> findByOrganizationId(Key organizationId);

  /**
   * Returns a query bean result set of users matching the proximity search criteria.
   */
  public IQueryBeanResult<User> findByProximity(UserSearchCriteria searchCriteria);

  /**
   * Like the single-argument proximity search, but limited by the given group keys.
   */
  public IQueryBeanResult<User> findByProximity(UserSearchCriteria searchCriteria, Key[] groupIDs);

  /**
   * Proximity search limited by groups and also by the given system permissions.
   */
  public IQueryBeanResult<User> findAssignmentCandidateUsersByProximity(UserSearchCriteria searchCriteria, Key[] groupIDs, SystemPermissionType[] permissions);
  
  /**
   * Looks up the User that owns the given UserContact.
   */
  public User getUserByContact(UserContact userContact);
}
