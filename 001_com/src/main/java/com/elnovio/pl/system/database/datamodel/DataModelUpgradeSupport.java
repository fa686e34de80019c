package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.EncryptedColumnRegistryEntry;
import com.elnovio.pl.system.database.TableRegistryEntry;
import com.elnovio.pl.system.database.datamodel.upgrade.AbstractDBTableUpgradeSupport;
import com.elnovio.pl.system.database.i18n.DBLinguisticSearchUpgrader;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.metadata.typelist.TypeListTableRow;
import com.elnovio.pl.system.database.registry.EncryptedColumnRegistry;
import com.elnovio.pl.system.database.registry.UniqueTableIdentifier;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.schema.step.CreateStoredProcedureStep;
import com.elnovio.pl.system.database.schema.step.DeleteRowsStep;
import com.elnovio.pl.system.database.schema.step.DropStoredProcedureStep;
import com.elnovio.pl.system.database.schema.step.DropTableStep;
import com.elnovio.pl.system.database.schema.step.PopulateEncryptedColumnRegistryStep;
import com.elnovio.pl.system.database.schema.step.PopulateTableRegistryStep;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.database.support.OracleSupport;
import com.elnovio.pl.system.exception.UpgradeException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.util.Assert;

import gw.datatype.GWJdbcType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.util.CaseInsensitiveHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the schema upgrade steps and related SQL for the data model.
 */
public class DataModelUpgradeSupport {

  private DBSequence[] _sequences;

  /**
   * Ctor does some set-up.
   */
  public DataModelUpgradeSupport() {

    // Sequences are fixed at construction, so sequences added to the data model later are not
    // upgraded by this instance.
    _sequences = getDataModel().getDBSequences();
  }
  
  /**
   * Returns create-table, primary-key and index DDL keyed by table name. It covers instrumentation
   * tables and the typelist tables their typekeys reference. Index names are synchronised first so
   * the index DDL uses the resolved names.
   */
  public Map<String, List<String>> getDDLForInstrumentationTables() {
    
    // This code is designed to work safely when only some of the tables are instrumentation tables.
    
    synchAndEnsureUniqueIndexNames(null /* just read it from the database */);
    
    Map<String, List<String>> ddlMap = new HashMap<String, List<String>>();
    // Kept as a set, so a typelist referenced by several tables gets its DDL only once.
    Set<DBTypeListTable> typeKeyTables = new HashSet<DBTypeListTable>();

    DBTable[] dbTables = getDataModel().getDBTables();
    for (DBTable dbTable : dbTables) {
      if (dbTable.isInstrumentationTable()) {
        getDDLForInstrumentationTable(dbTable, ddlMap);
        for (SourceColumn sourceColumn : (SourceColumn[]) dbTable.getDBColumns()) {
          if (sourceColumn.isTypeKey()) {
            DBTypeKeyColumn typeKeyColumn = (DBTypeKeyColumn) sourceColumn;
            typeKeyTables.add(typeKeyColumn.getTypeListTable()); 
          }
        }
      }
    }
    
    for (DBTypeListTable typeKeyTable : typeKeyTables) {
      getDDLForInstrumentationTable(typeKeyTable, ddlMap);
    }
    
    return ddlMap;
  }
  
  private void getDDLForInstrumentationTable(AbstractDBTable table, Map<String, List<String>> ddlMap) {
    String tableName = table.getName();
    List<String> ddl = new ArrayList<String>();
    
    String createTableSql = table.getUpgradeSupport().getCreateTableSql(tableName);
    ddl.add(createTableSql);
    // The list is stored before it is filled, so statements added afterwards still appear under
    // this entry. A later table with the same name replaces the entry.
    ddlMap.put(tableName, ddl);
    
    DBPrimaryKey primaryKey = table.getPrimaryKey();
    if (primaryKey != null) {
      String sql = getDatabase().getDBCatalogSupport().getCreatePrimaryKeySQL(
          tableName, primaryKey, table.getTableSpaceName());
      ddl.add(sql);
    }
    
    DBColumnBasedIndex[] columnBasedIndexes = table.getColumnBasedIndexes();
    for (DBColumnBasedIndex columnBasedIndex : columnBasedIndexes) {
      String sql = getDatabase().getDBCatalogSupport().getCreateColumnBasedIndexSQL(
          table, columnBasedIndex, true /* check for duplicates */);
      ddl.add(sql);
    }
  }
  
