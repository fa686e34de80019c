/*
 * Compares the application's data model with a DatabaseSchema read from a database and collects
 * each discrepancy as a readable message instead of stopping at the first one.
 * verifyDatabaseSchema drives the run. It synchs index names, then checks each entity table and
 * its staging table, unused columns, typelist tables and their contents, stray database tables,
 * sequences, stored procedures, and the table and encrypted-column registries, all appending to
 * one shared error list. The ignore maps and flag, filled through the add and set methods, must be
 * set before that call to suppress known differences. Objects on the two sides are paired by
 * lower-cased or case-insensitive name, or by position after sorting copies.
 */
package com.elnovio.pl.system.database;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.util.Nameable;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.ColumnSchema;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBForeignKey;
import com.elnovio.pl.system.database.datamodel.DBKeyColumn;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.DBSequence;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBStoredProcedure;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.ForeignKeyConstraintSchema;
import com.elnovio.pl.system.database.datamodel.KeyColumnSchema;
import com.elnovio.pl.system.database.datamodel.PrimaryKeyConstraintSchema;
import com.elnovio.pl.system.database.datamodel.SequenceSchema;
import com.elnovio.pl.system.database.datamodel.StoredProcedureSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.dbddloptions.DatabaseDDLOptionsConfig;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.metadata.typelist.TypeListTableRow;
import com.elnovio.pl.system.database.registry.EncryptedColumnRegistry;
import com.elnovio.pl.system.database.registry.TableRegistry;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.util.Assert;

