package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.ColumnSchema;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBKeyColumn;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.IndexPair;
import com.elnovio.pl.system.database.datamodel.PrimaryKeyConstraintSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.schema.ExecOrderKey;
import com.elnovio.pl.system.database.schema.IUpgradeActionListener;
import com.elnovio.pl.system.database.schema.StepCollection;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.support.OracleCatalogSupport;
import com.elnovio.pl.system.database.upgrade.UpgradeOperationUtil;
import com.elnovio.pl.system.database.upgrade.rolling.UpgradeStateMachine;
import com.elnovio.pl.system.database.upgrade.step.UpgradeStep;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.lang.parser.CICS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Utility class that helps with database upgrade when indexes are involved.  This class contains various utility methods,
 * and it also registers an upgrade action listener that is sent events during database upgrade.
 */
public final class IndexUpgradeSupport
{
  /**
   * The reason for a step to drop an index because the column will be altered:
   */
  public static final String DROPPING_INDEX_BECAUSE_COLUMN_WILL_BE_ALTERED_REASON =
      "Dropping index because this column will be altered: ";

  private final AbstractTable _table;

  /**
   * Initializes a table upgrade support object
   *
   * @param table that owns the columns.
   */
  IndexUpgradeSupport( AbstractTable table )
  {
    _table = table;
  }

  /**
   * Gets the table that this upgrade support belongs to.
   * @return the table that this upgrade support belongs to.
   */
  private AbstractTable getAbstractTable()
  {
    return _table;
  }

  private String getTableName()
  {
    return getAbstractTable().getName();
  }





  ////////////////////////////////
  // Primary key methods
  ////////////////////////////////

  /**
   * Renames the primary key index if it does not match the name described in the data model.  For Oracle, also renames
   * the constraint as well.
   * @param tableSchema database schema is preferred to improve performance.
   * @param upgraderContext the upgrader context
   */
  void renamePrimaryKeyIndexIfNecessary( TableSchema tableSchema, UpgraderContext upgraderContext )
  {
    // H2 is skipped entirely and its primary key name is assumed to be correct.
    if ( DBType.getCurrentType().isH2() )
    {
      return; // no way to check, assume ok
    }

    if ( tableSchema == null )
    {
      return; // table doesn't exist so no reason to rename
    }

    PrimaryKeyConstraintSchema pkSchema = tableSchema.getPrimaryKeyConstraintSchema();
    if ( pkSchema == null )
    {
      return; // no primary key in the database, so no rename required
    }

    DBPrimaryKey pkDatamodel = getAbstractTable().getPrimaryKey();
    if ( pkDatamodel == null )
    {
      return; // table had a primary key, now no longer
    }

    String nameInSchema = pkSchema.getName();
    String nameInDatamodel = pkDatamodel.getIndexName();
    // Names differing only in case are taken as the same, so no rename is queued for them.
    if ( !nameInSchema.equalsIgnoreCase( nameInDatamodel ) )
    {
      // Primary key renames are always queued on the context and never executed directly, so
      // upgraderContext must not be null here.
      addRenameIndexStep( upgraderContext, nameInSchema, nameInDatamodel, true, null,
          "Renaming index for primary key from old name to new name." );
    }

    // In oracle, rename the constraint to reflect the name of the primary key index.
    if ( DBType.getCurrentType().isOracle() && !pkSchema.getConstraintName().equalsIgnoreCase( nameInDatamodel ) )
    {
      upgraderContext.addStep( new RenameConstraintStep( getTableName(), pkSchema.getConstraintName(), nameInDatamodel,
          "Renaming constraint for primary key from old name to new name." ) );
    }
  }





  ////////////////////////////////
  // Index methods
  ////////////////////////////////

