/*
 * Builds three SQL consistency checks on users: each user's groups share the user's organization,
 * internal users sit only in carrier organizations, and external users sit only in non-carrier
 * ones. Table and column names come from the inherited lookup helpers, and each query returns the
 * IDs of the users that break its rule. The checks are collected and passed to the inherited
 * builder in one list.
 */
package com.elnovio.pl.domain.community.dbchecks;

import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.checker.DBCheckBuilderBase;
import com.elnovio.pl.system.database.checker.SQLCheck;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;

import java.util.ArrayList;
import java.util.List;

/**
 * The consistency and loader integrity checks regarding the User, Group, and GroupUser tables 
 * should be defined here.
 */
public class UserBaseDBCheckBuilder extends DBCheckBuilderBase
{
  /**
   * Each message is the description attached to the check that lists users breaking that rule.
   */
  public static final String USER_AND_GROUP_HAVE_DIFFERENT_ORGS = "There are users in the community which belong to a group that has an organization different from the organization the user belongs to.";
  public static final String INTERNAL_USER_DOES_NOT_BELONG_TO_CARRIER_ORG = "There are internal users in the community which belong to a non-carrier organization.";
  public static final String EXTERNAL_USER_BELONGS_TO_CARRIER_ORG = "There are external users in the community which belong to the carrier organization.";

  public UserBaseDBCheckBuilder()
  {
  }

  public void buildConsistencyChecks(ConsistencyCheckList checks)
  {
    // Consistency checks go through buildChecks, the single place where the list is assembled.
    buildChecks(checks);
  }

  public void buildLoaderIntegrityChecks(DBStagingTable stagingTable, List<LoaderSQLIntegrityCheck> list, LoaderIntegrityCheckContainerContext container)
  {
    // We are currently not doing any loader integrity checks
  }

  private void buildChecks(ConsistencyCheckList checks) {
    // The order of additions here is the order handed to the inherited builder.
    List sqlChecks = new ArrayList();

    sqlChecks.add(createEveryGroupAUserBelongsToMustBeInSameOrganizationAsUserCheck());
    sqlChecks.add(createEveryInternalUserMustBelongToTheCarrierOrganizationCheck());
    sqlChecks.add(createEveryExternalUserMustBelongToANonCarrierCarrierOrganizationCheck());

    buildConsistencyChecks(checks, sqlChecks);
  }

  private SQLCheck createEveryGroupAUserBelongsToMustBeInSameOrganizationAsUserCheck() {
    StringBuffer sql = new StringBuffer();

    String userTableName = getTableName(UserBase.TYPE.get());
    String groupUserTableName = getTableName(GroupUser.TYPE.get());
    String groupTableName = getTableName(GroupBase.TYPE.get());

    String user_ID = getColumnName(UserBase.ID_PROP.get());
    String groupUser_User = getColumnName(GroupUser.USER_PROP.get());
    String groupUser_Group = getColumnName(GroupUser.GROUP_PROP.get());
    String group_ID = getColumnName(GroupBase.ID_PROP.get());
    String group_Org = getColumnName(GroupBase.ORGANIZATION_PROP.get());
    String user_Org = getColumnName(UserBase.ORGANIZATION_PROP.get());

    // Comma joins with conditions in WHERE link each user to its membership rows and then to the
    // group, before comparing the two organization columns.
    sql.append("SELECT u.ID FROM ");
    sql.append(userTableName).append(" u, ");
    sql.append(groupUserTableName).append(" gu, ");
    sql.append(groupTableName).append(" g WHERE ");
    sql.append("u.").append(user_ID).append(" = gu.").append(groupUser_User);
    sql.append(" AND gu.").append(groupUser_Group).append(" = g.").append(group_ID);
    // Under SQL null rules, a user or group with no organization makes this comparison not true,
    // so that pair is not reported. A user in several mismatched groups is listed once per group.
    sql.append(" AND g.").append(group_Org).append(" != u.").append(user_Org);

    return new SQLCheck(sql.toString(),
                         USER_AND_GROUP_HAVE_DIFFERENT_ORGS,
                         false, null, null, UserBase.TYPE.get(), null);
  }

  private SQLCheck createEveryInternalUserMustBelongToTheCarrierOrganizationCheck() {
    // Passing false and false selects users with external flag 0 in organizations with carrier
    // flag 0, which means internal users in non-carrier organizations.
    String sql = constructUserInCarrierOrgSQL(false, false);

    return new SQLCheck(sql,
                        INTERNAL_USER_DOES_NOT_BELONG_TO_CARRIER_ORG,
                        false, null, null, UserBase.TYPE.get(), null);
  }

  private SQLCheck createEveryExternalUserMustBelongToANonCarrierCarrierOrganizationCheck() {
    // Passing true and true selects external users (flag 1) in carrier organizations (flag 1).
    String sql = constructUserInCarrierOrgSQL(true, true);

    return new SQLCheck(sql,
                        EXTERNAL_USER_BELONGS_TO_CARRIER_ORG,
                        false, null, null, UserBase.TYPE.get(), null);
  }

  /**
   * Each flag becomes an equality on a 0/1 column, so the two booleans pick one of four user-type
   * and organization-type pairs. Only the two mismatching pairs are used here.
   */
  private String constructUserInCarrierOrgSQL(boolean isExternalUser, boolean isCarrierOrg) {
    StringBuffer sql = new StringBuffer();

    String userTableName = getTableName(UserBase.TYPE.get());
    String orgTableName = getTableName(OrganizationBase.TYPE.get());

    String org_ID = getColumnName(OrganizationBase.ID_PROP.get());
    String user_Org = getColumnName(UserBase.ORGANIZATION_PROP.get());
    String org_Carrier = getColumnName(OrganizationBase.CARRIER_PROP.get());
    String user_ExternalUser = getColumnName(UserBase.EXTERNALUSER_PROP.get());

    sql.append("SELECT u.ID FROM ");
    sql.append(userTableName).append(" u, ");
    sql.append(orgTableName).append(" o WHERE ");
    // Because this is an inner join on the user's organization column, users with no matching
    // organization row are left out of both checks.
    sql.append("o.").append(org_ID).append(" = u.").append(user_Org);
    sql.append(" AND u.").append(user_ExternalUser);

    if (isExternalUser) {
      sql.append(" = 1");
    } else {
      sql.append(" = 0");
    }
    sql.append(" AND o.").append(org_Carrier);
    if (isCarrierOrg) {
      sql.append(" = 1");
    } else {
      sql.append(" = 0");
    }

    return sql.toString();
  }

}
