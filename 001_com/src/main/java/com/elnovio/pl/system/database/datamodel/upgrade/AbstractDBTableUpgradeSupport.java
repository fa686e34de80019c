package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBForeignKey;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.ForeignKeyConstraintSchema;
import com.elnovio.pl.system.database.datamodel.IndexPair;
import com.elnovio.pl.system.database.datamodel.PrimaryKeyConstraintSchema;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.OrderKeys;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.schema.TargetSourcePair;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.schema.step.AlterIndexStep;
import com.elnovio.pl.system.database.schema.step.CreateForeignKeyStep;
import com.elnovio.pl.system.database.schema.step.CreatePrimaryKeyStep;
import com.elnovio.pl.system.database.schema.step.CreateTableStep;
import com.elnovio.pl.system.database.schema.step.DropForeignKeyStep;
import com.elnovio.pl.system.database.schema.step.DropIndexStep;
import com.elnovio.pl.system.database.schema.step.DropTableStep;
import com.elnovio.pl.system.database.schema.step.RenameIndexStep;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.util.Assert;

import gw.datatype.IDataType;
import gw.datatype.JdbcType;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

abstract public class AbstractDBTableUpgradeSupport extends AbstractTableUpgradeSupport
{

  private AbstractDBTable _abstractDBTable;

  // Intentionally not protected. Ensures classes outside of this package do not extend AbstractDBTableSupport.
  AbstractDBTableUpgradeSupport( AbstractDBTable table )
  {
    super( table );
    _abstractDBTable = table;
  }

  /**
   * The physical columns in this entity.
   */
  protected SourceColumn[] getPhysicalColumns()
  {
    return _abstractDBTable.getPhysicalColumns();
  }

  /**
   * Get the upgrade steps for the table.
   */
  abstract public void addUpgradeSteps( UpgraderContext upgraderContext );

  void addUpdateSteps( UpgraderContext upgraderContext )
  {
    TableSchema tableSchema = upgraderContext.getDatabaseSchema().getTable( _abstractDBTable.getLowerCaseName() );

    // An existing table is altered in place and only gains a primary key if the constraint is
    // missing. A table absent from the dumped schema is created from scratch.
    if( tableSchema != null )
    {
      // Table exists in database and was dumped into table schema
      addUpdateSteps( upgraderContext, tableSchema );

      DBPrimaryKey primaryKey = _abstractDBTable.getPrimaryKey();
      if( primaryKey != null )
      {
        checkPrimaryKeyConstraint( upgraderContext, tableSchema );
      }
    }
    else
    {
      addCreateSteps( upgraderContext );
    }

    //Test harness shadow table needs to be recreated
    if ( upgraderContext.addTestHarnessSupport() )
    {
      // With test harness support on, the shadow table is always dropped, if present, and created
      // again, whatever changed in the main table.
      TableSchema shadowTableSchema = upgraderContext.getDatabaseSchema().getTable( _abstractDBTable.getTestHarnessShadowName() );

      if( shadowTableSchema != null )
      {
        upgraderContext.addStep( new DropTableStep( _abstractDBTable.getTestHarnessShadowName() ) );
      }
      addCreateTestHarnessShadowTableStep( upgraderContext );
    }
  }

  /**
   * Add create steps for this table and its columns
   */
  void addCreateSteps( UpgraderContext upgraderContext )
  {
    // create table, staging table, statistics, primary key, fk
    DBPrimaryKey primaryKey = _abstractDBTable.getPrimaryKey();

    // Clears the key's index name before the CreatePrimaryKeyStep below is built from the same key
    // object.
    if( _abstractDBTable.getPrimaryKey() != null )
    {
      primaryKey.setIndexName( null );
    }

    // Order matters: the table first, then staging table, statistics and primary key, and foreign
    // key constraints last, once the table and its key exist.
    addCreateTableStep( upgraderContext );

    // subclasses may add staging table steps
    addCreateAndIndexStagingTableSteps( upgraderContext );

    addUpdateDatabaseStatisticsStep( upgraderContext );

    if( _abstractDBTable.getPrimaryKey() != null )
    {
      upgraderContext.addStep( new CreatePrimaryKeyStep( _abstractDBTable, _abstractDBTable.getPrimaryKey() ) );
    }

    if( getDatabase().createForeignKeyConstraints() )
    {
      addCreateForeignKeySteps( upgraderContext );
    }
  }