  /**
   * Given a table schema and the table of the upgrade support, executes (or adds upgrade steps to drop or create
   * indexes.
   *
   * @param tableSchema    table schema
   * @param upgraderContext upgrader context
   * @param addSteps       indicates whether to add steps to the upgrade process or to execute them immediately
   * @param createOnline whether to create index online
   * @return {@code true} if any indexes were added, dropped or renamed.
   */
  boolean executeOrAddUpgradeIndexStatements( TableSchema tableSchema, UpgraderContext upgraderContext,
                                              boolean addSteps, boolean createOnline )
  {
    StepCollection statements = new StepCollection();

    DBColumnBasedIndex[] columnBasedIndexes = getAbstractTable().getColumnBasedIndexes();
    // Each pair joins a database index with its data model counterpart; either side may be null,
    // which marks a drop or a create.
    final List<IndexPair> indexPairs = DatabaseDependencies.getDatabase().getDataModel().buildIndexPairs( tableSchema, columnBasedIndexes );

    //
    // Handle the simple additions and removals of indices.  Renames are trickier.
    //
    final List<IndexPair> renamingPairs = new ArrayList<IndexPair>();
    for ( final IndexPair pair : indexPairs )
    {
      final DBColumnBasedIndex dataModelIndex = pair.getDataModelIndex();
      // Drops and creates are handled in this loop, and renames are collected and added only after
      // it.
      if ( dataModelIndex == null )
      {
        // Drop index that is no longer in the data model
        ColumnBasedIndexSchema dbIndex = pair.getDbIndex();
        // With addSteps true the drop goes straight onto the context; otherwise it waits in the
        // local collection.
        addDropIndexStep( upgraderContext, dbIndex, addSteps, statements, "Dropping old index." );

        // notify any subscribers that an index has been dropped
        if ( upgraderContext != null )
        {
          upgraderContext.indexDropped( getTableName(), dbIndex.getName() );
        }
      }
      else if ( pair.getDbIndex() == null )
      {
        // Create uncreated index
        addCreateColumnBasedIndexStep( tableSchema, upgraderContext, dataModelIndex, addSteps, statements,
            "Creating newly added index.", createOnline );
        // The alter step is only added where the platform produces a statement for it; see
        // isSupported.
        addAlterIndexLoggingAndParallelStep( tableSchema, dataModelIndex, addSteps, statements,
            "Altering index to set logging and parallel parameters." );

        if ( upgraderContext != null )
        {
          upgraderContext.indexCreated( dataModelIndex );
        }
      }
      else
      { // Defer renaming
        final String oldIndexName = pair.getDbIndex().getName();
        final String newIndexName = dataModelIndex.getName();
        if ( !oldIndexName.equalsIgnoreCase( newIndexName ) )
        {
          // An index already dropped because one of its columns is being altered is re-created
          // under its data model name, so renaming the old database name would target an index
          // that is gone by then.
          if ( upgraderContext != null && upgraderContext.isIndexDroppedForAlterColumn( oldIndexName ) )
          {
            // No need to rename, because it was already part of the drop
            continue;
          }
          renamingPairs.add( pair );
        }
      }
    }

    //
    // Now deal with renamed indices.
    //
    for ( final IndexPair pair : renamingPairs )
    {
      ColumnBasedIndexSchema dbIndex = pair.getDbIndex();
      String oldIndexName = dbIndex.getName();
      String newIndexName = pair.getDataModelIndex().getName();
      addRenameIndexStep( upgraderContext, oldIndexName, newIndexName, addSteps, statements,
          "Renaming index from old name to temporary name." );
    }

    if ( !addSteps )
    {
      // Immediate mode runs the collected steps in the order they were added: drops and creates
      // first, then renames.
      executeStatements( statements );
    }

    return !statements.isEmpty();
  }

  private static void executeStatements( StepCollection statements )
  {
    for ( final UpgradeStep statement : statements )
    {
      statement.execute();
    }
  }

  private static void addAlterIndexLoggingAndParallelStep( TableSchema tableSchema, DBColumnBasedIndex index,
                                                           boolean addSteps, StepCollection statements, String reason )
  {
    AlterIndexStep alterIndexStep = new AlterIndexStep( index, reason );
    // An empty statement means the current database has no such alter, so no step is created.
    if ( alterIndexStep.isSupported() )
    {
      if ( addSteps )
      {
        // Queued steps go to the active context, not to a passed-in context, and are not checked
        // against the current schema.
        UpgraderContext.getActiveContext().addStep( alterIndexStep );
      }
      else
      {
        // In immediate mode the alter runs only when the index itself can be created now.
        if ( canIndexBeCreated( tableSchema, index ) )
        {
          statements.add( alterIndexStep );
        }
      }
    }
  }

  private void addDropIndexStep( UpgraderContext upgraderContext, ColumnBasedIndexSchema index, boolean addSteps,
                                 StepCollection statements, String reason )
  {
    DropIndexStep dropIndexStep = new DropIndexStep( getTableName(), index, reason );
    if ( addSteps )
    {
      upgraderContext.addStep( dropIndexStep );
    }
    else
    {
      statements.add( dropIndexStep );
    }
  }

  private void addRenameIndexStep( UpgraderContext upgraderContext, String oldIndexName, String newIndexName,
                                   boolean addSteps, StepCollection statements, String reason )
  {
    // The rename is announced on the active context before the step is built, whether the step is
    // queued or executed directly.
    if ( UpgraderContext.getActiveContext() != null )
    {
      UpgraderContext.getActiveContext().indexRenamed( getTableName(), oldIndexName, newIndexName );
    }
    RenameIndexStep renameIndexStep = new RenameIndexStep( getTableName(), oldIndexName, newIndexName, reason );
    if ( addSteps )
    {
      upgraderContext.addStep( renameIndexStep );
    }
    else
    {
      statements.add( renameIndexStep );
    }
  }

  private void addCreateColumnBasedIndexStep( TableSchema tableSchema, UpgraderContext upgraderContext,
                                              DBColumnBasedIndex indexDefinition, boolean addSteps,
                                              StepCollection statements, String reason, boolean createOnline )
  {
    // Clustered indexes get their own order key. The optimizer and the deferral pass below only
    // look at CREATE_INDEX, so clustered creates are never cancelled against drops or deferred.
    ExecOrderKey orderKey = indexDefinition.isClustered() ? ExecOrderKey.CREATE_SQLSERVER_CLUSTERED_INDEX : ExecOrderKey.CREATE_INDEX;
    CreateIndexStep createIndexStep = new CreateIndexStep( _table, indexDefinition, reason, orderKey, createOnline );
    if ( addSteps )
    {
      upgraderContext.addStep( createIndexStep );
    }
    else
    {
      // In immediate mode tableSchema must be non-null, and the create is skipped when a key
      // column is missing or its nullability differs from the data model.
      if ( canIndexBeCreated( tableSchema, indexDefinition ) )
      {
        statements.add( createIndexStep );
      }
    }
  }

