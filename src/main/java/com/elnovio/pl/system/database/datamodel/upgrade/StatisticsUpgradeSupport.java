package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnSchema;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsTableWrapper;
import com.elnovio.pl.system.database.dbstatistics.TableStatisticsConfig;
import com.elnovio.pl.system.database.schema.ExecOrderKey;
import com.elnovio.pl.system.database.schema.IUpgradeActionListener;
import com.elnovio.pl.system.database.schema.StepCollection;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.upgrade.UpgradeOperationUtil;
import com.elnovio.pl.system.database.upgrade.step.UpgradeStep;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.config.database.TablestatisticsActionConfigType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper for dealing with database statistics during upgrade.
 */
public class StatisticsUpgradeSupport {

  /**
   * Registers the statistics action listener with the active upgrader context.
   */
  static void registerActionListener() {
    // Each call adds another listener to the active context.
    UpgraderContext.getActiveContext().addActionListener(new StatisticsUpgradeActionListener());
  }

  /**
   * Static helpers only; no instances.
   */
  private StatisticsUpgradeSupport() {
  }

  /**
   * This is an abstract class representing an upgrade step to update database statistics.  This is either on a table
   * or on one or more columns on the table.
   */
  public abstract static class AbstractUpdateDatabaseStatisticsStep extends UpgradeStep {

    public AbstractUpdateDatabaseStatisticsStep(String reason) {
      // Every update step shares this order key, so all of them run in the same phase. Delete
      // steps use their own key.
      super(ExecOrderKey.UPDATE_DATABASE_STATISTICS, reason);
    }

    /**
     * @return the table of this step.
     */
    protected abstract AbstractDBTable getTable();

    /**
     * Gets the SQL statements for this step.  This *MAY* be empty in some cases.
     */
    public abstract List<String> getSQLs();

  }

  /**
   * Get the database statistics wrapper for a particular table.
   */
  private static DBStatisticsTableWrapper getDatabaseStatisticsWrapper(AbstractDBTable table) {
    // Uses the table as currently found in the upgrade context's database schema, along with the configured schema name.
    //
    return DatabaseDependencies.getDatabase().getDBStatisticsSupport().getUpdateStatisticsStatementsForJDBC(
        UpgraderContext.getActiveContext().getDatabaseSchema().getTable(table.getName()),
        DatabaseDependencies.getDatabase().getSchemaName(),
        table);
  }

  /**
   * This is an upgrade step to update database statistics on a table.
   */
  private static final class UpdateDatabaseStatisticsOnTableStep extends AbstractUpdateDatabaseStatisticsStep {

    /**
     * The table on which to update statistics.
     */
    private final AbstractDBTable _table;

    public UpdateDatabaseStatisticsOnTableStep(AbstractDBTable table, String reason) {
      super(reason);
      this._table = table;
    }

    @Override
    public AbstractDBTable getTable() {
      return _table;
    }

    @Override
    public List<String> getSQLs() {
      // Statements are rebuilt from the current upgrade context on every call, so the result can
      // differ between calls as the schema changes.
      return getDatabaseStatisticsWrapper(getTable()).getAllStatements();
    }

    @Override
    public void execute() {
      List<String> sqls = getSQLs();

      // The current profiler frame is tagged with the table before the SQL runs, so the time is
      // attributed to that table.
      Profiler.peek().setPropertyValue("TableName", getTableName());
      UpgradeOperationUtil.executeSQL(sqls);
    }

    @Override
    public String getTableName() {
      return _table.getName();
    }

    @Override
    public String getColumnName() {
      // Whole-table steps have no column.
      return null;
    }

    @Override
    public String getDescription() {
      StringBuilder sb = new StringBuilder("Update statistics on table ");
      sb.append(this._table.getName());
      return sb.toString();
    }
  }

  /**
   * If the step is an <code>UpdateDatabaseStatisticsOnTableStep</code>, returns the table for which the step are to
   * work.  Null is returned otherwise.
   * <p/>
   * This method exists since <code>UpdateDatabaseStatisticsOnTableStep</code> is private.
   */
  static AbstractDBTable getTableIfUpdateStatisticsOnTableStep(UpgradeStep step) {
    // Gives package code access to the table of the private step type.
    if (step instanceof UpdateDatabaseStatisticsOnTableStep) {
      return ((UpdateDatabaseStatisticsOnTableStep) step)._table;
    }
    return null;
  }