  /**
   * Add steps that are specific to subclasses like createIndex
   */
  void addSubclassSpecificUpdateSteps( UpgraderContext upgraderContext, TableSchema tableSchema ) {
    //do nothing
  }
  /**
   * Add generic update steps for this table
   */
  void addUpdateSteps( UpgraderContext upgraderContext, TableSchema tableSchema )
  {
    PLLoggerCategory.SERVER_DATABASE.debug( "Adding update steps for table " + getTableName() );

    // The step count on entry is compared further down. Any step added for this table by column
    // changes, foreign keys or subclass updates makes the staging table be rebuilt.
    int numStepsOnEntry = upgraderContext.getNumSteps();

    // process all columns
    ColumnChanges columnChanges = new ColumnChanges( upgraderContext, tableSchema );
    for( SourceColumn sourceColumn : getPhysicalColumns() )
    {
      sourceColumn.getUpgradeSupport().checkAndClassifyColumn( columnChanges, upgraderContext.isUpdateAllDenormColumns() );
    }

    //generate steps for DBColumns
    columnChanges.generateSteps();

    // create or drop FK constraint
    if( DatabaseDependencies.getDatabase().createForeignKeyConstraints() )
    {
      DBForeignKey[] foreignKeys = _abstractDBTable.getAllForeignKeys();
      for( DBForeignKey foreignKey : foreignKeys )
      {
        SourceColumn fkColumn = foreignKey.getReferencingColumn();
        // Runs only when the database creates FK constraints. A constraint-backed key with no
        // constraint in the database gets one. A key that is no longer constraint-backed has any
        // existing constraint dropped.
        if( fkColumn.isConstraintBackedForeignKey() )
        {
          ForeignKeyConstraintSchema fkcs =
                  tableSchema.getForeignKeyConstraintSchemaByColumnName( fkColumn.getName() );
          if( fkcs == null )
          {
            // If fk schema is not present add a step for adding the fk
            _abstractDBTable.getUpgradeSupport().createForeignKeyStep( upgraderContext, foreignKey );
          }
        }
        else
        {
          ForeignKeyConstraintSchema fkcs = tableSchema.getForeignKeyConstraintSchemaByColumnName( fkColumn.getName() );

          //Used to drop FKS when goes from Constraint backed to non constraint backed fk.
          if( fkcs != null )
          {
            // If fk schema is present add a step for dropping the fk
            upgraderContext.addStep( new DropForeignKeyStep( fkcs.getTableName(), fkcs.getConstraintName() ) );
          }
        }
      }
    }

    //add subclass specific updates while no index present
    addSubclassSpecificUpdateSteps(upgraderContext, tableSchema);

    /* If this DBTable is tagged to be populated into a corresponding StagingTable, recreate the StagingTable
     * when its type is loadable.
     */
    DBTable dbTable = _abstractDBTable.getDBTable();
    // Only tables whose entity type is loadable have a staging table to keep in step.
    boolean hasStagingTable = dbTable != null && ( ( IEntityTypeInternal ) dbTable.getType()).isLoadable();
    boolean recreateStagingTable = false;

    if( hasStagingTable )
    {
      DBStagingTable stagingTable = dbTable.getStagingTable();
      TableSchema stagingTableSchema = tableSchema.getDatabaseSchema().getTable( stagingTable.getLowerCaseName());

      // Should staging tables be updated?
      if (
          // DBTable was updated
          numStepsOnEntry != upgraderContext.getNumSteps() ||
          // DBStagingTable does not exist
          stagingTableSchema == null )
      {
        recreateStagingTable = true;
      }
      
      if( recreateStagingTable )
      {
        // delegate to table support
        stagingTable.getUpgradeSupport().updateTableSteps( upgraderContext, stagingTableSchema );
      }
    }
  }

  /**
   * Add create table steps
   */
  private void addCreateTableStep( UpgraderContext upgraderContext )
  {
    String sql = getCreateTableSql( getTableName() );
    upgraderContext.addStep( new CreateTableStep( _abstractDBTable, getTableName(), sql ) );
  }
  
  void addCreateAndIndexStagingTableSteps( UpgraderContext upgraderContext )
  {
    // none for DBTables
  }
  
  /**
   * Add create test harness shadow table steps
   */
  void addCreateTestHarnessShadowTableStep( UpgraderContext upgraderContext )
  {
    if( upgraderContext.addTestHarnessSupport() )
    {
      String sql = getCreateTableSql( _abstractDBTable.getTestHarnessShadowName(),true );
      // The shadow table is created with no owning table object, unlike the main table's
      // CreateTableStep.
      upgraderContext.addStep( new CreateTableStep( null , _abstractDBTable.getTestHarnessShadowName(), sql ) );
    }
  }

  public String getCreateTableSql( String name )
  {
    return getCreateTableSql( name, false );
  }