  private static boolean canIndexBeCreated( TableSchema tableSchema, DBColumnBasedIndex indexDefinition )
  {
    for ( final DBKeyColumn keyColumn : indexDefinition.getKeyColumns() )
    {
      ColumnSchema columnSchema = tableSchema.getColumnSchema( keyColumn.getName() );
      // A missing column or a nullability mismatch on any one key column blocks the whole index;
      // the first such column found is logged.
      if ( columnSchema == null || columnSchema.isNullable() != keyColumn.isNullableInDatabase() )
      {
        // Don't try to create the index: the column is missing in the database, or its nullability
        // differs from the data model.
        if ( columnSchema == null )
        {
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.warn( "Skipping creation of index " + indexDefinition.getName() + " because column " + keyColumn.getName() + " doesn't exist." );
        }
        else
        {
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.warn( "Skipping creation of index " + indexDefinition.getName() + " because column " + keyColumn.getName() + " is " + (columnSchema.isNullable() ? "" : "not ") + "nullable in database, but is " + (keyColumn.isNullableInDatabase() ? "" : "not ") + "nullable in data model." );
        }
        return false;
      }
    }
    return true;
  }

  /**
   * Given a table that we *expect* to exist, return all of its indexes that do not exist in the database.
   *
   * @param table the table in question
   * @return A list of indexes that do not exist, or an empty list if it's all good.
   */
  public static List<DBColumnBasedIndex> getAllMissingIndexes( AbstractTable table )
  {
    TableSchema tableSchema;
    // The active context's schema snapshot is preferred; with no context the catalog is read
    // directly.
    if ( UpgraderContext.getActiveContext() != null )
    {
      tableSchema = UpgraderContext.getActiveContext().getDatabaseSchema().getTable( table.getName() );
    }
    else
    {
      tableSchema = DatabaseDependencies.getDatabase().getDBCatalogSupport().buildTableSchema( table.getName() );
    }
    return getAllMissingIndexes( tableSchema, table );
  }

  /**
   * Given a table that we *expect* to exist, return all of its indexes that do not exist in the database.
   *
   * @param tableSchema database schema
   * @param table       the table in question
   * @return A list of indexes that do not exist, or an empty list if it's all good.
   */
  public static List<DBColumnBasedIndex> getAllMissingIndexes( TableSchema tableSchema, AbstractTable table )
  {
    List<DBColumnBasedIndex> indexList = new ArrayList<DBColumnBasedIndex>();

    final DBColumnBasedIndex[] columnBasedIndexes = table.getColumnBasedIndexes();
    // tableSchema must be non-null; the caller expects the table to exist.
    String[] existingIndexes = tableSchema.getAllIndexNames();

    // Convert to all lowercase for comparison
    Set<String> indexNameSet = new HashSet<String>();
    for ( String existingIndexe : existingIndexes )
    {
      // Both sides are lowercased so that, e.g., "IX_Foo" in the database matches "ix_foo" in the
      // data model.
      indexNameSet.add( existingIndexe.toLowerCase() );
    }

    for ( DBColumnBasedIndex index : columnBasedIndexes )
    {
      if ( !indexNameSet.contains( index.getName().toLowerCase() ) )
      {
        indexList.add( index );
      }
    }
    return indexList;
  }

  /**
   * Generic abstract class for index steps.
   */
  private static abstract class AbstractIndexStep extends UpgradeStep
  {
    private AbstractIndexStep( final ExecOrderKey execOrder, String reason )
    {
      super( execOrder, reason );
    }

    /**
     * Generate the sql statement of the step.
     * @return abstract sql statement.
     */
    protected abstract String generateSQL();

    /**
     * Returns true if the step generates a statement on the current database.
     */
    public final boolean isSupported()
    {
      // The SQL is generated each time this is called; an empty or null result means the step does
      // nothing on this database.
      return StringUtils.isEmpty( generateSQL() ) == false;
    }

    /**
     * Executes the operation.
     */
    public final void execute()
    {
      String sql = generateSQL();
      // Tags the current profiler frame with the table before the SQL runs.
      Profiler.peek().setPropertyValue( "TableName", getTableName() );
      UpgradeOperationUtil.executeSQL( sql );
    }
  }

  /**
   * Alter index
   */
  private static class AlterIndexStep extends AbstractIndexStep
  {
    private final DBColumnBasedIndex _index;

    /**
     * Creates a new step to alter an index for logging and parallel.
     *
     * @param index  index definition
     * @param reason for the step
     */
    public AlterIndexStep( final DBColumnBasedIndex index, String reason )
    {
      super( ExecOrderKey.ALTER_INDEX, reason );
      _index = index;
    }

