package com.elnovio.pl.domain.community.impl;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.community.UserFinder;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.TableObjectColumn;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.query.Finder;

import entity.Attribute;
import entity.AttributeCriteriaElement;
import entity.AttributeUser;
import entity.ContactSearchCriteria;
import entity.Credential;
import entity.GroupUser;
import entity.RolePrivilege;
import entity.User;
import entity.UserBackup;
import entity.UserContact;
import entity.UserRole;
import entity.UserSearchCriteria;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.database.MultipleMatchesException;
import gw.api.database.QueryHints;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Key;
import gw.pl.util.Assert;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import typekey.SystemPermissionType;
import typekey.SystemUserType;
import typekey.VacationStatusType;

/**
 * Finder for the {@link User} bean.
 *
 */
public abstract class AbstractUserFinder extends Finder<User> implements UserFinder {

  /**
   * The credential name which identifies the system user.
   */
  public static final String SYSTEM_USER_NAME = "sys";


  /**
   * Protected constructor.
   *
   */
  protected AbstractUserFinder() {
  }


  /**
   * Finds the system user in the database and returns its <code>Key</code>.
   *
   */

  @Override
  public Key findSystemUser() {
    // If the assertion is disabled and no user exists, user.getID() throws NullPointerException
    // instead.
    User user = findByCredentialName(SYSTEM_USER_NAME);
    assert user != null: "System user must be defined for system";

    return user.getID();
  }

  /**
   * Finds the user that operates as the default owner for all bundles that
   * require an owner, but have not been assigned a specific owner.
   *
   */
  @Override
  public Key findDefaultOwner() {
    Key retval;
    Query<User>             q       = new QueryImpl<User>(User.TYPE.get());
    TableObject             tab     = q.getPrimaryTableObject();

    tab.getRestriction().compareEquals(User.SYSTEMUSERTYPE_PROP.get(), SystemUserType.TC_DEFAULTOWNER, true);
    IQueryBeanResult<User>   sysUsers = q.getProcessor();
    // Only keys are read, so no User bean is loaded.
    Iterator<Key>            iterator = sysUsers.keyIterator();
    retval = (iterator.hasNext()) ? iterator.next() : null;
    // A second key means the default-owner type is not unique. That throws before the null check
    // below.
    if (iterator.hasNext()) {
      throw new MultipleMatchesException("Should have found at most one result");
    }
    // Passes a message only when no key was found. Zero rows fail here, two or more rows fail
    // above.
    Assert.check(retval != null ? null : "Default owner must be defined for system.");
    return retval;
  }

  /**
   * Gets a credential matching the supplied username and then returns the
   * associated <code>User</code> key.
   *
   * @param strUsername the name of the user to search for
   */
  @Override
  public Key findIDByCredentialName(String strUsername) {
    Key retval;
    IQueryBeanResult<User> users = getCredentialQuery(strUsername);
    Iterator<Key>         iterator = users.keyIterator();

    // Returns null when no credential matches.
    retval = (iterator.hasNext()) ? iterator.next() : null;
    // Two users sharing one credential name throw instead of picking one.
    if (iterator.hasNext()) {
      throw new MultipleMatchesException("Should have found at most one result");
    }
    return retval;
  }

  /**
   * Gets a credential matching the supplied username and then returns the
   * associated <code>User</code> object.
   *
   * @param strUsername the name of the user to search for
   */
  @Override
  public User findByCredentialName(String strUsername) {
    User retval;
    IQueryBeanResult<User> users = getCredentialQuery(strUsername);
    // Set before the row is fetched so the load goes through the global cache.
    users.setCacheControl( BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE );

    retval= users.getAtMostOneRow();
    return retval;
  }

  /**
   * Finds an user by its public ID.
   *
   * @param publicID - the external ID to look for
   */
  @Override
  public User findByPublicID(String publicID) {
    return baseFindByPublicId(User.TYPE.get(), publicID);
  }

