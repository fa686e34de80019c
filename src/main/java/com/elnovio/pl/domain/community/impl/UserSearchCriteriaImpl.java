/*
 * Turns a UserSearchCriteria entity into query restrictions on a User table and runs user searches
 * through the finder services. addCriteria adds role, group-visibility, system-user-type,
 * organization, contact, username and external-user permission restrictions, in that order, onto
 * one user TableObject. The perform* methods check whether a username or usable contact criteria
 * are present. If not, they return an empty result or throw a displayable exception; otherwise
 * they pass the owning criteria to UserFinder or GroupUserFinder. A lazily cached CriteriaDef from
 * the search configuration can add further restrictions.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio._generated.security.UserPermKeys;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.api.contact.ProximitySearchPageHelperInternal;
import com.elnovio.pl.domain.community.UserFinder;
import com.elnovio.pl.domain.community.UserSearchCriteriaPublicMethods;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.QueryRestrictionHelper;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.service.search.config.CriteriaDef;
import com.elnovio.pl.system.service.search.config.SearchConfiguration;
import com.elnovio.pl.web.config.PCFTypeUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.ContactSearchCriteria;
import entity.Credential;
import entity.Group;
import entity.GroupUser;
import entity.Organization;
import entity.Role;
import entity.User;
import entity.UserRole;
import entity.UserSearchCriteria;

import gw.api.contact.ProximitySearchPageHelper;
import gw.api.database.IQueryBeanResult;
import gw.api.locale.DisplayKey;
import gw.api.system.ExternalUserAccessMode;
import gw.api.util.TypeUtil;
import gw.entity.IColumnPropertyInfo;
import org.apache.commons.collections.IteratorUtils;
import gw.pl.persistence.core.Key;

import pcf.api.Location;

import typekey.SystemPermissionType;
import typekey.SystemUserType;

/**
 * Behaviour object attached to one UserSearchCriteria entity; every criteria value is read back
 * from that owner through getOwner.
 */
public class UserSearchCriteriaImpl extends AbstractVersionableBeanProxy implements UserSearchCriteriaInternalMethods, UserSearchCriteriaPublicMethods {

  /**
   * Filled by getCriteriaDef on first successful lookup; while no def is found it stays null and
   * the lookup is repeated on each call.
   */
  private CriteriaDef _criteriaDef;
  
  public UserSearchCriteriaImpl(UserSearchCriteria owner) {
    super(owner);
  }

  @Override
  protected UserSearchCriteria getOwner() {
    return (UserSearchCriteria) super.getOwner();
  }

  @Override
  public void initNew() {
    super.initNew();
    // A new criteria gets an empty ContactSearchCriteria in the owner's own bundle, so getContact
    // is non-null from the start.
    ContactSearchCriteria contactSearchCriteria = new ContactSearchCriteria(getOwner().getBundle());
    getOwner().setContact(contactSearchCriteria);
  }