    /**
     * Retrieves the DBColumnBasedIndex necessary for this step
     * @return the DBColumnBasedIndex necessary for this step
     */
    public DBColumnBasedIndex getIndex()
    {
      return _index;
    }

    protected String generateSQL()
    {
      return DatabaseDependencies.getDatabase().getDBDdlSupport().getAlterIndexLoggingAndParallelStatement( _index, true );
    }

    public String getTableName()
    {
      return _index.getTable().getName();
    }

    public String getColumnName()
    {
      return _index.getKeyColumnDisplayString();
    }

    public String getDescription()
    {
      StringBuilder sb = new StringBuilder( "Alter index " );
      appendIndexInfo( sb, _index );
      sb.append( " to enable logging." );
      return sb.toString();
    }
  }

  /**
   * Drop index.
   */
  private static class DropIndexStep extends UpgradeStep
  {
    private final String _tableName;
    private final ColumnBasedIndexSchema _index;

    /**
     * Creates a step to drop an index.
     *
     * @param tableName the table name
     * @param index     index to drop
     * @param reason    for the step
     */
    public DropIndexStep( String tableName, ColumnBasedIndexSchema index, String reason )
    {
      super( ExecOrderKey.DROP_INDEX, reason );
      _tableName = tableName;
      _index = index;
    }

    /**
     * Drops the index
     */
    public void execute()
    {
      DatabaseDependencies.getDatabase().getDBDdlSupport().dropIndex( _tableName, _index );
    }

    public String getTableName()
    {
      return _tableName;
    }

    public String getColumnName()
    {
      StringBuilder sb = new StringBuilder();
      boolean first = true;
      // Joins the key columns as, e.g., "col1, col2"; an index with no key columns yields "NONE".
      for ( String indexKeyColumn : _index.getKeyColumnNames() )
      {
        if ( first )
        {
          first = false;
        }
        else
        {
          sb.append( ", " );
        }
        sb.append( indexKeyColumn );
      }
      if ( sb.length() == 0 )
      {
        return "NONE";
      }

      return sb.toString();
    }

    public String getDescription()
    {
      return "Drop index " + _index.getName() + " on table " + _tableName;
    }
  }

  /**
   * Generic rename step
   */
  private abstract static class AbstractRenameStep extends AbstractIndexStep
  {
    private final String _tableName;
    private final String _oldName;
    private final String _newName;
    private final String _objectType;

    /**
     * Creates a new rename step
     *
     * @param tableName    the name of the table
     * @param oldName      the name of the old object
     * @param newName      the name of the new object
     * @param reason       the reason for the step
     * @param objectType   the type of object being renamed, for the description
     */
    public AbstractRenameStep( String tableName, String oldName, String newName, String reason, String objectType )
    {
      super( ExecOrderKey.RENAME_INDEX, reason );
      _tableName = tableName;
      _oldName = oldName;
      _newName = newName;
      _objectType = objectType;
    }

    public String getTableName()
    {
      return _tableName;
    }

    /**
     * @return null.
     */
    public String getColumnName()
    {
      // Renames are not tied to a column.
      return null;
    }

    public String getDescription()
    {
      return "Rename " + _objectType + " " + _oldName + " to " + _newName + " on table " + _tableName;
    }

    protected String getOldName()
    {
      return _oldName;
    }

    protected String getNewName()
    {
      return _newName;
    }
  }

  /**
   * Rename index
   */
  private static class RenameIndexStep extends AbstractRenameStep
  {
    /**
     * Creates a step to rename an index.
     *
     * @param tableName    the table name
     * @param oldIndexName the old index name
     * @param newIndexName the new index name
     * @param reason       the reason for the step
     */
    public RenameIndexStep( String tableName, String oldIndexName, String newIndexName, String reason )
    {
      super( tableName, oldIndexName, newIndexName, reason, "index" );
    }

    protected String generateSQL()
    {
      return DatabaseDependencies.getDatabase().getDBDdlSupport().getRenameIndexSQL( getTableName(), getOldName(), getNewName() );
    }
  }

  /**
   * Rename constraint
   */
  private static class RenameConstraintStep extends AbstractRenameStep
  {
    /**
     * Creates a step to rename a constraint.
     *
     * @param tableName     the table name
     * @param oldConstraintName the old constraint name
     * @param newConstraintName the new constraint name
     * @param reason        the reason for the step
     */
    public RenameConstraintStep( String tableName, String oldConstraintName, String newConstraintName, String reason )
    {
      super( tableName, oldConstraintName, newConstraintName, reason, "constraint" );
      // generateSQL casts the catalog support to OracleCatalogSupport, so this step works only on
      // Oracle.
      assert DBType.getCurrentType().isOracle();
    }

    protected String generateSQL()
    {
      return ((OracleCatalogSupport)DatabaseDependencies.getDatabase().getDBCatalogSupport()).getRenameConstraintSQL( getTableName(), getOldName(), getNewName() );
    }
  }