  /**
   * Returns the SQL statement used to create the main table. This method
   * is also reused to create the test harness shadow table.
   */
  private String getCreateTableSql( String name, boolean addShadowDatasetColumn )
  {
    StringBuffer colList = new StringBuffer();

    boolean containsLargeColunn = false;

    for( SourceColumn column : getPhysicalColumns() )
    {
      // A CLOB or BLOB column is flagged to the catalog support, which may shape the CREATE TABLE
      // differently for large columns.
      JdbcType jdbcType = column.getDataType().asPersistentDataType().getJdbcType();
      if( jdbcType == JdbcType.CLOB ||
          jdbcType == JdbcType.BLOB )
      {
        containsLargeColunn = true;
      }

      if( colList.length() > 0 )
      {
        colList.append( ", " );
      }

      colList.append( getDBCatalogSupport().getCreateColumnSQL( column, false, true ) );
    }

    // If create table is for test harness shadow table we add a new column 
    if( addShadowDatasetColumn ) 
    {
      // Shadow Column name is "shadowDataSet". Length of Shadow Column is 50 characters
      IDataType shadowColumnDataType = PLDataTypes.varchar( SHADOW_TABLE_COLUMN_LENGTH );
      // The shadow column is added after all physical columns, so the shadow table has the main
      // table's columns in the same order plus this one.
      colList.append( ", " )
        .append( SHADOW_TABLE_COLUMN_NAME )
        .append( " " )
        .append( getDatabase().getDBSupport()
            .getSQLType( shadowColumnDataType ) )
        .append( " " );
    }

    return getDBCatalogSupport().getCreateTableSQL( name, colList.toString(), _abstractDBTable.getTableSpaceName(), containsLargeColunn );
  }

  /**
   * Gets the sql for 'INSERT INTO SOURCE_TEMP SELECT <targetColumnQualifiers from SOURCE>
   * <p/>
   * targetSourcePairs A list of { targetColumn, sourceExpression } pairs, e.g.,
   *                    { 'UPPERVALUE', 'COALESCE( UPPERVALUE, LOWERVALUE )' }. We use this list rather than
   *                    explicitly writing the queries in order to keep the mapping between source and
   *                    target isolated in one place.
   */
  public String getInsertSelectIntoTempTableSql( TargetSourcePair[] targetSourcePairs ) //pass in TargetSourcePair[] ( columnName, columnExpression )
  {
    //
    // Build a map of of TargetColumn
    //
    Map<String,String> targetMap = new HashMap<String,String>();
    for (TargetSourcePair pair : targetSourcePairs )
    {
      // Keys are lower-cased so matching against column names ignores case. If two pairs name the
      // same column, the later one wins.
      targetMap.put( pair.getTargetColumnName().toLowerCase(), pair.getSourceExpression() );
      //assumed that the targetColumnNames are unique
    }

    //
    // For columns that do not exist in the original table (e.g., customer-added columns),
    // add a default
    //
    for( SourceColumn column : getPhysicalColumns() )
    {
      String columnName = column.getName();

      // If there is no expression specified in the targetSourcePair
      //  and the column does not exist in the original table
      // we must require that we have some default value to give them.
      if( ( targetMap.get( columnName.toLowerCase() ) == null ) &&
          ( !getDBCatalogSupport().columnExists( _abstractDBTable.getName(), columnName ) ) )
      {
        Object defaultValue = column.getDefaultValue();
        // A NOT NULL column with nothing to fill it would make the insert fail, so this is
        // asserted here.
        if( !column.isNullableInDatabase() && defaultValue == null )
        {
          Assert.check( "Expected non-null default for "
                        + getQualifiedName( _abstractDBTable.getName(), columnName ) );
        }
        // instead of defaulting, if the column is denorm, then we will default with the non-denorm column
        TableMetadata tableMD = DatabaseDependencies.getTableMetadataFactory().getRootTypeForTableName( _abstractDBTable.getName() );
        DBColumnMetadata columnByName = tableMD.getColumnByName( columnName );

        // A default takes precedence over deriving a denorm column from its non-denorm source.
        if( defaultValue != null )
        {
          TargetSourcePair pair = new TargetSourcePair( columnName, getSourceForColumnWithDefaultValue( column ) );
          targetMap.put( pair.getTargetColumnName().toLowerCase(), pair.getSourceExpression() );
          //assumed that the targetColumnNames are unique
        }
        else
        if( columnByName.isScalar() && columnByName.asScalar().isDenorm() )
        {
          DBColumnMetadata nonDenormMD = columnByName.asScalar().getNonDenormColumn();
          // Fills the new denorm column by applying the database's search-denorm function to the
          // non-denorm column, in the form function(COLUMN).
          TargetSourcePair pair = new TargetSourcePair( columnName, getDatabase().getDBSupport().getSearchDenormFunction() + "(" + nonDenormMD.getColumnName() + ")" );
          targetMap.put( pair.getTargetColumnName().toLowerCase(), pair.getSourceExpression() );
          //assumed that the targetColumnNames are unique
        }
      }
    }

    //
    // Build INSERT INTO TARGET_TABLE SELECT <sourceExpressions>
    //
    StringBuffer sb = new StringBuffer();
    sb.append( "INSERT " )
            .append( getDatabase().getDBSupport().getAppendHintForInsert() )
            .append( " INTO " )
            .append( getTempTableName() )
            .append( getTargetColumnList() )
            .append( " SELECT " );
    boolean first = true;
    for( SourceColumn column : getPhysicalColumns() )
    {
      String columnName = column.getName();

      if( first )
      {
        first = false;
      }
      else
      {
        sb.append( ", " );
      }

      // Per column: the mapped expression, else the same column copied if it exists, else a typed
      // SQL NULL literal. The select list follows getPhysicalColumns in the same order as
      // getTargetColumnList, so values line up with the insert columns.
      Object sourceExpression = targetMap.get( columnName.toLowerCase() );
      if( sourceExpression != null )
      {
        // just add the expression. This will either be a column name ('ARCHIVESOURCEINFO')
        // or an operation ( COALESCE( UPPERVALUE, LOWERVALUE ) ).
        sb.append( sourceExpression );
      }
      else
      // copy the column if it exists in the original table
      if( getDBCatalogSupport().columnExists( _abstractDBTable.getName(), columnName ) )
      {
        sb.append( columnName );
      }
      else
      {
        // fill with null literal
        sb.append( column.getDataType().asPersistentDataType().toSqlLiteral( null ) );
      }
    }
    sb.append( " FROM " ).append( _abstractDBTable.getName() );
    return sb.toString();
  }