  @Override
  public void addCriteria(TableObject userTable) {
    // Every property used below belongs to User, so any table whose primary type is not assignable
    // to User is rejected before a restriction is added.
    if (!TypeUtil.isNominallyOrStructurallyAssignable(User.TYPE.get(), userTable.getPrimaryObjectType())) {
      throw new IllegalArgumentException("Expected User TableObject");
    }

    if (getOwner().getRole() != null) {
      // The role test goes into a subquery over UserRole rows pointing back at the user, so the
      // user table itself is not joined to UserRole.
      TableObject userRole = userTable.getRestriction().reverseJoinThroughSubquery(UserRole.USER_PROP.get());
      QueryRestrictionHelper.instance().compareEqualsIfNotNull(userRole, UserRole.ROLE_PROP.get(), getOwner().getRole());
    }

    // Group handling also applies the current user's security restriction, so it runs before the
    // system-user filter is added.
    addRestrictionsOnGroup(userTable);

    // Unless IncludeSystemUsers is true, only users with a null system user type match, plus
    // default-owner users when IncludeDefaultOwner is true. A null flag counts as false. These
    // alternatives get their own AND group, apart from the group visibility ORs above.
    if (!Boolean.TRUE.equals(getOwner().isIncludeSystemUsers())) {
      Restriction systemUserTypes = userTable.getRestriction().createAndRestriction();
      systemUserTypes.createOrRestriction().compare(User.SYSTEMUSERTYPE_PROP.get(), Relop.EQ_RELOP, (SystemUserType) null, false);
      if(Boolean.TRUE.equals(getOwner().isIncludeDefaultOwner())){
        // Example: IncludeSystemUsers null and IncludeDefaultOwner true gives SystemUserType IS
        // NULL OR SystemUserType = default owner.
        Restriction defaultOwnerType = systemUserTypes.createOrRestriction();
        defaultOwnerType.compareEquals(User.SYSTEMUSERTYPE_PROP.get(), SystemUserType.TC_DEFAULTOWNER, false);
      }
    }

    // An organization whose ID value is 0 or negative adds no restriction, just like a null
    // organization.
    if(getOwner().getOrganization() != null && getOwner().getOrganization().getID().getValue() > 0) {
      TableObject org = userTable.join(User.ORGANIZATION_PROP.get());
      org.getRestriction().compareEquals(Organization.ID_PROP.get(), getOwner().getOrganization().getID(), true);
    }

    
    ContactSearchCriteria contact = getOwner().getContact();
    // The contact join is made only when the contact criteria report that something is set, so
    // empty contact criteria add nothing to the query.
    if (contact != null && InternalMethods.asContactSearchCriteriaInternal(contact).isSet()) {
      TableObject contactTable = userTable.join(User.CONTACT_PROP.get());
      InternalMethods.asContactSearchCriteriaInternal(contact).addCriteria(contactTable);
    }

    if(getOwner().getUsername() != null) {
      TableObject credential = userTable.join(User.CREDENTIAL_PROP.get());
      // Username is a prefix match on the joined Credential row.
      credential.getRestriction().compareStartsWith(Credential.USERNAME_PROP.get(), getOwner().getUsername(), true, true);
    }

    addPermissionCriteria(userTable);
  }

  /**
   * Limits external users. If the current user's organization is null or is the carrier, nothing
   * is added. In fully restricted mode, only users of the current user's own organization match.
   * In protect-internal mode, any organization except the carrier matches.
   */
  private void addPermissionCriteria(TableObject to) {
    User user = PLDependencies.getCommonDependencies().getCurrentUser();
    if (user.getOrganization() != null && !user.getOrganization().isCarrier()) {
      if (ExternalUserAccessMode.isFullyRestricted()) {
        to.getRestriction().compareEquals(User.ORGANIZATION_PROP.get(),
          InternalMethods.asUserInternal(user).getOrganizationID(), true);
      } else if (ExternalUserAccessMode.isProtectInternal()) {
        Organization carrier = PLDependencies.getOrganizationFinder().findCarrierOrganization();
        to.getRestriction().compare(User.ORGANIZATION_PROP.get(), Relop.NE_RELOP, carrier.getID(), true);
      }
    }
  }

  /**
   * Three cases, each after the current user's security restriction. NotInAnyGroup true matches
   * only users with no GroupUser row. When all group fields and the parent group are null, a user
   * without VIEWALLUSERS sees users visible through their groups OR users in no group at all, as
   * two OR branches. Otherwise the GroupUser table returned by the security restriction carries
   * the group criteria.
   */
  protected void addRestrictionsOnGroup(TableObject userTable){
    User currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
    InternalMethods.asUserInternal(currentUser).applySecurityRestrictionOnUser(userTable.getRestriction());
    if (Boolean.TRUE.equals(getOwner().isNotInAnyGroup())) {
      userTable.getRestriction().antiReverseJoinThroughSubquery(GroupUser.USER_PROP.get());
    } else if(  getOwner().getGroupName() == null && getGroupNameKanji() == null &&getOwner().getGroupType() == null &&
          InternalMethods.asUserSearchCriteriaInternal(getOwner()).getParentGroupID() == null) {
      if(!InternalMethods.asUserInternal(currentUser).hasPermission(UserPermKeys.VIEWALLUSERS)){
        InternalMethods.asUserInternal(currentUser).applySecurityRestrictionOnUserViaGroupUser(userTable.getRestriction().createOrRestriction());
        userTable.getRestriction().createOrRestriction().antiReverseJoinThroughSubquery(GroupUser.USER_PROP.get());
      }
    } else {
      TableObject groupUserTableObject = InternalMethods.asUserInternal(currentUser).applySecurityRestrictionOnUserViaGroupUser(userTable.getRestriction());
      addGroupCriteria(groupUserTableObject);
    }
  }

  /**
   * Looked up once per instance; null when the entity has no GroupNameKanji property, and then
   * getGroupNameKanji always returns null and kanji filtering never applies.
   */
  private IColumnPropertyInfo groupNameKanjiColumn = (IColumnPropertyInfo) UserSearchCriteria.TYPE.get().getTypeInfo_Entity().getProperty("GroupNameKanji");
  private String getGroupNameKanji() {
    return groupNameKanjiColumn != null? (String) getOwner().getFieldValue("GroupNameKanji"): null;
  }

