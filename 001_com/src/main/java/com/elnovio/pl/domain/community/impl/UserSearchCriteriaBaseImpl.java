/*
 * Builds and runs user searches from a set of criteria fields. addCriteria takes a query table
 * over users and adds restrictions in turn: role, group membership with the caller's security
 * scope, system-user handling, organization, nested contact criteria, username prefix and the
 * current user's organization. The perform* methods first check that enough input was given. If
 * not, they return an empty result or throw a user-visible error; otherwise they pass this object
 * to a finder. The search-configuration criteria definition is looked up lazily and kept in a
 * field.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.community.Credential;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.UserBasePermissionKeys;
import com.elnovio.pl.domain.community.UserFinder;
import com.elnovio.pl.domain.community.UserSearchCriteriaBase;
import com.elnovio.pl.domain.community.gen.UserSearchCriteriaBaseStub;
import com.elnovio.pl.domain.community.tl.SystemUserType;
import com.elnovio.pl.domain.contact.ContactSearchCriteriaBase;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.QueryRestrictionHelper;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.Role;
import com.elnovio.pl.system.security.UserRole;
import com.elnovio.pl.system.security.tl.SystemPermissionType;
import com.elnovio.pl.system.service.search.config.CriteriaDef;
import com.elnovio.pl.system.service.search.config.SearchConfiguration;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.navigation.Location;

import gw.api.contact.ProximitySearchPageHelper;
import gw.api.database.IQueryBeanResult;

import org.apache.commons.collections.IteratorUtils;

public abstract class UserSearchCriteriaBaseImpl extends UserSearchCriteriaBaseStub implements UserSearchCriteriaBase {
  /**
   * Configured criteria definition for this criteria type against users. It stays null until
   * getCriteriaDef finds one or setCriteriaDef stores one.
   */
  private CriteriaDef _criteriaDef;

  public void initNew() {
    super.initNew();
    // A new criteria object gets an empty contact criteria in the same bundle, so getContact is
    // non-null and contact fields can be filled in directly.
    ContactSearchCriteriaBase contactSearchCriteria = (ContactSearchCriteriaBase)ContactSearchCriteriaBase.TYPE.newInstance(getBundle());
    setContact(contactSearchCriteria);
  }

  public void addCriteria(TableObject userTable) {
    // Every restriction below uses user properties, so the table's primary type must be a user
    // type or a subtype of it.
    if(!UserBase.TYPE.get().isAssignableFrom(userTable.getPrimaryObjectType())) {
      throw new IllegalArgumentException("Expected User TableObject");
    }
    if(getRole() != null) {
      // Matches users that have at least one UserRole row referencing the chosen role, using a
      // subquery on UserRole rows that point back to the user.
      TableObject userRole = userTable.getRestriction().reverseJoinThroughSubquery(UserRole.USER_PROP.get());
      QueryRestrictionHelper.instance().compareEqualsIfNotNull(userRole, UserRole.ROLE_PROP.get(), getRole());
    }
    addRestrictionsOnGroup(userTable);
    // System users are excluded unless the flag is exactly TRUE, so null counts as false. One OR
    // branch admits users with no system user type. A second OR branch, added only when default
    // owners are included, admits that type too. Example: includeSystemUsers null and
    // includeDefaultOwner true give users whose type is null OR the default owner type.
    if(!Boolean.TRUE.equals(isIncludeSystemUsers())) {
      userTable.getRestriction().createOrRestriction().compare(UserBase.SYSTEMUSERTYPE_PROP.get(), Relop.EQ_RELOP, null, false);
      if(Boolean.TRUE.equals(isIncludeDefaultOwner())) {
        Restriction defaultOwnerType = userTable.getRestriction().createOrRestriction();
        defaultOwnerType.compareEquals(UserBase.SYSTEMUSERTYPE_PROP.get(), SystemUserType.TC_DEFAULTOWNER.get(), false);
      }
    }
    // The organization filter needs an organization whose id value is positive; an id of zero or
    // below adds no filter.
    if(getOrganization() != null && getOrganization().getId().getValue() > 0L) {
      TableObject org = userTable.join(UserBase.ORGANIZATION_PROP.get());
      org.getRestriction().compareEquals(OrganizationBase.ID_PROP.get(), getOrganization().getId(), true);
    }
    ContactSearchCriteriaBase contact = getContact();
    // Contact tables are joined only when the contact criteria report being set, so empty contact
    // criteria add no join.
    if(contact != null && contact.isSet()) {
      TableObject contactTable = userTable.join(UserBase.CONTACT_PROP.get());
      contact.addCriteria(contactTable);
    }
    if(getUsername() != null) {
      // Username is a starts-with match on the joined credential's username.
      TableObject credential = userTable.join(UserBase.CREDENTIAL_PROP.get());
      credential.getRestriction().compareStartsWith(Credential.USERNAME_PROP.get(), getUsername(), true, true);
    }
    addPermissionCriteria(userTable);
  }

  private void addPermissionCriteria(TableObject to) {
    // Current users in a non-carrier organization see only users of their own organization. Users
    // with no organization, or in a carrier, get no extra filter here.
    UserBase user = PLDependencies.getCommonDependencies().getCurrentUser();
    if(user.getOrganization() != null && !user.getOrganization().isCarrier()) {
      to.getRestriction().compareEquals(UserBase.ORGANIZATION_PROP.get(), user.getOrganizationID(), false);
    }
  }

  protected void addRestrictionsOnGroup(TableObject userTable) {
    TableObject groupUserTableObject;
    UserBase currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
    // The base security restriction is always applied first. The three branches below are mutually
    // exclusive: "not in any group" excludes every user with a GroupUser row, group criteria
    // filter through GroupUser, and otherwise users without VIEW_ALL_USERS see users visible via a
    // group OR users in no group.
    currentUser.applySecurityRestrictionOnUser(userTable.getRestriction());
    if(Boolean.TRUE.equals(isNotInAnyGroup())) {
      userTable.getRestriction().antiReverseJoinThroughSubquery(GroupUser.USER_PROP.get());
    } else if(getGroupName() != null || getGroupType() != null || getParentGroupID() != null) {
      groupUserTableObject = currentUser.applySecurityRestrictionOnUserViaGroupUser(userTable.getRestriction());
      addGroupCriteria(groupUserTableObject);
    } else if(!currentUser.hasPermission(UserBasePermissionKeys.VIEW_ALL_USERS)) {
      currentUser.applySecurityRestrictionOnUserViaGroupUser(userTable.getRestriction().createOrRestriction());
      userTable.getRestriction().createOrRestriction().antiReverseJoinThroughSubquery(GroupUser.USER_PROP.get());
    }
  }

  private void addGroupCriteria(TableObject groupUserTableObject) {
    // The group table is joined once, and only when a type or name is given. The parent group
    // filter needs no group join because it compares the GroupUser row directly.
    if(getGroupType() != null || getGroupName() != null) {
      TableObject group = groupUserTableObject.join(GroupUser.GROUP_PROP.get());
      if(getGroupType() != null) {
        addGroupTypeCriteria(group);
      }
      if(getGroupName() != null) {
        addGroupNameCriteria(group);
      }
    }
    if(getParentGroupID() != null) {
      addGroupUserCriteria(groupUserTableObject);
    }
  }

  private void addGroupUserCriteria(TableObject groupUser) {
    // The parentGroupID is matched against the GroupUser's group reference, so it selects direct
    // members of that group.
    groupUser.getRestriction().compareEquals(GroupUser.GROUP_PROP.get(), this.getParentGroupID(), true);
  }

  private void addGroupNameCriteria(TableObject group) {
    // Group name is a starts-with match, like the username filter.
    group.getRestriction().compareStartsWith(GroupBase.NAME_PROP.get(), this.getGroupName(), true, true);
  }

  private void addGroupTypeCriteria(TableObject group) {
    group.getRestriction().compareEquals(GroupBase.GROUPTYPE_PROP.get(), this.getGroupType(), true);
  }

  public Role[] getAllRoles() {
    // Roles come back sorted by name, and the array keeps that order.
    IQueryBeanResult roles = PLDependencies.getRoleFinder().getAllRolesSortedByName();
    return (Role[])((Role[])IteratorUtils.toArray(roles.iterator(), Role.class));
  }

  public IQueryBeanResult getRoles(boolean isCarrierInternalRole) {
    return PLDependencies.getRoleFinder().findRoles(isCarrierInternalRole);
  }

  public IQueryBeanResult performSearch() {
    Object result;
    // No query runs when no username is given and either the contact criteria are null or validate
    // fails; an empty result of user type is returned instead. Example: username "jsm" with null
    // contact searches, while null username with failing validation returns empty.
    if(this.getUsername() == null && (this.getContact() == null || !this.validate())) {
      result = new EmptyQueryProcessor(UserBase.TYPE.get());
    } else {
      UserFinder finder = PLDependencies.getUserFinder();
      result = finder.findVisibleByCriteria(this);
    }
    return (IQueryBeanResult)result;
  }

  public IQueryBeanResult performSearchWithOrganization() {
    // A temporary organization ID gives an empty result without querying; a null ID still
    // searches.
    if(this.getOrganizationID() != null && this.getOrganizationID().isTemporary()) {
      return new EmptyQueryProcessor(UserBase.TYPE.get());
    } else {
      UserFinder userFinder = PLDependencies.getUserFinder();
      return userFinder.findVisibleByCriteria(this);
    }
  }

  public IQueryBeanResult performSearchByProximity(Location webLocation) {
    return this.performSearchByProximity(webLocation, null);
  }

  public IQueryBeanResult performSearchByProximity() {
    return this.performSearchByProximity(null, null);
  }

  public IQueryBeanResult performSearchByProximity(Location webLocation, ProximitySearchPageHelper inPsph) {
    // Proximity search needs a username or valid contact criteria, otherwise it throws a localized
    // "not enough info" error.
    if(this.getUsername() == null && (this.getContact() == null || !this.getContact().validate())) {
      throw new UserDisplayableException(PLDisplayKeys.Web_UserSearch_NotEnoughInfo.localize());
    } else {
      ContactSearchCriteriaBase csc = this.getContact();
      // A helper is created when the caller passes none. With both a web location and contact
      // criteria, the search center is geocoded onto the contact criteria before the query. The
      // results are checked for proximity errors afterwards. An empty key array means no group
      // restriction is passed to the finder.
      ProximitySearchPageHelper psph = inPsph != null?inPsph:new ProximitySearchPageHelper();
      if(webLocation != null && csc != null) {
        psph.copyAndGeocodeProximitySearchCenter(webLocation, csc);
      }
      IQueryBeanResult qpx = PLDependencies.getUserFinder().findByProximity(this, new Key[0]);
      if(webLocation != null && csc != null) {
        qpx = psph.checkProximitySearchForErrors(csc, qpx, webLocation);
      }
      return qpx;
    }
  }

  public IQueryBeanResult performSearchByProximity(Key[] groupIds) {
    // The same input check as the other proximity searches applies, then the finder is limited to
    // the given group keys.
    if(this.getUsername() == null && (this.getContact() == null || !this.getContact().validate())) {
      throw new UserDisplayableException(PLDisplayKeys.Web_UserSearch_NotEnoughInfo.localize());
    } else {
      IQueryBeanResult qpx = PLDependencies.getUserFinder().findByProximity(this, groupIds);
      return qpx;
    }
  }

  public IQueryBeanResult performSearchByProximityForAssignmentCandidateUsers(Key[] groupIds, SystemPermissionType[] requiredPermissions) {
    // The same input check applies. The finder then returns candidate users within the given
    // groups who hold the required permissions.
    if(this.getUsername() == null && (this.getContact() == null || !this.getContact().validate())) {
      throw new UserDisplayableException(PLDisplayKeys.Web_UserSearch_NotEnoughInfo.localize());
    } else {
      IQueryBeanResult qpx = PLDependencies.getUserFinder().findAssignmentCandidateUsersByProximity(this, groupIds, requiredPermissions);
      return qpx;
    }
  }

  public IQueryBeanResult performGroupUserSearch() {
    return PLDependencies.getGroupUserFinder().findVisibleByUserName(this, true);
  }

  protected void setCriteriaDef(CriteriaDef criteriaDef) {
    this._criteriaDef = criteriaDef;
  }

  /**
   * The definition is cached only once found. When configuration is absent or has no definition,
   * the field stays null and the lookup repeats on the next call.
   */
  protected CriteriaDef getCriteriaDef() {
    SearchConfiguration searchConfiguration = PLDependencies.getSearchConfiguration();
    if(_criteriaDef == null && searchConfiguration != null && searchConfiguration.hasCriteriaDef(this.getEntityIntrinsicType(), UserBase.TYPE.get())) {
      _criteriaDef = (CriteriaDef)searchConfiguration.findCriteriaDef(this.getEntityIntrinsicType(), UserBase.TYPE.get());
    }
    return _criteriaDef;
  }

  public void addSearchConfigCriteria(TableObject userTableObject) {
    // Configured criteria are added only when a definition exists and reports it is set for this
    // object.
    if(getCriteriaDef() != null) {
      if(getCriteriaDef().isSet(this)) {
        getCriteriaDef().addToRestriction(userTableObject, this);
      }
    }
  }

  /**
   * Left empty as an overridable hook for extra group-user finder criteria.
   */
  public void addExtendedGroupUserFinderSearchCriteria(Query query, TableObject tableObject) {
  }
}