  /**
   * Create index
   */
  private static class CreateIndexStep extends UpgradeStep
  {
    private final AbstractTable _table;
    private final DBColumnBasedIndex _index;
    private final boolean _createOnline;

    /**
     * Creates a step to create an index.
     *
     * @param table the table object
     * @param index DBIndex to create
     * @param reason for the step
     * @param orderKey order key for upgrade step
     * @param createOnline whether to create index online
     */
    public CreateIndexStep( AbstractTable table, DBColumnBasedIndex index, String reason, ExecOrderKey orderKey, boolean createOnline )
    {
      super( orderKey, reason );
      _table = table;
      _index = index;
      _createOnline = createOnline;
    }

    /**
     * Creates the index
     */
    public void execute()
    {
      DatabaseDependencies.getDatabase().getDBDdlSupport().createColumnBasedIndex( _table, _index, _createOnline );
    }

    public String getTableName()
    {
      return _table.getName();
    }

    public String getColumnName()
    {
      return _index.getKeyColumnDisplayString();
    }

    private DBColumnBasedIndex getIndex()
    {
      return _index;
    }

    public String getDescription()
    {
      StringBuilder sb = new StringBuilder( "Create index " );
      appendIndexInfo( sb, _index );
      return sb.toString();
    }
  }


  /**
   * Ensures that a database is upgraded such that its indexes correspond with the current data model.
   */
  private static class IndexUpgradeActionListener implements IUpgradeActionListener
  {
    /**
     * @return the text "Indexes"
     */
    public String getDescription()
    {
      return "Indexes";
    }

    /**
     * When a table is created, all of its indexes are created.
     *
     * @param table the created table
     */
    public void tableCreated( AbstractTable table )
    {
      // Create indexes for the newly created table.
      for ( DBColumnBasedIndex index : table.getColumnBasedIndexes() )
      {
        // Every index of a newly created or re-created table is queued, each with its alter step
        // through the indexCreated notification.
        addStepToCreateIndex( table, index, "Creating indexes for newly created (or re-created) table." );
      }
    }

    /**
     * No work is required when a table is dropped.
     *
     * @param tableName the name of the table
     */
    public void tableDropped( String tableName )
    {
    }

    /**
     * No work is required when a table is renamed.
     *
     * @param oldName the prior name of the table
     * @param newName the new name of the table
     */
    public void tableRenamed( String oldName, String newName )
    {
    }

    /**
     * No work is required when a column is created.
     *
     * @param column created column
     */
    public void columnCreated( DBColumn column )
    {
    }

    /**
     * No work is required when a column is dropped.
     *
     * @param tableName     name of the table
     * @param columnName the name of the column
     */
    public void columnDropped( String tableName, String columnName )
    {
    }

    /**
     * No work is required when a column is renamed.
     *
     * @param tableName the name of the table
     * @param oldName the previous name of the column
     * @param newName the new name of the column
     */
    public void columnRenamed( String tableName, String oldName, String newName )
    {
    }

    /**
     * When a column is altered, the indexes containing it are dropped and re-created.
     *
     * @param column the data model column
     * @param dueToNullabilityChange whether the column is altered because of a nullability change.  In that case
     * nothing is done, except on SQLServer when the column is not nullable in the database.
     */
    public void columnAltered( DBColumn column, boolean dueToNullabilityChange )
    {
      // A nullability-only change leaves indexes alone, except on SQLServer when the column is not
      // nullable in the database; there they are dropped and re-created.
      if ( dueToNullabilityChange && !DBType.getCurrentType().isSQLServer() )
      {
        return;
      }
      else if ( dueToNullabilityChange && DBType.getCurrentType().isSQLServer() && column.isNullableInDatabase() )
      {
        return;
      }

      TableSchema tableSchema = UpgraderContext.getActiveContext().getDatabaseSchema().getTable( column.getTable().getName() );
      List<IndexPair> indexPairs = DatabaseDependencies.getDatabase().getDataModel().buildIndexPairs( tableSchema, column.getTable().getColumnBasedIndexes() );

      for ( final IndexPair indexPair : indexPairs )
      {
        if ( isColumnInIndex( column, indexPair ) )
        {
          if ( indexPair.getDbIndex() != null )
          { // drop for alter column index, which may be recreated later, whether or not it is filtered.
            addStepToDropIndex( column.getTable().getName(), indexPair.getDbIndex(), DROPPING_INDEX_BECAUSE_COLUMN_WILL_BE_ALTERED_REASON+column.getName() );

            // Recording the drop makes executeOrAddUpgradeIndexStatements skip a later rename of
            // this same database index.
            UpgraderContext.getActiveContext().addIndexDroppedForAlterColumn( indexPair.getDbIndex().getName() );
          }
          if ( indexPair.getDataModelIndex() != null )
          { // May have previously been dropped.  Re-create.
            // The create is queued even when no database index existed, since the index may have
            // been dropped by an earlier step.
            addStepToCreateIndex( column.getTable(), indexPair.getDataModelIndex(), "Creating index for a column that was altered. Index may have previously been dropped." );
          }
        }
      }
    }