  /**
   * Returns a iterable query object that iterates onto user objects .
   */
  @Override
  public IQueryBeanResult<User> findAllUsers() {
    return baseGetAllInstances(User.TYPE.get());
  }

  /**
   * Finds all users that match the provided search criteria.
   *
   * @param userSearchCriteria Contains all of the search criteria for the queries
   */
  @Override
  public IQueryBeanResult<User> findVisibleByCriteria(UserSearchCriteria userSearchCriteria) {
    Query<User> queryObj = new QueryImpl<User>(User.TYPE.get());

    //adding userSearchCriteria
    InternalMethods.asUserSearchCriteriaInternal(userSearchCriteria).addCriteria(queryObj.getPrimaryTableObject());
    // Adds both the caller's criteria and the search-config criteria, the same as initializeQuery.
    // No group restriction is applied here.
    InternalMethods.asUserSearchCriteriaInternal(userSearchCriteria).addSearchConfigCriteria(queryObj.getPrimaryTableObject());

    return queryObj.getProcessor();
  }

  /**
   * Querys for all users with the specified criteria, sorted by proximity.
   * @param userSearchCriteria The user search criteria.
   * @return Query result Iterable
   */
  @Override
  public IQueryBeanResult<User> findByProximity(UserSearchCriteria userSearchCriteria) {
    // An empty array adds no group restriction, so users in any group or none are returned.
    return findByProximity(userSearchCriteria, new Key[0]);
  }

  /**
   * Querys for all users with the specified criteria, sorted by proximity.
   *
   * @param userSearchCriteria The user search criteria.
   * @param groupIDs Limits the query results to a group, none
   * means all user without regard to membership in a group.
   * @return Query result Iterable
   */
  @Override
  public IQueryBeanResult<User> findByProximity(UserSearchCriteria userSearchCriteria, Key[] groupIDs) {
    QueryImpl<User> query = new QueryImpl<User>(User.TYPE.get());
    initializeQuery(userSearchCriteria, groupIDs, query);

    final ContactSearchCriteria criteria = userSearchCriteria.getContact();
    // When there is no proximity search, the plain query results come back unsorted by distance.
    if (criteria.isProximitySearch()) {
      InternalMethods.asContactSearchCriteriaInternal(criteria).prepareForProximitySearch();
      String pathToSpatialColumn = getBeanPathToSpatialColumnFromUser();
      final SpatialTableAndColumn spatialTableAndColumn = getSpatialTableAndColumn(query, userSearchCriteria);
      // Index hint for SQL Server on the spatial column that the subclass supplies.
      query.addHint( QueryHints.createSQLServerQueryTableIndexHint( spatialTableAndColumn._spatialTable, new String[]{TableMetadata.getColumnName( spatialTableAndColumn._spatialColumn.getProperty() )}, new boolean[]{true} ) );
      return InternalMethods.asProximitySearchParametersInternal(criteria.getProximitySearchParameters())
          .performSearch(query, spatialTableAndColumn._spatialColumn, pathToSpatialColumn);
    }
    return query.getProcessor();
  }

  /**
   * Returns the bean path from the User to the Spatial Backed column as a String.
   * @return the bean path from the user to the spatial column as a String.
   */
  @SuppressWarnings({"RefusedBequest", "MethodMayBeStatic"})
  abstract public String getBeanPathToSpatialColumnFromUser();

  /**
   * Subclasses supply the table object and column that back the spatial search. The column's
   * property name is used for the index hint.
   */
  @SuppressWarnings({"RefusedBequest", "MethodMayBeStatic"})
  abstract public SpatialTableAndColumn getSpatialTableAndColumn(final QueryImpl<User> query, final UserSearchCriteria userSearchCriteria);

  /**
   * A simple data object holding a tuple.  This is a utility to perform a small
   * bit of abstraction involving a spatially backed table and its spatial column.
   * <p>
   * This is not immutable to make value assignment easy.
   */
  @SuppressWarnings({"JavaDoc", "PublicField"})
  protected class SpatialTableAndColumn {
    private TableObject _spatialTable;
    private TableObjectColumn _spatialColumn;