  /**
   * Generates a source expression for a column with a default value. The source expression
   * is a value already provided in literal form, which may be wrapped in a case WHEN subtype looking for
   * the column's type.
   */
  private String getSourceForColumnWithDefaultValue( SourceColumn sourceColumn )
  {
    String source = sourceColumn.getDataType().asPersistentDataType().toSqlLiteral( sourceColumn.getDefaultValue() );

    // if in a subtype, then wrap source in CASE expression
    if( sourceColumn.isOnSubtype() )
    {
      // Rows of types outside the owning subtype and its children get NULL rather than the
      // default.
      source = "CASE WHEN subtype " + getInSubtypeAndChildrenSQL( sourceColumn ) + " THEN " + source
              + " ELSE NULL END";
    }
    return source;
  }

  /**
   * Returns the SQL that sets the column to its default value, limited to the rows of the owning
   * subtypes if the column is on a subtype.
   */
  public static String generateDefaultValueUpdateSQL( String tableName, SourceColumn sourceColumn )
  {
    String sql = "UPDATE " + tableName + " SET " + sourceColumn.getName() + " = "
                 + sourceColumn.getDataType().asPersistentDataType().toSqlLiteral( sourceColumn.getDefaultValue() );

    // if subtype, then add a where clause
    if( sourceColumn.isOnSubtype() )
    {
      // Without a subtype the update covers every row of the table.
      sql += " WHERE subtype " + getInSubtypeAndChildrenSQL( sourceColumn );
    }
    return sql;
  }

  /**
   * This sql sets the given columns to their default values on all rows of the table.
   */
  public static String generateDefaultValuesOnBaseTypeUpdateSQL( String tableName, List<SourceColumn> sourceColumns )
  {
    StringBuffer sb = new StringBuffer();

    // No WHERE clause: every row gets the defaults, whatever its subtype.
    sb.append( "UPDATE " ).append( tableName ).append( " SET " );

    for( Iterator<SourceColumn> iterator = sourceColumns.iterator(); iterator.hasNext(); )
    {
      SourceColumn sourceColumn = iterator.next();

      sb.append( sourceColumn.getName() ).append( " = " );
      sb.append( sourceColumn.getDataType().asPersistentDataType().toSqlLiteral( sourceColumn.getDefaultValue() ) );
      sb.append( iterator.hasNext() ? ", " : "" );
    }

    return sb.toString();
  }


