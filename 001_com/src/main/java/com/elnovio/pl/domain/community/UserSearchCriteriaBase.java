package com.elnovio.pl.domain.community;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.gen.UserSearchCriteriaBaseStubI;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.security.Role;
import com.elnovio.pl.system.security.tl.SystemPermissionType;
import com.elnovio.pl.web.navigation.Location;

import gw.api.contact.ProximitySearchPageHelper;
import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;

/**
 * A helper class used to search for users.
 */
@PublishInGosu
public interface UserSearchCriteriaBase
    extends UserSearchCriteriaBaseStubI, Serializable
{
  // Methods hidden from Gosu

  @Scriptable(value = ScriptabilityModifier.HIDDEN)
  void addCriteria(TableObject criteria);

  /**
   * Hidden from Gosu like addCriteria, so only Java callers can reach it.
   */
  @Scriptable(value = ScriptabilityModifier.HIDDEN)
  void addSearchConfigCriteria(TableObject criteria);  


  /**
   * Used to add search criteria to the query for matching group-users. Shared between the
   * other code involved in user-find.
   *
   * @param query The query that's running
   * @param rootTableObject The table-object associated with the query.
   */
  @Scriptable(value = ScriptabilityModifier.HIDDEN)
  void addExtendedGroupUserFinderSearchCriteria(Query query, TableObject rootTableObject);

  // Public API

  /**
   * Retrieves all roles defined in the system.
   *
   * @return The roles.
   */
  @Scriptable(value = ScriptabilityModifier.ALL)
  Role[] getAllRoles();

  /**
   * Obtains the IQueryBean roles.
   *
   * @return The Roles.
   *
   */
  @Scriptable(value = ScriptabilityModifier.ALL)
  IQueryBeanResult getRoles(boolean get_ApplicationRolesOnly);

  /**
   * Performs the user search.
   *
   * @return The results of the query.
   */
  @Scriptable(value = ScriptabilityModifier.UI)
  IQueryBeanResult performSearch();

  /**
   * Performs a search by proximity using a location and PageHelper. The PageHelper must
   * contain an implementation of calculateDistance(), which must return a double value
   * of the calculated distance.
   *
   * @param ProximityPoint - A City, State and Zipcode to be used with a PageHelper
   *                         implementation to complete a search by proximity.
   * @param ProximityPageHelper - A PageHelper implementation that has one method,
   *                              calculateDistance(), which must get implemented by
   *                              another class.  The method must return a double value.
   *
   * @return The results of the proximity search.
   */
  @Scriptable(value = ScriptabilityModifier.UI)
  IQueryBeanResult performSearchByProximity(Location ProximityPoint, ProximitySearchPageHelper ProximityPageHelper);

  /**
   * Performs a search by proximity using a location.
   *
   * @param ProximityPoint - A City, State and Zipcode used to complete a search by proximity.
   *
   * @return The results of the proximity search.
   */
  @Deprecated
  @Scriptable(value = ScriptabilityModifier.UI)
  IQueryBeanResult performSearchByProximity(Location ProximityPoint);


  /**
   * Performs a search by proximity.  You must set a ProximityCriterion before calling this.
   *
   * @return The results of the proximity search.
   */
  @Scriptable(value = ScriptabilityModifier.RULES)
  IQueryBeanResult performSearchByProximity();

  /**
   * Performs a proximity search against a list of users. Users that have no valid address will not be included in the result
   * User Permissions must be provided.
   *
   * @return The results of the proximity search.
   */
  @Scriptable(value = ScriptabilityModifier.RULES)
  IQueryBeanResult performSearchByProximityForAssignmentCandidateUsers(Key[] userIDsToSearch, SystemPermissionType[] permissions);


  /**
   * Searches over both organizations and users.
   *
   * @return The results of the query.
   */
  @Scriptable(value = ScriptabilityModifier.UI)
  IQueryBeanResult performSearchWithOrganization();

  /**
   * Searches for group-users via extended queries.
   *
   * @return The results of the query.
   */
  @Scriptable(value = ScriptabilityModifier.UI)
  IQueryBeanResult performGroupUserSearch();

  /**
   * Runs validation on this search criteria.
   *
   * @return The validation result.
   */
  @Scriptable(value = ScriptabilityModifier.HIDDEN)
  boolean validate();
}