  /**
   * Returns null for any other step type. A table step must yield exactly one statement, or this
   * throws.
   */
  static String getSingleStatementIfUpdateStatisticsOnTableStep(UpgradeStep step) {
    if (step instanceof UpdateDatabaseStatisticsOnTableStep) {
      List<String> sqls = ((UpdateDatabaseStatisticsOnTableStep) step).getSQLs();
      if (sqls.size() == 1) {
        return sqls.get(0);
      } else {
        throw new IllegalStateException("Expected 1 statement, got: " + sqls.size());
      }
    }
    return null;
  }

  static void addUpdateStatisticsOnColumnStep(DBColumn column, String reason) {
    UpgraderContext.getActiveContext().addStep(new UpdateDatabaseStatisticsOnColumnStep(column, reason));
  }

  /**
   * This is an upgrade step to update database statistics on a single column.
   */
  private static final class UpdateDatabaseStatisticsOnColumnStep extends AbstractUpdateDatabaseStatisticsStep {
    /**
     * The column on which to update statistics.
     */
    private final DBColumn _column;

    public UpdateDatabaseStatisticsOnColumnStep(DBColumn column, String reason) {
      super(reason);
      this._column = column;
    }

    @Override
    protected AbstractDBTable getTable() {
      // Assumes the column's table is an AbstractDBTable.
      return (AbstractDBTable) this._column.getTable();
    }

    @Override
    public List<String> getSQLs() {
      // no statement means an empty list
      String sql = getSQL();
      // No statement becomes an empty list, so callers can iterate without a null check.
      if (sql == null) {
        return Collections.emptyList();
      } else {
        return Arrays.asList(sql);
      }
    }

    private String getSQL() {
      return getDatabaseStatisticsWrapper(getTable()).getHistogramStatement(_column.getName());
    }

    @Override
    public void execute() {

      String sql = getSQL();

      Profiler.peek().setPropertyValue("TableName", getTableName());
      if (sql != null) {
        // Not all databases produce a statement here.
        //
        UpgradeOperationUtil.executeSQL(sql);
      }
    }

    @Override
    public String getTableName() {
      return _column.getTable().getName();
    }

    @Override
    public String getColumnName() {
      return _column.getName();
    }

    @Override
    public String getDescription() {
      StringBuilder sb = new StringBuilder("Update statistics on column ");
      sb.append(this._column.getName()).append(" on table ").append(this._column.getTable().getName());
      return sb.toString();
    }
  }


  static void addDeleteStatisticsOnColumnStep(DBColumn column) {
    UpgraderContext.getActiveContext().addStep(new DeleteDatabaseStatisticsOnColumnStep(column, "Deleting statistics on an existing column."));
  }

  /**
   * This is an upgrade step to delete database statistics on a single column.
   */
  public static final class DeleteDatabaseStatisticsOnColumnStep extends UpgradeStep {
    /**
     * The column on which to delete statistics.
     */
    private final DBColumn _column;

    public DeleteDatabaseStatisticsOnColumnStep(DBColumn column, String reason) {
      super(ExecOrderKey.DELETE_DATABASE_STATISTICS, reason);
      this._column = column;
    }

    @Override
    public void execute() {
      String sql = getSQL();
      Profiler.peek().setPropertyValue("TableName", getTableName());
      if (sql == null) {
        // A missing delete statement is logged and the step finishes without running SQL.
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("No command to delete statistics on column: " + getColumnName());
      } else {
        UpgradeOperationUtil.executeSQL(sql);
      }
    }

    public String getSQL() {
      return DatabaseDependencies.getDatabase().getDBStatisticsSupport().getDeleteStatisticsStatementsForJDBC(
          DatabaseDependencies.getDatabase().getSchemaName(), this._column);
    }

    @Override
    public String getTableName() {
      return _column.getTable().getName();
    }

    @Override
    public String getColumnName() {
      return _column.getName();
    }

    @Override
    public String getDescription() {
      StringBuilder sb = new StringBuilder("Delete statistics on column ");
      sb.append(this._column.getName()).append(" on table ").append(this._column.getTable().getName());
      return sb.toString();
    }
  }

