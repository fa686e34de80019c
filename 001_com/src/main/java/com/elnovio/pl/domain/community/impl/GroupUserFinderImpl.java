/*
 * Finds GroupUser membership rows, either directly by user and group keys or through a user search
 * form. Form searches go through findByUserCriteriaQuery, which joins GroupUser to the user,
 * contact and credential tables and adds the form's filters. findVisibleMatchingCriteriaQuery then
 * narrows the rows to groups the current user may see, and findByProximity can further restrict
 * them by distance using GroupUserContactExtractor. init creates an instance and registers it in
 * PLDependencies.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.community.Credential;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.GroupUserFinder;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.UserSearchCriteriaBase;
import com.elnovio.pl.domain.geodata.proximitysearch.AbstractContactExtractor;
import com.elnovio.pl.domain.geodata.proximitysearch.ProximitySearchQueryUtils;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.QueryRestrictionHelper;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.query.Finder;
import com.elnovio.pl.system.security.UserRole;

import gw.api.database.IQueryBeanResult;

/**
 * Finder that returns GroupUser query beans.
 */
public class GroupUserFinderImpl extends Finder implements GroupUserFinder {

  /**
   * Tells the proximity search how to reach a GroupUser's address: the table joins go GroupUser to
   * User to Contact, and the path strings name that same route for the ID, latitude and longitude.
   */
  static class GroupUserContactExtractor extends AbstractContactExtractor {

    public TableObject getAddressTableFromInputTable(TableObject to) {
      final TableObject ut = to.join(GroupUser.USER_PROP.get());
      final TableObject ct = ut.join(UserBase.CONTACT_PROP.get());
      return getAddressTableFromCommonContactTable(ct);
    }

    public String getIDPath() {
      return "GroupUser.ID";
    }

    public String getLatitudePath() {
      return "GroupUser.User.Contact.PrimaryAddress.Latitude";
    }

    public String getLongitudePath() {
      return "GroupUser.User.Contact.PrimaryAddress.Longitude";
    }

  }


  public static void init() {
    PLDependencies.setGroupUserFinder(new GroupUserFinderImpl());
  }

  /**
   * The constructor is private, so instances come only from init or from inside this class.
   */
  private GroupUserFinderImpl() {
  }

  public IQueryBeanResult findVisibleByUserName(UserSearchCriteriaBase criteria, boolean includeNonMembers) {
    // includeNonMembers is negated because the query builder takes a members-only flag, so passing
    // false here keeps only rows marked as members.
    Query query = findVisibleMatchingCriteriaQuery(criteria, !includeNonMembers);
    return query.getProcessor();
  }

  public IQueryBeanResult findMembershipGroupUsersByUser(Key userId) {
    Query q = new QueryImpl(GroupUser.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(GroupUser.USER_PROP.get(), userId, true);
    // Unlike findAllGroupUsersByUser, this keeps only rows whose Member flag is true.
    q.getPrimaryTableObject().getRestriction().compareEquals(GroupUser.MEMBER_PROP.get(), Boolean.TRUE, false);
    return q.getProcessor();
  }

  public IQueryBeanResult findAllGroupUsersByUser(Key userId) {
    Query q = new QueryImpl(GroupUser.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(GroupUser.USER_PROP.get(), userId, true);
    return q.getProcessor();
  }

  public GroupUser findGroupUserByUserAndGroup(Key userId, Key groupId) {
    Query q = new QueryImpl(GroupUser.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(GroupUser.USER_PROP.get(), userId, true);
    q.getPrimaryTableObject().getRestriction().compareEquals(GroupUser.GROUP_PROP.get(), groupId, true);
    // getFirstResult takes one row, so a single GroupUser comes back even if more than one row
    // matches the user and group.
    return (GroupUser) q.getProcessor().getFirstResult();
  }

  public IQueryBeanResult findByProximity(UserSearchCriteriaBase userCriteria, boolean includeNonMembers) {
    Query query = findVisibleMatchingCriteriaQuery(userCriteria, !includeNonMembers);
    // The query, the searched contact and the extractor go to ProximitySearchQueryUtils, which
    // produces the final result.
    return ProximitySearchQueryUtils.doProximitySearchIfNecessary(query, userCriteria.getContact(),
        new GroupUserFinderImpl.GroupUserContactExtractor());
  }

  private Query findVisibleMatchingCriteriaQuery(UserSearchCriteriaBase userCriteria, boolean membersOnly) {
    Query query = findByUserCriteriaQuery(userCriteria, membersOnly);
    // A current user is required; if getCurrentUser returns null, the security call below fails
    // with a NullPointerException.
    UserBase currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
    Restriction groupRestriction = query.getPrimaryTableObject().join(GroupUser.GROUP_PROP.get()).getRestriction();
    // The current user's security rule is applied to a join on the GroupUser's group, so rows in
    // groups that rule excludes drop out.
    currentUser.applySecurityRestrictionOnGroup(groupRestriction);
    return query;
  }

  private Query findByUserCriteriaQuery(UserSearchCriteriaBase criteria, boolean membersOnly) {
    // Invalid criteria abort with a plain RuntimeException rather than yielding an empty result.
    if (criteria.validate()) {
      Query query = new QueryImpl(GroupUser.TYPE.get());
      if (membersOnly) {
        query.getPrimaryTableObject().getRestriction().compareEquals(GroupUser.MEMBER_PROP.get(), Boolean.TRUE, false);
      }

      TableObject user = query.getPrimaryTableObject().join(GroupUser.USER_PROP.get());
      // Only users whose SystemUserType is null are kept, so any user with a system user type set
      // is left out.
      user.getRestriction().compare(UserBase.SYSTEMUSERTYPE_PROP.get(), Relop.EQ_RELOP, null, false);
      TableObject contact = user.join(UserBase.CONTACT_PROP.get());
      TableObject credential = user.join(UserBase.CREDENTIAL_PROP.get());
      // Users whose credential is not active are dropped.
      credential.getRestriction().compareEquals(Credential.ACTIVE_PROP.get(), Boolean.TRUE, false);

      // Contact criteria are always added, so criteria.getContact() must not return null.
      criteria.getContact().addCriteria(contact);
      if (criteria.getUsername() != null) {
        // The username is matched as a prefix, so "jo" matches "john".
        credential.getRestriction().compareStartsWith(Credential.USERNAME_PROP.get(), criteria.getUsername(), true, true);
      }

      if (criteria.getRole() != null) {
        // This is a reverse join through a subquery.
        TableObject userRole = user.getRestriction().reverseJoinThroughSubquery(UserRole.USER_PROP.get());
        // The subquery matches UserRole rows that point back at the user, and the role condition
        // keeps only users holding the requested role.
        QueryRestrictionHelper.instance().compareEqualsIfNotNull(userRole, UserRole.ROLE_PROP.get(), criteria.getRole());
      }

      // These hooks let the criteria add further conditions on the whole query and on the user
      // table after the standard ones.
      criteria.addExtendedGroupUserFinderSearchCriteria(query, user);

      criteria.addSearchConfigCriteria(user);

      return query;
    } else {
      throw new RuntimeException("Criteria isn't valid");
    }
  }
}