    // The fields are private, but the enclosing finder reads them directly, which Java allows for
    // a nested class.
    public SpatialTableAndColumn(final TableObject table, final TableObjectColumn column) {
      this._spatialTable = table;
      this._spatialColumn = column;
    }
  }

  /**
   * Finds a list of assignment candidate users, filtered by proximity.
   *
   * @param userSearchCriteria Contains all of the search criteria for the queries
   * @param groupIDs - the group to search within
   * @param systemPermissions - an array of system permissions -- any user who does not have all of the given system permissions will be excluded 
   */
  @Override
  public IQueryBeanResult<User> findAssignmentCandidateUsersByProximity(UserSearchCriteria userSearchCriteria, Key[] groupIDs,
          SystemPermissionType[] systemPermissions) {
    QueryImpl<User> queryObj = new QueryImpl<User>(User.TYPE.get());
    TableObject             userTable = initializeQuery(userSearchCriteria, groupIDs, queryObj);

    // Inactive users are never candidates. Users on vacation still are.
    userTable.getRestriction().compare(User.VACATIONSTATUS_PROP.get(), Relop.NE_RELOP, VacationStatusType.TC_INACTIVE, false);

    // A candidate also needs an active credential.
    TableObject credentialTable = userTable.join(User.CREDENTIAL_PROP.get());
    credentialTable.getRestriction().compareEquals(Credential.ACTIVE_PROP.get(), true, false);

    // Each permission gets its own user-role-privilege subquery. A user must therefore hold every
    // listed permission, possibly through different roles. An empty array adds no permission
    // filter.
    for ( SystemPermissionType permissionType : systemPermissions )
    {
      TableObject userroletable = userTable.getRestriction().reverseJoinThroughSubquery(UserRole.USER_PROP.get());
      TableObject roletable = userroletable.join(UserRole.ROLE_PROP.get());
      TableObject roleprivilegetable = roletable.getRestriction().reverseJoinThroughSubquery(RolePrivilege.ROLE_PROP.get());
      roleprivilegetable.getRestriction().compareEquals(RolePrivilege.PERMISSION_PROP.get(), permissionType, true);
    }

    final ContactSearchCriteria criteria = userSearchCriteria.getContact();
    if (criteria.isProximitySearch()) {
      InternalMethods.asContactSearchCriteriaInternal(criteria).prepareForProximitySearch();
      String pathToSpatialColumn = getBeanPathToSpatialColumnFromUser();
      final SpatialTableAndColumn spatialTableAndColumn = getSpatialTableAndColumn(queryObj, userSearchCriteria);
      return InternalMethods.asProximitySearchParametersInternal(criteria.getProximitySearchParameters())
          .performSearch(queryObj, spatialTableAndColumn._spatialColumn, pathToSpatialColumn);
    }

    return queryObj.getProcessor();
  }

  /**
   * Applies the search criteria and optional group filter to the query's primary table. Returns
   * that table so callers can add more restrictions.
   */
  private TableObject initializeQuery(UserSearchCriteria userSearchCriteria, Key[] groupIDs, Query queryObj)
  {
    TableObject userTable = queryObj.getPrimaryTableObject();

    //adding userSearchCriteria
    InternalMethods.asUserSearchCriteriaInternal(userSearchCriteria).addCriteria(userTable);
    InternalMethods.asUserSearchCriteriaInternal(userSearchCriteria).addSearchConfigCriteria(userTable);

    addGroupRestriction(groupIDs, queryObj);
    return userTable;
  }

