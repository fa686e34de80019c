/*
 * Registers SQL consistency checks on users, their organizations and their group memberships; each
 * query returns the IDs of users that break a rule. buildChecks picks at most one membership check
 * based on the external user access mode, always adds the two checks on where internal and
 * external users belong, and hands the list to the base class. The queries resolve table and
 * column names through the base class lookups and write boolean literals through the database
 * support for the BIT type, so they follow the physical schema and the database dialect.
 */
package com.elnovio.pl.domain.community.dbchecks;

import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.checker.DBCheckBuilderBase;
import com.elnovio.pl.system.database.checker.SQLCheck;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;

import entity.Group;
import entity.GroupUser;
import entity.Organization;
import entity.User;

import gw.api.locale.DisplayKey;
import gw.api.system.ExternalUserAccessMode;
import gw.datatype.GWJdbcType;

import java.util.ArrayList;
import java.util.List;

public class UserBaseDBCheckBuilder
  extends DBCheckBuilderBase
{
  @Override
  public void buildConsistencyChecks( ConsistencyCheckList checks )
  {
    buildChecks( checks );
  }

  @Override
  public void buildLoaderIntegrityChecks( DBStagingTable stagingTable, List<LoaderSQLIntegrityCheck> list, LoaderIntegrityCheckContainerContext lvcc )
  {
  }

  private void buildChecks( ConsistencyCheckList checks )
  {
    List<SQLCheck> sqlList = new ArrayList<SQLCheck>();

    // When access is fully restricted, every membership must stay inside the user's own
    // organization. Otherwise, if internal access is not allowed, only memberships that place a
    // non-carrier user in a carrier group are flagged. When internal access is allowed, neither
    // membership check is added.
    if( ExternalUserAccessMode.isFullyRestricted() )
    {
      sqlList.add( createEveryGroupAUserBelongsToMustBeInSameOrganizationAsUserCheck() );
    }
    else if( !ExternalUserAccessMode.isAllowInternal() )
    {
      sqlList.add( createEveryGroupAnExternalUserBelongsToMustBeInExternalOrganizationCheck() );
    }
    sqlList.add( createEveryInternalUserMustBelongToTheCarrierOrganizationCheck() );
    sqlList.add( createEveryExternalUserMustBelongToANonCarrierCarrierOrganizationCheck() );
    buildConsistencyChecks( checks, sqlList );
  }

  /**
   * Joins users to their GroupUser rows and to those rows' groups, and returns a user ID for each
   * membership whose group organization differs from the user's own. A user in three such groups
   * appears three times. Rows where either organization column is NULL do not satisfy != and are
   * not reported.
   */
  private SQLCheck createEveryGroupAUserBelongsToMustBeInSameOrganizationAsUserCheck()
  {
    StringBuilder sb = new StringBuilder();

    String userTableName = getTableName( User.TYPE.get() );
    String groupUserTableName = getTableName( GroupUser.TYPE.get() );
    String groupTableName = getTableName( Group.TYPE.get() );
    String user_ID = getColumnName( User.ID_PROP.get() );

    String groupUser_User = getColumnName( GroupUser.USER_PROP.get() );
    String groupUser_Group = getColumnName( GroupUser.GROUP_PROP.get() );
    String group_ID = getColumnName( Group.ID_PROP.get() );
    String group_Org = getColumnName( Group.ORGANIZATION_PROP.get() );
    String user_Org = getColumnName( User.ORGANIZATION_PROP.get() );

    sb.append( "SELECT u.ID FROM " );
    sb.append( userTableName ).append( " u, " );
    sb.append( groupUserTableName ).append( " gu, " );
    sb.append( groupTableName ).append( " g WHERE " );

    sb.append( "u." ).append( user_ID ).append( " = gu." ).append( groupUser_User );
    sb.append( " AND gu." ).append( groupUser_Group ).append( " = g." ).append( group_ID );
    sb.append( " AND g." ).append( group_Org ).append( " != u." ).append( user_Org );

    return new SQLCheck( sb.toString(), DisplayKey.get( "Java.Web.ConsistencyCheck.UserAndGroupHaveDifferentOrgs" ),
                         false, null, null, User.TYPE.get(), null );
  }

  private SQLCheck createEveryGroupAnExternalUserBelongsToMustBeInExternalOrganizationCheck()
  {
    StringBuilder sb = new StringBuilder();

    String userTableName = getTableName( User.TYPE.get() );
    String groupUserTableName = getTableName( GroupUser.TYPE.get() );
    String groupTableName = getTableName( Group.TYPE.get() );
    String organizationTableName = getTableName( Organization.TYPE.get() );

    String user_ID = getColumnName( User.ID_PROP.get() );

    String groupUser_User = getColumnName( GroupUser.USER_PROP.get() );
    String groupUser_Group = getColumnName( GroupUser.GROUP_PROP.get() );
    String group_ID = getColumnName( Group.ID_PROP.get() );
    String group_Org = getColumnName( Group.ORGANIZATION_PROP.get() );
    String user_Org = getColumnName( User.ORGANIZATION_PROP.get() );

    String organization_ID = getColumnName( Organization.ID_PROP.get() );
    String organization_Carrier = getColumnName( Organization.CARRIER_PROP.get() );

    sb.append( "SELECT u.ID FROM " );
    sb.append( groupUserTableName ).append( " gu " );
    sb.append( " inner join " ).append( userTableName ).append( " u on gu." ).append( groupUser_User ).append( " = u." ).append( user_ID );
    sb.append( " inner join " ).append( groupTableName ).append( " g on gu." ).append( groupUser_Group ).append( " = g." ).append( group_ID );
    // The organization table is joined twice under different aliases, so the group's organization
    // and the user's organization can be compared within one row.
    sb.append( " inner join " ).append( organizationTableName ).append( " groupOrg on groupOrg." ).append( organization_ID ).append( " = g." ).append( group_Org );
    sb.append( " inner join " ).append( organizationTableName ).append( " userOrg on userOrg." ).append( organization_ID ).append( " = u." ).append( user_Org );
    sb.append( " WHERE " );

    String trueString = getDBSupport().getSQLStringValue( true, GWJdbcType.BIT );
    String falseString = getDBSupport().getSQLStringValue( false, GWJdbcType.BIT );

    // This selects by the carrier flag of the user's organization, not by the user's external
    // flag. A user ID is returned for each membership where the user's organization is non-carrier
    // and the group's organization is a carrier.
    sb.append( " userOrg." ).append( organization_Carrier ).append( " =  " ).append( falseString );
    sb.append( " AND groupOrg." ).append( organization_Carrier ).append( " = " ).append( trueString );

    return new SQLCheck( sb.toString(), DisplayKey.get( "Java.Web.ConsistencyCheck.ExternalUserHasInternalGroup" ),
                         false, null, null, User.TYPE.get(), null );
  }

  private SQLCheck createEveryInternalUserMustBelongToTheCarrierOrganizationCheck()
  {
    // Passing false, false returns internal users whose organization is not the carrier.
    String sql = constructUserInCarrierOrgSQL( false, false );
    return new SQLCheck( sql, DisplayKey.get( "Java.Web.ConsistencyCheck.InternalUserDoesNotBelongToCarrierOrg" ),
                         false, null, null, User.TYPE.get(), null );
  }

  private SQLCheck createEveryExternalUserMustBelongToANonCarrierCarrierOrganizationCheck()
  {
    // Passing true, true returns external users whose organization is the carrier.
    String sql = constructUserInCarrierOrgSQL( true, true );
    return new SQLCheck( sql, DisplayKey.get( "Java.Web.ConsistencyCheck.ExternalUserBelongsToCarrierOrg" ),
                         false, null, null, User.TYPE.get(), null );
  }

  /**
   * Returns every user whose external flag equals isExternalUser and whose organization's carrier
   * flag equals isCarrierOrg, joining users to organizations on the user's organization column.
   * The two callers pass the combinations that should not exist. Users with a NULL organization
   * match no organization row and are never returned.
   */
  private String constructUserInCarrierOrgSQL( boolean isExternalUser, boolean isCarrierOrg )
  {
    StringBuilder sb = new StringBuilder();

    String userTableName = getTableName( User.TYPE.get() );
    String orgTableName = getTableName( Organization.TYPE.get() );

    String org_ID = getColumnName( Organization.ID_PROP.get() );
    String user_Org = getColumnName( User.ORGANIZATION_PROP.get() );
    String org_Carrier = getColumnName( Organization.CARRIER_PROP.get() );
    String user_ExternalUser = getColumnName( User.EXTERNALUSER_PROP.get() );

    sb.append( "SELECT u.ID FROM " );
    sb.append( userTableName ).append( " u, " );
    sb.append( orgTableName ).append( " o WHERE " );

    sb.append( "o." ).append( org_ID ).append( " = u." ).append( user_Org );
    sb.append( " AND u." ).append( user_ExternalUser ).append( " = " )
      .append( getDBSupport().getSQLStringValue( Boolean.valueOf( isExternalUser ), GWJdbcType.BIT ) )
      .append( " AND o." ).append( org_Carrier ).append( " = " )
      .append( getDBSupport().getSQLStringValue( Boolean.valueOf( isCarrierOrg ), GWJdbcType.BIT ) );

    return sb.toString();
  }
}