  /**
   * Returns an IN list of the "intKey" values of this sourceColumn's subtype and all of its subtypes, or
   * simply "= intKey" if there is only one type.
   */
  public static String getInSubtypeAndChildrenSQL( SourceColumn sourceColumn )
  {
    IEntityType[] owningTypes = sourceColumn.getOwnerEntityTypes();
    List<IEntityType> subTypes = new ArrayList<IEntityType>();
    // Each owning type contributes its subtypes and then itself. For one owner with two subtypes
    // this gives " IN (k1, k2, k0)", where k0 is the owner's key. A lone type gives " = k0".
    // Duplicates are not removed.
    for( IEntityType oType : owningTypes )
    {
      subTypes.addAll( oType.getAllSubtypes() );
      subTypes.add( oType );
    }
    if( subTypes.size() == 1 )
    {
      return " = " + getIntForSubtype( subTypes.get( 0 ) );
    }
    else
    {
      String predicate = " IN (";
      for( Iterator<IEntityType> iEntityTypeIterator = subTypes.iterator(); iEntityTypeIterator.hasNext(); )
      {
        IEntityType iEntityType = iEntityTypeIterator.next();
        Integer intForSubtype = getIntForSubtype( iEntityType );
        predicate += intForSubtype;
        if( iEntityTypeIterator.hasNext() )
        {
          predicate += ", ";
        }
      }
      predicate += ")";
      return predicate;
    }
  }

  private static Integer getIntForSubtype( IEntityType subtype )
  {
    SubtypeKey key = SubtypeKey.getSubtypeKeyForSubType( subtype );
    // A type with no subtype key is written as 0.
    if( key == null )
    {
      return 0;
    }
    else
    {
      return DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID( key );
    }
  }


  /**
   * Return true if entity has identity column
   */
  public boolean hasPhysicalIdentityColumn()
  {
    // Default for this class; subclasses may override it.
    return false;
  }

  // *************************** Insert/Select copy data methods ****************************

  /**
   * Gets the sql for 'INSERT INTO TARGET_TABLE SELECT <targetColumnQualifiers from SOURCE_TEMP>'
   */
  public String getInsertSelectFromTempTableIntoSourceTableSql()
  {
    StringBuffer sb = new StringBuffer();
    sb.append( "INSERT " )
            .append( getDatabase().getDBSupport().getAppendHintForInsert() )
            .append( " INTO " )
            .append( _abstractDBTable.getName() )
            .append( getTargetColumnList() )
            .append( " SELECT " );
    boolean first = true;
    for( SourceColumn column : getPhysicalColumns() )
    {
      String columnName = column.getName();

      if( first )
      {
        first = false;
      }
      else
      {
        sb.append( ", " );
      }
      // Copies every physical column by name, so the temp table must hold all of them. It is
      // filled with the same column list by getInsertSelectIntoTempTableSql.
      sb.append( columnName );
    }
    sb.append( " FROM " ).append( getTempTableName() );
    return sb.toString();
  }

  /**
   * Gets the list of the columns on the target table/temp table, in the form '(ID, ...)'
   */
  private String getTargetColumnList()
  {
    StringBuffer sb = new StringBuffer();
    sb.append( "(" );

    boolean first = true;
    for( SourceColumn column : getPhysicalColumns() )
    {
      if( first )
      {
        first = false;
      }
      else
      {
        sb.append( ", " );
      }
      sb.append( column.getName() );
    }

    sb.append( ")" );
    return sb.toString();
  }

  /**
   * Get the temporary table name.
   */
  public String getTempTableName()
  {
    // The temp table name is derived from the table's exposed name by the schema constants.
    return SchemaConstants.getConstants().transformTableToTempTable( _abstractDBTable.getName() );
  }


  /**
   * Convert an (exposedTable,columnName) pair to fully qualified table.columnName format. Not checked.
   */
  private String getQualifiedName( String exposedName, String columnName )
  {
    return exposedName + "." + columnName;
  }

  // ************ UpgradeIndexes methods *******************************************
  /**
   * Returns the statements that upgrade the indexes of this table, based on the table schema
   * read from the database.
   */
  public List<String> getUpgradeIndexStatements( UpgraderContext upgraderContext )
  {
    // Reads the schema straight from the database catalog. addUpgradeIndexesSteps uses the schema
    // already dumped into the context instead.
    TableSchema tableSchema = getDBCatalogSupport().buildTableSchema( getTableName() );
    return getOrAddUpgradeIndexStatements( tableSchema, upgraderContext, false );
  }

  void addUpgradeIndexesSteps( UpgraderContext upgraderContext )
  {
    TableSchema tableSchema = upgraderContext.getDatabaseSchema().getTable( _abstractDBTable.getLowerCaseName() );
    getOrAddUpgradeIndexStatements( tableSchema, upgraderContext, true );
  }