  /**
   * Called to synch up an appserver connected to a fresh database with existing
   * tables and also to check that index names are unique across the entire
   * database. INDEX NAMES MUST BE UNIQUE ACROSS THE ENTIRE DATABASE, NOT JUST
   * PER TABLE.
   * If the caller already has an up-to-date DatabaseSchema, it can be passed in
   * via the parameter; otherwise it is read from the database.
   */
  public void synchAndEnsureUniqueIndexNames(DatabaseSchema dbSchema) {

    // If no DatabaseSchema was passed in, go grab a current one from the database.
    if (dbSchema == null) {
      // Only tables matching the application prefixes are read. Any other table is treated as
      // absent, and all of its renameable indexes get new names.
      dbSchema = getDatabase().getDBCatalogSupport().buildDatabaseSchema(
          SchemaConstants.getConstants().getApplicationTablePrefixes());
    }

    // Go through all denormalized tables and make sure that column-based index
    // names are unique
    for (DBTable dbTable : getDataModel().getDBTables()) {
      synchAndEnsureUniqueIndexNames(dbTable, dbSchema);
      DBStagingTable stagingTable = dbTable.getStagingTable();
      if (stagingTable != null) {
        synchAndEnsureUniqueIndexNames(stagingTable, dbSchema);
      }
    }

    // Go through all typelist tables and make sure that column-based index
    // names are unique
    for (DBTypeListTable typeListTable : getDataModel().getDBTypeListTables()) {
      synchAndEnsureUniqueIndexNames(typeListTable, dbSchema);
    }
  }

  /*
   * Called to synch up an appserver connected to a fresh database with existing
   * tables.
   */
  private void synchAndEnsureUniqueIndexNames(AbstractTable abstractTable, DatabaseSchema dbSchema) {
    TableSchema tableSchema = dbSchema.getTable(abstractTable.getName());
    if (tableSchema == null) {
      // Since the table did not exist on the database, all are renameable
      renameAllIndexes(abstractTable);
    } else {

      ColumnBasedIndexSchema[] dbIndexes = tableSchema.getColumnBasedIndexes();
      List<ColumnBasedIndexSchema> newConventionList = new ArrayList<ColumnBasedIndexSchema>();
      String prefix = getIndexNamePrefix(abstractTable);
      for (ColumnBasedIndexSchema dbIndex : dbIndexes) {
        // An index counts as following the convention when the prefix appears anywhere in its
        // name.
        if (dbIndex.getName().indexOf(prefix) != -1) {
          newConventionList.add(dbIndex);
        }
      }

      if (newConventionList.size() == 0) {
        // None of the existing index names follow the GW naming convention,
        // so adopt the GW naming convention for all of them
        renameAllIndexes(abstractTable);
        return;
      }

      List<IndexPair> indexPairs = getDataModel().buildIndexPairs(tableSchema, abstractTable.getColumnBasedIndexes());

      // Build up a set of the counters already used by convention names so we don't repeat
      Set<Integer> preservedCtrs = new HashSet<Integer>();

      List<DBColumnBasedIndex> toBeNamedList = new ArrayList<DBColumnBasedIndex>();

      for (IndexPair indexPair : indexPairs) {
        DBColumnBasedIndex dataModelIndex = indexPair.getDataModelIndex();

        if (dataModelIndex == null) {
          // This is a database-only index
          continue;
        }

        ColumnBasedIndexSchema dbIndex = indexPair.getDbIndex();

        if (dbIndex == null) {
          // This is an index that will be created
          if (dataModelIndex.isRenameable()) {
            // A new index that is not renameable keeps its data-model name.
            toBeNamedList.add(dataModelIndex);
          }
          continue;
        }

        if (!dataModelIndex.isRenameable()) {
          // Not renameable so just take the name from the database and don't mess
          // with it any further.
          continue;
        }

        // We now have a non-null DBColumnBasedIndex and a non-null instance of
        // ColumnBasedIndexSchema.

        if (dbIndex.getName().indexOf(prefix) == -1) {
          // The name in the database does not follow the GW naming convention.
          // So, keep a track of the new name for later since it may be a duplicate.
          toBeNamedList.add(dataModelIndex);
        } else {
          // The name in the database does follow the GW naming convention.
          // So use the database value, but keep a track of the name so that
          // we don't use a duplicate in the next step.
          dataModelIndex.setName(dbIndex.getName());
          // The counter is parsed from the database name, so that name must fit the format
          // getCtrFromIndexName expects.
          preservedCtrs.add(getCtrFromIndexName(abstractTable, dbIndex.getName()));
        }
      }

      // Now walk through the ones that still need a name and assign each
      // a counter that is not currently in use.
      int suffix = 0;
      for (DBColumnBasedIndex dataModelIndex : toBeNamedList) {
        // Unique and non-unique indexes of one table draw from the same counters, so a U name and
        // an N name never share a number. With preserved counters {0, 1, 3}, the first index to be
        // named gets 2 and the next gets 4. The suffix never moves back, and each counter it hands
        // out is recorded so later indexes skip it.
        while (preservedCtrs.contains(StaticInt.get(suffix))) {
          suffix++;
        }

        dataModelIndex.setName(buildIndexName(abstractTable, dataModelIndex, suffix));
        preservedCtrs.add(StaticInt.get(suffix));
      }
    }
  }

  private void renameAllIndexes(AbstractTable table) {
    DBColumnBasedIndex[] indexes = table.getColumnBasedIndexes();
    // The counter is the array position, not a running count of renameable indexes, so
    // non-renameable indexes leave gaps. If index 1 is not renameable, the others get 0, 2 and 3.
    for (int ctr = 0; ctr < indexes.length; ctr++) {
      DBColumnBasedIndex index = indexes[ctr];
      if (index.isRenameable()) {
        String indexName = buildIndexName(table, index, ctr);
        index.setName(indexName);
      }
    }
  }