  /**
   * Returns an iterable query object that iterates onto user objects
   * that don't belong to any group.
   */
  @Override
  public IQueryBeanResult<User> findUnassignedUsers() {
    Query<User>             queryObj = new QueryImpl<User>(User.TYPE.get());
    Restriction             res      = queryObj.getPrimaryTableObject().getRestriction();

    // Only users that are not system users
    res.compare(User.SYSTEMUSERTYPE_PROP.get(), Relop.EQ_RELOP, null, false); 

    // Keeps users with no GroupUser row whose member flag is true. Rows with the flag false do not
    // count as membership.
    TableObject             groupUserTable = queryObj.getPrimaryTableObject().getRestriction().antiReverseJoinThroughSubquery(GroupUser.USER_PROP.get());
    groupUserTable.getRestriction().compareEquals(GroupUser.MEMBER_PROP.get(), true, false);

    return queryObj.getProcessor();
  }

  //-------------------------------------------------------------------
  // Query utilities
  // Builds the basic query for finding by credential.
  private IQueryBeanResult<User> getCredentialQuery(String strUsername) {
    Query<User> queryObj = new QueryImpl<User>(User.TYPE.get());
    TableObject             table    = queryObj.getPrimaryTableObject();
    TableObject             credTbl  = table.join(User.CREDENTIAL_PROP.get());
    final Restriction       res      = credTbl.getRestriction();

    res.compareEquals(Credential.USERNAME_PROP.get(), strUsername, true);
    return queryObj.getProcessor();
  }

  /**
   * Returns all the users in a group or groups that the passed in user
   * is a member of.
   * @param userID the user to base the query
   * @return an iterable of users that share groups with the passed in user
   */
  @Override
  public IQueryBeanResult<User> findUsersSharingGroupsWithUser(Key userID) {
    Query<User> queryObj = new QueryImpl<User>(User.TYPE.get());
    Restriction userRes = queryObj.getPrimaryTableObject().getRestriction();
    // The given user is left out of their own result.
    userRes.compare(User.ID_PROP.get(), Relop.NE_RELOP, userID, true);
    final TableObject groupUserTableObject = userRes.reverseJoinThroughSubquery(GroupUser.USER_PROP.get());
    final Restriction groupUserRes = groupUserTableObject.getRestriction();
    groupUserRes.compareEquals(GroupUser.MEMBER_PROP.get(), true, false);

    final TableObject groupTableObject = groupUserTableObject.join(GroupUser.GROUP_PROP.get());
    final Restriction groupRes = groupTableObject.getRestriction();
    // The second join back to GroupUser requires the same group to have a member row for userID.
    // Result: users who share at least one group with that user.
    final TableObject reverseGroupUserJoin = groupRes.reverseJoinThroughSubquery(GroupUser.GROUP_PROP.get());
    Restriction reversedGroupUserRes = reverseGroupUserJoin.getRestriction();
    reversedGroupUserRes.compareEquals(GroupUser.USER_PROP.get(), userID, true);
    reversedGroupUserRes.compareEquals(GroupUser.MEMBER_PROP.get(), true, false);

    return queryObj.getProcessor();
  }

  /**
   * Returns the users for whom the given user is set as a backup user.
   *
   * @param user The Key of the user in question.
   */
  @Override
  public IQueryBeanResult<User> findUsersIsBackupUserFor(Key user) {
    Query<User> queryObj = new QueryImpl<User>(User.TYPE.get());
    Restriction mainRes = queryObj.getPrimaryTableObject().getRestriction();
    final TableObject tableObject = mainRes.reverseJoinThroughSubquery(UserBackup.USER_PROP.get());
    final Restriction backupUserRes = tableObject.getRestriction();
    backupUserRes.compareEquals(UserBackup.BACKUPUSER_PROP.get(), user, true);
    return queryObj.getProcessor();
  }

