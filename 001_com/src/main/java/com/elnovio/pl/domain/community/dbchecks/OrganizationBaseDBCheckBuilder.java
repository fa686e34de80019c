/*
 * Builds SQL consistency checks on organizations and on the edge table that links each
 * organization to its root group. The checks are: exactly one carrier organization, no group
 * serving as root group for two organizations, and every non-retired organization having a
 * root-group row. Each check is assembled from table and column names looked up in metadata, with
 * table names passed through the standard checker builder. All three checks are handed together to
 * the inherited builder.
 */
package com.elnovio.pl.domain.community.dbchecks;

import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.system.database.checker.CheckerSQLBuilder;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.checker.DBCheckBuilderBase;
import com.elnovio.pl.system.database.checker.SQLCheck;
import com.elnovio.pl.system.database.checker.StandardCheckerSQLBuilder;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.entity.IEdgeLinkPropertyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The consistency checks regarding the Organization table and its relationship with the
 * group table should be defined here.
 */
public class OrganizationBaseDBCheckBuilder extends DBCheckBuilderBase
{
  /**
   * Each message below becomes the description of the matching check.
   */
  public static final String EXACTLY_ONE_CARRIER_ORG = "There are multiple or zero carrier Organizations in the community.";
  public static final String GROUP_IS_ROOT_GROUP_FOR_MULTIPLE_ORGS ="There is a group in the community which is the root group for multiple organizations.";
  public static final String EVERY_ORG_HAS_A_ROOT_GROUP = "There is an entry for the root group in the edge table for every org.";

  public OrganizationBaseDBCheckBuilder()
  {
  }

  public void buildConsistencyChecks(ConsistencyCheckList checks)
  {
    CheckerSQLBuilder checkerSQLBuilder = StandardCheckerSQLBuilder.INSTANCE;

    List<SQLCheck> sqlChecks = new ArrayList<SQLCheck>();

    sqlChecks.add(createExactlyOneCarrierOrgCheck(checkerSQLBuilder));
    sqlChecks.add(createNoTwoOrgsCanHaveTheSameRootGroupCheck(checkerSQLBuilder));
    sqlChecks.add(createEveryOrgMustHaveARootGroup(checkerSQLBuilder));

    // Delegates to the inherited overload, which receives the three checks in the order they were
    // added.
    buildConsistencyChecks(checks, sqlChecks);
  }

  /**
   * The empty body means this builder contributes no loader integrity checks.
   */
  public void buildLoaderIntegrityChecks(DBStagingTable stagingTable, List<LoaderSQLIntegrityCheck> checks, LoaderIntegrityCheckContainerContext container)
  {
  }

  SQLCheck createExactlyOneCarrierOrgCheck(CheckerSQLBuilder checkerSQLBuilder)
  {
    StringBuffer sql = new StringBuffer();
    String gl_orgTableName = checkerSQLBuilder.transformTableName(TableMetadata.getTableName(OrganizationBase.TYPE.get()));
    String gl_carrierColumn = TableMetadata.getColumnMetadata(OrganizationBase.CARRIER_PROP.get()).getColumnName();

    // The inner aggregate has no GROUP BY, so it yields exactly one row holding the carrier count,
    // and HAVING drops that row only when the count is 1. The outer count is therefore 0 when
    // there is one carrier and 1 otherwise. For example, two carriers give cnt 2, the row
    // survives, and the outer query returns 1; zero carriers give cnt 0 and also return 1.
    sql.append("SELECT count(*) FROM (SELECT ");
    sql.append("count(*) cnt");
    sql.append(" FROM ");
    sql.append(gl_orgTableName);
    sql.append(" WHERE ");
    // Any non-zero carrier value counts as a carrier.
    sql.append(gl_carrierColumn).append(" <> 0");
    sql.append(" HAVING ");
    sql.append("count(*) <> 1) x");

    return new SQLCheck(sql.toString(),
                        EXACTLY_ONE_CARRIER_ORG,
        true, null, null, OrganizationBase.TYPE.get(), null);
  }


  SQLCheck createNoTwoOrgsCanHaveTheSameRootGroupCheck(CheckerSQLBuilder checkerSQLBuilder)
  {
    StringBuffer sql = new StringBuffer();

    IEdgeLinkPropertyInfo edgeLinkOrgToGroup = OrganizationBase.ROOTGROUP_PROP.get().asEdgeLink();

    String gl_orggroupTableName = checkerSQLBuilder.transformTableName(TableMetadata.getTableName(edgeLinkOrgToGroup.getJoinTableType()));

    // The foreign-entity side of the edge is the group, so grouping on it counts how many
    // organizations name each group as their root.
    String og_foreignEntityIDColumn = TableMetadata.getColumnMetadata(edgeLinkOrgToGroup.getForeignEntityLinkProperty()).getColumnName();   

    sql.append("SELECT ForeignEntityId, count(*) cnt FROM ");
    sql.append(gl_orggroupTableName);
    sql.append(" GROUP BY ");
    sql.append(og_foreignEntityIDColumn);
    // Each returned row is one group with its organization count; for example, a group used by two
    // organizations yields cnt 2.
    sql.append(" HAVING count(*) > 1");

    return new SQLCheck(sql.toString(),
                        GROUP_IS_ROOT_GROUP_FOR_MULTIPLE_ORGS,
        false, null, null, OrganizationBase.TYPE.get(), null);
  }

  /**
   * Lists each organization that has no edge-table row whose owner link points at the organization.
   * Retired organizations are exempt.
   */
  SQLCheck createEveryOrgMustHaveARootGroup(CheckerSQLBuilder checkerSQLBuilder)
  {
    StringBuffer sql = new StringBuffer();

    IEdgeLinkPropertyInfo edgeLinkOrgToGroup = OrganizationBase.ROOTGROUP_PROP.get().asEdgeLink();

    String gl_orggroupTableName = checkerSQLBuilder.transformTableName(TableMetadata.getTableName(edgeLinkOrgToGroup.getJoinTableType()));
    String gl_orgTableName = checkerSQLBuilder.transformTableName(TableMetadata.getTableName(OrganizationBase.TYPE.get()));
    // Unlike the previous check, this uses the owner side of the edge, which is the column
    // pointing back at the organization.
    String og_ownerIDColumn = TableMetadata.getColumnMetadata(edgeLinkOrgToGroup.getOwnerLinkProperty()).getColumnName();

    sql.append("SELECT o.id FROM ").append(gl_orgTableName).append(" o ");
    sql.append("WHERE NOT EXISTS(");
    sql.append("SELECT og.id FROM ").append(gl_orggroupTableName).append(" og ");
    sql.append("WHERE og.").append(og_ownerIDColumn).append(" = o.id");
    sql.append(") ");
    sql.append("AND o.retired = 0");

    return new SQLCheck(sql.toString(),
                        EVERY_ORG_HAS_A_ROOT_GROUP,
        false, null, null, OrganizationBase.TYPE.get(), null);
  }

}