import gw.datatype.IDataType;
import gw.datatype.JdbcType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.util.CaseInsensitiveHashMap;
import gw.util.CaseInsensitiveSet;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Instances hold only ignore settings; the data model, database and registries are fetched through
 * DatabaseDependencies on each call, so one verifier can run repeated verifications with the same
 * settings.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class DatabaseSchemaVerifier {
  // Names longer than this are reported by verifyTableName; a 30-character name passes and a
  // 31-character name is reported.
  private final static int MAX_TABLE_NAME_LENGTH = 30;

  // Maps a table name to the lower-cased names of database columns that verifyColumns removes from
  // the database column list before comparing. Lower-casing in addColumnToIgnore matches the
  // getLowerCaseName value tested during that filtering.
  private Map<String, Set<String>> _ignoredColumns = new CaseInsensitiveHashMap<String, Set<String>>();
  // The three table maps act as sets: each name is stored as its own value and lookups only test
  // for null. Database tables listed here are not reported by verifyAllTablesInDatabaseInDataModel
  // when they have no data model counterpart.
  private Map<String, String> _ignoredDatabaseTables = new CaseInsensitiveHashMap<String, String>();
  // Tables whose unused columns verifyUnusedTableColumns does not report.
  private Map<String, String> _ignoredDatabaseTablesWithUnusedColumns = new CaseInsensitiveHashMap<String, String>();
  // Registry entries named here are not reported when verifyTableRegistry finds no data model
  // table for them.
  private Map<String, String> _ingoredTableRegistryEntries = new CaseInsensitiveHashMap<String, String>();
  // When true, verifyUnusedTableColumns returns at once and reports no table, regardless of the
  // per-table map above.
  private boolean _ignoreAllTablesWithUnusedColumns = false;

  public void addColumnToIgnore(String table, String columnName) {
    // The first ignored column for a table creates its set; later calls for the same table add to
    // that set, and a repeated column collapses in the HashSet.
    Set<String> ignoredSet = _ignoredColumns.get(table);
    if (ignoredSet == null) {
      ignoredSet = new HashSet<String>();
      _ignoredColumns.put(table, ignoredSet);
    }
    // Only the column name is lower-cased; the table key is looked up through the
    // CaseInsensitiveHashMap that holds the sets.
    ignoredSet.add(columnName.toLowerCase());
  }

  public void addTableInDatabaseToIgnore(String tableName) {
    _ignoredDatabaseTables.put(tableName, tableName);
  }

  public void setIgnoreAllTablesWithUnusedColumns(boolean ignoreAllTablesWithUnusedColumns) {
    _ignoreAllTablesWithUnusedColumns = ignoreAllTablesWithUnusedColumns;
  }

  public void addTableInDatabaseWithUnusedColumnsToIgnore(String tableName) {
    _ignoredDatabaseTablesWithUnusedColumns.put(tableName, tableName);
  }

  public void addTableRegistryEntryToIgnore(String tableName) {
    _ingoredTableRegistryEntries.put(tableName, tableName);
  }

  /**
   * Verify the DatabaseSchema information for this datamodel against the DatabaseSchema information passed
   * in.  The DatabaseSchema information passed in should have been obtained from the database, thus providing
   * a comparison between the datamodel and actual database.
   *
   * @param dbSchema The DatabaseSchema information from the actual database, must not be <code>null</code>.
   * @return The list of error strings, or an empty <code>List</code> if no errors were found.
   */
  public List<String> verifyDatabaseSchema(DatabaseSchema dbSchema) {
    // Synch the index names in the data model to the names found in the database.
    getDataModel().clearIndexNamesSynched();
    // Index names are synched before any table is checked because verifyColumnBasedIndexes pairs
    // data model and database indexes by name; names that differ would otherwise appear as an
    // index present on only one side.
    getDataModel().synchIndexNamesInDataModelToOnDiskNames(dbSchema, false);
    List<String> errorList = new ArrayList<String>();

    DBTable[] dbTables = getDataModel().getDBTables();

    for (DBTable dbTable : dbTables) {
      // Two different TableSchemas in the case of staging tables.
      TableSchema tableSchema = dbSchema.getTable(dbTable.getName());
      // verifyTable reports the table as missing when getTable returns null for its name. The
      // staging table below is looked up separately under its own name.
      verifyTable(dbTable, tableSchema, errorList);
      if (dbTable.getStagingTable() != null) {
        DBStagingTable stagingTable = dbTable.getStagingTable();
        tableSchema = dbSchema.getTable(stagingTable.getName());
        // Staging tables get the shorter verifyStagingTable check, which covers name length,
        // columns and indexes only.
        verifyStagingTable(stagingTable, tableSchema, errorList);
      }
    }
    // Runs over every table in the database schema, not only those in the data model.
    verifyUnusedTableColumns(dbSchema, errorList);

    Set<String> typeListNames = MetadataLoader.getInstance().getTypelistNames();
    DBTypeListTable[] typeListTables = getDataModel().getDBTypeListTables();
    // When the counts differ, no typelist contents are checked, because the loop below pairs
    // typelists and tables by position and would misalign.
    if (typeListNames.size() != typeListTables.length) {
      errorList.add("# of typeLists - " + typeListNames.size() + ", does not match the number of DBTypeListTables - " + typeListTables.length);
    }
    else {
      // The loader's names are copied into a list and sorted case-insensitively, so index ctr
      // selects the typelist meant to correspond to typeListTables[ctr].
      List<String> typeLists = new ArrayList<String>(typeListNames);
      Collections.sort(typeLists, new Comparator<String>() {
        public int compare(String o1, String o2) {
          return o1.compareToIgnoreCase(o2);
        }
      });
      // use nondestructive sort on DBTypeListTable, so the data model's array is left untouched
      typeListTables = (DBTypeListTable[]) getNondestructiveSortedArray(typeListTables, DBTypeListTable.class, new Comparator<DBTypeListTable>() {
        public int compare(DBTypeListTable o1, DBTypeListTable o2) {
          // Tables sort by their typelist's relative name lower-cased, so the order follows the
          // same case-insensitive key as the names list above and the two sequences line up one to
          // one.
          return o1.getTypeList().getRelativeName().toLowerCase().compareTo(o2.getTypeList().getRelativeName().toLowerCase());
        }
      });

      for (int ctr = 0; ctr < typeListTables.length; ctr++) {
        DBTypeListTable typeListTable = typeListTables[ctr];
        TableSchema tableSchema = dbSchema.getTable(typeListTable.getName());
        // Pairing is by position. With sorted names [Alpha, beta] and sorted tables for alpha and
        // beta, ctr 0 pairs Alpha with the alpha table. The typelist equality test in
        // verifyTypeListTable reports a pair that does not belong together.
        ITypeList typeList = MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType(typeLists.get(ctr));
        verifyTypeListTable(typeListTable, tableSchema, typeList, errorList);
      }
    }
    // After the per-table checks, this covers the reverse direction: database tables with no data
    // model counterpart.
    verifyAllTablesInDatabaseInDataModel(dbSchema, errorList);

    // Sequence checks are skipped entirely where the catalog support reports no sequence support.
    if (getDatabase().getDBCatalogSupport().supportsSequences()) {
      verifySequences(dbSchema, errorList);
    }
    verifyStoredProcedures(dbSchema, errorList);
    // Both registry checks run last, and each reinitializes its registry before reading it.
    verifyTableRegistry(errorList);
    verifyEncryptedColumnRegistry(errorList);
    return errorList;
  }

  // Reports a count mismatch, then each sequence name found on only one side. For example, 10
  // database sequences against 9 in the data model gives the count message plus the name-level
  // messages that explain it.
  private void verifySequences(DatabaseSchema dbSchema, List<String> errorList) {
    Set<SequenceSchema> dbSequences = dbSchema.getSequenceSchemasOrderedByName();
    DBSequence[] sequences = getDataModel().getDBSequences();
    if (dbSequences.size() != sequences.length) {
      errorList.add("# of sequences in the database - " + dbSequences.size() + ", does not match the number of DBSequences - " + sequences.length);
    }

    Set<String> dbSequenceNames = dbSchema.getSequenceNames();
    // Data model names go into a CaseInsensitiveSet. Database names are therefore tested against
    // that set, while the second loop tests data model names against the set returned by
    // getSequenceNames.
    Set<String> dmSequenceNames = new CaseInsensitiveSet();
    for (DBSequence sequence : sequences) {
      dmSequenceNames.add(sequence.getName());
    }
    // show any extra DB sequence names
    for (String dbSequenceName : dbSequenceNames) {
      if (!dmSequenceNames.contains(dbSequenceName)) {
        errorList.add("Sequence " + dbSequenceName + " exists in the database, but not in the data model.");
      }
    }
    // and any extra DM sequence names
    for (String dmSequenceName : dmSequenceNames) {
      if (!dbSequenceNames.contains(dmSequenceName)) {
        errorList.add("Sequence " + dmSequenceName + " exists in the data model, but not in the database.");
      }
    }
  }

  // Pairs stored procedures by map key. The first loop reports database-only names, type
  // mismatches and text mismatches; the second reports data-model-only names. Matching uses each
  // map's own key equality, so a name must be keyed the same way in both maps to pair.
  private void verifyStoredProcedures(DatabaseSchema databaseSchema, List<String> errorList) {
    // Stored Procedures from the datamodel
    Map<String, DBStoredProcedure> dataModelSPs = getDataModel().getDBStoredProcedures();
    // Stored Procedures from the DB
    Map<String, StoredProcedureSchema> databaseSPs = databaseSchema.getDatabaseStoredProcedures();


    // The count mismatch is reported in addition to the per-name messages below, not instead of
    // them.
    if (databaseSPs.size() != dataModelSPs.size()) {
      errorList.add("# of StoredProcedure in the database - " + databaseSPs.size()
              + ", does not match the number of DBStoredProcedure - " + dataModelSPs.size());
    }

    for (String databaseSPName : databaseSPs.keySet()) {
      if (!dataModelSPs.containsKey(databaseSPName)) {
        errorList.add("Stored procedure " + databaseSPName
                + " exists in the database, but not in the data model.");
        // An unmatched database procedure has nothing to compare against, so its type and text
        // checks are skipped.
        continue;
      }

      // compare database SP definition to data model SP definition text
      StoredProcedureSchema databaseSP = databaseSPs.get(databaseSPName);
      DBStoredProcedure datamodelSP = dataModelSPs.get(databaseSPName);

      // Both type strings are computed before the type comparison and are used only in the
      // messages.
      String datamodelTypeString = StoredProcedureSchema.getStoredProcedureTypeString(datamodelSP.getType());
      String databaseTypeString = StoredProcedureSchema.getStoredProcedureTypeString(databaseSP.getType());

      if (databaseSP.getType() != datamodelSP.getType()) {
        errorList.add("Stored procedure " + databaseSPName + " in database of type " + databaseTypeString
                + " does not match type " + datamodelTypeString + " of datamodel stored procedure of same name.");
        // A type mismatch ends the comparison for this procedure; its text is not compared.
        continue;
      }
      // ignore whitespace for comparison purposes
      String databaseText = databaseSP.getText().replaceAll("\\s+", " ").trim();
      // Collapsing each whitespace run to one space and trimming makes the comparison ignore
      // layout, so "create or replace\n   procedure p is" becomes "create or replace procedure p
      // is".
      String datamodelText = datamodelSP.getText().replaceAll("\\s+", " ").trim();

      // the definition stored in the database may lack the leading "create or replace "
      if (datamodelText.startsWith("create or replace ")) {
        // "create or replace ".length() == 18
        datamodelText = datamodelText.substring(18);
      }

      // The prefix test above is case-sensitive, so only the exact lower-case prefix is stripped.
      // Containment rather than equality lets the database text carry extra text around the
      // definition. Continuing the example, "procedure p is" passes if it appears anywhere in the
      // normalized database text.
      if (!databaseText.contains(datamodelText)) {
        errorList.add(datamodelTypeString + " " + databaseSPName
                + " definition in database does not match definition of datamodel "
                + datamodelTypeString + " of same name.");
      }
    }

    // This second pass catches procedures defined only in the data model.
    for (String datamodelSPName : dataModelSPs.keySet()) {
      if (!databaseSPs.containsKey(datamodelSPName)) {
        errorList.add("storedProcedure " + datamodelSPName
                + " exists in the data model, but not in the database.");
      }
    }
  }

  /**
   * Verify that each table in the database has a matching entry in the data model.
   * @param dbSchema the DatabaseSchema information loaded from the database
   * @param errorList the list of errors for this table set
   */
  private void verifyAllTablesInDatabaseInDataModel(DatabaseSchema dbSchema, List<String> errorList) {
    // Collects every name the data model accounts for: each entity table, its test-harness shadow
    // name, its staging table if any, and each typelist table with its shadow name. A database
    // table matching any of these is not reported.
    Map<String, String> dmTableNames = new CaseInsensitiveHashMap<String, String>();
    DBTable[] dbTables = getDataModel().getDBTables();

    for (DBTable dbTable : dbTables) {
      dmTableNames.put(dbTable.getName(), dbTable.getName());
      dmTableNames.put(dbTable.getTestHarnessShadowName(), dbTable.getTestHarnessShadowName());
      if (dbTable.getStagingTable() != null) {
        dmTableNames.put(dbTable.getStagingTable().getName(), dbTable.getStagingTable().getName());
      }
    }
    DBTypeListTable[] typeListTables = getDataModel().getDBTypeListTables();
    for (DBTypeListTable table : typeListTables) {
      dmTableNames.put(table.getName(), table.getName());
      dmTableNames.put(table.getTestHarnessShadowName(), table.getTestHarnessShadowName());
    }

    TableSchema[] tableSchemas = dbSchema.getTableSchemasOrderedByName();
    for (TableSchema tableSchema : tableSchemas) {
      // A table is reported only when it is absent from both the ignore map and the collected
      // names.
      if ((_ignoredDatabaseTables.get(tableSchema.getName()) == null) &&
          (dmTableNames.get(tableSchema.getName()) == null)) {
        errorList.add(tableSchema.getName() + ": table found in database, but not in data model");
      }
    }
  }

  // Reports each database table whose unusedColumnCount is non-zero. The message includes the
  // catalog-specific SQL for physically dropping those columns.
  private void verifyUnusedTableColumns(DatabaseSchema dbSchema, List<String> errorList) {
    // don't check for anything, all database tables with unused columns are being ignored
    if (_ignoreAllTablesWithUnusedColumns) {
      return;
    }

    TableSchema[] tableSchemas = dbSchema.getTableSchemasOrderedByName();
    DBCatalogSupport dbCatalogSupport = DatabaseDependencies.getDatabase().getDBCatalogSupport();

    for (TableSchema tableSchema : tableSchemas) {
      if ((_ignoredDatabaseTablesWithUnusedColumns.get(tableSchema.getName()) == null) &&
          (tableSchema.unusedColumnCount() != 0)) {
        errorList.add(tableSchema.getName() + ": has unused columns. To physically drop them from the table, execute " +
            dbCatalogSupport.getDropUnusedColumnsSQL(tableSchema.getName()));
      }
    }
  }

  // Runs the full table checks, then compares the table's stored rows with the typelist's
  // typekeys. Rows and keys are copied, sorted by lower-cased code and split by retired flag in
  // that sorted order. Only the non-retired lists are then compared position by position.
  public void verifyTypeListTable(DBTypeListTable typeListTable, TableSchema tableSchema, ITypeList typeList, List<String> errorList) {
    // This assert runs only when Java assertions are enabled. It checks that the table name
    // derived from the typelist equals this table's name.
    assert SchemaConstants.getConstants().getTypeListTableName(typeList).equals(typeListTable.getName());
    verifyTable(typeListTable, tableSchema, errorList);

    // don't compare contents if the underlying typeList is different
    if (!typeListTable.getTypeList().equals(typeList)) {
      // Contents are compared only when the table belongs to this typelist, so rows of one list
      // are never paired with keys of another.
      errorList.add("type list mismatch, DBTypeListTable typelist - " + typeListTable.getTypeList().getRelativeName() + ", TypeList - " + typeList.getRelativeName());
    }
    else {
      // sort copies of the rows and typekeys by code so they can be compared pairwise
      TypeListTableRow[] tltrs = typeListTable.getContentsFromDatabase(tableSchema);
      tltrs = (TypeListTableRow[]) getNondestructiveSortedArray(tltrs, TypeListTableRow.class, new LowerCaseTypeListTableRowComparator());
      // getTypeKeys yields a collection, which is copied into an array so it can be sorted like
      // the rows.
      TypeKey[] typeKeys = (TypeKey[]) typeList.getTypeKeys(true).toArray(new TypeKey[0]);
      typeKeys = (TypeKey[]) getNondestructiveSortedArray(typeKeys, TypeKey.class, new LowerCaseTypeKeyComparator());

      List nonRetiredList = new ArrayList();
      List retiredList = new ArrayList();
      // Splitting keeps the sorted order, so position n in each non-retired list holds the nth
      // non-retired code on that side. Example: rows a, B and retired c, with keys A and b, give
      // non-retired rows [a, B] and keys [A, b], paired as a-A and B-b.
      getNonRetiredTypeListTableRows(tltrs, nonRetiredList, retiredList);
      List nonRetiredTypeKeys = new ArrayList();
      List retiredTypeKeys = new ArrayList();
      getNonRetiredTypeKeys(typeKeys, nonRetiredTypeKeys, retiredTypeKeys);

      compareNonRetiredTypeKeys(typeListTable, nonRetiredList, nonRetiredTypeKeys, errorList);
    }
  }


  // Staging tables get only name, column and index checks. Unlike verifyTable, there are no
  // compression, primary key, foreign key or pending-state checks.
  public void verifyStagingTable(DBStagingTable stagingTable, TableSchema tableSchema, List<String> errorList) {
    verifyTableName(stagingTable, errorList);
    verifyColumns(stagingTable, tableSchema, errorList);
    verifyColumnBasedIndexes(stagingTable, tableSchema, errorList);
  }

  // Each check appends its own errors and, once the table is found in the database, none stops the
  // others, so one table can produce several messages.
  public void verifyTable(AbstractDBTable table, TableSchema tableSchema, List errorList) {
    // Name length is checked before the null test, so a too-long name is still reported for a
    // table missing from the database.
    verifyTableName(table, errorList);
    if (tableSchema == null) {
      errorList.add(table.getName() + ": table found in data model, but not in database");
      return;
    }
    // The remaining checks all read tableSchema, hence the early return above.
    verifyTableCompression(table, tableSchema, errorList);
    verifyColumns(table, tableSchema, errorList);
    verifyPrimaryKeyConstraint(table, tableSchema, errorList);
    verifyForeignKeyConstraints(table, tableSchema, errorList);
    verifyColumnBasedIndexes(table, tableSchema, errorList);
    // Pending state is queried from the catalog support by table name, not read from tableSchema.
    verifyTableNotPending(table, errorList);
  }

  private void verifyTableName(AbstractTable table, List<String> errorList) {
    if (table.getName().length() > MAX_TABLE_NAME_LENGTH) {
      errorList.add(table.getName() + ": table name is too long, must be less than or equal to " +
          MAX_TABLE_NAME_LENGTH + " characters");
    }
  }


  // Both sides are converted to the DDL options config's compression type before comparing. The
  // data model side is the configured type for this table name; the database side is derived from
  // the schema's raw compression value.
  private void verifyTableCompression(AbstractTable table, TableSchema tableSchema, List<String> errorList) {
    DatabaseDDLOptionsConfig ddlconfig = DatabaseDependencies.getDatabase().getDatabaseDDLOptionsConfig();
    if (!ddlconfig.getTableCompressionType(table.getName()).
        equals(ddlconfig.getTableCompressionTypeFromCompression(tableSchema.getCompression()))) {
      errorList.add(table.getName()  + ": mismatch in compression for table '" +
          table.getName() + "' - '" + ddlconfig.getTableCompressionType(table.getName()) +
          "' in data model, '" + ddlconfig.getTableCompressionTypeFromCompression(tableSchema.getCompression()) +
          "' in physical database");
    }
  }

  private void verifyTableNotPending(AbstractTable table, List<String> errorList) {
    DBCatalogSupport dbCatalogSupport = getDatabase().getDBCatalogSupport();
    if (dbCatalogSupport.isTableInPendingState(table.getName())) {
      errorList.add(table.getName() + ": table is in pending state and is unusable");
    }
  }

  // Handles four cases. Both absent passes, and one side absent reports which side has the key.
  // When both exist, only the clustered flag is compared: a key clustered in the data model but
  // not in the database yields "primary key is clustered in the data model, but is not clustered
  // in the database".
  public void verifyPrimaryKeyConstraint(AbstractTable table, TableSchema tableSchema, List<String> errorList) {
    DBPrimaryKey dbPrimaryKey = table.getPrimaryKey();
    PrimaryKeyConstraintSchema pkcs = tableSchema.getPrimaryKeyConstraintSchema();
    if ((dbPrimaryKey == null) && (pkcs == null)) {
      return;
    }
    else if (dbPrimaryKey == null) {
      errorList.add(table.getName() + ": primary key found in database, but not in data model");
    }
    else if (pkcs == null) {
      errorList.add(table.getName() + ": primary key found in data model, but not in database");
    }
    else if (dbPrimaryKey.isClustered() != pkcs.isClustered()) {
      StringBuilder sb = new StringBuilder();
      sb.append(table.getName()).append(": primary key is ");
      if (!dbPrimaryKey.isClustered()) {
        sb.append("not ");
      }
      sb.append("clustered in the data model, but is ");
      if (!pkcs.isClustered()) {
        sb.append("not ");
      }
      sb.append("clustered in the database");
      errorList.add(sb.toString());
    }
  }

  // Data model keys are indexed by referencing column name, then each side is looked up in the
  // other by that column. Data model keys are matched through
  // getForeignKeyConstraintSchemaByColumnName, database constraints through the map built here. A
  // matched pair is also checked for the referenced table.
  public void verifyForeignKeyConstraints(AbstractDBTable table, TableSchema tableSchema, List<String> errorList) {
    DBForeignKey[] dbForeignKeys = table.getAllConstraintBackedForeignKeys();
    Map dbForeignKeysByColumnName = new CaseInsensitiveHashMap();
    for (DBForeignKey fk : dbForeignKeys) {
      // Two data model keys on the same referencing column share one map entry, and the later one
      // wins.
      dbForeignKeysByColumnName.put(fk.getReferencingColumn().getName(), fk);
    }
    ForeignKeyConstraintSchema[] fkcSchemas = tableSchema.getForeignKeyConstraintSchemas();
    // The count mismatch is reported alongside the per-column messages below.
    if (fkcSchemas.length != dbForeignKeys.length) {
      errorList.add(table.getName() + ": mismatch in number of foreign keys - "
        + dbForeignKeys.length + " in data model, " + fkcSchemas.length + " in physical database");
    }

    for (DBForeignKey dbForeignKey : dbForeignKeys) {
      ForeignKeyConstraintSchema foreignKeyConstraintSchema = tableSchema.getForeignKeyConstraintSchemaByColumnName(dbForeignKey.getReferencingColumn().getName());
      if (foreignKeyConstraintSchema == null) {
        errorList.add(table.getName() + ": no foreign key constraint in database for column " + dbForeignKey.getReferencingColumn().getName());
      }
      else if (!foreignKeyConstraintSchema.getColumnName().equalsIgnoreCase(dbForeignKey.getReferencingColumn().getName())) {
        errorList.add(table.getName() + ": mismatch in foreign key column for foreign key constraint "
            + foreignKeyConstraintSchema.getName() + " - " + dbForeignKey.getReferencingColumn().getName()
            + " in data model, " + foreignKeyConstraintSchema.getColumnName() + " in physical database");
      } else if (!foreignKeyConstraintSchema.getReferencedTableName().equalsIgnoreCase(dbForeignKey.getPrimaryKey().getTable().getName())) {
        // Compares the constraint's referenced table, ignoring case, with the table that owns the
        // primary key of the data model key.
        errorList.add(table.getName() + ": mismatch in foreign key column for foreign key constraint "
            + foreignKeyConstraintSchema.getName() + " - " + "points to " + dbForeignKey.getPrimaryKey().getTable().getName()
            + " in data model, " + foreignKeyConstraintSchema.getReferencedTableName() + " in physical database");
      }
    }

    for (ForeignKeyConstraintSchema fkcSchema : fkcSchemas) {
      if (dbForeignKeysByColumnName.get(fkcSchema.getColumnName()) == null) {
        errorList.add(table.getName() + ": no foreign key constraint in data model for column " + fkcSchema.getColumnName());
      }
    }
  }

  // Builds the list of tables the registry must contain, meaning entity tables, their staging
  // tables and typelist tables, then removes each from a copy of the registry's name-to-id map.
  // Example: data model A, B and registry a, c. B is reported missing, a is removed, and c remains
  // and is reported with a DELETE statement unless ignored.
  private void verifyTableRegistry(List<String> errorList) {
    DBTable[] dbTables = getDataModel().getDBTables();
    DBTypeListTable[] typeListTables = getDataModel().getDBTypeListTables();
    List<AbstractTable> abstractTables = new ArrayList<AbstractTable>();

    for (DBTable dbTable : dbTables) {
      abstractTables.add(dbTable);
      DBStagingTable stagingTable = dbTable.getStagingTable();
      if (stagingTable != null) {
        abstractTables.add(stagingTable);
      }
    }

    // typelist tables are expected in the registry as well
    abstractTables.addAll(Arrays.asList(typeListTables));

    TableRegistry registry = DatabaseDependencies.getTableRegistry();
    registry.reinitObjects();
    Map idsByTableNameMap = registry.getTableIdentifiersByName();
    Map tablesInRegistry = new CaseInsensitiveHashMap();
    // The registry's map is copied into a CaseInsensitiveHashMap, so the removals below affect
    // only the copy and lookups follow that map's key handling.
    tablesInRegistry.putAll(idsByTableNameMap);

    for (Object table : abstractTables) {
      AbstractTable abstractTable = (AbstractTable) table;
      String tableName = abstractTable.getName();
      if (!tablesInRegistry.containsKey(tableName)) {
        errorList.add(tableName + ": found in data model, but not in the table registry (" + registry.getRegistryTableName() + ")");
      } else {
        // Removing matched names leaves only the registry entries that no data model table
        // claimed.
        tablesInRegistry.remove(tableName);
      }
    }

    // report the remaining registry entries, skipping those configured to be ignored
    for( Object o : tablesInRegistry.keySet() ){
      String tableName = (String) o;
      if( _ingoredTableRegistryEntries.get( tableName) != null) {
        continue;
      }
      
      StringBuffer sb = new StringBuffer();
      // The message carries ready-to-run SQL. The table and column names come from
      // TableRegistryEntry's entity metadata, and the leftover name is quoted as a literal.
      sb.append(tableName).append(": found in table registry (")
            .append(registry.getRegistryTableName()).append("), but not in the data model.  The SQL statement for removing the entry is:\n\t")
              .append("DELETE FROM ").append(getTableName(TableRegistryEntry.TYPE.get())).append(" WHERE ").append(getColumnName(TableRegistryEntry.TABLENAME_PROP.get()))
                 .append(" = '").append(tableName).append("'");
      errorList.add(sb.toString());
    }
  }

  // Delegates the whole check to the encrypted column registry after reinitializing it, and
  // appends whatever messages it returns.
  private void verifyEncryptedColumnRegistry(List<String> errorList) {
    EncryptedColumnRegistry encryptedColumnRegistry = DatabaseDependencies.getEncryptedColumnRegistry();
    encryptedColumnRegistry.reinitObjects();
    errorList.addAll(encryptedColumnRegistry.verifyEncryptedColumns(getDataModel()));
  }



  // Resolves an entity type's physical table name through its TableMetadata; used to build the
  // registry DELETE statement.
  private static String getTableName(IEntityType eit) {
    return TableMetadata.getTableMetadata(eit).getTableName();
  }

  // Resolves a property's physical column name through DBColumnMetadata; also used in the registry
  // DELETE statement.
  protected static String getColumnName(IEntityPropertyInfo epi) {
    return DBColumnMetadata.getColumn(epi).getColumnName();
  }

  // Only columns flagged as physical take part in column verification; the rest are left out of
  // the counts and name matching in verifyColumns.
  private DBColumn[] getPhysicalColumns(AbstractTable table) {
    DBColumn[] dbColumnArray = table.getDBColumns();
    List columns = new ArrayList();
    for (DBColumn column : dbColumnArray) {
      if (column.isPhysicalColumn()) {
        columns.add(column);
      }
    }
    return (DBColumn[]) columns.toArray(new DBColumn[columns.size()]);
  }

  // Compares the data model's physical columns with database columns after removing ignored ones.
  // Both sides are keyed by lower-cased name, counts are compared, and each side is looked up in
  // the other's map. Matched pairs are checked in a fixed order: nullability, identity, length,
  // then precision and scale. The first mismatch ends that column's checks, so each column yields
  // at most one attribute message.
  public void verifyColumns(AbstractTable table, TableSchema tableSchema, List<String> errorList) {
    DBColumn[] dbColumnArray = getPhysicalColumns(table);
    Map dbColumnsByName = buildMapKeyedByLowerCaseName(dbColumnArray);

    ColumnSchema[] csArray = tableSchema.getColumnSchemas();
    // leave out the database columns configured to be ignored for this table
    Set ignoredColumns = _ignoredColumns.get(table.getName());
    // Example: with legacy_flag ignored for this table, database columns id, name and legacy_flag
    // shrink to id and name before counting, so a data model with id and name shows no mismatch.
    if (ignoredColumns != null) {
      Assert.check(ignoredColumns.size() > 0 ? null : "expected size to be > 0 for " + table.getName());
      List nonIgnored = new ArrayList();
      for (ColumnSchema columnSchema : csArray) {
        if (!ignoredColumns.contains(columnSchema.getLowerCaseName())) {
          nonIgnored.add(columnSchema);
        }
      }
      csArray = (ColumnSchema[]) nonIgnored.toArray(new ColumnSchema[nonIgnored.size()]);
    }
    Map cssByName = buildMapKeyedByLowerCaseName(csArray);

    // Counts are compared after filtering, so ignored columns never add to the database count.
    if (dbColumnArray.length != csArray.length) {
      errorList.add(table.getName() + ": mismatch in number of columns - " + dbColumnArray.length + " in data model, " + csArray.length + " in physical database");
    }
    // The sorted copies make messages come out in name order. Matching itself goes through the
    // maps built above.
    Comparator comparator = new LowerCaseNameableComparator();
    dbColumnArray = (DBColumn[]) getNondestructiveSortedArray(dbColumnArray, DBColumn.class, comparator);
    csArray = (ColumnSchema[]) getNondestructiveSortedArray(csArray, ColumnSchema.class, comparator);

    for (ColumnSchema columnSchema : csArray) {
      DBColumn dbColumn = getMatchingDBColumn(columnSchema, dbColumnsByName);
      if (dbColumn == null) {
        errorList.add(table.getName() + ": Column, " + columnSchema.getLowerCaseName() + ", exists in physical database but is not in the data model");
      }
    }
    for (DBColumn dbColumn : dbColumnArray) {
      ColumnSchema columnSchema = getMatchingColumnSchema(dbColumn, cssByName);
      if (columnSchema == null) {
        errorList.add(table.getName() + ": Column, "+ dbColumn.getName().toLowerCase() + ", exists in the data model but is not in the physical database");
      }
      else {
        // Nullability is compared first; a mismatch here skips identity, length, precision and
        // scale for this column.
        if (dbColumn.isNullableInDatabase() != columnSchema.isNullable()) {
          errorList.add(table.getName() + "." + dbColumn.getName() + ": nullability mismatch, data model - " + dbColumn.isNullableInDatabase() + ", physical database - " + columnSchema.isNullable());
        } else if (dbColumn.isIdentity() != columnSchema.isIdentity()) {
          errorList.add(table.getName() + "." + dbColumn.getName() + ": Identity mismatch, data model - " + dbColumn.isIdentity() + ", physical database - " + columnSchema.isIdentity());
        } else {
          IDataType adt = dbColumn.getDataType();

          // For CLOBs, lengths are compared only where the catalog support applies lengths to LOB
          // columns. Equal lengths, or no LOB length support, fall through to the precision and
          // scale checks.
          if (adt.asPersistentDataType().getJdbcType() == JdbcType.CLOB) {
            // CLOB lengths are compared only where the database supports LOB lengths
            if (getDatabase().getDBCatalogSupport().isLengthApplicableForLOBColumns() && adt.asPersistentDataType().getLength() != columnSchema.getLength()) {
              errorList.add(table.getName() + "." + dbColumn.getName() + ": length mismatch, data model - "
                  + adt.asPersistentDataType().getLength() + ", physical database - " + columnSchema.getLength());
              // skip the remaining checks for this column
              continue;
            }
          } else if (adt.asPersistentDataType().hasLength()) {
            // Types with a length must match exactly. For example, 255 in the data model against
            // 100 in the database is reported, and precision and scale are skipped.
            if (adt.asPersistentDataType().getLength() != columnSchema.getLength()) {
              errorList.add(table.getName() + "." + dbColumn.getName() + ": length mismatch, data model - "
                  + adt.asPersistentDataType().getLength() + ", physical database - " + columnSchema.getLength());
              // skip the remaining checks for this column
              continue;
            }
          } else if (columnSchema.getLength() > 0){
            // A data model type without a length requires a database length of zero or less.
            errorList.add(table.getName() + "." + dbColumn.getName() + ": length mismatch, data model does not have length, system tables do -  " + columnSchema.getLength());
            // skip the remaining checks for this column
            continue;
          }

          // Decimal types compare precision before scale and report only the first that differs.
          // For example, 18,2 against 18,4 reports scale, while 18,2 against 20,4 reports only
          // precision.
          if (adt.asPersistentDataType().isDecimalBased()) {
            if (adt.asPersistentDataType().getPrecision() != columnSchema.getPrecision()) {
              errorList.add(table.getName() + "." + dbColumn.getName() + ": precision mismatch, data model - " + adt.asPersistentDataType().getPrecision() + ", system tables - " + columnSchema.getPrecision());
            }
            else if (adt.asPersistentDataType().getScale() != columnSchema.getScale()) {
              errorList.add(table.getName() + "." + dbColumn.getName() + ": scale mismatch, data model - " + adt.asPersistentDataType().getScale() + ", system tables - " + columnSchema.getScale());
            }
          }
          else if (columnSchema.getPrecision() > 0) {
            // A non-decimal type must show no positive precision in the database, and then no
            // positive scale.
            errorList.add(table.getName() + "." + dbColumn.getName() + ": precision mismatch, data model does not have precision, system tables do -  "  + columnSchema.getPrecision());
          }
          else if (columnSchema.getScale() > 0) {
            errorList.add(table.getName() + "." + dbColumn.getName() + ": scale mismatch, data model does not have scale, system tables do -  " + columnSchema.getScale());
          }
        }
      }
    }
  }

  // Matches data model and database indexes by name in both directions. A count mismatch is
  // reported first, and each unmatched index is reported with its key columns. Matched pairs are
  // checked for uniqueness, clustering and key columns.
  public void verifyColumnBasedIndexes(AbstractTable table, TableSchema tableSchema, List<String> errorList) {
    if (tableSchema == null) {
      errorList.add(table.getName() + ": NULL TableMetaData");
      return;      
    }
    DBColumnBasedIndex[] indexes = table.getColumnBasedIndexes();
    CaseInsensitiveHashMap dmIndexesByName = new CaseInsensitiveHashMap();
    for (DBColumnBasedIndex dmIndex : indexes) {
      dmIndexesByName.put(dmIndex.getName(), dmIndex);
    }
   
    ColumnBasedIndexSchema[] cbimds = tableSchema.getColumnBasedIndexes();
    CaseInsensitiveHashMap cbimdsByName = new CaseInsensitiveHashMap();
    for (ColumnBasedIndexSchema cbimd : cbimds) {
      cbimdsByName.put(cbimd.getName(), cbimd);
    }
    if (indexes.length != cbimds.length) {
      errorList.add(table.getName() + ": column-based index  mismatch, datamodel - " + indexes.length + ", system tables - " +
        cbimds.length);
    }
    for (DBColumnBasedIndex index : indexes) {
      // When reached from verifyDatabaseSchema, data model index names have already been synched
      // to the on-disk names, so this name lookup can succeed.
      ColumnBasedIndexSchema cbis = (ColumnBasedIndexSchema) cbimdsByName.get(index.getName());
      if (cbis == null) {
        errorList.add(table.getName() + ": column-based index " + index.getName() + index.getKeyColumnDisplayString() +
          " exists in data model, but not in physical database");
      } else {
        checkIndexUniqueness(table, index, cbis, errorList);
        checkIndexClustered(table, index, cbis, errorList);
        checkKeyColumns(table, index, cbis, errorList);
      }
    }

    // An index present on both sides reaches the uniqueness, clustering and key-column checks from
    // both loops, so a difference there appears once per loop. Compression is compared only in
    // this loop.
    for (ColumnBasedIndexSchema cbis : cbimds) {
      DBColumnBasedIndex index = (DBColumnBasedIndex) dmIndexesByName.get(cbis.getName());
      if (index == null) {
        KeyColumnSchema[] keyColumns = cbis.getKeyColumns();
        StringBuffer sb = new StringBuffer();
        // For database key columns X and Y, this builds " (X, Y)", which is appended after the
        // index name in the message.
        sb.append(" (");
        for (int keyCtr = 0; keyCtr < keyColumns.length; keyCtr++) {
          if (keyCtr > 0) {
            sb.append(", ");
          }
          sb.append(keyColumns[keyCtr].getName());
        }
        sb.append(")");
        errorList.add(table.getName() + ": column-based index " + cbis.getName() + sb.toString() +
          " exists in physical database, but not in data model");
      } else {
        checkIndexUniqueness(table, index, cbis, errorList);
        checkIndexClustered(table, index, cbis, errorList);
        checkIndexCompression(table, index, cbis, errorList);
        checkKeyColumns(table, index, cbis, errorList);
      }
    }
  }

  private void checkIndexUniqueness(AbstractTable table, DBColumnBasedIndex index, ColumnBasedIndexSchema cbis, List<String> errorList) {
    if (index.isUnique() != cbis.isUnique()) {
      errorList.add(table.getName() + "." + index.getName().toLowerCase() + ": uniqueness mismatch, datamodel - "+ index.isUnique()
        + ", system tablse - " + cbis.isUnique());
    }
  }

  private void checkIndexClustered(AbstractTable table, DBColumnBasedIndex index, ColumnBasedIndexSchema cbis, List<String> errorList) {
    // Clustering is compared only where the catalog supports clustered indexes; elsewhere the
    // flags on both sides are not examined.
    if ((DatabaseDependencies.getDatabase().getDBCatalogSupport()).supportsClusteredIndexes()) {
      if (index.isClustered() != cbis.isClustered()) {
        errorList.add(table.getName() + "." +
        index.getName().toLowerCase() + ": index is clustered mismatch, datamodel - " + index.isClustered()
          + ", system table - " + cbis.isClustered());
      }
    }
  }

  // As with table compression, both sides go through the DDL options config. The type configured
  // for this table and its key column names is compared against the type derived from the database
  // index's compression value.
  private void checkIndexCompression(AbstractTable table, DBColumnBasedIndex index, ColumnBasedIndexSchema cbis, List<String> errorList) {
    DatabaseDDLOptionsConfig ddlconfig = DatabaseDependencies.getDatabase().getDatabaseDDLOptionsConfig();
    if (!ddlconfig.getIndexCompressionType(table.getName(), index.getKeyColumnNames()).
        equals(ddlconfig.getIndexCompressionTypeFromCompression(cbis.getCompression()))) {
      errorList.add(table.getName()  + ": mismatch in compression for Index '" +
          index.getName() + "' - '" + ddlconfig.getIndexCompressionType(table.getName(), index.getKeyColumnNames()) +
          "' in data model, '" + ddlconfig.getIndexCompressionTypeFromCompression(cbis.getCompression()) +
          "' in physical database");
    }
  }

  // Key columns are compared by position, so order matters: data model (a, b) against database (b,
  // a) gives a name mismatch at both positions. At each position the name is checked first, and
  // the sort direction only when the names agree. A count difference skips the positional checks
  // entirely.
  private void checkKeyColumns(AbstractTable table, DBColumnBasedIndex index, ColumnBasedIndexSchema cbis, List<String> errorList) {
    DBKeyColumn[] indexKeyColumns = index.getKeyColumns();
    KeyColumnSchema[] cbimdKeyColumns = cbis.getKeyColumns();
    if (indexKeyColumns.length != cbimdKeyColumns.length) {
      errorList.add(table.getName() + "." +
              index.getName().toLowerCase() + ": key column count mismatch, datamodel - " + indexKeyColumns.length + " " +
        index.getKeyColumnDisplayString() + ", system tables - " + cbimdKeyColumns.length + " " + cbis.getKeyColumnDisplayString());
    } else {
      for (int keyCtr = 0; keyCtr < indexKeyColumns.length; keyCtr++) {
        DBKeyColumn dmKeyColumn = indexKeyColumns[keyCtr];
        KeyColumnSchema schemaKeyColumn = cbimdKeyColumns[keyCtr];
        ColumnSchema schemaColumn = schemaKeyColumn.getColumnSchema();
        // Names are compared lower-cased on both sides, with the database name read through the
        // key column's ColumnSchema.
        if (! dmKeyColumn.getName().toLowerCase().equals(schemaColumn.getLowerCaseName())) {
          errorList.add(table.getName() + "." +
            index.getName().toLowerCase() + " (data model key columns -  " +
            index.getKeyColumnDisplayString() + ", physical database key columns - " + cbis.getKeyColumnDisplayString() + ")"
            + ": key column names do not match, datamodel - " + dmKeyColumn.getName().toLowerCase() + ", system tables - " +
            schemaColumn.getLowerCaseName());
        }
        else if (dmKeyColumn.isAscending() != schemaKeyColumn.isAscending()) {
          errorList.add(table.getName() + "." +
            index.getName() + " (data model key columns -  " +
            index.getKeyColumnDisplayString() + ", physical database key columns - " + cbis.getKeyColumnDisplayString() + ")" +
            ": key column sort directions do not match for '" + dmKeyColumn.getName() + "', datamodel - " +  dmKeyColumn.getSortDirection()
              + ", system tables - " + schemaKeyColumn.getSortDirection());
        }
      }
    }
  }

    /**
     * Given an array of Nameable, builds a Map that can be used to map from Nameable's name to the Nameable object.
     * This Map is keyed using the name of the Nameable in lowercase.
     * @param nameables an array of Nameable
     * @return a Map from Nameable's name (in lowercase) to the Nameable object
     */
    private Map buildMapKeyedByLowerCaseName(Nameable[] nameables) {
      // Duplicate lower-cased names overwrite earlier entries, so the last one in array order is
      // kept.
      HashMap map = new HashMap();
      for (Nameable nameable : nameables) {
        map.put(nameable.getName().toLowerCase(), nameable);
      }
      return map;
    }

    // The lookup lower-cases the name as the map keys were built, so case differences between data
    // model and database names do not prevent a match.
    private ColumnSchema getMatchingColumnSchema(DBColumn column, Map cssByLowerCaseName) {
      return (ColumnSchema) cssByLowerCaseName.get(column.getName().toLowerCase());
    }

    private DBColumn getMatchingDBColumn(ColumnSchema columnSchema, Map dbColumnsByLowerCaseName) {
      return (DBColumn) dbColumnsByLowerCaseName.get(columnSchema.getLowerCaseName());
    }

  // Reports a count mismatch, then compares pairs up to the shorter list's length by building a
  // TypeListTableRow from each typekey and diffing it against the stored row. Example: 5 stored
  // rows and 3 typekeys give one count message and 3 pairwise comparisons, so rows 4 and 5 show up
  // only in the count.
  private void compareNonRetiredTypeKeys(DBTypeListTable typeListTable, List nonRetiredList, List nonRetiredTypeKeys, List<String> errorList) {
    if (nonRetiredList.size() != nonRetiredTypeKeys.size()) {
      errorList.add(typeListTable.getName() + ": non-retired content mismatch, data model - " + nonRetiredTypeKeys.size() + ", typelist table - " + nonRetiredList.size());
    }

    // Takes the smaller of the two sizes, so neither list is indexed past its end.
    int maxCtr = (nonRetiredList.size() >= nonRetiredTypeKeys.size()) ? nonRetiredTypeKeys.size() : nonRetiredList.size();
    for (int ctr = 0; ctr < maxCtr; ctr++) {
      TypeListTableRow tltr1 = (TypeListTableRow) nonRetiredList.get(ctr);
      TypeKey typeKey = (TypeKey) nonRetiredTypeKeys.get(ctr);
      // In each Diff, value1 comes from the stored row and value2 from the typekey-built row,
      // which is why the message labels them typelist table and data model.
      TypeListTableRow tltr2 = new TypeListTableRow(typeKey);
      Collection<TypeListTableRow.Diff> diffs = tltr1.compare(tltr2);
      for (TypeListTableRow.Diff diff : diffs) {
        errorList.add(typeListTable.getName() + ": non-retired typekey mismatch on "
          + diff.getColumnName() + ", data model - " + diff.getValue2() + ", typelist table - " + diff.getValue1());
      }
    }

  }

  // Partitioning keeps the input order within each list, so the sorted order survives the split.
  private void getNonRetiredTypeListTableRows(TypeListTableRow[] tltrs, List nonRetiredList, List retiredList) {
    // add non-retired rows to the nonRetired list, and the rest to the retired list
    for (TypeListTableRow tltr : tltrs) {
      if (!tltr.getRetired())
        nonRetiredList.add(tltr);
      else
        retiredList.add(tltr);
    }
  }

  private void getNonRetiredTypeKeys(TypeKey[] typeKeys, List nonRetiredList, List retiredList) {
    // add non-retired typekeys to the nonRetired list, and the rest to the retired list

    for (TypeKey typeKey : typeKeys) {
      if (!typeKey.isRetired())
        nonRetiredList.add(typeKey);
      else
        retiredList.add(typeKey);
    }
  }

  // Orders Nameables by lower-cased name. It is used for both the DBColumn and the ColumnSchema
  // copies, so both sort on the same key.
  private class LowerCaseNameableComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      Nameable n1 = (Nameable) o1;
      Nameable n2 = (Nameable) o2;
      return n1.getName().toLowerCase().compareTo(n2.getName().toLowerCase());
    }
  }

  // Orders rows by lower-cased type code, the same key LowerCaseTypeKeyComparator uses for
  // typekeys, so sorted rows and keys line up by code.
  private class LowerCaseTypeListTableRowComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      TypeListTableRow n1 = (TypeListTableRow) o1;
      TypeListTableRow n2 = (TypeListTableRow) o2;
      return n1.getTypeCode().toLowerCase().compareTo(n2.getTypeCode().toLowerCase());
    }
  }

  private class LowerCaseTypeKeyComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      TypeKey n1 = (TypeKey) o1;
      TypeKey n2 = (TypeKey) o2;
      return n1.getCode().toLowerCase().compareTo(n2.getCode().toLowerCase());
    }
  }

  // Returns a sorted copy and leaves the caller's array untouched. The copy is created with
  // componentClass as its element type so callers can cast the result to DBColumn[], TypeKey[] and
  // so on, a cast a plain Object[] would fail. An empty input is returned as is and still casts,
  // since it is the caller's own typed array.
  private Object[] getNondestructiveSortedArray(Object[] objects, Class componentClass, Comparator comparator) {
    if (objects.length == 0) {
      return objects;
    }
    Object[] copy = (Object[]) Array.newInstance(componentClass, objects.length);
    System.arraycopy(objects, 0, copy, 0, objects.length);
    // Arrays.sort on objects is stable, so elements equal under the comparator, such as names
    // differing only in case, keep their input order.
    Arrays.sort(copy, comparator);
    return copy;
  }

  // The data model is looked up through the database on every call rather than held by the
  // verifier.
  private DataModel getDataModel(){
    return getDatabase().getDataModel();
  }

  private Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }

}