    /**
     * On SQLServer, when a column's length changes, indexes on the column are dropped and re-created if the column
     * is narrowed or the index is filtered.
     *
     * @param column the data model column
     */
    public void columnLengthChanged( DBColumn column )
    {
      if ( DBType.getCurrentType().isSQLServer() )
      {
        TableSchema tableSchema = UpgraderContext.getActiveContext().getDatabaseSchema().getTable( column.getTable().getName() );

        // Narrowed means the database length is greater than the data model length, e.g. 255 in
        // the database and 100 in the model. The column must already exist in the database schema
        // here.
        boolean columnBeingNarrowed = tableSchema.getColumnSchema( column.getName() ).getLength() > column.getDataType().asPersistentDataType().getLength();

        List<IndexPair> indexPairs = DatabaseDependencies.getDatabase().getDataModel().buildIndexPairs( tableSchema, column.getTable().getColumnBasedIndexes() );
        for ( final IndexPair indexPair : indexPairs )
        {
          // Three states: null means there is no database index, so the data model index is always
          // created; FALSE means the existing index is kept and must not be re-created; TRUE means
          // it was dropped and is re-created.
          Boolean indexDropped = null;
          if ( isColumnInIndex( column, indexPair ) )
          {
            if ( indexPair.getDbIndex() != null )
            {
              // Only widening an unfiltered index keeps it in place; narrowing, or any length
              // change on a filtered index, drops and re-creates it.
              if ( !columnBeingNarrowed && !indexPair.getDbIndex().isFiltered() )
              { // widening an unfiltered index needs no drop
                indexDropped = Boolean.FALSE;
              }
              else
              {
                addStepToDropIndex( column.getTable().getName(), indexPair.getDbIndex(), "Dropping index because column will be altered." );

                UpgraderContext.getActiveContext().addIndexDroppedForAlterColumn( indexPair.getDbIndex().getName() );
                indexDropped = Boolean.TRUE;
              }
            }
            if ( indexPair.getDataModelIndex() != null && (indexDropped == null || indexDropped.booleanValue()) )
            { // May have previously been dropped.  Re-create.
              addStepToCreateIndex( column.getTable(), indexPair.getDataModelIndex(), "Creating index for a column that was altered. Index may have previously been dropped." );
            }
          }
        }
      }
    }

    public void indexCreated( DBColumnBasedIndex index )
    {
      // After the index is created, set its logging and parallel parameters.
      addAlterIndexLoggingAndParallelStep( UpgraderContext.getActiveContext().getDatabaseSchema().getTable( index.getTable().getName() ), index, true, null, "Altering index to set logging and parallel parameters." );
    }

    /**
     * No work is required when an index is dropped.
     *
     * @param tableName the name of the table
     * @param indexName the name of the index
     */
    public void indexDropped( String tableName, String indexName )
    {
    }

    /**
     * No work is required when an index is renamed.
     *
     * @param tableName the name of the table
     * @param oldName the prior name of the index
     * @param newName the new name of the index
     */
    public void indexRenamed( String tableName, String oldName, String newName )
    {
    }