  private String buildIndexName(AbstractTable table, DBColumnBasedIndex index, int ctr) {
    // The name is the prefix, then U for a unique index or N otherwise, then the counter. A unique
    // index with counter 3 becomes prefix + "U3".
    return getIndexNamePrefix(table) + (index.isUnique() ? 'U' : 'N') + ctr;
  }

  private Integer getCtrFromIndexName(AbstractTable table, String indexName) {
    // The counter starts one character after the prefix, skipping the U or N letter that
    // buildIndexName inserts. With a 10-character prefix, a name of prefix + "N12" gives
    // substring(11) = "12", which parses to 12. If the text after that point is not a plain
    // integer, Integer.valueOf throws NumberFormatException.
    int ctrPosition = getIndexNamePrefix(table).length() + 1;
    String ctr = indexName.substring(ctrPosition);
    return Integer.valueOf(ctr);
  }

  /**
   * Prefix on all index names generated by Elnovio.
   *
   * @return The prefix for ELNOVIO index names
   */
  private String getIndexNamePrefix(AbstractTable table) {
    String tableIdentifier = table.getUniqueTableIdentifier().getUniqueIdentifier();
    Assert.check(tableIdentifier != null ? null : "tableIdentifier is null for " + table.getName());

    // Index name = table prefix + table identifier, then U or N and the counter.
    String tablePrefix = SchemaConstants.getConstants().getTablePrefix();
    return tablePrefix + tableIdentifier;
  }

  /**
   * Steps are queued in this order: database functions, Oracle linguistic search objects, the
   * table registry, sequences, the orphaned-typecode check, table steps, typelist table steps, and
   * typelist contents last.
   */
  public void addUpgradeSteps(UpgraderContext upgraderContext) {
    DatabaseSchema dbSchema = upgraderContext.getDatabaseSchema();

    // Recreate the database functions
    DatabaseDependencies.getDatabase().getDBCatalogSupport().addRecreateFunctionsSteps(upgraderContext);
    
    // Need to handle denorms and language capabilities on Oracle
    addLinguisticSearchUpgradeSteps(upgraderContext);

    addUpgradeDatabaseObjectRegistrySteps(upgraderContext);

    for (DBSequence sequence : _sequences) {
      sequence.addUpgradeSteps(upgraderContext);
    }

    // This runs before any table or typelist steps are added. An UpgradeException thrown here ends
    // addUpgradeSteps before any of those steps are queued.
    verifyNoOnDiskReferencesToOrphanedTypeCodes(upgraderContext);

    DBTable[] dbTables = DatabaseDependencies.getDatabase().getDataModel().getDBTables();
    DBTypeListTable[] typeListTables = DatabaseDependencies.getDatabase().getDataModel().getDBTypeListTables();
    addSteps(upgraderContext, dbTables);
    addSteps(upgraderContext, typeListTables);

    // Upgrade the type list tables last.
    for (DBTypeListTable typeListTable : typeListTables) {
      // The typelist contents are upgraded after every table's steps are queued. The schema lookup
      // returns null for a typelist table that is not yet in the database, and that null is passed
      // through.
      typeListTable.getTypeListUpgradeSupport().upgradeTypelist(upgraderContext, dbSchema.getTable(typeListTable.getLowerCaseName()));
    }
  }

