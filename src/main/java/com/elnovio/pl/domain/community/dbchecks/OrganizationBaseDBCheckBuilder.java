/*
 * Supplies two SQL consistency checks on organizations: exactly one organization must be flagged
 * as the carrier, and no group may be the root group of more than one organization.
 * buildConsistencyChecks creates both checks with the shared StandardCheckerSQLBuilder and passes
 * the list to the base class's overload to register them. No loader integrity checks are added.
 */
package com.elnovio.pl.domain.community.dbchecks;

import com.elnovio.pl.system.database.checker.CheckerSQLBuilder;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.checker.DBCheckBuilderBase;
import com.elnovio.pl.system.database.checker.SQLCheck;
import com.elnovio.pl.system.database.checker.StandardCheckerSQLBuilder;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Organization;

import gw.api.locale.DisplayKey;
import gw.datatype.GWJdbcType;
import gw.entity.IEdgeLinkPropertyInfo;

import java.util.ArrayList;
import java.util.List;

public class OrganizationBaseDBCheckBuilder
  extends DBCheckBuilderBase
{

  @Override
  public void buildConsistencyChecks( ConsistencyCheckList checks )
  {
    CheckerSQLBuilder builder = StandardCheckerSQLBuilder.INSTANCE;
    List<SQLCheck> sqlList = new ArrayList<SQLCheck>();
    sqlList.add( createExactlyOneCarrierOrgCheck( builder ) );
    sqlList.add( createNoTwoOrgsCanHaveTheSameRootGroupCheck( builder ) );
    buildConsistencyChecks( checks, sqlList );
  }

  @Override
  public void buildLoaderIntegrityChecks( DBStagingTable table, List<LoaderSQLIntegrityCheck> checks, LoaderIntegrityCheckContainerContext lvcc )
  {
  }

  /**
   * Builds a query that returns a single count. The inner aggregate has no GROUP BY, so it yields
   * one row holding the number of carrier organizations, and HAVING keeps that row only when the
   * number is not 1. The outer count is therefore 0 when there is exactly one carrier and 1
   * otherwise. For example, with no carriers the inner row has cnt 0 and passes the HAVING; with
   * two carriers it has cnt 2 and passes as well.
   */
  SQLCheck createExactlyOneCarrierOrgCheck( CheckerSQLBuilder builder )
  {
    StringBuilder sb = new StringBuilder();
    
    String orgTableName = builder.transformTableName( TableMetadata.getTableName( Organization.TYPE.get() ) );
    String carrierColumn = TableMetadata.getColumnMetadata( Organization.CARRIER_PROP.get() ).getColumnName();
    sb.append( "SELECT count(*) FROM (SELECT " );
    sb.append( "count(*) cnt" );
    sb.append( " FROM " );
    sb.append( orgTableName );
    sb.append( " WHERE " );
    // Rows whose carrier column is NULL fail the <> comparison, so they are not counted as
    // carriers.
    sb.append( carrierColumn )
      .append( " <> " )
      .append( getDBSupport().getSQLStringValue( Boolean.valueOf( false ), GWJdbcType.BIT ) );
    sb.append( " HAVING " );
    sb.append( "count(*) <> 1) x" );
    return new SQLCheck( sb.toString(), DisplayKey.get( "Java.Web.ConsistencyCheck.ExactlyOneCarrierOrg" ),
                         true, null, null, Organization.TYPE.get(), null );
  }

  SQLCheck createNoTwoOrgsCanHaveTheSameRootGroupCheck( CheckerSQLBuilder builder )
  {
    StringBuilder sb = new StringBuilder();
    
    // The root group link is stored through a join table, so the query reads that table rather
    // than an organization column. It groups the join rows by the column that points at the group
    // and returns each group referenced by more than one row.
    IEdgeLinkPropertyInfo edgeLinkOrgToGroup = InternalMethods.asILinkPropInfoInternal( Organization.ROOTGROUP_PROP.get() )
        .asEdgeLink();

    String orggroupTableName = builder.transformTableName( TableMetadata.getTableName( InternalMethods.asIEdgeLinkPropertyInfoInternal( edgeLinkOrgToGroup )
        .getJoinTableType() ) );
    String og_foreignEntityIDColumn = TableMetadata.getColumnMetadata( InternalMethods.asIEdgeLinkPropertyInfoInternal( edgeLinkOrgToGroup )
        .getForeignEntityLinkProperty() ).getColumnName();
    sb.append( "SELECT ForeignEntityId, count(*) cnt FROM " );
    sb.append( orggroupTableName );
    sb.append( " GROUP BY " );
    sb.append( og_foreignEntityIDColumn );
    sb.append( " HAVING count(*) > 1" );
    return new SQLCheck( sb.toString(), DisplayKey.get( "Java.Web.ConsistencyCheck.GroupIsRootGroupForMultipleOrgs" ),
                         false, null, null, Organization.TYPE.get(), null );
  }
}