    /**
     * All drops are gathered together, all creates are gathered together, and any creates and drops on the same index,
     * with the same details, are cancelled out.
     *
     * @param steps the step collection
     */
    public void optimize( final StepCollection steps )
    {
      // Names of tables that will be dropped, so their indexes are not counted as existing at the
      // start of the upgrade.
      final Set<String> tablesDropped = new HashSet<String>();
      for ( Iterator<UpgradeStep> it = steps.iterator( ExecOrderKey.DROP_TABLE ); it.hasNext(); )
      {
        final UpgradeStep upgradeStep = it.next();
        final DBStagingTable table = DBStagingTableUpgradeSupport.getDBStagingTableIfDropStep( upgradeStep );
        final String tableName;
        if ( table == null )
        {
          tableName = AbstractDBTableUpgradeSupport.getTableIfDropStep( upgradeStep );
        }
        else
        {
          tableName = table.getName();
        }
        tablesDropped.add( tableName );
      }


      final UpgradeStepOptimizer<IndexInfo> stepOptimizer = new UpgradeStepOptimizer<IndexInfo>( new UpgradeStepOptimizer.OptimizerOperator<IndexInfo>()
      {
        public ExecOrderKey getDropOrderKey()
        {
          return ExecOrderKey.DROP_INDEX;
        }

        public boolean isDrop( UpgradeStep step )
        {
          return step instanceof DropIndexStep;
        }

        public ExecOrderKey getCreateOrderKey()
        {
          return ExecOrderKey.CREATE_INDEX;
        }

        public boolean isCreate( UpgradeStep step )
        {
          return step instanceof CreateIndexStep;
        }

        public IndexInfo getNameInfo( UpgradeStep step )
        {
          // Delegates to the listener; any step type other than drop, create or alter index throws
          // there.
          return IndexUpgradeActionListener.this.getNameInfo( step );
        }

        /**
         * Checks whether the index exists in the database table, with the same key columns.
         *
         * @param indexInfo {@inheritDoc}
         * @return {@code true} if exists, {@code false} otherwise.
         */
        public boolean isExistsInitially( final IndexInfo indexInfo )
        {
          final TableSchema tableSchema = UpgraderContext.getActiveContext().getDatabaseSchema().getTable( indexInfo._tableName.toString() );
          // A table that is absent now, or will be dropped, cannot hold the index at the start.
          if ( tableSchema == null )
          {
            return false;
          }
          if ( tablesDropped.contains( indexInfo._tableName.toString() ) )
          {
            return false; // The table will be dropped
          }

          final ColumnBasedIndexSchema indexSchema = tableSchema.getColumnBasedIndexSchema( indexInfo._indexName.toString() );
          if ( indexSchema == null )
          {
            return false;
          }
          // Compare the key columns with those of the index found in the database
          final String[] keyColumnNamesInDB = indexSchema.getKeyColumnNames();
          final List<CICS> keyColumnNamesInDM = indexInfo._indexKeycolumns;
          // Key columns must match in count and in order; (a, b) in the database does not match
          // (b, a) in the data model. Names compare ignoring case.
          if ( keyColumnNamesInDB.length != keyColumnNamesInDM.size() )
          {
            return false;
          }
          else
          {
            boolean equals = true;
            for ( int i = 0; i < keyColumnNamesInDB.length; i++ )
            {
              final String keyColumnNameInDB = keyColumnNamesInDB[i];
              // Every position is compared, with no early exit; one mismatch makes the result
              // false.
              equals &= keyColumnNamesInDM.get( i ).equalsIgnoreCase( keyColumnNameInDB );
            }
            return equals;
          }
        }

        public boolean doesCreateCancelDrop()
        {
          return false;
        }
      } );
      stepOptimizer.optimize( steps );

      // Remove duplicate alter index steps.
      stepOptimizer.removeDuplicates( steps, ExecOrderKey.ALTER_INDEX );

      // Deferring non-essential indexes applies only to an existing database and never during a
      // rolling upgrade, as the assert states.
      if ( !UpgraderContext.getActiveContext().isNewDatabase() && UpgraderContext.getActiveContext().isDeferredCreateNonessentialIndexes() )
      {
        assert !UpgradeStateMachine.getMostRecentUpgradeEntry().isRolling();
        // On an existing database, remove the create steps of deferrable indexes and their alter steps.
        final Set<DBColumnBasedIndex> indexes = new HashSet<DBColumnBasedIndex>();
        for ( Iterator<UpgradeStep> iterator = steps.iterator( ExecOrderKey.CREATE_INDEX ); iterator.hasNext(); )
        {
          // Everything under CREATE_INDEX is taken to be a CreateIndexStep; any other step type
          // there would fail this cast.
          final CreateIndexStep createIndexStep = (CreateIndexStep) iterator.next();
          if ( createIndexStep.getIndex().isDeferrable() )
          {
            indexes.add( createIndexStep.getIndex() );
            steps.remove( createIndexStep );
          }
        }

        for ( Iterator<UpgradeStep> iterator = steps.iterator( ExecOrderKey.ALTER_INDEX ); iterator.hasNext(); )
        {
          final AlterIndexStep alterIndexStep = (AlterIndexStep) iterator.next();
          // Alter steps are dropped only for indexes whose create step was just removed, so no
          // alter runs against an index that does not exist yet.
          if ( indexes.contains( alterIndexStep.getIndex() ) )
          {
            steps.remove( alterIndexStep );
          }
        }
      }
    }

    private IndexInfo getNameInfo( UpgradeStep step )
    {
      if ( step instanceof DropIndexStep )
      {
        final DropIndexStep indexStep = (DropIndexStep) step;
        // A drop step reports the database key column names and a create step the data model
        // names, so a drop and a create match only when table, index name and ordered key columns
        // all agree.
        return new IndexInfo( indexStep._tableName, indexStep._index.getName(), indexStep._index.getKeyColumnNames() );
      }
      if ( step instanceof CreateIndexStep )
      {
        final CreateIndexStep indexStep = (CreateIndexStep) step;
        final String[] keyColumnNames = getKeyColumnNames( indexStep._index );
        return new IndexInfo( indexStep._table.getName(), indexStep._index.getName(), keyColumnNames );
      }
      if ( step instanceof AlterIndexStep )
      {
        final AlterIndexStep indexStep = (AlterIndexStep) step;
        final String[] keyColumnNames = getKeyColumnNames( indexStep._index );
        return new IndexInfo( indexStep._index.getTable().getName(), indexStep._index.getName(), keyColumnNames );
      }
      // Only drop, create and alter index steps may reach the optimizer; any other type is a
      // programming error.
      throw new IllegalStateException( "Unknown step: " + step );
    }


    // Internal IndexInfo class
    private static class IndexInfo
    {
      private final CICS _tableName;
      private final CICS _indexName;
      private final List<CICS> _indexKeycolumns;