  /**
   * If the step is an <code>UpdateDatabaseStatisticsOnColumnStep</code>, returns the column for which the step are to
   * work.  Null is returned otherwise.
   * <p/>
   * This method exists since <code>UpdateDatabaseStatisticsOnColumnStep</code> is private.
   */
  static DBColumn getColumnIfUpdateStatisticsOnColumnStep(UpgradeStep step) {
    // Gives package code access to the column of the private step type.
    if (step instanceof UpdateDatabaseStatisticsOnColumnStep) {
      return ((UpdateDatabaseStatisticsOnColumnStep) step)._column;
    }
    return null;
  }

  /**
   * This is an upgrade step to update database statistics on multiple columns on the same table.  This is created
   * (generally) as an optimization measure.
   */
  public static final class UpdateDatabaseStatisticsOnMultipleColumnsStep extends UpgradeStep {

    /**
     * The table on which we update statistics.
     */
    private final AbstractDBTable _table;

    /**
     * The columns to update on a table.
     */
    private final String[] _columns;

    /**
     * All columns must belong to the same table instance; this is asserted by identity. An empty
     * set leaves _table null and _columns empty. Names follow the set's iteration order.
     */
    public UpdateDatabaseStatisticsOnMultipleColumnsStep(Set<DBColumn> columns, String reason) {
      super(ExecOrderKey.UPDATE_DATABASE_STATISTICS, reason);
      _columns = new String[columns.size()];
      AbstractDBTable table = null;
      final List<DBColumn> listColumns = new ArrayList<DBColumn>(columns);
      for (int i = 0; i < listColumns.size(); i++) {
        DBColumn column = listColumns.get(i);
        if (table == null) {
          table = (AbstractDBTable) column.getTable();
        } else {
          // The identity check runs only when assertions are enabled.
          assert table == column.getTable();
        }
        _columns[i] = column.getName();
      }
      _table = table;
    }

    public List<String> getSQLs() {
      return DatabaseDependencies.getDatabase().getDBStatisticsSupport().getUpdateHistogramStatementsForJDBC(
          DatabaseDependencies.getDatabase().getSchemaName(),
          _table, _columns);
    }

    @Override
    public void execute() {

      List<String> sqls = getSQLs();

      Profiler.peek().setPropertyValue("TableName", getTableName());
      // Null statements are skipped rather than executed.
      if (sqls != null) {
        UpgradeOperationUtil.executeSQL(sqls);
      }
    }

    @Override
    public String getTableName() {
      return _table.getName();
    }

    /**
     * Joins names with ", ". For example, columns A and B give "A, B".
     */
    @Override
    public String getColumnName() {
      StringBuilder sb = new StringBuilder();
      boolean first = true;
      for (String column : this._columns) {
        if (first) {
          first = false;
        } else {
          sb.append(", ");
        }
        sb.append(column);
      }
      return sb.toString();
    }

    @Override
    public String getDescription() {
      StringBuilder sb = new StringBuilder("Update statistics on multiple columns ");
      boolean first = true;
      for (String column : this._columns) {
        if (first) {
          first = false;
        } else {
          sb.append(", ");
        }
        sb.append(column);
      }
      sb.append(" on table ").append(this._table.getName());
      return sb.toString();
    }
  }

  /**
   * If the step is an <code>UpdateDatabaseStatisticsOnMultipleColumnsStep</code>, returns the names of the columns for
   * which the step is to work.  Null is returned otherwise.
   */
  static String[] getColumnsIfUpdateStatisticsOnMultipleColumnsStep(UpgradeStep step) {
    // Returns the step's own array, not a copy.
    if (step instanceof UpdateDatabaseStatisticsOnMultipleColumnsStep) {
      return ((UpdateDatabaseStatisticsOnMultipleColumnsStep) step)._columns;
    }
    return null;
  }

