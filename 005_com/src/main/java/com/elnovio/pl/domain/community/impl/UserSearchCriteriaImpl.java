/*
 * Backs the UserSearchCriteria entity by turning its fields into restrictions on a User query and
 * running plain, organization and proximity searches through the shared user finder. addCriteria
 * checks that it was given a User table. It then adds role, group and visibility, system user,
 * organization, contact, username and external-user restrictions in that order. How groups are
 * handled depends on the current user's permissions, and external users are further limited by
 * organization. Before querying, the search methods check that there is enough input, and return
 * an empty result or throw a displayable error otherwise.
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

import static com.elnovio.pl.system.internal.InternalMethods.asContactSearchCriteriaInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asUserInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asUserSearchCriteriaInternal;

public class UserSearchCriteriaImpl extends AbstractVersionableBeanProxy implements UserSearchCriteriaInternalMethods, UserSearchCriteriaPublicMethods {

  /**
   * Filled lazily by getCriteriaDef and kept once found; it stays null while the configuration has
   * no matching definition.
   */
  private CriteriaDef _criteriaDef;

  public UserSearchCriteriaImpl (UserSearchCriteria owner) {
    super(owner);
  }

  protected UserSearchCriteria getOwner() {
    return (UserSearchCriteria) super.getOwner();
  }

  public void initNew() {
    super.initNew();
    // A new criteria always gets a new contact criteria in the same bundle, so getContact is not
    // null for new objects.
    ContactSearchCriteria contactSearchCriteria = new ContactSearchCriteria(getOwner().getBundle());
    getOwner().setContact(contactSearchCriteria);

  }

  public void addCriteria(TableObject userTable) {
    // Rejects any table whose primary type cannot be assigned to User, before any join or
    // restriction is added.
    if (!TypeUtil.isNominallyOrStructurallyAssignable(User.TYPE.get(), userTable.getPrimaryObjectType())) {
      throw new IllegalArgumentException("Expected User TableObject");
    }

    if (getOwner().getRole() != null) {
      // The role is matched through a subquery on UserRole rows that point back at the user,
      // rather than through a join on the user table.
      TableObject userRole = userTable.getRestriction().reverseJoinThroughSubquery(UserRole.USER_PROP.get());
      QueryRestrictionHelper.instance().compareEqualsIfNotNull(userRole, UserRole.ROLE_PROP.get(), getOwner().getRole());
    }

    addRestrictionsOnGroup(userTable);

    // Unless system users are asked for, only users with a null SystemUserType are kept. When
    // IncludeDefaultOwner is true, default-owner users are allowed as well. These alternatives get
    // their own AND group, apart from the group visibility ORs above.
    if (!Boolean.TRUE.equals(getOwner().isIncludeSystemUsers())) {
      Restriction systemUserTypes = userTable.getRestriction().createAndRestriction();
      Restriction systemUserType = systemUserTypes.createOrRestriction();
      systemUserType.compare(User.SYSTEMUSERTYPE_PROP.get(), Relop.EQ_RELOP, null, false);
      if (Boolean.TRUE.equals(getOwner().isIncludeDefaultOwner())) {
        Restriction defaultOwnerType = systemUserTypes.createOrRestriction();
        defaultOwnerType.compareEquals(User.SYSTEMUSERTYPE_PROP.get(), SystemUserType.TC_DEFAULTOWNER.get(), false);
      }
    }

    // Organizations whose key value is not positive add no restriction; e.g. a key value of 0 is
    // skipped.
    if (getOwner().getOrganization() != null && getOwner().getOrganization().getID().getValue() > 0) {
      TableObject org = userTable.join(User.ORGANIZATION_PROP.get());
      org.getRestriction().compareEquals(Organization.ID_PROP.get(), getOwner().getOrganization().getID(), true);
    }

    ContactSearchCriteria contact = getOwner().getContact();
    // The contact join is made only when the contact criteria reports that it is set, so an unused
    // contact criteria adds no join.
    if(contact != null && asContactSearchCriteriaInternal(contact).isSet()) {
      TableObject contactTable = userTable.join(User.CONTACT_PROP.get());
      asContactSearchCriteriaInternal(contact).addCriteria(contactTable);
    }

    if(getOwner().getUsername() != null) {
      TableObject credential = userTable.join(User.CREDENTIAL_PROP.get());
      // Username is matched by prefix on the joined Credential; e.g. "ab" also matches "abc".
      credential.getRestriction().compareStartsWith(Credential.USERNAME_PROP.get(), getOwner().getUsername(), true, true);
    }

    // Runs last, and adds restrictions only when the current user is external.
    addPermissionCriteria(userTable);
  }
  private void addPermissionCriteria(TableObject to) {
    // Apply restrictions if the current user is an external user.
    // Restrict by organization if in strict mode, otherwise exclude internal users.  Does nothing if current user is
    // internal.
    final User user = PLDependencies.getCommonDependencies().getCurrentUser();
    // A current user with no organization, or with the carrier organization, counts as internal
    // and gets nothing added.
    if (user.getOrganization() != null && ! user.getOrganization().isCarrier()) {
        // Fully restricted mode keeps only users in the current user's organization, and
        // protect-internal mode drops users of the carrier organization. When neither mode is on,
        // external users get no extra limit here.
        if (ExternalUserAccessMode.isFullyRestricted()) {
          // demand users are in the same organization
          to.getRestriction().compareEquals( User.ORGANIZATION_PROP.get(), asUserInternal(user).getOrganizationID(), true);
        }
        else if (ExternalUserAccessMode.isProtectInternal())
        {
            Organization carrier = PLDependencies.getOrganizationFinder().findCarrierOrganization();
            to.getRestriction().compare( User.ORGANIZATION_PROP.get(), Relop.NE_RELOP, carrier.getID(), true );
        }
    }
  }

  protected void addRestrictionsOnGroup(TableObject userTable) {
    User currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
    // The current user's own security restriction is applied before any group filter.
    asUserInternal(currentUser).applySecurityRestrictionOnUser(userTable.getRestriction());
    // With NotInAnyGroup set, only users with no GroupUser row are kept through an anti-join, and
    // every other group field is ignored.
    if (Boolean.TRUE.equals(getOwner().isNotInAnyGroup())) {
      userTable.getRestriction().antiReverseJoinThroughSubquery(GroupUser.USER_PROP.get());
    } else {
      // No group filter is given. Users without VIEWALLUSERS then see only users that are visible
      // through group membership or that belong to no group at all.
      if (getOwner().getGroupName() == null && getGroupNameKanji() == null && getOwner().getGroupType() == null && asUserSearchCriteriaInternal(getOwner()).getParentGroupID() == null) {
        if (!asUserInternal(currentUser).hasPermission(UserPermKeys.VIEWALLUSERS)) {
          // Each createOrRestriction call adds a separate alternative, so these two lines form
          // "visible via a group" OR "in no group".
          asUserInternal(currentUser).applySecurityRestrictionOnUserViaGroupUser(userTable.getRestriction().createOrRestriction());
          userTable.getRestriction().createOrRestriction().antiReverseJoinThroughSubquery(GroupUser.USER_PROP.get());
        }
      } else {
        // With any group filter, the visibility join to GroupUser goes on the main restriction, so
        // it always applies. The group conditions are then added to the GroupUser table that the
        // join returns.
        TableObject groupUserTableObject = asUserInternal(currentUser).applySecurityRestrictionOnUserViaGroupUser(userTable.getRestriction());
        addGroupCriteria(groupUserTableObject);
      }
    }
  }
  /**
   * Resolved once per instance. It is null when the entity has no GroupNameKanji property, and
   * then getGroupNameKanji returns null and no kanji filter is added.
   */
  private IColumnPropertyInfo groupNameKanjiColumn = ((IColumnPropertyInfo) UserSearchCriteria.TYPE.get().getTypeInfo_Entity().getProperty("GroupNameKanji"));
  private String getGroupNameKanji() {
    return groupNameKanjiColumn != null ? (String) getOwner().getFieldValue("GroupNameKanji") : null;
  }
  private void addGroupCriteria(TableObject groupUserTableObject) {
    // Group is joined once and shared by the type, name and kanji conditions, while the parent
    // group check works directly on GroupUser.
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
    if (asUserSearchCriteriaInternal(getOwner()).getParentGroupID() != null) {
      addGroupUserCriteria(groupUserTableObject);
    }
  }

  private void addGroupUserCriteria(TableObject groupUser) {
    // Keeps only GroupUser rows whose group key equals the parent group ID.
    groupUser.getRestriction().compareEquals(GroupUser.GROUP_PROP.get(), asUserSearchCriteriaInternal(getOwner()).getParentGroupID(), true);
  }

  private void addGroupNameCriteria(TableObject group) {
    group.getRestriction().compareStartsWith(Group.NAME_PROP.get(), getOwner().getGroupName(), true, true);
  }

  private void addGroupNameKanjiCriteria(TableObject group) {
    // The Group NameKanji property is looked up on each call; if it is absent, the kanji filter is
    // not added.
    IColumnPropertyInfo nameKanjiColumn = (IColumnPropertyInfo) Group.TYPE.get().getTypeInfo_Entity().getProperty("NameKanji");
    if (nameKanjiColumn != null) {
      group.getRestriction().compareStartsWith(nameKanjiColumn, getGroupNameKanji(), false, true);
    }
  }
  private void addGroupTypeCriteria(TableObject group) {
    group.getRestriction().compareEquals(Group.GROUPTYPE_PROP.get(), getOwner().getGroupType(), true);
  }

  public Role[] getAllRoles() {
    IQueryBeanResult roles = (IQueryBeanResult) PLDependencies.getRoleFinder().getAllRolesSortedByName();
    // Copies the query result into an array and keeps the finder's order by name.
    return (Role[]) IteratorUtils.toArray(roles.iterator(), Role.class);
  }

  public IQueryBeanResult<Role> getRoles(boolean isCarrierInternalRole) {
    return PLDependencies.getRoleFinder().findRoles(isCarrierInternalRole);
  }

  public IQueryBeanResult performSearch() {
    IQueryBeanResult result;
    // Queries only when a username is given, or when a contact criteria exists and validate
    // passes. Otherwise it returns an empty User result without touching the database.
    if (getOwner().getUsername() == null && (getOwner().getContact() == null || !validate())) {
      result = new EmptyQueryProcessor<User>(User.TYPE.get());
    } else {
      UserFinder finder = PLDependencies.getUserFinder();
      result = finder.findVisibleByCriteria(getOwner());
    }
    return result;
  }

  public IQueryBeanResult<User> performSearchWithOrganization() {
    // Only a non-null temporary key gives the empty result; a null organization ID still runs the
    // full search.
    if (asUserSearchCriteriaInternal(getOwner()).getOrganizationID() != null && asUserSearchCriteriaInternal(getOwner()).getOrganizationID().isTemporary()) {
      // If this is a temporary key run an empty query
      return new EmptyQueryProcessor<User>(User.TYPE.get());
    } else {
     UserFinder userFinder = PLDependencies.getUserFinder();
     return userFinder.findVisibleByCriteria(getOwner());
    }
  }

  public IQueryBeanResult<User> performSearchByProximity(Location webLocation) {
    // The overloads without a helper pass null for the arguments they leave out.
    return getOwner().performSearchByProximity(webLocation, null);
  }

  public IQueryBeanResult<User> performSearchByProximity() {
    return getOwner().performSearchByProximity(null, null);
  }

  public IQueryBeanResult<User> performSearchByProximity(Location webLocation, ProximitySearchPageHelper inPsph) {
    // Unlike performSearch, missing input here throws a user-visible error, and the contact
    // criteria's own validate is used rather than this class's.
    if (getOwner().getUsername() == null && (getOwner().getContact() == null || !asContactSearchCriteriaInternal(getOwner().getContact()).validate())) {
      throw new UserDisplayableException(DisplayKey.get("Web.UserSearch.NotEnoughInfo"));
    }

    ContactSearchCriteria csc = getOwner().getContact();
    // Uses the caller's helper when one is given, and a new one otherwise.
    ProximitySearchPageHelper psph = inPsph != null ? inPsph : new ProximitySearchPageHelper();
    if (webLocation != null && csc != null) {
      // Copies the search center from the location widget and geocodes it into the contact
      // criteria before the finder builds its query.
      ProximitySearchPageHelperInternal.copyAndGeocodeProximitySearchCenter(psph, PCFTypeUtil.getLocationWidget(webLocation), csc);
    }

    IQueryBeanResult qp = PLDependencies.getUserFinder().findByProximity(getOwner(), new Key[0]);
    if (webLocation != null && csc != null) {
      // The helper checks the proximity search for errors and may replace the result, so the
      // returned query can differ from the finder's.
      qp = ProximitySearchPageHelperInternal.checkProximitySearchForErrors(psph, csc, qp, PCFTypeUtil.getLocationWidget(webLocation));
    }
    return qp;

  }

  public IQueryBeanResult performSearchByProximity(Key[] groupIds) {
    if (getOwner().getUsername() == null && (getOwner().getContact() == null || !asContactSearchCriteriaInternal(getOwner().getContact()).validate())) {
      throw new UserDisplayableException(DisplayKey.get("Web.UserSearch.NotEnoughInfo"));
    }

    // No geocoding or error check is done here; the group IDs go straight to the finder.
    IQueryBeanResult qp = PLDependencies.getUserFinder().findByProximity(getOwner(), groupIds);

    return qp;
  }

  public IQueryBeanResult<User> performSearchByProximityForAssignmentCandidateUsers(Key[] groupIds, SystemPermissionType[] requiredPermissions) {
    if (getOwner().getUsername() == null && (getOwner().getContact() == null || !asContactSearchCriteriaInternal(getOwner().getContact()).validate())) {
      throw new UserDisplayableException(DisplayKey.get("Web.UserSearch.NotEnoughInfo"));
    }

    // Also passes the permissions that each candidate must hold.
    IQueryBeanResult qp = PLDependencies.getUserFinder().findAssignmentCandidateUsersByProximity(getOwner(), groupIds, requiredPermissions);

    return qp;
  }

  public IQueryBeanResult<GroupUser> performGroupUserSearch() {
    return PLDependencies.getGroupUserFinder().findVisibleByUserName(getOwner(), true);
  }

  public CriteriaDef getCriteriaDef() {
    SearchConfiguration searchConfiguration = PLDependencies.getSearchConfiguration();
    // The definition is cached only when found, so a missing one is looked up again on the next
    // call.
    if ((_criteriaDef == null) &&
        (searchConfiguration != null) &&
        searchConfiguration.hasCriteriaDef(getOwner().getIntrinsicType(), User.TYPE.get())) {
      _criteriaDef = searchConfiguration.findCriteriaDef(getOwner().getIntrinsicType(), User.TYPE.get());
    }
    return _criteriaDef;
  }

  public void addSearchConfigCriteria(TableObject userTableObject) {
    // Adds configured criteria only when a definition exists and reports that the owner has values
    // set.
    if ((getCriteriaDef() != null) && getCriteriaDef().isSet(getOwner())) {
      getCriteriaDef().addToRestriction(userTableObject, getOwner());
    }
  }

  public void addExtendedGroupUserFinderSearchCriteria(Query query, TableObject tableObject) {
    //Do nothing
  }

  /**
   * Always true here, so performSearch needs only a username or a contact criteria.
   */
  public boolean validate() {
    return true;
  }
}
