/*
 * Supplies database consistency checks for group assignment state rows, and adds no loader
 * integrity checks. buildConsistencyChecks registers three hand-coded checks on the Group type, in
 * a fixed order. Each check's SQL is assembled from table and column metadata, so the names follow
 * the data model. Every query counts rows that break one rule about default or type-specific
 * assignment states.
 */
package com.elnovio.pl.domain.assignment.dbchecks;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.checker.DBCheckBuilderBase;
import com.elnovio.pl.system.database.checker.HandCodedNoMatchConsistencyCheck;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import entity.Group;
import entity.GroupAssignmentState;

import gw.api.locale.DisplayKey;

import java.util.List;

public class GroupAssignmentStateDBCheckBuilder extends DBCheckBuilderBase
{
  /**
   * Left empty, so staging-table loads get no integrity checks from this builder.
   */
  @Override
  public void buildLoaderIntegrityChecks(DBStagingTable stagingTable, List<LoaderSQLIntegrityCheck> lvc, LoaderIntegrityCheckContainerContext lvcc)
  {
  }

  @Override
  public void buildConsistencyChecks(ConsistencyCheckList ccList)
  {
    // One variable is reused for all three checks, and each is added right after it is built. The
    // list order is therefore: default state without subgroups, default state with subgroups, then
    // type-specific duplicates.
    HandCodedNoMatchConsistencyCheck cc = null;
    cc = new HandCodedNoMatchConsistencyCheck(getSQLForGroupTypeNull(false),
                                              DisplayKey.get("Java.Web.ConsistencyCheck.EachGroupHasAGroupAssignmentstatebaseObjectThatDoesNotIncludeSubGroups"),
                                              Group.TYPE.get(),
                                              null,
                                              true,
                                              null);
    ccList.add(cc);
    cc = new HandCodedNoMatchConsistencyCheck(getSQLForGroupTypeNull(true),
                                              DisplayKey.get("Java.Web.ConsistencyCheck.EachGroupHasAGroupassignmentstatebaseObjectThatIncludesSubGroups"),
                                              Group.TYPE.get(),
                                              null,
                                              true,
                                              null);
    ccList.add(cc);
    cc = new HandCodedNoMatchConsistencyCheck(getSQLForGroupTypeSpecific(),
                                              DisplayKey.get("Java.Web.ConsistencyCheck.EveryGroupMayHave0Or1GroupassignmentstatebaseObjectThatIncludesOrDoesNotIncludeSubgroupsForASpecificGrouptype"),
                                              Group.TYPE.get(),
                                              null,
                                              true,
                                              null);
    ccList.add(cc);
  }

  /**
   * Counts non-retired groups whose number of matching states is not exactly one. Matching states
   * are non-retired, have the given includeSubgroups flag, and have a null group type. A group
   * with zero or two such states is counted; a group with one is not. The retired column name is
   * read from GroupAssignmentState and used for both the group table and the state table.
   */
  private String getSQLForGroupTypeNull(boolean includeSubgroups)
  {
    String retiredColumn = DBColumnMetadata.getColumn(GroupAssignmentState.RETIRED_DYNPROP.get(GroupAssignmentState.TYPE.get())).getColumnName();
    StringBuilder sb = new StringBuilder();
    sb
      .append("SELECT COUNT(*) ")
      .append("FROM ")
      .append(TableMetadata.getTableName(Group.TYPE.get()))
      .append(" grouptable ")
      .append("WHERE grouptable.")
      .append(retiredColumn)
      .append(" = 0 AND (SELECT COUNT(*) FROM ")
      .append(TableMetadata.getTableName(GroupAssignmentState.TYPE.get()))
      .append(" group_assign ")
      .append("WHERE group_assign.")
      .append(DBColumnMetadata.getColumn(GroupAssignmentState.GROUP_PROP.get()).getColumnName())
      .append(" = grouptable.")
      .append(DBColumnMetadata.getColumn(Group.ID_PROP.get()).getColumnName())
      .append(" AND group_assign.")
      .append(DBColumnMetadata.getColumn(GroupAssignmentState.INCLUDESUBGROUPS_PROP.get()).getColumnName())
      .append(" = ")
      .append(PLDataTypes.bit().asPersistentDataType().toSqlLiteral(includeSubgroups))
      .append(" AND group_assign.")
      .append(DBColumnMetadata.getColumn(GroupAssignmentState.GROUPTYPE_PROP.get()).getColumnName())
      .append(" is NULL")
      .append(" AND group_assign.")
      .append(retiredColumn)
      .append(" = 0) <> 1");
    return sb.toString();
  }

  /**
   * Groups non-retired states that have a group type by group, flag and type, and HAVING keeps
   * only tuples with more than one row. Because of the GROUP BY, COUNT(*) returns one row per
   * duplicate tuple rather than a single total. Two rows for group G, flag true, type T give one
   * row with count 2.
   */
  private String getSQLForGroupTypeSpecific()
  {
    String retiredColumn = DBColumnMetadata.getColumn(GroupAssignmentState.RETIRED_DYNPROP.get(GroupAssignmentState.TYPE.get())).getColumnName();
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT COUNT(*) ")
      .append("FROM ")
      .append(TableMetadata.getTableName(GroupAssignmentState.TYPE.get()))
      .append(" group_assign ")
      .append("WHERE group_assign.")
      .append(DBColumnMetadata.getColumn(GroupAssignmentState.GROUPTYPE_PROP.get()).getColumnName())
      .append(" IS NOT NULL ")
      .append(" AND group_assign.")
      .append(retiredColumn)
      .append(" = 0 ")
      .append("GROUP BY ")
      .append("group_assign.")
      .append(DBColumnMetadata.getColumn(GroupAssignmentState.GROUP_PROP.get()).getColumnName())
      .append(", group_assign.")
      .append(DBColumnMetadata.getColumn(GroupAssignmentState.INCLUDESUBGROUPS_PROP.get()).getColumnName())
      .append(", group_assign.")
      .append(DBColumnMetadata.getColumn(GroupAssignmentState.GROUPTYPE_PROP.get()).getColumnName())
      .append(" HAVING COUNT(*) > 1");
    return sb.toString();
  }
}