  private void addLinguisticSearchUpgradeSteps(UpgraderContext upgraderContext) {
    // Only do this for Oracle
    if(!DatabaseDependencies.getDatabase().getDBType().isOracle()){
      return;
    }

    Upgrader upgrader=upgraderContext.getUpgrader();
    SchemaVersion targetSchema = upgrader.getTargetSchemaVersion();
    SchemaVersion currentSchema = upgrader.getCurrentSchemaVersion();

    // Make OracleSupport class drop/create the correct denorm functions
    String targetDbSearchFunction = targetSchema.getDatabaseSearchFunction();
    Database database = DatabaseDependencies.getDatabase();
    ((OracleSupport)database.getDBSupport()).setOraDenormFunction(targetDbSearchFunction);

    DBCatalogSupport dbCatalogSupport = database.getDBCatalogSupport();

    // Decide whether the denorm columns must be updated because linguistic search changed
    updateAllDenormColumnsIfNeeded(upgraderContext);

    // Now we have to use db search to determine what procs should be maintained
    DBLinguisticSearchUpgrader dbLinguisticSearchUpgrader = new DBLinguisticSearchUpgrader();
    if (dbLinguisticSearchUpgrader.isUseGwCreatedDbObjectsForDenorm()) {
      
      // Create any needed procs first - the util will only return objects that desire to be
      // created in the database (depending on lang search algorithm)
      List<DBStoredProcedure> dbStoredProcedures  = dbLinguisticSearchUpgrader.getLinguisticSearchDBStoredProcedureObjects();
      for (DBStoredProcedure dbStoredProcedure : dbStoredProcedures) {
        String procName = dbStoredProcedure.getName();
        String text = dbStoredProcedure.getText();
        
        // Type 2 is Java source, type 1 is a function
        if (dbStoredProcedure.getType() == 2) {
          upgraderContext.addStep(new CreateStoredProcedureStep(procName, dbCatalogSupport.getCreateJavaSourceSQL(procName, text), true));
        } else if (dbStoredProcedure.getType() == 1) {
          upgraderContext.addStep(new CreateStoredProcedureStep(procName, dbCatalogSupport.getCreateFunctionSQL(procName, text), false));
        }
      }
    }

    String currentDatabaseSearchFunction = currentSchema.getDatabaseSearchFunction();
    // Drop candidates are considered only when the current function starts with "gwdenorm", in any
    // case. The suffix keeps its original case, so a current function "gwdenormXy" gives suffix
    // "Xy" and class name "GWNormalizeXy".
    if (currentDatabaseSearchFunction.toLowerCase().startsWith("gwdenorm")) {
      String oldLocaleSuffix = currentDatabaseSearchFunction.substring("gwdenorm".length());
      String oldLocaleSpecificJavaClassName = "GWNormalize"+oldLocaleSuffix;

      // Collect the names of the procs that should be dropped
      List<String> procsToDrop = new ArrayList<String>();

      if (! dbLinguisticSearchUpgrader.isUseGwCreatedDbObjectsForDenorm()) {
        // GW-created objects are no longer used, so remove the old classes and function.
        procsToDrop.add("GWNormalize");
        procsToDrop.add(oldLocaleSpecificJavaClassName);
        // Function names are added in upper case, while Java class names keep their mixed case.
        // The match against the catalog below is an exact List.contains, so each entry has to
        // match the catalog's spelling.
        procsToDrop.add(currentSchema.getDatabaseSearchFunction().toUpperCase());
      } else {
        // ONLY if the linguistic search strength is changing, drop, then recreate
        if (!currentSchema.getLinguisticSearchStrengh().equals(targetSchema.getLinguisticSearchStrengh())) {
          procsToDrop.add(oldLocaleSpecificJavaClassName);
          procsToDrop.add(currentSchema.getDatabaseSearchFunction().toUpperCase());
        }
      }
        
      for (StoredProcedureSchema storedProcedureSchema : dbCatalogSupport.getAllStoredProcedures()) {
        String name = storedProcedureSchema.getName();
        int type = storedProcedureSchema.getType();

        // compare this from Snapshot with what we came up with above
        if (procsToDrop.contains(name)) {
          // A matched name of any type other than 2 or 1 adds no drop step.
          if (type == 2) {
            upgraderContext.addStep(new DropStoredProcedureStep(null, name, dbCatalogSupport.getDropJavaSourceSQL(name)));
          } else if (type == 1) {
            upgraderContext.addStep(new DropStoredProcedureStep(null, name, dbCatalogSupport.getDropFunctionSQL(name)));
          }
        }
      }
    }
  }
  
  private void updateAllDenormColumnsIfNeeded(UpgraderContext upgraderContext) {
    Upgrader upgrader=upgraderContext.getUpgrader();
    SchemaVersion targetSchema = upgrader.getTargetSchemaVersion();
    SchemaVersion currentSchema = upgrader.getCurrentSchemaVersion();

    // if DBSearchFunction changed from the PREVIOUS value, we have to update. 
    String targetDbSearchFunction = targetSchema.getDatabaseSearchFunction();
    // The decision runs in this order. A new database never updates. A changed search function
    // always updates. Otherwise the Java checksum is compared, unless the target function is
    // "LOWER", in which case the flag stays false.
    boolean updateDenormColumns = false;
    String updateDenormColumnsReason = "";

    // The reason stays empty here, as it does whenever no update is needed.
    if (upgrader.isBNewDatabase()) {
      // Fresh databases don't need to do anything 
      updateDenormColumns = false;
    } else if (!targetDbSearchFunction.equals(currentSchema.getDatabaseSearchFunction())) {
      updateDenormColumns = true; 
      updateDenormColumnsReason = "DBSearchFunction changed from "+currentSchema.getDatabaseSearchFunction() +
                                  " to " + targetDbSearchFunction;
    } else if (!targetDbSearchFunction.equals("LOWER")) {
      // The search function is unchanged, but if the checksum of the Java source
      // changed, all denorm columns still need to be regenerated.
      if (! targetSchema.getOraDenormJavaChecksum().equals(currentSchema.getOraDenormJavaChecksum())) {
        updateDenormColumns = true;
        updateDenormColumnsReason = "DBSearchFunction still "+ targetDbSearchFunction +
                                    " but Oracle Denorm Java class source changed in collations.xml";
      }
    }
    
    upgraderContext.setUpdateAllDenormColumns( updateDenormColumns );
    upgraderContext.setUpdateDenormColumnsReason(updateDenormColumnsReason);
  }