  private void addGroupCriteria(TableObject groupUserTableObject) {
    // Group is joined only when a Group column is tested; the parent-group test below compares
    // directly on GroupUser and needs no join.
    if (getOwner().getGroupType() != null || getOwner().getGroupName() != null || getGroupNameKanji() != null) {
      TableObject group = groupUserTableObject.join(GroupUser.GROUP_PROP.get());
      if (getOwner().getGroupType() != null) {
        addGroupTypeCriteria(group);
      }

      if (getOwner().getGroupName() != null) {
        addGroupNameCriteria(group);
      }
      if (getGroupNameKanji() != null) {
        addGroupNameKanjiCriteria(group);
      }
    }

    if (InternalMethods.asUserSearchCriteriaInternal(getOwner()).getParentGroupID() != null) {
      addGroupUserCriteria(groupUserTableObject);
    }
  }

  private void addGroupUserCriteria(TableObject groupUser) {
    groupUser.getRestriction().compareEquals(GroupUser.GROUP_PROP.get(), InternalMethods.asUserSearchCriteriaInternal(getOwner()).getParentGroupID(), true);
  }

  private void addGroupNameCriteria(TableObject group) {
    group.getRestriction().compareStartsWith(Group.NAME_PROP.get(), getOwner().getGroupName(), true, true);
  }

  private void addGroupNameKanjiCriteria(TableObject group) {
    // Looked up on each call; if Group has no NameKanji property, the kanji value is ignored even
    // when set.
    IColumnPropertyInfo nameKanjiColumn = (IColumnPropertyInfo) Group.TYPE.get().getTypeInfo_Entity().getProperty("NameKanji");
    if (nameKanjiColumn != null) {
      group.getRestriction().compareStartsWith(nameKanjiColumn, getGroupNameKanji(), false, true);
    }
  }

  private void addGroupTypeCriteria(TableObject group) {
    group.getRestriction().compareEquals(Group.GROUPTYPE_PROP.get(), getOwner().getGroupType(), true);
  }

  @Override
  public Role[] getAllRoles() {
    IQueryBeanResult roles = PLDependencies.getRoleFinder().getAllRolesSortedByName();
    // Loads every role through the iterator into a typed array, in the finder's name order.
    return (Role[]) IteratorUtils.toArray(roles.iterator(), Role.class);
  }

  @Override
  public IQueryBeanResult<Role> getRoles(boolean isCarrierInternalRole) {
    return PLDependencies.getRoleFinder().findRoles(isCarrierInternalRole);
  }

  @Override
  public IQueryBeanResult performSearch() {
    IQueryBeanResult result;
    // Example: username null and contact null gives an empty result with no query. validate here
    // is this class's method, which returns true, so a null username with any contact runs the
    // search.
    if ((getOwner().getUsername() == null) && ((getOwner().getContact() == null) || (!validate()))) {
      result = new EmptyQueryProcessor(User.TYPE.get());
    } else {
      UserFinder finder = PLDependencies.getUserFinder();
      result = finder.findVisibleByCriteria(getOwner());
    }

    return result;
  }

  @Override
  public IQueryBeanResult<User> performSearchWithOrganization() {
    // A temporary (unsaved) organization has no users to find
    if (InternalMethods.asUserSearchCriteriaInternal(getOwner()).getOrganizationID() != null &&
      InternalMethods.asUserSearchCriteriaInternal(getOwner()).getOrganizationID().isTemporary()) {
      return new EmptyQueryProcessor<User>(User.TYPE.get());
    } else {
      //find the users in the selected organization
      UserFinder userFinder = PLDependencies.getUserFinder();
      // No username or contact check here, unlike performSearch.
      return userFinder.findVisibleByCriteria(getOwner());
    }
  }

  @Override
  public IQueryBeanResult<User> performSearchByProximity(Location webLocation) {
    // Goes through the owner entity to the three-argument overload with no helper supplied.
    return getOwner().performSearchByProximity(webLocation, (ProximitySearchPageHelper) null);
  }

  @Override
  public IQueryBeanResult<User> performSearchByProximity() {
    // Goes through the owner entity with neither a location nor a helper, so no geocoding or error
    // check happens.
    return getOwner().performSearchByProximity((Location) null, (ProximitySearchPageHelper) null);
  }