  /**
   * Determines whether the given table should have its statistics updated.
   *
   * @param table the table.  May not be null
   * @return true if it should, false if not.
   */
  static boolean shouldUpdateStatistics(AbstractTable table) {

    // Cheap checks run first. Only the final check builds statements, and that reads the upgrade
    // context's schema.
    if (!DatabaseDependencies.getDatabase().getDBStatisticsSupport().supportsUpdateStatisticsThruJDBC()) return false;

    // avoid hitting the database if we can help it; we know StagingTables are temporary.
    //
    if (table instanceof DBStagingTable) return false;

    // nothing to update on a new database
    //
    if (UpgraderContext.getActiveContext().isNewDatabase()) return false;

    final TableStatisticsConfig tableStatisticsConfig = DatabaseDependencies.getDatabase()
        .getDBStatisticsSupport().getDBStatisticsConfig().getTableStatisticsConfig(table.getName());
    // Tables configured as keep never get statistics steps, even when statements could be built.
    if (tableStatisticsConfig.getActionConfigType() == TablestatisticsActionConfigType.keep) {
      return false;
    }

    // The cast needs a DB table. Staging tables have already returned false above. A null or empty
    // statement list means there is nothing to run.
    List<String> allStatements = getDatabaseStatisticsWrapper((AbstractDBTable) table).getAllStatements();
    return allStatements != null && !allStatements.isEmpty();
  }

  /**
   * Queries the database statistics wrapper on the source column's parent table to determine if an update
   * statistics statement can be emitted.
   *
   * @param sourceColumn the column to query, not null
   * @return whether the column should have a histogram
   */
  static boolean shouldColumnHaveHistogram(SourceColumn sourceColumn) {
    return getDatabaseStatisticsWrapper(sourceColumn.getTable()).getHistogramStatement(sourceColumn.getName()) != null;
  }

  /**
   * Upgrade action listener for database statistics.  This determines what actions are appropriate when the data model
   * changes: statistics are updated for newly created tables, newly created columns and the leading column of newly
   * created indexes.
   */
  private static class StatisticsUpgradeActionListener implements IUpgradeActionListener {
    @Override
    public String getDescription() {
      return "Statistics";
    }

    @Override
    public void tableCreated(AbstractTable table) {
      if (shouldUpdateStatistics(table)) {
        UpgraderContext.getActiveContext().addStep(new UpdateDatabaseStatisticsOnTableStep((AbstractDBTable) table, "Updating statistics on a newly created table."));
      }
    }

    @Override
    public void tableDropped(String tableName) {
      // Nothing to do!
    }

    @Override
    public void tableRenamed(String oldName, String newName) {
      // nothing to do here
    }

    @Override
    public void columnCreated(DBColumn column) {
      if (shouldUpdateStatistics(column.getTable())) {
        assert column.isPhysicalColumn();
        // The cast relies on the column being physical, as asserted above. A step is added only if
        // a histogram statement can be built.
        if (shouldColumnHaveHistogram((SourceColumn) column)) {
          addUpdateStatisticsOnColumnStep(column, "Updating statistics on a newly created column.");
        }
      }
    }

    @Override
    public void columnDropped(String tableName, String columnName) {
      // Nothing to do!
    }

    @Override
    public void columnRenamed(String tableName, String oldName, String newName) {
      // nothing to do here
    }

    @Override
    public void columnAltered(DBColumn column, boolean dueToNullabilityChange) {
      // Nothing to do!
    }

    @Override
    public void columnLengthChanged(DBColumn column) {
      // Nothing to do!
    }

    @Override
    public void indexCreated(DBColumnBasedIndex index) {
      if (shouldUpdateStatistics(index.getTable())) {

        // only act if the table already exists in the current database schema
        //
        TableSchema table = UpgraderContext.getActiveContext().getDatabaseSchema().getTable(index.getTable().getName());
        // Assumes the index has at least one key column.
        DBColumn leadingColumn = index.getKeyColumns()[0].getDbColumn();
        // A null table means the table is not in the current database schema yet, so no step is
        // added.
        if (table != null) {
          assert leadingColumn.isPhysicalColumn();
          ColumnSchema columnSchema = table.getColumnSchema(leadingColumn.getName());
          // Acts only when the existing column is reported as having no histogram. A missing
          // column schema or a null hasHistogram adds no step.
          if (columnSchema != null && columnSchema.hasHistogram() == Boolean.FALSE && shouldColumnHaveHistogram((SourceColumn) leadingColumn)) {
            UpgraderContext.getActiveContext().addStep(new UpdateDatabaseStatisticsOnColumnStep(leadingColumn, "Updating statistics on leading column of a new index."));
          }
        }
      }
    }

    @Override
    public void indexDropped(String tableName, String indexName) {
      // nothing to do here
    }