  private void addUpgradeDatabaseObjectRegistrySteps(UpgraderContext upgraderContext) {
    // Case-insensitive keys let registry names found below match data-model names whatever their
    // case.
    Map<String, AbstractTable> tablesByName = new CaseInsensitiveHashMap();
    DBTable[] dbTables = getDataModel().getDBTables();
    for (DBTable dbTable : dbTables) {
      tablesByName.put(dbTable.getName(), dbTable);
      DBStagingTable stagingTable = dbTable.getStagingTable();
      if (stagingTable != null) {
        tablesByName.put(stagingTable.getName(), stagingTable);
      }
    }
    DBTypeListTable[] typeListTables = getDataModel().getDBTypeListTables();
    for (DBTypeListTable typeListTable : typeListTables) {
      tablesByName.put(typeListTable.getName(), typeListTable);
    }

    String metadataTableName = TableMetadata.getTableMetadata(TableRegistryEntry.TYPE.get()).getTableName();
    IEntityPropertyInfo idNameEPI = TableRegistryEntry.IDNAME_PROP.get();
    IEntityPropertyInfo tableNameEPI = TableRegistryEntry.TABLENAME_PROP.get();

    // Make sure all tables that were not on disk at boot time are registered.
    for (AbstractTable abstractTable : tablesByName.values()) {
      UniqueTableIdentifier uti = abstractTable.getUniqueTableIdentifier();
      // Only tables not on disk at boot time get a registry row. Their encrypted columns are
      // registered too, but only when the table is a DBTable.
      if (!uti.isOnDiskAtBootTime()) {
        StringBuffer sb = new StringBuffer();
        sb.append("INSERT INTO ").append(metadataTableName).append("(")
          .append(DBColumnMetadata.getColumn(tableNameEPI).getColumnName()).append(", ")
          .append(DBColumnMetadata.getColumn(idNameEPI).getColumnName()).append(") VALUES (")
          .append(getDatabase().getDBSupport().getSQLStringValue(uti.getTableName(), GWJdbcType.VARCHAR))
          .append(", ")
          .append(getDatabase().getDBSupport().getSQLStringValue(uti.getUniqueIdentifier(), GWJdbcType.VARCHAR))
          .append(")");
        upgraderContext.addStep(new PopulateTableRegistryStep(metadataTableName, 
            null /* step name */, 
            "(" + uti.getTableName() + ", " + uti.getUniqueIdentifier() + ")", /* step details */
            sb.toString()));
        
        if (abstractTable instanceof DBTable) {
          // Make sure all encrypted columns of the new table are registered.
          DBTable dbTable = (DBTable) abstractTable;
          List<SourceColumn> newEncryptedColumns = dbTable.getAllEncryptedColumns();
          populateEncryptedColumnRegistry(upgraderContext, newEncryptedColumns);
        }
      }
    }


    // Delete obsolete typelist tables from registry
    Map<String, UniqueTableIdentifier> utisByName = DatabaseDependencies.getTableRegistry().getTableIdentifiersByName();
    String typeListTablePrefix = SchemaConstants.getConstants().getTypeListTablePrefix();
    // A registry entry with no data-model table is removed only when its name starts with the
    // typelist prefix, compared in upper case. Other such entries are kept. The registry row
    // delete is queued before the table drop.
    for (String tableName : utisByName.keySet()) {
      if (tablesByName.get(tableName) == null) {
        if (tableName.toUpperCase().startsWith(typeListTablePrefix.toUpperCase())) {
          StringBuffer sb = new StringBuffer();
          // Delete from registry
          sb.append("DELETE FROM ").append(metadataTableName).append(" WHERE ")
              .append(DBColumnMetadata.getColumn(tableNameEPI).getColumnName()).append(" = ")
              .append(getDatabase().getDBSupport().getSQLStringValue(tableName, GWJdbcType.VARCHAR));
          upgraderContext.addStep(new DeleteRowsStep(metadataTableName, sb.toString()));
          // Drop table
          upgraderContext.addStep(new DropTableStep(tableName));
        }
      }
    }
  }
  
  protected static String getTableName(IEntityType eit) {
    return TableMetadata.getTableName(eit);
  }

  protected static String getColumnName(IEntityPropertyInfo epi) {
    return TableMetadata.getColumnName(epi);
  }

  public void populateEncryptedColumnRegistry(UpgraderContext upgraderContext, List<SourceColumn> newEncryptedColumns) {
    EncryptedColumnRegistry encryptedColumnRegistry = DatabaseDependencies.getEncryptedColumnRegistry();
    for (SourceColumn sourceColumn : newEncryptedColumns) {
      // Columns already in the registry get no insert step.
      if (encryptedColumnRegistry.isRegistered(sourceColumn)) {
        continue;
      }
      upgraderContext.addStep(
          new PopulateEncryptedColumnRegistryStep((DBTable) sourceColumn.getTable(), 
              sourceColumn, 
              getPopulateEncryptedColumnRegistrySQL(sourceColumn.getTable().getName(), 
                  sourceColumn.getName())));
    }


  }

  public String getPopulateEncryptedColumnRegistrySQL(String tableName, String columnName) {
    StringBuffer sb = new StringBuffer();
    sb.append("INSERT INTO ").append(getTableName(EncryptedColumnRegistryEntry.TYPE.get())).append("(")
      .append(getColumnName(EncryptedColumnRegistryEntry.TABLENAME_PROP.get())).append(", ")
      .append(getColumnName(EncryptedColumnRegistryEntry.COLUMNNAME_PROP.get())).append(") VALUES (")
      .append(getDatabase().getDBSupport().getSQLStringValue(tableName, GWJdbcType.VARCHAR))
      .append(", ")
      .append(getDatabase().getDBSupport().getSQLStringValue(columnName, GWJdbcType.VARCHAR))
      .append(")");
    return sb.toString();
  }