  /**
   * Add steps for each index in the table. Uses ColumnBasedIndexSchema to decide if an index should be dropped,
   * created or renamed.
   */
  private List<String> getOrAddUpgradeIndexStatements( TableSchema tableSchema, UpgraderContext upgraderContext, boolean addSteps )
  {
    // In statement mode, statements are grouped by OrderKey. The TreeMap keeps the keys sorted, so
    // getSortedStatements can emit drops, creates, renames and alters in order. In step mode the
    // steps go straight into the context and the map stays empty.
    TreeMap<OrderKeys.OrderKey, List<String>> statementMap = new TreeMap<OrderKeys.OrderKey, List<String>>();

    DBColumnBasedIndex[] columnBasedIndexes = _abstractDBTable.getColumnBasedIndexes();

    PLLoggerCategory.SERVER_DATABASE.debug( "Adding upgrade index steps for table " + getTableName() );

    // these are to handle index rename which requires two-phase renaming
    List<IndexPair> renamingPairs = new ArrayList<IndexPair>();

    // Highest counter found in new-format index names, whether existing or in the data model. It
    // only feeds the temporary names of the two-pass rename.
    int renamingCtr = 0;

    List<IndexPair> indexPairs = getDatabase().getDataModel().buildIndexPairs( tableSchema, columnBasedIndexes );
    for( IndexPair pair : indexPairs )
    {
      DBColumnBasedIndex dataModelIndex = pair.getDataModelIndex();
      if( dataModelIndex == null )
      {
        // create update step to drop index
        ColumnBasedIndexSchema dbIndex = pair.getDbIndex();
        addDropIndexStep( upgraderContext, dbIndex.getName(), dbIndex.getKeyColumnNames(), addSteps, statementMap );
        // Adding or dropping an index also rebuilds the staging table. This happens once per such
        // index in step mode.
        recreateStagingTable( upgraderContext, tableSchema, addSteps, statementMap );
      }
      else if( pair.getDbIndex() == null )
      {
        // create update step to add index
        addCreateColumnBasedIndexStep( upgraderContext, dataModelIndex, addSteps, statementMap );
        if( isIndexNameOfNewFormat( _abstractDBTable, dataModelIndex.getName() ) )
        {
          renamingCtr = Math.max( renamingCtr, getCtrFromIndexName( _abstractDBTable, dataModelIndex.getName() ) );
        }
        recreateStagingTable( upgraderContext, tableSchema, addSteps, statementMap );
      }
      else if( pair.getDbIndex().isForceDrop() )
      {
        // create an update step to drop the existing index and then re-create it
        ColumnBasedIndexSchema dbIndex = pair.getDbIndex();
        addDropIndexStep( upgraderContext, dbIndex.getName(), dbIndex.getKeyColumnNames(), addSteps, statementMap );
        addCreateColumnBasedIndexStep( upgraderContext, dataModelIndex, addSteps, statementMap );
        if( isIndexNameOfNewFormat( _abstractDBTable, dataModelIndex.getName() ) )
        {
          renamingCtr = Math.max( renamingCtr, getCtrFromIndexName( _abstractDBTable, dataModelIndex.getName() ) );
        }
        recreateStagingTable( upgraderContext, tableSchema, addSteps, statementMap );
      }
      else
      {
        String oldIndexName = pair.getDbIndex().getName();
        String newIndexName = dataModelIndex.getName();
        if( isIndexNameOfNewFormat( _abstractDBTable, oldIndexName ) )
        {
          renamingCtr = Math.max( renamingCtr, getCtrFromIndexName( _abstractDBTable, oldIndexName ) );
        }
        if( isIndexNameOfNewFormat( _abstractDBTable, newIndexName ) )
        {
          renamingCtr = Math.max( renamingCtr, getCtrFromIndexName( _abstractDBTable, newIndexName ) );
        }
        // see if the name changed, so that we have an upgrade step to rename the index
        if( !oldIndexName.equalsIgnoreCase( newIndexName ) )
        {
          renamingPairs.add( pair );
        }
      }
      
      // Logging and parallel attributes are set for every data-model index, changed or not.
      if( dataModelIndex != null )
      {
        // set index logging and parallel attributes
        addAlterIndexLoggingAndParallelStep( upgraderContext, dataModelIndex, addSteps, true, statementMap );
      }
    }

    // we have indexes to rename: two pass renaming
    int nextCtr = renamingCtr + 1;
    // Renaming is done in two passes so that a rename never targets a name another index still
    // holds, as when two indexes swap names. Each index first moves to a temporary name of prefix,
    // "U" or "N" for unique or not, and a counter. The counter starts above the highest one seen
    // in any new-format name, so the temporary names cannot clash with current ones. For example,
    // with highest counter 7 the temporary names are U8, N9, and so on.
    for( IndexPair pair : renamingPairs )
    {
      ColumnBasedIndexSchema dbIndex = pair.getDbIndex();
      String oldIndexName = dbIndex.getName();
      String tmpIndexName = getIndexNamePrefix( _abstractDBTable ) + ( dbIndex.isUnique() ? "U" : "N" ) + nextCtr++;;
      addRenameIndexStep( upgraderContext, oldIndexName, tmpIndexName, dbIndex.getKeyColumnNames(), addSteps, statementMap );
    }

    // The counter is reset and the same list is walked in the same order, so each pair gets back
    // exactly the temporary name it was given in the first pass. Reordering either loop, or not
    // resetting, would rename the wrong index.
    nextCtr = renamingCtr + 1;
    for( IndexPair pair : renamingPairs )
    {
      ColumnBasedIndexSchema dbIndex = pair.getDbIndex();
      String tmpIndexName = getIndexNamePrefix( _abstractDBTable ) + ( dbIndex.isUnique() ? "U" : "N" ) + nextCtr++;;
      String newIndexName = pair.getDataModelIndex().getName();
      addRenameIndexStep( upgraderContext, tmpIndexName, newIndexName, dbIndex.getKeyColumnNames(), addSteps, statementMap );
    }

    return upgraderContext.getSortedStatements( statementMap );
  }