  /**
   * Returns users that are on vacation or inactive and have the given user
   * set as a backup user.
   * @param userID The backup user to search for.
   */
  @Override
  public IQueryBeanResult<User> findVacationingUsers(Key userID) {
    Query<User> queryObj = new QueryImpl<User>(User.TYPE.get());
    Restriction mainRes = queryObj.getPrimaryTableObject().getRestriction();

    // The two vacation statuses are separate OR branches, so either status qualifies.
    Restriction onVacationRes = mainRes.createOrRestriction();
    onVacationRes.compareEquals(User.VACATIONSTATUS_PROP.get(), VacationStatusType.TC_ONVACATION, true);

    Restriction inactiveRes = mainRes.createOrRestriction();
    inactiveRes.compareEquals(User.VACATIONSTATUS_PROP.get(), VacationStatusType.TC_INACTIVE, true);

    // Independent of the status test, the user must also list userID as a backup.
    final TableObject backupTable = mainRes.reverseJoinThroughSubquery(UserBackup.USER_PROP.get());
    final Restriction backupRes = backupTable.getRestriction();
    backupRes.compareEquals(UserBackup.BACKUPUSER_PROP.get(), userID, true);

    return queryObj.getProcessor();
  }

  /**
   * Returns a iterable query object that iterates onto user objects regardless of
   * their retired/deleted status. When the argument is set to true or false
   * it will limit the query to external or internal users, respectively.
   *
   */
  @Override
  public IQueryBeanResult<User> findByExternalUserIgnoreRetired(boolean bExternalUser) {
    Query<User> queryObj = new QueryImpl<User>(User.TYPE.get());

    queryObj.getPrimaryTableObject().getRestriction().compareEquals(User.EXTERNALUSER_PROP.get(), bExternalUser, false);

    // Retired users are included. Only the external flag filters.
    queryObj.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);