  /**
   * Both the table and the column name must match, so only that one pair is deleted.
   */
  public String getDepopulateEncryptedColumnRegistrySQL(String tableName, String columnName) {
    StringBuffer sb = new StringBuffer();
    sb.append("DELETE FROM ").append(getTableName(EncryptedColumnRegistryEntry.TYPE.get())).append(" WHERE ")
      .append(getColumnName(EncryptedColumnRegistryEntry.TABLENAME_PROP.get())).append(" = ")
      .append(getDatabase().getDBSupport().getSQLStringValue(tableName, GWJdbcType.VARCHAR))
      .append(" AND ")
      .append(getColumnName(EncryptedColumnRegistryEntry.COLUMNNAME_PROP.get())).append(" = ")
      .append(getDatabase().getDBSupport().getSQLStringValue(columnName, GWJdbcType.VARCHAR));
    return sb.toString();
  }

  /**
   * Collects typecodes that have been removed from typelist tables and verifies
   * that there are no on-disk references to any of the orphaned typecodes.
   */
  public void verifyNoOnDiskReferencesToOrphanedTypeCodes(UpgraderContext upgraderContext) {
    PLLoggerCategory.SERVER_DATABASE.info("Searching for orphaned typecodes");

    DBTypeListTable[] typeListTables = DatabaseDependencies.getDatabase().getDataModel().getDBTypeListTables();
    DatabaseSchema dmd = upgraderContext.getDatabaseSchema();
    for (DBTypeListTable typeListTable : typeListTables) {
      TableSchema table = dmd.getTable(typeListTable.getLowerCaseName());
      if ( table != null ) {
        TypeListTableRow[] orphanedRows = typeListTable.getOrphanedTypeListTableRows(table);
        if (orphanedRows.length > 0) {
          upgraderContext.addOrphanedTypeListTableRows(typeListTable, orphanedRows);
        }
      }
    }

    // The map is read back from the context, so it holds every orphaned row recorded there,
    // including those added just above.
    Map<DBTypeListTable, TypeListTableRow[]> orphanedMap = upgraderContext.getOrphanedTypeCodes();
    if (orphanedMap.size() == 0) {
      return;
    }

    List<String> problemList = new ArrayList<String>();

    for ( Map.Entry<DBTypeListTable, TypeListTableRow[]> entry : orphanedMap.entrySet() ) {
      DBTypeListTable typeListTable = entry.getKey();
      TypeListTableRow[] orphanedRows = entry.getValue();
      StringBuffer sb = new StringBuffer();
      sb.append("Checking for on-disk references to orphaned typecodes (");
      for (int ctr = 0; ctr < orphanedRows.length; ctr++) {
        if (ctr > 0) {
          sb.append(", ");
        }
        sb.append(orphanedRows[ctr].getTypeCode());
      }
      sb.append(") from typelist - ").append(typeListTable.getTypeList().getRelativeName());
      PLLoggerCategory.SERVER_DATABASE.info(sb.toString());

      // Go through all non-temp tables and, where a column is a typekey
      // to the typelist table, check for obsolete typecodes!
      checkForOnDiskReferencesToOrphanedTypeCodes(upgraderContext, typeListTable, orphanedRows, problemList);
    }
    // Every typelist is checked before failing, so a single exception lists all the problems
    // found.
    if (problemList.size() > 0) {
      PLLoggerCategory.SERVER_DATABASE.info(problemList);
      throw new UpgradeException(problemList.toString());
    }

  }

  private void checkForOnDiskReferencesToOrphanedTypeCodes(UpgraderContext upgraderContext,
          DBTypeListTable typeListTable, TypeListTableRow[] orphanedRows, List<String> problemList) {
    DBTable[] dbTables = DatabaseDependencies.getDatabase().getDataModel().getDBTables();
    for (DBTable dbTable : dbTables) {
      if (dbTable.isTempTable()) {
        // It is fine if this table has columns that go to typelist tables no longer on disk
        continue;
      }
      checkForOnDiskReferencesToOrphanedTypeCodes(upgraderContext, dbTable, typeListTable, orphanedRows, problemList);
    }
  }