      public IndexInfo( String tableName, String indexName, String... indexKeyColumns )
      {
        _tableName = CICS.get( tableName );
        _indexName = CICS.get( indexName );
        // A null or empty key column array becomes an empty list, so two such IndexInfo values
        // compare equal on their key columns.
        if ( indexKeyColumns == null || indexKeyColumns.length == 0 )
        {
          _indexKeycolumns = Collections.emptyList();
        }
        else
        {
          _indexKeycolumns = new ArrayList<CICS>( indexKeyColumns.length );
          for ( final String indexKeyColumn : indexKeyColumns )
          {
            _indexKeycolumns.add( CICS.get( indexKeyColumn ) );
          }
        }
      }

      public boolean equals( Object o )
      {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        final IndexInfo indexInfo = (IndexInfo) o;

        // Equality uses table, index name and the ordered key column list; hashCode below combines
        // the same three fields so the two stay consistent.
        if ( !_indexKeycolumns.equals( indexInfo._indexKeycolumns ) ) return false;
        if ( !_indexName.equals( indexInfo._indexName ) ) return false;
        if ( !_tableName.equals( indexInfo._tableName ) ) return false;

        return true;
      }

      public int hashCode()
      {
        int result;
        result = _tableName.hashCode();
        result = 31 * result + _indexName.hashCode();
        result = 31 * result + _indexKeycolumns.hashCode();
        return result;
      }

      public String toString()
      {
        return "(index " + _indexName + " on table " + _tableName + ")";
      }
    }

  }

  /**
   * Returns {@code true} iff the column exists in the index pair (either in the database or the data model).
   *
   * @param column    the column in question
   * @param indexPair a pair of indexes (one in the data model, one in the database) (though one of them might be null)
   * @return {@code true} iff the column exists in the specified index pair.
   */
  private static boolean isColumnInIndex( DBColumn column, IndexPair indexPair )
  {
    boolean hasColumn = false;
    // When a database index exists, only its key column names are checked, ignoring case; the data
    // model index is checked only when there is no database index.
    if ( indexPair.getDbIndex() != null )
    {
      for ( String columnName : indexPair.getDbIndex().getKeyColumnNames() )
      {
        hasColumn |= columnName.equalsIgnoreCase( column.getName() );
      }
    }
    else if ( indexPair.getDataModelIndex() != null )
    {
      for ( DBColumn columnOnIndex : indexPair.getDataModelIndex().getDBColumns() )
      {
        // Data model columns are matched by identity, not by name.
        hasColumn |= columnOnIndex == column;
      }
    }
    return hasColumn;
  }

  private static void addStepToDropIndex( String tableName, ColumnBasedIndexSchema index, String reason )
  {
    UpgraderContext.getActiveContext().addStep( new DropIndexStep( tableName, index, reason ) );
    // Listeners are told of the drop after its step is queued.
    UpgraderContext.getActiveContext().indexDropped( tableName, index.getName() );
  }

  private static void addStepToCreateIndex( AbstractTable table, DBColumnBasedIndex index, String reason )
  {
    ExecOrderKey orderKey = index.isClustered() ? ExecOrderKey.CREATE_SQLSERVER_CLUSTERED_INDEX : ExecOrderKey.CREATE_INDEX;
    // Creates queued from listener events never build the index online.
    UpgraderContext.getActiveContext().addStep( new CreateIndexStep( table, index, reason, orderKey, false ) );
    UpgraderContext.getActiveContext().indexCreated( index );
  }

  /**
   * Appends index information, including the index key columns: e.g. {@code myIndex on columns (col1, col2)} .
   *
   * @param sb    the string builder
   * @param index the index
   */
  private static void appendIndexInfo( final StringBuilder sb, final DBColumnBasedIndex index )
  {
    sb.append( index.getName() )
        .append( " on column" ).append( index.getDBColumns().length > 1 ? "s" : "" ).append( " (" );
    boolean first = true;
    for ( final DBColumn dbColumn : index.getDBColumns() )
    {
      if ( first )
      {
        first = false;
      }
      else
      {
        sb.append( ", " );
      }
      sb.append( dbColumn.getName() );
    }
    sb.append( ")" )
        .append( " on table " ).append( index.getTable().getName() );
  }

  /**
   * Registers the index upgrade action listener.
   */
  static void registerActionListener()
  {
    // Needs an active context; the overload below takes the context explicitly.
    UpgraderContext.getActiveContext().addActionListener( new IndexUpgradeActionListener() );
  }

   /**
   * Registers the index upgrade action listener, except with a pre-specified dispatch that it can be attached to.
   * @param dispatch that the action listener will be attached to.
   */
  public static void registerActionListener( UpgraderContext dispatch)
  {
    dispatch.addActionListener( new IndexUpgradeActionListener() );
  }

  private static String[] getKeyColumnNames( final DBColumnBasedIndex index )
  {
    final DBKeyColumn[] keyColumns = index.getKeyColumns();
    // Names keep the key column order, which the optimizer's column comparison relies on.
    final String[] keyColumnNames = new String[keyColumns.length];
    for ( int i = 0; i < keyColumns.length; i++ )
    {
      keyColumnNames[i] = keyColumns[i].getName();
    }
    return keyColumnNames;
  }
}