  /**
   * Check if staging table should be recreated because of index change
   */
  private void recreateStagingTable( UpgraderContext upgraderContext, TableSchema tableSchema, boolean addSteps, Map<OrderKeys.OrderKey, List<String>> statementMap )
  {
    // Without a schema for the main table, nothing is done to the staging table.
    if( tableSchema == null )
    {
      return;
    }
    /* If this DBTable is tagged to be populated into a corresponding StagingTable, recreate the StagingTable
     * when its type is loadable.
     */
    DBTable dbTable = _abstractDBTable.getDBTable();
    boolean hasStagingTable = dbTable != null && ( ( IEntityTypeInternal ) dbTable.getType()).isLoadable();

    if( hasStagingTable )
    {
      DBStagingTable stagingTable = dbTable.getStagingTable();
      TableSchema stagingTableSchema = tableSchema.getDatabaseSchema().getTable( stagingTable.getLowerCaseName() );

      if( addSteps )
      {
        // recreate staging table
        stagingTable.getUpgradeSupport().updateTableSteps( upgraderContext, stagingTableSchema );
      }
      else if( stagingTableSchema != null )
      {
        // drop staging table
        String sql = getDBCatalogSupport().getDropTableSQL( stagingTable.getName() );
        List<String> statements = new ArrayList<String>();
        statements.add( sql );
        // Each call replaces the DROP_TABLE entry with a single drop, so repeated index changes
        // still drop the staging table only once.
        statementMap.put( OrderKeys.DROP_TABLE, statements );
      }
    }
  }

  private boolean isIndexNameOfNewFormat( AbstractTable table, String indexName )
  {
    String prefix = getIndexNamePrefix( table ).toLowerCase();
    // The match ignores case and looks for the prefix anywhere in the name, not only at its start.
    return indexName.toLowerCase().indexOf( prefix ) != -1;
  }

  private int getCtrFromIndexName( AbstractTable table, String indexName )
  {
    // Skips the prefix and the single "U" or "N" that follows it, then parses the rest as the
    // counter. For example, with a 5-character prefix, the name prefix + "N12" is cut at position
    // 6, giving 12. This assumes the name starts with the prefix. A remainder that is not all
    // digits throws NumberFormatException.
    int ctrPosition = getIndexNamePrefix( table ).length() + 1;
    String ctr = indexName.substring( ctrPosition );
    return Integer.parseInt( ctr );
  }

  private String getIndexNamePrefix( AbstractTable table )
  {
    String tableIdentifier = table.getUniqueTableIdentifier().getUniqueIdentifier();
    // Assert.check is handed null when the identifier is present and a message when it is not.
    Assert.check( tableIdentifier != null ? null : "tableIdentifier is null for " + table.getName() );
    String tablePrefix = SchemaConstants.getConstants().getTablePrefix();
    return ( tablePrefix + tableIdentifier );
  }