  /**
   * This should really be a proper member on the abstractTable class.  It is here instead
   * so that we may package it with the other similar operations at Upgrade time.
   */
  private void checkForOnDiskReferencesToOrphanedTypeCodes(UpgraderContext upgraderContext,
          AbstractDBTable abstractDBTable, DBTypeListTable typeListTable, TypeListTableRow[] orphanedRows,
          List<String> problemList) {
    // This may be a new table that doesn't exist yet
    DatabaseSchema dmd = upgraderContext.getDatabaseSchema();
    TableSchema tmd = dmd.getTable(abstractDBTable.getLowerCaseName());
    if (tmd == null) {
      return;
    }
    SourceColumn[] sourceColumns = abstractDBTable.getPhysicalColumns();
    List<DBTypeKeyColumn> columnList = new ArrayList<DBTypeKeyColumn>();
    for (SourceColumn sourceColumn : sourceColumns) {
      if (sourceColumn instanceof DBTypeKeyColumn) {
        DBTypeKeyColumn typeKeyColumn = (DBTypeKeyColumn) sourceColumn;
        // This is an identity comparison, so the column must refer to this same DBTypeListTable
        // instance.
        if (typeKeyColumn.getTypeListTable() == typeListTable) {
          // See if column exists yet
          if (tmd.getColumnSchema(typeKeyColumn.getName()) != null) {
            columnList.add(typeKeyColumn);
          }
        }
      }
    }

    if (columnList.size() > 0) {
      for (DBTypeKeyColumn typeKeyColumn : columnList) {
        String qualifiedName = abstractDBTable.getName() + "." + typeKeyColumn.getName();
        PLLoggerCategory.SERVER_DATABASE.info("Checking " + qualifiedName);
        int count = getNumberOfReferencesToOrphanedTypeCodes(abstractDBTable, typeKeyColumn, orphanedRows);
        if (count > 0) {
          String debuggingQuery = getIDsOfReferencesToOrphanedTypeCodesSQL(abstractDBTable, typeKeyColumn, orphanedRows);
          String msg = new StringBuilder().append("\n").append(count)
                  .append(" reference(s) found from ").append(qualifiedName).append(" to orphaned typecodes from ")
                  .append(typeListTable.getTypeList().getRelativeName())
                  .append(". You need to restore the values to the typelist or ")
                  .append("update the values in ").append(qualifiedName).append(" before upgrading.  ")
                  .append("A query to find these ").append("references is: ").append(debuggingQuery).toString();
          problemList.add(msg);
        }
      }
    }
  }

  private int getNumberOfReferencesToOrphanedTypeCodes(AbstractDBTable abstractDBTable, DBTypeKeyColumn typeKeyColumn,
          TypeListTableRow[] orphanedRows) {
    StringBuffer sb = new StringBuffer();
    sb.append("SELECT COUNT(*) ");
    sb.append(getCommonPortionOfOrphanedTypeCodesQuery(abstractDBTable, typeKeyColumn, orphanedRows));
    return DatabaseDependencies.getDatabase().selectInteger(sb.toString());
  }

  private String getIDsOfReferencesToOrphanedTypeCodesSQL(AbstractDBTable abstractDBTable, DBTypeKeyColumn typeKeyColumn,
          TypeListTableRow[] orphanedRows) {
    StringBuffer sb = new StringBuffer();
    sb.append("SELECT ");
    if (abstractDBTable.getPrimaryKey() != null) {
      sb.append("t.").append(Keyable.ID_DYNPROP);
    } else {
      // Without a primary key, the query selects the key columns of the first unique index. Such a
      // table must have at least one unique index, or indexing [0] throws.
      DBColumnBasedIndex uniqueIndex = abstractDBTable.getUniqueIndexes()[0];
      DBKeyColumn[] keyColumns = uniqueIndex.getKeyColumns();
      for (int ctr = 0; ctr < keyColumns.length; ctr++) {
        if (ctr > 0) {
          sb.append(", ");
        }
        sb.append("t.").append(keyColumns[ctr].getName());
      }
    }
    sb.append(", t.").append(typeKeyColumn.getName());
    sb.append(", tl.TYPECODE");
    sb.append(getCommonPortionOfOrphanedTypeCodesQuery(abstractDBTable, typeKeyColumn, orphanedRows));
    return sb.toString();
  }

  private String getCommonPortionOfOrphanedTypeCodesQuery(AbstractDBTable abstractDBTable, DBTypeKeyColumn typeKeyColumn,
          TypeListTableRow[] orphanedRows) {
    StringBuffer sb = new StringBuffer();
    // The aliases t and tl are used by the select lists that the two callers put in front of this
    // text.
    sb.append(" FROM ").append(abstractDBTable.getName()).append(" t, ")
        .append(typeKeyColumn.getTypeListTable().getName()).append(" tl ")
        .append("WHERE t.").append(typeKeyColumn.getName()).append(" = tl.ID AND tl.TYPECODE ");

    // One typecode uses "=", and several use IN, e.g. "tl.TYPECODE IN (x, y)", with each value
    // rendered by getSQLStringValue. Callers pass only non-empty arrays, because empty orphan
    // lists are never recorded.
    if (orphanedRows.length == 1) {
      sb.append("= ").append(
              getDatabase().getDBSupport().getSQLStringValue(orphanedRows[0].getTypeCode(), GWJdbcType.VARCHAR));
    } else {
      sb.append("IN (");
      for (int ctr = 0; ctr < orphanedRows.length; ctr++) {
        if (ctr > 0) {
          sb.append(", ");
        }
        sb.append(getDatabase().getDBSupport().getSQLStringValue(orphanedRows[ctr].getTypeCode(), GWJdbcType.VARCHAR));
      }
      sb.append(")");
    }

    return sb.toString();
  }