    @Override
    public void indexRenamed(String tableName, String oldName, String newName) {
      // nothing to do here
    }

    /**
     * Keeps each table to either one whole-table step or column steps, never both. Only steps
     * extending AbstractUpdateDatabaseStatisticsStep are considered. The consolidated
     * multiple-columns step extends UpgradeStep directly, so a later pass skips it instead of
     * failing at the unknown-type check. Groups are keyed by table name, not table identity.
     */
    @Override
    @SuppressWarnings({"SuspiciousMethodCalls"})
    public void optimize(StepCollection steps) {
      // For a given table, we want either 1 update statistics on the whole table or 2 update statistics on one or
      // more columns of the table, but never both.  If we see both, we remove the on-column steps on this table and
      // keep the on-whole table step only.  First, collect table statistics steps in a map by table name, then alter
      // the steps as described above.

      Map<String, TableStatisticsSteps> stepMap = new HashMap<String, TableStatisticsSteps>();

      for (Iterator<UpgradeStep> it = steps.iterator(); it.hasNext();) {
        UpgradeStep step = it.next();
        // nothing special to do unless step is an AbstractUpdateDatabaseStatisticsStep
        if (step instanceof AbstractUpdateDatabaseStatisticsStep) {
          // set (or get) the table schema entry
          final String tableName = ((AbstractUpdateDatabaseStatisticsStep) step).getTable().getName();
          TableStatisticsSteps statisticsSteps = stepMap.get(tableName);
          if (statisticsSteps == null) {
            statisticsSteps = new TableStatisticsSteps();
            stepMap.put(tableName, statisticsSteps);
          }
          if (step instanceof UpdateDatabaseStatisticsOnTableStep) {
            statisticsSteps._hasTableStep = true;
          } else if (step instanceof UpdateDatabaseStatisticsOnColumnStep) {
            // if there is already a step on table, remove this one and continue; there is
            // no need to proceed further since we've already covered this step in the table step.
            //
            if (statisticsSteps._hasTableStep) {
              // A column step that follows a table step on the same table is dropped here. Column
              // steps that came earlier are still in the set and are removed after the scan.
              it.remove();
              continue;
            } else {
              statisticsSteps._onColumnStep.add((UpdateDatabaseStatisticsOnColumnStep) step);
            }
          } else {
            // Any other subclass of AbstractUpdateDatabaseStatisticsStep is rejected, so a new
            // subclass must be handled here.
            throw new IllegalStateException("Unknown step type: " + step.getClass().getName());
          }
        }
      }

      // now, for each table, patch up the steps if necessary.
      // 1 if there is a table step, remove the column steps collected before the table step was seen.
      // 2 if there is no table step, replace two or more column steps on this table with one multiple-column step.
      //
      for (TableStatisticsSteps statisticsSteps : stepMap.values()) {
        if (statisticsSteps._hasTableStep) {
          // Removes the column steps that were collected before the table step was seen, because
          // the loop could not tell they would be covered.
          steps.removeAll(statisticsSteps._onColumnStep);
        } else {
          // A lone column step is left as it is. Only two or more are merged. For example, steps
          // on X and Y of table A become one step on "X, Y" of A.
          if (statisticsSteps._onColumnStep.size() > 1) {
            // pull out the columns from the old steps, add a new step with all of them, and remove the old ones.
            //
            Set<DBColumn> columns = new HashSet<DBColumn>();
            for (UpdateDatabaseStatisticsOnColumnStep onColumnStep : statisticsSteps._onColumnStep) {
              columns.add(onColumnStep._column);
              steps.remove(onColumnStep);
            }
            steps.add(new UpdateDatabaseStatisticsOnMultipleColumnsStep(columns, "Optimization: Consolidating and updating statistics on multiple columns on the same table."));
          }

        }
      }

    }

    /**
     * Table statistics information for use in optimization.
     */
    private static class TableStatisticsSteps {
      /**
       * Whether the map has found a step to update statistics on the full table
       */
      public boolean _hasTableStep = false;
      /**
       * All update statistics on column steps.
       */
      public final Set<UpdateDatabaseStatisticsOnColumnStep> _onColumnStep = new HashSet<UpdateDatabaseStatisticsOnColumnStep>();
    }
  }

}