  /**
   * Add steps to set the index logging and parallel attributes. When addSteps is false, the
   * statements are gathered in the statementMap instead, so that they can later be executed
   * in the right order.
   */
  public void addAlterIndexLoggingAndParallelStep( UpgraderContext upgraderContext, DBColumnBasedIndex index, boolean addSteps,boolean enableLogging, Map<OrderKeys.OrderKey, List<String>> statementMap )
  {
    String sql = getDBCatalogSupport().getAlterIndexLoggingAndParallelStatement(index, enableLogging,addSteps);

    // No statement means this database has nothing to alter for the index.
    if( sql == null || sql.length() == 0)
    {
      return;
    }
    
    if( addSteps )
    {
      upgraderContext.addStep( new AlterIndexStep( _abstractDBTable, index.getName(), sql ) );
    }
    else
    {
      // Lists are created per OrderKey on first use, so several statements of one kind accumulate
      // under the same key.
      List<String> statements = statementMap.get( OrderKeys.ALTER_INDEX );
      if( statements == null )
      {
        statements = new ArrayList<String>();
        statementMap.put( OrderKeys.ALTER_INDEX, statements );
      }
      statements.add( sql );
    }
  }

  /*
  * Adds a step, or a statement when addSteps is false, that drops the index.
  */
  private void addDropIndexStep( UpgraderContext upgraderContext, String indexName, String[] keyColumnNames, boolean addSteps, Map<OrderKeys.OrderKey, List<String>> statementMap )
  {
    String sql = getDropIndexSQL( indexName );

    if( addSteps )
    {
      upgraderContext.addStep( new DropIndexStep( getTableName(), indexName, keyColumnNames, sql ) );
    }
    else
    {
      List<String> statements = statementMap.get( OrderKeys.DROP_INDEX );
      if( statements == null )
      {
        statements = new ArrayList<String>();
        statementMap.put( OrderKeys.DROP_INDEX, statements );
      }
      statements.add( sql );
    }
  }

  private void addRenameIndexStep( UpgraderContext upgraderContext, String oldIndexName, String newIndexName, String[] keyColumnNames, boolean addSteps, Map<OrderKeys.OrderKey, List<String>> statementMap )
  {
    String sql = getDBCatalogSupport().getRenameIndexSQL( getTableName(), oldIndexName, newIndexName );

    if( addSteps )
    {
      upgraderContext.addStep( new RenameIndexStep( getTableName(), oldIndexName, newIndexName, keyColumnNames, sql ) );
    }
    else
    {
      List<String> statements = statementMap.get( OrderKeys.RENAME_INDEX );
      if( statements == null )
      {
        statements = new ArrayList<String>();
        statementMap.put( OrderKeys.RENAME_INDEX, statements );
      }
      statements.add( sql );
    }
  }

  // ************ Drop index methods ******************************************************
  /**
   * Returns the SQL statement used to drop an index.
   */
  public String getDropIndexSQL( String indexName )
  {
    return getDBCatalogSupport().getDropIndexSQL( getTableName(), indexName );
  }

  // ************ Foreign key methods *******************************************************

  /**
   * Adds a foreign key step for a specified column
   */
  public void createForeignKeyStep( UpgraderContext upgraderContext, DBForeignKey foreignKey )
  {
    upgraderContext.addStep( new CreateForeignKeyStep( _abstractDBTable, foreignKey ) );
  }

  private void addCreateForeignKeySteps( UpgraderContext upgraderContext )
  {
    DBForeignKey[] foreignKeys = _abstractDBTable.getAllConstraintBackedForeignKeys();
    for( DBForeignKey foreignKey: foreignKeys )
    {
      createForeignKeyStep( upgraderContext, foreignKey );
    }
  }

  /**
   * Check that the primary key constraint exists. If it does not exist add step to create the primary key. 
   */
  void checkPrimaryKeyConstraint( UpgraderContext upgraderContext, TableSchema tableSchema )
  {
    PrimaryKeyConstraintSchema primaryKeyConstraintSchema = tableSchema.getPrimaryKeyConstraintSchema();
    if( primaryKeyConstraintSchema == null )
    {
      createPrimaryKeyStep( upgraderContext );
    }
  }

  private void createPrimaryKeyStep( UpgraderContext upgraderContext )
  {
    upgraderContext.addStep( new CreatePrimaryKeyStep( _abstractDBTable, _abstractDBTable.getPrimaryKey() ) );
  }

  // Shadow column added by Test Harness to populate TestHarnessShadowTables
  public static final String SHADOW_TABLE_COLUMN_NAME = "shadowDataSet";
  public static final int SHADOW_TABLE_COLUMN_LENGTH = 50;
  
}