    return queryObj.getProcessor();
  }


  /**
   * Finds a user with the given userID.
   */
  @Override
  public IQueryBeanResult<User> findByUserID(Key userID) {
    Query<User> queryObj = new QueryImpl<User>(User.TYPE.get());
    final TableObject user = queryObj.getPrimaryTableObject();
    Restriction userRes = user.getRestriction().reverseJoinThroughSubquery(User.ID_PROP.get()).getRestriction();
    userRes.compareEquals(User.ID_PROP.get(), userID, true);
    return queryObj.getProcessor();
  }


  /**
   * Finds the users that have the attribute with the given ID.
   */
  @Override
  public IQueryBeanResult<User> findByAttributeId(Key attributeId) {
    Query<User> queryObj = new QueryImpl<User>(User.TYPE.get());
    TableObject auTable = queryObj.getPrimaryTableObject().getRestriction().reverseJoinThroughSubquery(AttributeUser.USER_PROP.get());
    auTable.getRestriction().compareEquals(AttributeUser.ATTRIBUTE_PROP.get(), attributeId, true);
    return queryObj.getProcessor();
  }

  /**
   * Method to return the user based on a user attribute criteria entity list,
   * when the user is limited to a particular group.
   *
   * @param userAttributeCriteriaList An entity list of user attribute criteria to query on.
   * @param groupId the id of the group that the user needs to be a member of
   */
  @Override
  public IQueryBeanResult<User> findByUserAttributeCriteriaList(List userAttributeCriteriaList, Key groupId) {
    // A null group becomes an empty array, which adds no group restriction.
    return findByUserAttributeCriteriaList(userAttributeCriteriaList, groupId == null ? new Key[0] : new Key[]{groupId});
  }

  /**
   * Method to return the user based on a user attribute criteria entity list,
   * with the given set of groups.
   * @param userAttributeCriteriaList entity list of attribute criteria to search on
   * @param groupIDs limits the query results to be in any of the listed groups, can be null
   * @return a collection of users
   */
  @Override
  public IQueryBeanResult<User> findByUserAttributeCriteriaList(List userAttributeCriteriaList, Key[] groupIDs) {
    // An empty list only logs a warning. The query still runs and matches all users, limited only
    // by the groups.
    if (userAttributeCriteriaList.isEmpty()) {
      Logger logger = LoggerFactory.getLogger(UserFinder.class);
      logger.warn("UserFinderImpl: findByUserAttributeCriteriaList called with no criteria");
    }

    Query<User> queryObj = new QueryImpl<User>(User.TYPE.get());
    for (Object aCriteria : userAttributeCriteriaList) {
      // Each element must be an AttributeCriteriaElement, otherwise a ClassCastException is
      // thrown.
      AttributeCriteriaElement ace = (AttributeCriteriaElement) aCriteria;
      // When a user field is named, the value is compared against that User property. The
      // attribute fields of the element are ignored.
      if (ace.getUserField() != null) {
        final Relop operator = InternalMethods.asAttributeCriteriaElementInternal(ace).getRelopOperator();
        queryObj.getPrimaryTableObject().getRestriction().compare((IEntityPropertyInfo) User.TYPE.get().getTypeInfo_Entity().getProperty(ace.getUserField()), operator, ace.getValue(), true);
      } else {
        // Each element gets its own subquery. One AttributeUser row must meet all of that
        // element's tests, while different elements may match different rows.
        final TableObject auTable = queryObj.getPrimaryTableObject().getRestriction().reverseJoinThroughSubquery(AttributeUser.USER_PROP.get());

        if (ace.getAttributeField() != null) {
          final TableObject attrTable = auTable.join(AttributeUser.ATTRIBUTE_PROP.get());
          IEntityPropertyInfo attributeProperty = (IEntityPropertyInfo) Attribute.TYPE.get().getTypeInfo_Entity().getProperty(ace.getAttributeField());
          IDataType type = DataTypes.get(attributeProperty);
          // The attribute value is parsed into the property's own data type before it is compared.
          final Object coercedValue = type.parseValue(attributeProperty, ace.getAttributeValue());
          attrTable.getRestriction().compareEquals(attributeProperty, coercedValue, true);
          if (ace.getAttributeType() != null) {
            attrTable.getRestriction().compareEquals(Attribute.TYPE_PROP.get(), ace.getAttributeType(), true);
          }
        }

        if (ace.getAttribute() != null) {
          auTable.getRestriction().compareEquals(AttributeUser.ATTRIBUTE_PROP.get(), ace.getAttribute().getID(), true);
        }

        if (ace.getState() != null) {
          auTable.getRestriction().compareEquals(AttributeUser.STATE_PROP.get(), ace.getState(), true);
        }

        if (ace.getValue() != null) {
          final Relop operator = InternalMethods.asAttributeCriteriaElementInternal(ace).getRelopOperator();
          auTable.getRestriction().compare(AttributeUser.VALUE_PROP.get(), operator, ace.getValue(), true);
        }
      }
    }

    // Limit to the groups if needed
    addGroupRestriction(groupIDs, queryObj);

    return queryObj.getProcessor();
  }

  @Override
  public User getUserByContact(UserContact contact) {
    Query q = new QueryImpl<User>(User.TYPE.get());
    Restriction mainRes = q.getPrimaryTableObject().getRestriction();
    mainRes.compareEquals(User.CONTACT_PROP.get(), contact, false);

    // Looks up the user that owns the given contact. Returns null when no user matches.
    return (User)q.getProcessor().getAtMostOneRow();
  }

  private void addGroupRestriction(Key[] groupIDs, Query query) {
    // A null or empty array leaves membership unrestricted.
    if (groupIDs != null && groupIDs.length > 0) {
      TableObject groupUserTable = query.getPrimaryTableObject().getRestriction().reverseJoinThroughSubquery(GroupUser.USER_PROP.get());
      groupUserTable.getRestriction().compareValueListWithInClause(GroupUser.GROUP_PROP.get(), groupIDs);
    }
  }

  @Override
  public IQueryBeanResult<User> findByOrganizationId(Key organizationId) {
    // A temporary key has no stored users yet, so the database is not queried.
    if( organizationId.isTemporary() ) {
      return new EmptyQueryProcessor<>( User.TYPE.get() );
    }

    final Query<User> q = new QueryImpl<User>( User.TYPE.get() );
    q.getPrimaryTableObject().getRestriction().compareEquals( User.ORGANIZATION_PROP.get(), organizationId, false );

    return q.getProcessor();
  }
}
