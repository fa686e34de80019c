/*
 * Builds the database consistency checks for group assignment states and adds no loader integrity
 * checks. buildConsistencyChecks registers three hand-coded checks against the group type: two
 * come from getSQLForGroupTypeNull, with the subgroup flag off and then on, and one comes from
 * getSQLForGroupTypeSpecific. Each query selects counts of rows that break a rule. Table and
 * column names are looked up from entity metadata, so a renamed property or column changes the SQL
 * without edits here.
 */
package com.elnovio.pl.domain.assignment.dbchecks;

import com.elnovio.pl.domain.assignment.GroupAssignmentStateBase;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.checker.DBCheckBuilderBase;
import com.elnovio.pl.system.database.checker.HandCodedNoMatchConsistencyCheck;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import java.util.List;

/**
 * Consistency checks for GroupAssignmentStateBase: every active group needs exactly one
 * active state without a group type for each subgroup setting, and there may be at most one
 * active state per group, subgroup setting and group type.
 */
public class GroupAssignmentStateDBCheckBuilder extends DBCheckBuilderBase {

  /**
   * Adds nothing to lvc and never reads item or lvcc, so staging loads get no integrity checks
   * from this builder.
   */
  public void buildLoaderIntegrityChecks(DBStagingTable item,
                                         List<LoaderSQLIntegrityCheck> lvc, LoaderIntegrityCheckContainerContext lvcc) {
    // No loader integrity checks
  }

  public void buildConsistencyChecks(ConsistencyCheckList ccList) {
    // One variable is reused for all three checks, and each instance is added to ccList before the
    // variable is reassigned, so the list receives them in this order.
    HandCodedNoMatchConsistencyCheck cc = null;

    // This variant passes includeSubgroups false and flags active groups that lack exactly one
    // active, type-less state excluding subgroups.
    cc = new HandCodedNoMatchConsistencyCheck(getSQLForGroupTypeNull(false),
        "Checks to see that each group has a GroupAssignmentStateBase object that does not include sub groups",
        GroupBase.TYPE.get(), null, true, null);
    ccList.add(cc);

    // The true variant repeats the rule for states that include subgroups, so a valid group holds
    // two type-less active states, one for each flag value.
    cc = new HandCodedNoMatchConsistencyCheck(getSQLForGroupTypeNull(true),
        "Checks to see that each group has a GroupAssignmentStateBase object that includes sub groups",
        GroupBase.TYPE.get(), null, true, null);
    ccList.add(cc);

    // Only states that name a group type are checked here; zero or one per group, flag and type
    // passes.
    cc = new HandCodedNoMatchConsistencyCheck(getSQLForGroupTypeSpecific(),
        "Checks to see that every group may have 0 or 1 GroupAssignmentStateBase object that includes or does not include subgroups for a specific GroupType",
        GroupBase.TYPE.get(), null, true, null);
    ccList.add(cc);

  }

  /**
   * Returns SQL counting active groups that do not have exactly one active state
   * without a group type for the given subgroup setting.
   */
  private String getSQLForGroupTypeNull(boolean includeSubgroups) {
    // The retired column name is resolved from the assignment-state type and is used both on the
    // group table alias and inside the subquery.
    String retiredColumn = DBColumnMetadata.getColumn(
        GroupAssignmentStateBase.RETIRED_DYNPROP.get(GroupAssignmentStateBase.TYPE.get())).getColumnName();
    StringBuffer sb = new StringBuffer();
    // Counts active groups whose correlated subquery does not return exactly 1. For example, a
    // group with no matching state gives 0 <> 1 and is counted, a group with two gives 2 <> 1 and
    // is counted, and a group with one is not counted, so a consistent database yields 0.
    sb.append("SELECT COUNT(*) ")
        .append("FROM ").append(TableMetadata.getTableName(GroupBase.TYPE.get())).append(" grouptable ")
        .append("WHERE grouptable.").append(retiredColumn).append(" = 0 ")
        .append("AND (SELECT COUNT(*) ")
        .append("FROM ").append(TableMetadata.getTableName(GroupAssignmentStateBase.TYPE.get())).append(" group_assign ")
        .append("WHERE group_assign.").append(DBColumnMetadata.getColumn(GroupAssignmentStateBase.GROUP_PROP.get()).getColumnName())
        .append(" = grouptable.").append(DBColumnMetadata.getColumn(GroupBase.ID_PROP.get()).getColumnName())
        .append(" AND group_assign.")
        .append(DBColumnMetadata.getColumn(GroupAssignmentStateBase.INCLUDESUBGROUPS_PROP.get()).getColumnName())
        .append(" = ")
        .append(PLDataTypes.bit().asPersistentDataType().toSqlLiteral(includeSubgroups))
        .append(" AND group_assign.").append(DBColumnMetadata.getColumn(GroupAssignmentStateBase.GROUPTYPE_PROP.get()).getColumnName())
        .append(" is NULL")
        .append(" AND group_assign.").append(retiredColumn).append(" = 0) <> 1");
    return sb.toString();
  }


  /**
   * Returns SQL finding active states with a group type that occur more than once
   * for the same group, subgroup setting and group type.
   */
  private String getSQLForGroupTypeSpecific() {
    String retiredColumn = DBColumnMetadata.getColumn(
        GroupAssignmentStateBase.RETIRED_DYNPROP.get(GroupAssignmentStateBase.TYPE.get())).getColumnName();

    StringBuilder sb = new StringBuilder();
    // Because of GROUP BY, this returns one row per (group, subgroup flag, group type) combination
    // that has more than one active state, and each row holds that combination's count. For
    // example, three active states for group G, flag false and type T produce one row holding 3,
    // while no duplicates produce no rows instead of a 0. Null group types are filtered out
    // because getSQLForGroupTypeNull covers them.
    sb.append("SELECT COUNT(*) ")
        .append("FROM ").append(TableMetadata.getTableName(GroupAssignmentStateBase.TYPE.get())).append(" group_assign ")
        .append("WHERE group_assign.").append(DBColumnMetadata.getColumn(GroupAssignmentStateBase.GROUPTYPE_PROP.get()).getColumnName())
        .append(" IS NOT NULL ")
        .append(" AND group_assign.").append(retiredColumn).append(" = 0 ")
        .append("GROUP BY ")
        .append("group_assign.").append(DBColumnMetadata.getColumn(GroupAssignmentStateBase.GROUP_PROP.get()).getColumnName())
        .append(", group_assign.").append(DBColumnMetadata.getColumn(GroupAssignmentStateBase.INCLUDESUBGROUPS_PROP.get()).getColumnName())
        .append(", group_assign.").append(DBColumnMetadata.getColumn(GroupAssignmentStateBase.GROUPTYPE_PROP.get()).getColumnName())
        .append(" HAVING COUNT(*) > 1");
    return sb.toString();
  }

}
