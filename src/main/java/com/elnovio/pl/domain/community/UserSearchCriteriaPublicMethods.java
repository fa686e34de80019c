package com.elnovio.pl.domain.community;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.Role;

import gw.api.contact.ProximitySearchPageHelper;
import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Key;

import java.io.Serializable;

import pcf.api.Location;

import typekey.SystemPermissionType;

/**
 * User search criteria.
 */
@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface UserSearchCriteriaPublicMethods extends Serializable
{
  
  /**
   * Returns every role as an array, while getRoles below returns a query filtered by the active
   * flag.
   */
  public Role[] getAllRoles();
  
  /**
   * The active flag selects active or inactive roles, and the result is a query rather than an
   * array.
   */
  public IQueryBeanResult getRoles(boolean active);
  
  /**
   * Performs the search.
   */
  public IQueryBeanResult performSearch();

  /**
   * Searching by proximity
   */
  public IQueryBeanResult performSearchByProximity(Location location, ProximitySearchPageHelper proximitySearchPageHelper);

  /**
   * Searching by proximity
   */
  @Deprecated
  public IQueryBeanResult performSearchByProximity(Location location);

  /**
   * Searching by proximity
   */
  public IQueryBeanResult performSearchByProximity();

  /**
   * Performs proximity search for assignment candidate users
   *
   * Security Note: The returned query result does not have any dependency to
   * the privileged users in the user context, thus it needs to be manually
   * checked via its associated key result.
   */
  public IQueryBeanResult performSearchByProximityForAssignmentCandidateUsers(Key[] excludedGroupIDs, SystemPermissionType[] permissions);
  
  /**
   * Performs the search with organization.
   */
  public IQueryBeanResult performSearchWithOrganization();
  
  /**
   * Performs the group user search
   */
  public IQueryBeanResult performGroupUserSearch();

}