  /**
   * Returns the SQL to drop the referencing foreign keys of each table, skipping
   * tables whose entity type is in ietsToIgnore.
   */
  public Map<String, List<String>> getDropAllForeignKeySQLByTable(DatabaseSchema databaseSchema, Set<IEntityType> ietsToIgnore) {
    Map<String, List<String>> sqlByTableName = new HashMap<String, List<String>>();
    Database database = DatabaseDependencies.getDatabase();
    for (String tableName : databaseSchema.getSortedTableNames()) {
      DBTable dbTable = database.getDataModel().getDBTableByName(tableName);
      // A table that is in the database but not in the data model is always included, and so is
      // every table when the ignore set is null.
      if ((dbTable == null) || (ietsToIgnore == null) || (!ietsToIgnore.contains(dbTable.getType()))) {
        String[] sqls = database.getDBCatalogSupport().getDropReferencingForeignKeysSQL(tableName);
        sqlByTableName.put(tableName, Arrays.asList(sqls));
      }
    }
    return sqlByTableName;
  }

  /**
   * Returns the SQL to drop the primary key of each table that has one, skipping
   * tables whose entity type is in ietsToIgnore.
   */
  public Map<String, List<String>> getDropAllPrimaryKeySQLByTable(DatabaseSchema databaseSchema, Set<IEntityType> ietsToIgnore) {
    Map<String, List<String>> sqlByTableName = new HashMap<String, List<String>>();
    Database database = DatabaseDependencies.getDatabase();
    for (String tableName : databaseSchema.getSortedTableNames()) {
      DBTable dbTable = database.getDataModel().getDBTableByName(tableName);
      if ((dbTable == null) || (ietsToIgnore == null) || (!ietsToIgnore.contains(dbTable.getType()))) {
        // Tables with no primary key in the database get no map entry.
        if (database.getDBCatalogSupport().getPrimaryKeyNameFromDatabase(tableName) != null) {
          String sql = database.getDBCatalogSupport().getDropPrimaryKeySQL(tableName);
          sqlByTableName.put(tableName, Collections.singletonList(sql));
        }
      }
    }
    return sqlByTableName;
  }

  public String[] getDropAllReferentialIntegritySQL() {
    List<String> allSQLs = new ArrayList<String>();
    Set<String> uniqueSQLs = new HashSet<String>();
    DBTable[] dbTables = DatabaseDependencies.getDatabase().getDataModel().getDBTables();
    for (DBTable dbTable : dbTables) {
      addUniqueStatementsToList(allSQLs, uniqueSQLs, getDropReferentialIntegritySQL(dbTable));
    }
    DBTypeListTable[] typeListTables = DatabaseDependencies.getDatabase().getDataModel().getDBTypeListTables();
    for (DBTypeListTable typeListTable : typeListTables) {
      addUniqueStatementsToList(allSQLs, uniqueSQLs, getDropReferentialIntegritySQL(typeListTable));
    }
    
    return allSQLs.toArray(new String[allSQLs.size()]);
  }

  /**
   * Steps are added in array order.
   */
  private void addSteps(UpgraderContext upgraderContext, Upgradeable[] upgradeables) {
    for (Upgradeable upgradeable : upgradeables) {
      AbstractDBTableUpgradeSupport upgradeSupport = upgradeable.getUpgradeSupport();
      upgradeSupport.addUpgradeSteps(upgraderContext);
    }
  }

  private void addUniqueStatementsToList(List<String> allSQLs, Set<String> uniqueSQLs, List subList) {
    for (Object subListItem : subList) {
      // Statements are lowercased before comparison, and the lowercase text is what gets returned.
      // Order is first occurrence, entity tables before typelist tables.
      String sql = ((String) subListItem).toLowerCase();
      if (!uniqueSQLs.contains(sql)) {
        allSQLs.add(sql);
        uniqueSQLs.add(sql);
      }
    }
  }

  public List getDropReferentialIntegritySQL(AbstractTable table) {
    String tableName = table.getName();
    DBCatalogSupport dbCatalogSupport = DatabaseDependencies.getDatabase().getDBCatalogSupport();
    List sqlList = new NoDuplicatesArrayList();

    String[] sqls = dbCatalogSupport.getDropNonSelfReferencingForeignKeysSQL(tableName);
    sqlList.addAll(Arrays.asList(sqls));
    // Referencing foreign keys are queued before the primary key they depend on. Both are added
    // only when the database reports a primary key for the table.
    if (dbCatalogSupport.getPrimaryKeyNameFromDatabase(tableName) != null) {
      sqls = dbCatalogSupport.getDropReferencingForeignKeysSQL(tableName);
      sqlList.addAll(Arrays.asList(sqls));
      String sql = dbCatalogSupport.getDropPrimaryKeySQL(tableName);
      sqlList.add(sql);
    }

    return sqlList;
  }

  /**
   * add rejects null and any string whose lowercase form is already present. It stores the
   * lowercase form and returns false when nothing was added.
   */
  private class NoDuplicatesArrayList extends ArrayList {

    @Override
    public boolean add(Object obj) {
      // A non-String argument fails this assertion.
      Assert.check(obj instanceof String ? null : "NoDuplicatesArrayList needs a string");
      String str = (String) obj;
      return ((str != null) &&
              (!contains(str.toLowerCase())) &&
              (super.add(str.toLowerCase())));
    }
  }

  private DataModel getDataModel() {
    return getDatabase().getDataModel();
  }

  private Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }
}