  @Override
  public IQueryBeanResult<User> performSearchByProximity(Location webLocation, ProximitySearchPageHelper inPsph) {
    // Same input rule as performSearch, but it uses the contact criteria's own validate and throws
    // a displayable error instead of returning an empty result.
    if ((getOwner().getUsername() == null) && ((getOwner().getContact() == null) || (!InternalMethods.asContactSearchCriteriaInternal(getOwner().getContact()).validate()))) {
      throw new UserDisplayableException(DisplayKey.get("Web.UserSearch.NotEnoughInfo"));
    }
    ContactSearchCriteria csc = getOwner().getContact();
    // A fresh helper is used when the caller passes none.
    ProximitySearchPageHelper psph = (inPsph != null) ? inPsph : new ProximitySearchPageHelper();
    if ((webLocation != null) && (csc != null)) {
      // The geocoded search center is copied into the contact criteria before findByProximity
      // runs, so the finder sees it.
      ProximitySearchPageHelperInternal.copyAndGeocodeProximitySearchCenter(psph, PCFTypeUtil.getLocationWidget(webLocation), csc);
    }
    // An empty key array passes no group IDs.
    IQueryBeanResult<User> qp = PLDependencies.getUserFinder().findByProximity(getOwner(), new Key[0]);
    if ((webLocation != null) && (csc != null)) {
      // The error check may return a different result in place of qp, so its return value is the
      // one used.
      qp = ProximitySearchPageHelperInternal.checkProximitySearchForErrors(psph, csc, qp, PCFTypeUtil.getLocationWidget(webLocation));
    }
    return qp;
  }

  /**
   * Same input check as the other proximity searches, with caller-given group IDs and no geocoding
   * or error check.
   */
  public IQueryBeanResult performSearchByProximity(Key[] groupIds) {
    if ((getOwner().getUsername() == null) && ((getOwner().getContact() == null) || (!InternalMethods.asContactSearchCriteriaInternal(getOwner().getContact()).validate()))) {
      throw new UserDisplayableException(DisplayKey.get("Web.UserSearch.NotEnoughInfo"));
    }
    IQueryBeanResult qp = PLDependencies.getUserFinder().findByProximity(getOwner(), groupIds);
    return qp;
  }

  @Override
  public IQueryBeanResult<User> performSearchByProximityForAssignmentCandidateUsers(Key[] groupIds, SystemPermissionType[] requiredPermissions) {
    if ((getOwner().getUsername() == null) && ((getOwner().getContact() == null) || (!InternalMethods.asContactSearchCriteriaInternal(getOwner().getContact()).validate()))) {
      throw new UserDisplayableException(DisplayKey.get("Web.UserSearch.NotEnoughInfo"));
    }
    // Required permissions go to the finder unchanged after the same input check.
    return PLDependencies.getUserFinder().findAssignmentCandidateUsersByProximity(getOwner(), groupIds, requiredPermissions);
  }

  @Override
  public IQueryBeanResult<GroupUser> performGroupUserSearch() {
    // Delegates straight to the group-user finder with no input check.
    return PLDependencies.getGroupUserFinder().findVisibleByUserName(getOwner(), true);
  }

  public CriteriaDef getCriteriaDef() {
    // Cache the criteria def once it has been found in the search configuration
    SearchConfiguration searchConfiguration = PLDependencies.getSearchConfiguration();
    // A null configuration, or one with no def for this criteria type and User, leaves the cache
    // null.
    if (_criteriaDef == null && searchConfiguration != null && searchConfiguration.hasCriteriaDef(getOwner().getIntrinsicType(), User.TYPE.get())) {
      _criteriaDef = searchConfiguration.findCriteriaDef(getOwner().getIntrinsicType(), User.TYPE.get());
    }
    return _criteriaDef;
  }

  @Override
  public void addSearchConfigCriteria(TableObject userTableObject) {
    // If a criteria def exists and is set, add it to the restriction of the search
    if (getCriteriaDef() != null && getCriteriaDef().isSet(getOwner())) {
      // getCriteriaDef is called up to three times, but after the first successful lookup the
      // cached def is returned.
      getCriteriaDef().addToRestriction(userTableObject, getOwner());
    }
  }

  // Default is a no-op to be overridden if needed
  @Override
  public void addExtendedGroupUserFinderSearchCriteria(Query query, TableObject tableObject) {
  }

  @Override
  public boolean validate() {
    // Always true, so performSearch's gate depends only on whether username and contact are
    // present.
    return true;
  }

}
