package com.elnovio.pl.domain.community;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.contact.UserContact;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.api.database.IQueryBeanResult;

import java.util.List;

/**
 * Custom finder definitions for the User entity.
 */
public interface UserFinder {

  /**
   * Find the system user. There should only be one system user configured.
   */
  public Key findSystemUser();

  /**
   * Find the default owner. There should only be one default owner configured.
   */
  public Key findDefaultOwner();

  // find the user ID associated with the username (credential ID)
  public Key findIDByCredentialName(String username);

  /********* these finders are for finding the User from the login name ********************/
  public UserBase findByCredentialName(final String loginName);

  /**
   * Finds the first user found having the corresponding publicID.
   */
  public UserBase findByPublicID(String publicID);

  /**
   * Get all users.
   */
  public IQueryBeanResult findAllUsers();

  /**
   * Finds data matching the search criteria.
   */
  public IQueryBeanResult findVisibleByCriteria(final UserSearchCriteriaBase searchCriteria);

  // Finds an un-assigned user -- i.e either the user belongs to NO group,
  // or no group is active.  Non active groups do not considered.
  public IQueryBeanResult findUnassignedUsers();

  /**
   * Finds all of the users that are sharing one of the same groups.
   */
  IQueryBeanResult findUsersSharingGroupsWithUser(Key userID);

  /**
   * finds all the users that have the specified user as their backup user.
   * @param userID A reference to the user
   * @return A list of all the users that have the specified user as their backup user
   */
  IQueryBeanResult findUsersIsBackupUserFor(Key userID);

  /**
   * Returns all vacationing users to which this user is the backup.
   * @param userID user Id associated with this user
   * @return The list of users that are vacationing
   */
  IQueryBeanResult findVacationingUsers(Key userID);

  /**
   * Will return all users who are not retired, filtered by whether they are external to the application.
   * @param externalUser boolean true for only external user; false for internal users only
   * @return result all users for that criteria
   */
  public IQueryBeanResult findByExternalUserIgnoreRetired(final boolean externalUser);

  /**
   * Will return the user with a key of the given ID
   * @param id
   * @return Result of single user or 0
   */
  public IQueryBeanResult findByUserID(final Key id);

  /**
   * Returns all users that contain a user attribute with the given id.
   */
  public IQueryBeanResult findByAttributeId(final Key id);

  /**
   * Returns all users that have the particular attribute given the attribute criteria
   * @param attrCriteria list of attribute criteria
   */
  public IQueryBeanResult findByUserAttributeCriteriaList(final List attrCriteria,
                                                          final Key lineOwnerID);

  /**
   * Returns all users that have the particular attribute given the attribute criteria
   * @param attrCriteria list of attribute criteria
   */
  public IQueryBeanResult findByUserAttributeCriteriaList(final List attrCriteria,
                                                          final Key[] attributeIDs);

  /**
   * Takes the organization's Key, not the entity.
   */
  public IQueryBeanResult findByOrganizationId(final Key organizationID);

  /**
   * Return all user within a geo-proximity criteria.
   */
  IQueryBeanResult findByProximity(UserSearchCriteriaBase searchCriteria);

  /**
   * Return all user within a geo-proximity criteria and a filter to the roles that the users must
   * have in order to show in the list.
   */
  IQueryBeanResult findByProximity(UserSearchCriteriaBase searchCriteria, Key[] roleIDs);

  /**
   * Find all users who could be assigned with the new activities given their roles, attributes, etc.
   * @param searchCriteria the criteria to search users by
   *  @param permissionCodesArray the array of permissions that the retrieved users must have
   */
  public IQueryBeanResult findAssignmentCandidateUsersByProximity(final UserSearchCriteriaBase searchCriteria, Key[] roleIDs, SystemPermissionType[] permissionCodesArray);

  /**
   * Get the user associated with a particular contact. May return null.
   */
  public abstract UserBase getUserByContact(UserContact contact);


}
