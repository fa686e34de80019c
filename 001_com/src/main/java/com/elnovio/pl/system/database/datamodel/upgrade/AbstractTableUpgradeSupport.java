/*
 * Base for per-table upgrade helpers that turn index and statistics work on one table into
 * upgrader steps or queued SQL. The table is fixed at construction, and every database helper is
 * fetched fresh from DatabaseDependencies on each call rather than stored. Subclasses call
 * addCreateColumnBasedIndexStep either to record a CreateIndexStep with any matching statistics
 * step, or to queue the index SQL in a statement map keyed by order key.
 * addUpdateDatabaseStatisticsStep adds one statistics step per statement for the whole table.
 */
package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBKeyColumn;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsSupport;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsTableWrapper;
import com.elnovio.pl.system.database.schema.OrderKeys;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.schema.step.CreateIndexStep;
import com.elnovio.pl.system.database.schema.step.UpdateDatabaseStatisticsStep;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractTableUpgradeSupport {

  private AbstractTable _table;

  protected AbstractTableUpgradeSupport(AbstractTable table) {
    _table = table;
  }

  protected String getTableName() {
    return _table.getName();
  }

  protected void addCreateColumnBasedIndexStep(UpgraderContext upgraderContext,
                                               DBColumnBasedIndex indexDefinition,
                                               boolean addSteps,
                                               Map<OrderKeys.OrderKey,List<String>> statementMap) {
    // The create SQL is built before the branch because both paths use it.
    String sql = getDBCatalogSupport().getCreateColumnBasedIndexSQL(_table, indexDefinition, false);
    if (addSteps) {
      // Builds a label such as CUSTIDX(NAME, CITY) from the index name and its key columns in
      // order; the label is passed to the CreateIndexStep.
      DBKeyColumn[] keyColumns = indexDefinition.getKeyColumns();
      StringBuffer sb = new StringBuffer();
      sb.append(indexDefinition.getName()).append("(");
      for (int ctr = 0; ctr < keyColumns.length; ctr++) {
        if (ctr > 0) sb.append(", ");
        sb.append(keyColumns[ctr].getName());
      }
      sb.append(")");
      upgraderContext.addStep(new CreateIndexStep(_table, sb.toString(), sql));
      // Staging tables get no statistics step. For other tables only the statement for this index
      // is taken, and no step is added when the wrapper has no statement for it.
      if (_table instanceof DBStagingTable == false) {
        DBStatisticsTableWrapper statements =
            getDBStatisticsSupport().getUpdateStatisticsStatementsForJDBC(getDatabase().getSchemaName(), _table);
        String statsSQL = statements.getIndexStatement(indexDefinition.getName());
        if (statsSQL != null) {
          upgraderContext.addStep(new UpdateDatabaseStatisticsStep(_table, statsSQL));
        }        
      }
    } else {
      // check for unmappable columns on DBKeyColumns for indexes
      DBKeyColumn[] keyColumns = indexDefinition.getKeyColumns();
      for (int keyCtr = 0; keyCtr < keyColumns.length; keyCtr++) {
        DBKeyColumn keyColumn = keyColumns[keyCtr];
        // Each key column is checked against the catalog along with its database nullability. The
        // first one not found ends the method without queuing anything, so an index is queued only
        // when all of its key columns pass.
        if (!getDBCatalogSupport().columnExists(_table.getName(), keyColumn.getName(), keyColumn.isNullableInDatabase())) {
          // this key was not found which means the index shouldn't be created.
          return;
        }
      }
      // statementMap is read only in this branch. The CREATE_INDEX list is created on first use,
      // and later indexes append to it in call order.
      List<String> statements = statementMap.get(OrderKeys.CREATE_INDEX);
      if (statements == null) {
        statements = new ArrayList<String>();
        statementMap.put(OrderKeys.CREATE_INDEX, statements);
      }
      statements.add(sql);
    }
  }


  protected void addUpdateDatabaseStatisticsStep(UpgraderContext upgraderContext) {
    // When the statistics support cannot update through JDBC, no steps are added at all.
    if (!getDBStatisticsSupport().supportsUpdateStatisticsThruJDBC()) {
      return;
    }
    DBStatisticsTableWrapper wrapper =
        getDBStatisticsSupport().getUpdateStatisticsStatementsForJDBC(getDatabase().getSchemaName(), _table);
    List<String> allStatements = wrapper.getAllStatements();
    // Adds one step per statement, in the order the wrapper lists them.
    for (int ctr = 0; ctr < allStatements.size(); ctr++) {
      UpdateDatabaseStatisticsStep step = new UpdateDatabaseStatisticsStep(_table, allStatements.get(ctr));
      upgraderContext.addStep(step);
    }
  }

  protected Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }

  private DBStatisticsSupport getDBStatisticsSupport() {
    return getDatabase().getDBStatisticsSupport();
  }

  protected DBCatalogSupport getDBCatalogSupport() {
    return getDatabase().getDBCatalogSupport();
  }
}
