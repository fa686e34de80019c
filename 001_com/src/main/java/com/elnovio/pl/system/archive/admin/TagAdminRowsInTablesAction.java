/*
 * Marks rows in the overlap tables of an admin table graph as admin by setting their admin column
 * to true, spreading the mark from parent rows to child rows along each visited link. The graph
 * visitor calls tagTableBasedOnItsParent for each link. After a table's links, it hands the table
 * to OwnershipCycleUtil with AdminTagOperation, which keeps walking cycles until an update changes
 * no row. tagTable performs every write of true and skips rows already set, so each pass reports
 * only new rows; resetEdgeTables clears the flag again in all overlap tables.
 */
package com.elnovio.pl.system.archive.admin;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.domain.archiving.GraphVisitor;
import com.elnovio.pl.domain.archiving.OverlapTable;
import com.elnovio.pl.domain.archiving.TableFilter;
import com.elnovio.pl.domain.archiving.TableGraph;
import com.elnovio.pl.domain.archiving.TableInfo;
import com.elnovio.pl.domain.archiving.TableLinkInfo;
import com.elnovio.pl.system.archive.OwnershipCycleUtil;
import com.elnovio.pl.system.batchprocessing.BatchProcessAction;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.query.UpdateBuilder;

import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityType;

import java.util.HashMap;
import java.util.Map;

public class TagAdminRowsInTablesAction implements BatchProcessAction {

  private TableGraph _adminGraph;

  public TagAdminRowsInTablesAction(TableGraph adminGraph) {
    _adminGraph = adminGraph;
  }

  public void tagAdminRows() {
    _adminGraph.visit(new GraphVisitor() {
      public void followLink(TableLinkInfo link) {
        tagTableBasedOnItsParent(link);
      }

      public void visitTableAfterLinks(TableInfo tableInfo) {
        OwnershipCycleUtil.maybeVisitOwnershipCycle(tableInfo, ADMIN_TAG_OPERATION);
      }
    });
  }

  private int tagTableBasedOnItsParent(TableLinkInfo link) {
    int count = 0;
    // Only overlap tables carry the admin column, so a link into any other table tags nothing and
    // returns 0.
    if (_adminGraph.isOverlapTable(link.getChildTable())) {
      TableInfo parent = link.getParentTable();
      TableInfo child = link.getChildTable();
      Query query = link.createQueryToSelectChildTableBasedOnParentTable(filterFor(parent));
      count = tagTable(child, query);
    }
    return count;
  }

  private int tagTable(TableInfo targetTable, Query query) {
    Restriction rest = query.getPrimaryTableObject().getRestriction();
    // The null-or-false test is nested in an AND restriction so that it narrows the existing link
    // query rather than widening it.
    Restriction andRestriction = rest.createAndRestriction();
    // only rows that are not yet tagged as admin (admin column null or false)
    Restriction orRestriction = andRestriction.createOrRestriction();
    orRestriction.compareEquals(OverlapTable.ADMIN_DYNPROP.get(targetTable.getEntityType()), null, true);
    orRestriction.compareEquals(OverlapTable.ADMIN_DYNPROP.get(targetTable.getEntityType()), false, true);

    Map<IEntityPropInfoInternal, Object> columnToUpdate = new HashMap<IEntityPropInfoInternal, Object>();
    columnToUpdate.put(OverlapTable.ADMIN_DYNPROP.get(targetTable.getEntityType()), Boolean.TRUE);

    // The count is what AdminTagOperation turns into its boolean, so rows already true must stay
    // excluded for the cycle loops to end.
    int count = DatabaseDependencies.getDatabaseEntityWriter().update(columnToUpdate, query, false);
    return count;
  }

  private TableFilter filterFor(final TableInfo parentTable) {
    return new TableFilter() {

      public void applyFilter(TableObject table, IEntityType entity) {
        // restrict to admin rows only when the parent table is an overlap table
        if (_adminGraph.isOverlapTable(parentTable)) {
          IColumnPropertyInfo adminColumn = OverlapTable.ADMIN_DYNPROP.get(entity);
          table.getRestriction().compareEquals(adminColumn, Boolean.TRUE, true);
        }

      }
    };
  }


  /**
   * Sets the admin column back to null in every overlap table, touching only rows where it is
   * currently true.
   */
  public void resetEdgeTables() {
    for (TableInfo table : _adminGraph.getAllTables()) {
      if (_adminGraph.isOverlapTable(table)) {
        UpdateBuilder update = new UpdateBuilder(table.getEntityType());
        update.setNull(OverlapTable.ADMIN_DYNPROP.get(table.getEntityType()));
        update.where().addEqualsExpression(OverlapTable.ADMIN_DYNPROP.get(table.getEntityType()), Boolean.TRUE);
        update.execute();
      }
    }
  }

  public void act() {
    tagAdminRows();
  }

  public String getDescription() {
    return "tag admin rows in table";
  }

  private final AdminTagOperation ADMIN_TAG_OPERATION = new AdminTagOperation();

  /**
   * Tagging rules are:
   * Parent -> FK links: tag the child row if the parent row is tagged.
   * Contact -> ContactContact -> Contact links: tag the rows on one side of the link if the rows on the
   * other side are tagged.
   */
  private final class AdminTagOperation implements OwnershipCycleUtil.ITagOperation {
    /**
     * Returns true only when at least one new row was marked, which tells the cycle walk to go
     * round again.
     */
    public boolean operate(TableLinkInfo tableLinkInfoFromParent) {
      return tagTableBasedOnItsParent(tableLinkInfoFromParent) > 0;
    }

    /**
     * Marks the contact rows referenced by the link; the admin restriction is included only when
     * that target table is an overlap table.
     */
    public boolean operateOnContactContactInFKDirection(TableLinkInfo linkInfo) {
      TableInfo targetTable = linkInfo.getTo();
      Query query = linkInfo.createQueryToSelectToTableBasedOnFromTable(filterFor(targetTable));
      return tagTable(targetTable, query) > 0;
    }

    /**
     * Marks the ContactContact rows that reference contacts through the link, with the same rule
     * for the admin restriction.
     */
    public boolean operateOnContactContactInReverseFKDirection(TableLinkInfo linkInfo) {
      TableInfo targetTable = linkInfo.getFrom();
      Query query = linkInfo.createQueryToSelectFromTableBasedOnToTable(filterFor(targetTable));
      return tagTable(targetTable, query) > 0;
    }
  }
}
