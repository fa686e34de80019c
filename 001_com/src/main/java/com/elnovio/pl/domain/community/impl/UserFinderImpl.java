/*
 * Builds and runs database queries over UserBase rows to look users up by credential name, public
 * ID, system user type, group membership, backups, attributes, organization, contact and
 * proximity. Most methods create a fresh QueryImpl over UserBase, add restrictions to its primary
 * table through joins, reverse-join subqueries or OR branches, and return the query processor or a
 * single result from it. initializeQuery and addGroupRestriction are shared by the criteria-based
 * searches. The proximity variants hand the finished query to ProximitySearchQueryUtils together
 * with a UserContactExtractor. init registers an instance with PLDependencies, which is where
 * other code obtains the user finder.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.system.exception.MultipleMatchesException;
import com.elnovio.commons.util.Relop;
import com.elnovio.logging.LoggerFactory;
import com.elnovio.pl.domain.assignment.AttributeCriteriaElement;
import com.elnovio.pl.domain.community.Attribute;
import com.elnovio.pl.domain.community.AttributeUser;
import com.elnovio.pl.domain.community.Credential;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.UserBackup;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.UserFinder;
import com.elnovio.pl.domain.community.UserSearchCriteriaBase;
import com.elnovio.pl.domain.community.tl.SystemUserType;
import com.elnovio.pl.domain.community.tl.VacationStatusType;
import com.elnovio.pl.domain.contact.UserContact;
import com.elnovio.pl.domain.geodata.proximitysearch.AbstractContactExtractor;
import com.elnovio.pl.domain.geodata.proximitysearch.ProximitySearchQueryUtils;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.query.Finder;
import com.elnovio.pl.system.security.RolePrivilege;
import com.elnovio.pl.system.security.UserRole;
import com.elnovio.pl.system.security.tl.SystemPermissionType;
import com.elnovio.util.Assert;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;

import java.util.Iterator;
import java.util.List;

public class UserFinderImpl extends Finder implements UserFinder
{

  /**
   * Tells the proximity search how to reach address columns from a User row. It joins the user to
   * its contact and lets the base class find the address table from that contact table. The path
   * strings name the ID, latitude and longitude relative to User.
   */
  static class UserContactExtractor extends AbstractContactExtractor {

    @Override
    public TableObject getAddressTableFromInputTable(TableObject to) {
      TableObject ct = to.join(UserBase.CONTACT_PROP.get());
      return super.getAddressTableFromCommonContactTable(ct);
    }

    public String getIDPath() {
      return "User.ID";
    }

    public String getLatitudePath() {
      return "User.Contact.PrimaryAddress.Latitude";
    }

    public String getLongitudePath() {
      return "User.Contact.PrimaryAddress.Longitude";
    }
  }

  /**
   * Credential user name that findSystemUser looks up.
   */
  public static final String SYSTEM_USER_NAME = "sys";

  /**
   * Code that asks PLDependencies for the user finder gets this instance only after this call has
   * run.
   */
  public static void init()
  {
    PLDependencies.setUserFinder(new UserFinderImpl());
  }

  /**
   * Creates an instance without registering it with PLDependencies.
   */
  static UserFinderImpl newForTest()
  {
    return new UserFinderImpl();
  }

  protected UserFinderImpl()
  {

  }

  /**
   * The assert only runs when assertions are enabled. Without them, a missing "sys" user reaches
   * user.getId() with a null user.
   */
  public Key findSystemUser()
  {
    UserBase user = this.findByCredentialName(SYSTEM_USER_NAME);
    assert user != null : "System user must be defined for system";
    return user.getId();
  }

  public Key findDefaultOwner()
  {
    Query q = new QueryImpl<UserBase>(UserBase.TYPE.get());
    TableObject primaryTable = q.getPrimaryTableObject();
    Restriction r = primaryTable.getRestriction();
    r.compareEquals(UserBase.SYSTEMUSERTYPE_PROP.get(), SystemUserType.TC_DEFAULTOWNER.get(), true);
    IQueryBeanResult sysUsers = q.getProcessor();
    Iterator<Key> iterator = sysUsers.keyIterator();
    // Reads at most two keys. Zero keys leave retval null, one key is the result, and a second key
    // throws below, so two default owners fail rather than one being picked.
    Key retval = iterator.hasNext() ? iterator.next() : null;
    if (iterator.hasNext())
    {
      throw new MultipleMatchesException("Should have found at most one result");
    }
    // Receives null when a key was found and the message only when none was.
    Assert.check(retval != null ? null : "Default owner must be defined for system.");
    return retval;
  }

  /**
   * Key-only lookup that iterates keys instead of loading beans. It returns null when no
   * credential matches and throws MultipleMatchesException on more than one.
   */
  public Key findIDByCredentialName(String name) {
    IQueryBeanResult users = getCredentialQuery(name);
    Iterator<Key> iterator = users.keyIterator();
    Key retval = iterator.hasNext() ? iterator.next() : null;
    if (iterator.hasNext()) {
      throw new MultipleMatchesException("Should have found at most one result");
    }
    return retval;
  }

  /**
   * Finds a User by credential name.
   * @param name a credential name
   * @return A User or null if none found
   */
  public UserBase findByCredentialName(String name) {
    IQueryBeanResult users = getCredentialQuery(name);
    // Unlike findIDByCredentialName, this loads the bean through the global bean cache and updates
    // that cache.
    users.setCacheControl(BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
    return (UserBase) users.getOnlyResult();
  }

  public UserBase findByPublicID(String publicId) {
    return (UserBase) this.baseFindByPublicId(UserBase.TYPE.get(), publicId);
  }

  public IQueryBeanResult findAllUsers()
  {
    return this.baseGetAllInstances(UserBase.TYPE.get());
  }

  /**
   * Adds the criteria's own restrictions first and then its search-configuration restrictions.
   * This is initializeQuery without the group filter and without any proximity step.
   */
  public IQueryBeanResult findVisibleByCriteria(UserSearchCriteriaBase criteria)
  {
    Query query = new QueryImpl<UserBase>(UserBase.TYPE.get());
    criteria.addCriteria(query.getPrimaryTableObject());
    criteria.addSearchConfigCriteria(query.getPrimaryTableObject());
    return query.getProcessor();
  }

  /**
   * An empty group array makes addGroupRestriction add nothing, so no group filtering applies.
   */
  public IQueryBeanResult findByProximity(UserSearchCriteriaBase criteria) 
  {
    return findByProximity(criteria, new Key[0]);
  }
  
  public IQueryBeanResult findByProximity(UserSearchCriteriaBase criteria, Key[] groupIds) 
  {
    Query query = new QueryImpl<UserBase>(UserBase.TYPE.get());
    initializeQuery(criteria, groupIds, query);
    // The criteria's contact is passed on, and ProximitySearchQueryUtils decides whether a
    // distance search is applied or the query runs as is.
    return ProximitySearchQueryUtils.doProximitySearchIfNecessary(query, criteria.getContact(), new UserContactExtractor());
  }
  
  /**
   * Starts from the same base query as findByProximity, then narrows it to users who may receive
   * assignments. An empty requiredPermissions array adds no permission filter.
   */
  public IQueryBeanResult findAssignmentCandidateUsersByProximity(UserSearchCriteriaBase criteria, Key[] groupIds, SystemPermissionType[] requiredPermissions) 
  {
    Query query = new QueryImpl<UserBase>(UserBase.TYPE.get());
    TableObject primaryTableObject = initializeQuery(criteria, groupIds, query);
    
    // Basic filtering of users who cannot be assigned activities:
    //   - vacation status is not inactive
    //   - credential is active
    //   - have all of the specified permissions, via user roles and role privileges.
    primaryTableObject.getRestriction().compare(UserBase.VACATIONSTATUS_PROP.get(), Relop.NE_RELOP, VacationStatusType.TC_INACTIVE.get(), false);
    TableObject credentialTable = primaryTableObject.join(UserBase.CREDENTIAL_PROP.get());
    credentialTable.getRestriction().compareEquals(Credential.ACTIVE_PROP.get(), true, false);
    // Each pass adds its own subquery chain from UserRole through Role to RolePrivilege. With
    // permissions A and B, a user needs a role granting A and a role granting B, which may be the
    // same role or different ones.
    for (SystemPermissionType requiredPermission : requiredPermissions) {
      // Restrict to users who have [at least] an eligible set of permissions for the activity
      primaryTableObject.getRestriction()
          .reverseJoinThroughSubquery(UserRole.USER_PROP.get()).join(UserRole.ROLE_PROP.get()).getRestriction()
          .reverseJoinThroughSubquery(RolePrivilege.ROLE_PROP.get()).getRestriction()
          .compareEquals(RolePrivilege.PERMISSION_PROP.get(), requiredPermission, true);
    }

    return ProximitySearchQueryUtils.doProximitySearchIfNecessary(query, criteria.getContact(), new UserContactExtractor());
  }

  /**
   * Shared by both proximity searches. Steps run in order: criteria restrictions,
   * search-configuration restrictions, then the optional group subquery. It returns the primary
   * table so callers can add further filters.
   */
  private TableObject initializeQuery(UserSearchCriteriaBase criteria, Key[] groupIds, Query query) {
    TableObject primaryTableObject = query.getPrimaryTableObject();
    criteria.addCriteria(primaryTableObject);
    criteria.addSearchConfigCriteria(primaryTableObject);
    addGroupRestriction(groupIds, query);
    return primaryTableObject;
  }

  /**
   * Returns non-system users that have no GroupUser row with Member true. A user whose only
   * GroupUser rows have Member false still counts as unassigned.
   */
  public IQueryBeanResult findUnassignedUsers() {
    Query q = new QueryImpl<UserBase>(UserBase.TYPE.get());
    TableObject primaryTable = q.getPrimaryTableObject();
    // exclude system users
    Restriction r1 = primaryTable.getRestriction();
    r1.compare(UserBase.SYSTEMUSERTYPE_PROP.get(), Relop.EQ_RELOP, null, false);
    // exclude users that belong to some group
    Restriction r2 = primaryTable.getRestriction();
    // The anti reverse join keeps users for whom the GroupUser subquery finds no matching row.
    TableObject groupUserTable2 = r2.antiReverseJoinThroughSubquery(GroupUser.USER_PROP.get());
    Restriction r3 = groupUserTable2.getRestriction();
    r3.compareEquals(GroupUser.MEMBER_PROP.get(), Boolean.TRUE, false);
    return q.getProcessor();
  }

  /**
   * Joins each user to its credential and matches the user name. The processor is returned unread,
   * so callers choose between iterating keys and loading beans.
   */
  private IQueryBeanResult getCredentialQuery(String name) {
    Query query = new QueryImpl<UserBase>(UserBase.TYPE.get());
    TableObject cred = query.getPrimaryTableObject().join(UserBase.CREDENTIAL_PROP.get());
    cred.getRestriction().compareEquals(Credential.USERNAME_PROP.get(), name, true);  // suppress auto projection
    return query.getProcessor();
  }

  /**
   * Returns users other than userID who are members of a group in which userID is also a member.
   * The chain is user, then GroupUser with Member true, then Group, then that group's GroupUser
   * rows for userID with Member true. Example: if A and B are members of G, searching with A
   * returns B. If A's row in G has Member false, B is not returned through G.
   */
  public IQueryBeanResult findUsersSharingGroupsWithUser(Key userID)
  {
    Query query = new QueryImpl<UserBase>(UserBase.TYPE.get());
    Restriction mainRes = query.getPrimaryTableObject().getRestriction();
    mainRes.compare(UserBase.ID_PROP.get(), Relop.NE_RELOP, userID, true);  // suppress auto projection
    TableObject groupUsers = mainRes.reverseJoinThroughSubquery(GroupUser.USER_PROP.get());
    groupUsers.getRestriction().compareEquals(GroupUser.MEMBER_PROP.get(), Boolean.TRUE, false);
    Restriction groupRes = groupUsers.join(GroupUser.GROUP_PROP.get()).getRestriction();
    Restriction usersInGroupRes = groupRes.reverseJoinThroughSubquery(GroupUser.GROUP_PROP.get()).getRestriction();
    usersInGroupRes.compareEquals(GroupUser.USER_PROP.get(), userID, true);  // suppress auto projection
    usersInGroupRes.compareEquals(GroupUser.MEMBER_PROP.get(), Boolean.TRUE, false);
    return query.getProcessor();
  }

  /**
   * Returns the users for which a UserBackup row names userID as the backup user.
   */
  public IQueryBeanResult findUsersIsBackupUserFor(Key userID)
  {
    Query q = new QueryImpl<UserBase>(UserBase.TYPE.get());
    Restriction mainRes = q.getPrimaryTableObject().getRestriction();
    TableObject backupUsers = mainRes.reverseJoinThroughSubquery(UserBackup.USER_PROP.get());
    backupUsers.getRestriction().compareEquals(UserBackup.BACKUPUSER_PROP.get(), userID, true);  // suppress auto projection
    return q.getProcessor();
  }

  /**
   * Adds the same backup subquery as findUsersIsBackupUserFor. Two OR branches also match vacation
   * status on vacation or inactive.
   */
  public IQueryBeanResult findVacationingUsers(Key userID) {
    Query q = new QueryImpl<UserBase>(UserBase.TYPE.get());
    Restriction mainRes = q.getPrimaryTableObject().getRestriction();
    Restriction onVacationRes = mainRes.createOrRestriction();
    onVacationRes.compareEquals(UserBase.VACATIONSTATUS_PROP.get(), VacationStatusType.TC_ONVACATION.get(), true);
    Restriction inactiveRes = mainRes.createOrRestriction();
    inactiveRes.compareEquals(UserBase.VACATIONSTATUS_PROP.get(), VacationStatusType.TC_INACTIVE.get(), true);
    TableObject backupUsers = mainRes.reverseJoinThroughSubquery(UserBackup.USER_PROP.get());
    backupUsers.getRestriction().compareEquals(UserBackup.BACKUPUSER_PROP.get(), userID, true);  // suppress auto projection
    return q.getProcessor();
  }

  /**
   * Matches the ExternalUser flag exactly, so false returns internal users only, not all users.
   * Retired rows are included.
   */
  public IQueryBeanResult findByExternalUserIgnoreRetired(boolean externalUsersOnly)
  {
    Query q = new QueryImpl<UserBase>(UserBase.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(UserBase.EXTERNALUSER_PROP.get(), externalUsersOnly, false);
    // include retired users
    q.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);
    return q.getProcessor();
  }

  /**
   * Matches through a subquery over UserBase rows joined on ID, restricted to rows whose ID equals
   * userID.
   */
  public IQueryBeanResult findByUserID(Key userID)
  {
    Query q = new QueryImpl<UserBase>(UserBase.TYPE.get());
    Restriction mainRes = q.getPrimaryTableObject().getRestriction();
    TableObject usersID = mainRes.reverseJoinThroughSubquery(UserBase.ID_PROP.get());
    usersID.getRestriction().compareEquals(UserBase.ID_PROP.get(), userID, true); // suppress auto projection
    return q.getProcessor();
  }

  /**
   * Returns users that have an AttributeUser row pointing at attributeId.
   */
  public IQueryBeanResult findByAttributeId(Key attributeId)
  {
    Query q = new QueryImpl<UserBase>(UserBase.TYPE.get());
    Restriction mainRes = q.getPrimaryTableObject().getRestriction();
    TableObject usersID = mainRes.reverseJoinThroughSubquery(AttributeUser.USER_PROP.get());
    usersID.getRestriction().compareEquals(AttributeUser.ATTRIBUTE_PROP.get(), attributeId, true);
    return q.getProcessor();
  }

  /**
   * Return only the users that match a specific set of attribute filters.
   * @param criteria list of AttributeCriteriaElements.
   * @param currentGroupID current group or null
   */
  public IQueryBeanResult findByUserAttributeCriteriaList(List criteria, Key currentGroupID) {
    // A null group becomes an empty array, which means no group filter. Otherwise a one-element
    // array is passed.
    return findByUserAttributeCriteriaList(criteria, currentGroupID == null ? new Key[0] : new Key[] {currentGroupID});
  }

  public IQueryBeanResult findByUserAttributeCriteriaList(List criteria, Key[] groupIds) {
    // Empty criteria only log a warning. The query still runs, filtered by groups alone.
    if (criteria.isEmpty()) {
      LoggerFactory.getInstance().getLogger(UserFinder.class).warn("UserFinderImpl: findByUserAttributeCriteriaList called with no criteria");
    }
    Query q = new QueryImpl<UserBase>(UserBase.TYPE.get());
    // An element with a user field compares that User property directly. Any other element gets
    // its own AttributeUser subquery, and all of that element's conditions apply to the same
    // AttributeUser row. Separate elements use separate subqueries, so two elements may be
    // satisfied by different attributes of one user.
    for (Object aCriteria : criteria) {
      AttributeCriteriaElement ace = (AttributeCriteriaElement) aCriteria;
      if (ace.getUserField() != null) {
        // The property is looked up by name at run time on the UserBase type information, using
        // the operator and value from the same element.
        IEntityPropertyInfo pi = (IEntityPropertyInfo) UserBase.TYPE.get().getTypeInfo().getProperty(ace.getUserField());
        Relop operator = ace.getRelopOperator();
        q.getPrimaryTableObject().getRestriction().compare(pi, operator, ace.getValue(), true);  // suppress auto projection
      } else {
        TableObject j = q.getPrimaryTableObject().getRestriction().reverseJoinThroughSubquery(AttributeUser.USER_PROP.get());
        if (ace.getAttributeField() != null) {
          TableObject attributeTable = j.join(AttributeUser.ATTRIBUTE_PROP.get());

          IEntityPropertyInfo attributeProperty = (IEntityPropertyInfo) Attribute.TYPE.get().getTypeInfo().getProperty(ace.getAttributeField());
          // The attribute value arrives as a string. It is parsed with the data type of the named
          // Attribute property so that the comparison uses a typed value.
          IDataType dataType = DataTypes.get(attributeProperty);
          Object value = dataType.parseValue(attributeProperty, ace.getAttributeValue());
          attributeTable.getRestriction().compareEquals(attributeProperty, value, true);  // suppress auto projection

          if (ace.getAttributeType() != null) {
            // exclude all attributes whose type doesn't match (note: this is a subset of the original matched attributes)
            attributeTable.getRestriction().compareEquals(Attribute.TYPE_PROP.get(), ace.getAttributeType(), true);  // suppress auto projection
          }
        }
        if (ace.getAttribute() != null) {
          j.getRestriction().compareEquals(AttributeUser.ATTRIBUTE_PROP.get(), ace.getAttribute().getId(), true);  // suppress auto projection
        }
        if (ace.getState() != null) {
          j.getRestriction().compareEquals(AttributeUser.STATE_PROP.get(), ace.getState(), true);  // suppress auto projection
        }
        // Uses the same value and operator pair as the user-field branch, but here it applies to
        // the AttributeUser value column.
        if (ace.getValue() != null) {
          // Match (attributeuser.value <operator> ?)
          Relop operator = ace.getRelopOperator();
          j.getRestriction().compare(AttributeUser.VALUE_PROP.get(), operator, ace.getValue(), true);  // suppress auto projection
        }
      }
    }
    // The group filter is added after every criteria element.
    addGroupRestriction(groupIds, q);
    return q.getProcessor();
  }

  /**
   * Matches users whose Contact equals the given contact and reads a single result with
   * getOnlyResult.
   */
  public UserBase getUserByContact(UserContact contact) {
    Query q = new QueryImpl<UserBase>(UserBase.TYPE.get());
    Restriction mainRes = q.getPrimaryTableObject().getRestriction();
    mainRes.compareEquals(UserBase.CONTACT_PROP.get(), contact, false);
    return (UserBase) q.getProcessor().getOnlyResult();
  }

  /**
   * Null or empty groupIds add nothing. Otherwise one GroupUser subquery with an IN list keeps
   * users having a row in any of the groups. No Member flag is checked here.
   */
  private void addGroupRestriction(Key[] groupIds, Query q) {
    if (groupIds != null && groupIds.length > 0) {
      TableObject groupUserTable = q.getPrimaryTableObject().getRestriction().reverseJoinThroughSubquery(GroupUser.USER_PROP.get());
      Restriction groupUserRestriction = groupUserTable.getRestriction();
      groupUserRestriction.compareValueListWithInClause(GroupUser.GROUP_PROP.get(), groupIds);
    }
  }

  public IQueryBeanResult findByOrganizationId(Key attributeId)
  {
    // For a temporary key this skips building a query and returns an empty processor instead.
    if (attributeId.isTemporary()) {
      return new EmptyQueryProcessor<UserBase>(UserBase.TYPE.get());  // no results for temporary keys
    }
    Query q = new QueryImpl<UserBase>(UserBase.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(UserBase.ORGANIZATION_PROP.get(), attributeId, false);
    return q.getProcessor();
  }

}
