/*
 * Compares the physical database schema, as read into a DatabaseSchema, with the data model and
 * the upgrader DDL configuration, and collects the differences as display-key messages in a list.
 * verifyDatabaseSchema drives the run: each model table and its staging table goes through
 * verifyTable or verifyStagingTable, which fan out to compression, dataspace, column, key, index
 * and partitioning checks. Typelist tables additionally have their rows compared against the
 * typelist's type keys, and then database tables, sequences, stored procedures and column
 * registries are cross-checked. Per-database DDL settings and the Oracle LOB catalog info are
 * loaded once in the constructor and shared by every check. The ignore flags are read during
 * verification, so their setters must be called before verifyDatabaseSchema.
 */
package com.elnovio.pl.system.database;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.util.Nameable;
import com.elnovio.pl.system.database.config.DataspaceConfig;
import com.elnovio.pl.system.database.config.MssqlDdlSettings;
import com.elnovio.pl.system.database.config.OraDdlSettings;
import com.elnovio.pl.system.database.config.OraIndexPartitioningSettings;
import com.elnovio.pl.system.database.config.OraTablePartitioningSettings;
import com.elnovio.pl.system.database.config.UpgraderConfiguration;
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
import com.elnovio.pl.system.database.datamodel.OraLobColumn;
import com.elnovio.pl.system.database.datamodel.PrimaryKeyConstraintSchema;
import com.elnovio.pl.system.database.datamodel.SequenceSchema;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.StoredProcedureSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.typelist.TypeListTableRow;
import com.elnovio.pl.system.database.registry.EncryptedColumnRegistry;
import com.elnovio.pl.system.database.schema.IndexColumns;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.support.OracleCatalogSupport;
import com.elnovio.pl.system.database.support.OracleDdlSupport;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.server.config.database.MssqlCompressionType;
import com.elnovio.pl.system.server.config.database.OracleIndexPartitioningLocality;
import com.elnovio.pl.system.server.config.database.OracleIndexPartitioningType;
import com.elnovio.pl.system.server.config.database.OracleLobType;
import com.elnovio.pl.system.server.config.database.OracleTablePartitioningType;

import gw.api.locale.DisplayKey;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;
import gw.datatype.IPersistentDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.util.CaseInsensitiveSet;
import gw.util.CiHashMap;
import gw.util.Pair;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class DatabaseSchemaVerifier {

  /**
   * Tag of the profiler frame pushed for each verifyDatabaseSchema call, so the whole verification
   * shows up as one timed frame.
   */
  private static final ProfilerTag VERIFY_DATABASE_SCHEMA = new ProfilerTag("VerifyDatabaseSchema");
  /**
   * Kept in lower case because it is matched against the lowercased, whitespace-collapsed data
   * model procedure text; the same length is then cut from the unlowered text.
   */
  private static final String CREATE_OR_REPLACE_LOWER_CASE_PREFIX = "create or replace ";
  /**
   * When true, verifyUnusedTableColumns returns at once and no unused-column messages are
   * produced; defaults to false like the other ignore flags.
   */
  private boolean _ignoreAllTablesWithUnusedColumns = false;

  /**
   * Lets a denormalized source column that is shorter in the data model than in the database pass
   * the length check; a longer model column is still reported.
   */
  private boolean _ignoreDenormColumnsIfLonger = false;
  /**
   * Suppresses only the "not a SecureFile" message for LOBs configured as SECURE;
   * SECURE_COMPRESSED columns are still reported.
   */
  private boolean _ignoreWrongOracleLobType = false;
  /**
   * Set from the linguistic search support in the constructor; when true, character columns that
   * need a linguistic transform must carry the linguistic search collation.
   */
  private boolean _checkDenormColumnCollations;
  private boolean _ignoreDataSpaceWarnings = false;
  /**
   * Resolved only when collation checking is on, so it stays null otherwise and is read only under
   * that flag.
   */
  private String _linguisticSearchCollationName;
  /**
   * Always assigned in the constructor, whatever the database type, because table and index
   * dataspace checks consult it on every table.
   */
  private final DataspaceConfig _dataspaceConfig;
  /**
   * Non-null only on Oracle; the Oracle-only checks (LOBs, partitioning, index compression) read
   * it without a null check.
   */
  private OraDdlSettings _oraDdlSettings;
  /**
   * Non-null only on SQL Server, and the SQL Server branches guard against null before using it.
   */
  private MssqlDdlSettings _mssqlDdlSettings;
  private DBType _dbType;
  /**
   * Table name to (LOB column name to catalog info), both levels case-insensitive; filled only on
   * Oracle, so verifyOracleLobs, which runs only on Oracle, can rely on it.
   */
  private CiHashMap<String, CiHashMap<String, OraLobColumn>> _oraLobInfo = null;

  /**
   * Reads collation support and the upgrader configuration once, so every later check uses the
   * same settings for the verifier's lifetime.
   */
  public DatabaseSchemaVerifier() {
    DBLinguisticSearchSupport dbLinguisticSearchSupport =
        DatabaseDependencies.getCollationNameMapping().getDBLinguisticSearchSupport();
    // Denorm collation checking depends on whether the database uses column collations for
    // denormalized columns, not on any setter.
    _checkDenormColumnCollations = dbLinguisticSearchSupport.usesColumnCollationForDenorm();
    if (_checkDenormColumnCollations) {
      _linguisticSearchCollationName = dbLinguisticSearchSupport.getLinguisticSearchCollation().getLinguisticSearchCollationName();
    }

    UpgraderConfiguration upgraderConfiguration = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration();
    // The current database type selects which settings are loaded; types other than Oracle and SQL
    // Server get neither, and their compression checks return early.
    _dbType = DBType.getCurrentType();
    switch (_dbType) {
      case ORACLE:
        _oraDdlSettings = upgraderConfiguration.getOraDdlSettings();
        // Queries the Oracle catalog for LOB column details right here in the constructor, so
        // creating a verifier on Oracle already touches the database.
        populateOraLobInfo();
        break;
      case SQL_SERVER:
        _mssqlDdlSettings = upgraderConfiguration.getMssqlDdlSettings();
        break;
      default:
        break;
    }

    _dataspaceConfig = upgraderConfiguration.getDataspaceConfig();
  }

  /**
   * Groups the flat list of LOB columns from the Oracle catalog by table, creating each inner map
   * the first time its table is seen. For example, rows (T1,C1), (T1,C2), (T2,C1) give two table
   * entries, the first holding two columns. A later row with the same table and column name
   * replaces the earlier one.
   */
  private void populateOraLobInfo() {
    _oraLobInfo = new CiHashMap<String, CiHashMap<String, OraLobColumn>>();
    // The cast holds only because this method is called solely from the ORACLE branch of the
    // constructor.
    List<OraLobColumn> oracleLobColumnsInfo = ((OracleCatalogSupport) getDatabase().getDBCatalogSupport()).getOracleLobColumnsInfo();
    for (OraLobColumn oraLobColumn : oracleLobColumnsInfo) {
      CiHashMap<String, OraLobColumn> stringOraLobColumnCaseInsensitiveHashMap = _oraLobInfo.get(oraLobColumn.getTableName());
      if (stringOraLobColumnCaseInsensitiveHashMap == null) {
        stringOraLobColumnCaseInsensitiveHashMap = new CiHashMap<String, OraLobColumn>();
        _oraLobInfo.put(oraLobColumn.getTableName(), stringOraLobColumnCaseInsensitiveHashMap);
      }
      stringOraLobColumnCaseInsensitiveHashMap.put(oraLobColumn.getLobColumnName(), oraLobColumn);
    }
  }

  public void setIgnoreAllTablesWithUnusedColumns(boolean ignoreAllTablesWithUnusedColumns) {
    _ignoreAllTablesWithUnusedColumns = ignoreAllTablesWithUnusedColumns;
  }

  public void setIgnoreDenormColumnsIfLonger(boolean ignoreDenormColumnsIfLonger) {
    _ignoreDenormColumnsIfLonger = ignoreDenormColumnsIfLonger;
  }

  public void setIgnoreWrongOraLobType(boolean ignoreWrongOraLobType) {
    _ignoreWrongOracleLobType = ignoreWrongOraLobType;
  }

  public void setIgnoreDataSpaceWarnings(boolean ignoreDataSpaceWarnings) {
    _ignoreDataSpaceWarnings = ignoreDataSpaceWarnings;
  }

  /**
   * Returns every mismatch found as a message; an empty list means the database matched the model.
   * Checks run in a fixed order: regular and staging tables, unused columns, typelist tables,
   * unknown database tables, sequences if supported, stored procedures, encrypted and spatial
   * column registries, then database-specific checks.
   */
  public List<String> verifyDatabaseSchema(DatabaseSchema dbSchema) {
    // The pop in the finally block keeps the profiler stack balanced even when a check throws, for
    // instance the AssertionError from verifyTypeListTable.
    ProfilerFrame profilerFrame = Profiler.push(VERIFY_DATABASE_SCHEMA);

    try {
      List<String> errorList = new ArrayList<String>();

      // Check all regular tables
      DBTable[] dbTables = getDataModel().getDBTables();
      for (DBTable dbTable : dbTables) {
        // A table missing from the database yields a null schema here, which verifyTable reports
        // instead of failing.
        TableSchema tmd = dbSchema.getTable(dbTable.getName());
        verifyTable(dbTable, tmd, errorList);
        // Staging tables are looked up only for model tables that declare one, and they get the
        // reduced column and index check.
        if (dbTable.getStagingTable() != null) {
          DBStagingTable stagingTable = dbTable.getStagingTable();
          tmd = dbSchema.getTable(stagingTable.getName());
          verifyStagingTable(stagingTable, tmd, errorList);
        }
      }

      verifyUnusedTableColumns(dbSchema, errorList);

      // Check all type list tables
      Set<String> typeListNames = MetadataLoader.getInstance().getTypelistNames();
      DBTypeListTable[] typeListTables = getDataModel().getDBTypeListTables();
      // When the counts differ, none of the typelist tables are verified, because the pairing
      // below matches them by position.
      if (typeListNames.size() != typeListTables.length) {
        errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.NumTLDontMatchNumTLTables", typeListNames.size(), typeListTables.length));
      } else {
        // We'll alphabetize both by name.
        List<String> typeLists = new ArrayList<String>(typeListNames);
        // Both sides are put in the same case-insensitive order by typelist name so the element at
        // index ctr on each side refers to the same typelist; verifyTypeListTable asserts this by
        // comparing the table name derived from the typelist.
        Collections.sort(typeLists, String::compareToIgnoreCase);
        typeListTables = getNondestructiveSortedArray(typeListTables, DBTypeListTable.class,
            (o1, o2) -> o1.getTypeList().getRelativeName().toLowerCase().compareTo(o2.getTypeList().getRelativeName().toLowerCase()));

        for (int ctr = 0; ctr < typeListTables.length; ctr++) {
          DBTypeListTable typeListTable = typeListTables[ctr];
          TableSchema tmd = dbSchema.getTable(typeListTable.getName());
          ITypeList<?> typeList = MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType(typeLists.get(ctr));
          verifyTypeListTable(typeListTable, tmd, typeList, errorList);
        }
      }

      // Check that every table in the database is known to the data model
      verifyAllTablesInDatabaseInDataModel(dbSchema, errorList);

      if (getDatabase().getDBCatalogSupport().supportsSequences()) {
        verifySequences(dbSchema, errorList);
      }
      verifyStoredProcedures(dbSchema, errorList);
      verifyEncryptedColumnRegistry(errorList);
      verifySpatialColumnRegistry(errorList);

      getDatabase().getDBCatalogSupport().doDBTypeSpecificSchemaVerification(errorList);

      return errorList;
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * Reports a count mismatch, then each database sequence whose name is not in the model, then
   * each model sequence missing from the database. Model names go into a case-insensitive set, so
   * a database sequence differing only in case still matches there; the reverse lookup uses
   * whatever matching the database name set provides.
   */
  public void verifySequences(DatabaseSchema dbSchema, List<String> errorList) {
    Set<SequenceSchema> dbSequences = dbSchema.getSequenceSchemasOrderedByName();
    DBSequence[] sequences = getDataModel().getDBSequences();
    if (dbSequences.size() != sequences.length) {
      errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.SequencesNumberMismatch", dbSequences.size(), sequences.length));
    }

    Set<String> dbSequenceNames = dbSchema.getSequenceNames();

    Set<String> dmSequenceNames = new CaseInsensitiveSet();
    for (DBSequence sequence : sequences) {
      dmSequenceNames.add(sequence.getName());
    }

    for (String dbSequenceName : dbSequenceNames) {
      if (!dmSequenceNames.contains(dbSequenceName)) {
        errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.SequenceNotInDataModel", dbSequenceName));
      }
    }

    for (String dmSequenceName : dmSequenceNames) {
      if (!dbSequenceNames.contains(dmSequenceName)) {
        errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.SequenceNotInDatabase", dmSequenceName));
      }
    }
  }

  /**
   * Only database procedures that also exist in the model are compared; extra database procedures
   * produce no message, while model procedures absent from the database are reported by the final
   * loop.
   */
  private void verifyStoredProcedures(DatabaseSchema databaseSchema, List<String> errorList) {
    Map<String, DBStoredProcedure> dataModelSPs = getDataModel().getDBStoredProcedures();
    Map<String, StoredProcedureSchema> databaseSPs = databaseSchema.getDatabaseStoredProcedures();
    for (Map.Entry<String, StoredProcedureSchema> entry : databaseSPs.entrySet()) {
      String databaseSPName = entry.getKey();
      if (dataModelSPs.containsKey(databaseSPName)) {
        StoredProcedureSchema databaseSP = entry.getValue();
        DBStoredProcedure datamodelSP = dataModelSPs.get(databaseSPName);

        String datamodelTypeString = datamodelSP.getDbProcType().getDescription();
        // A procedure type without a description is shown as the literal text "null" in the
        // mismatch message.
        String databaseTypeString = databaseSP.getDbProcType().getDescription() == null ? "null" : databaseSP.getDbProcType().getDescription();

        // Types are compared by reference; only when they match is the procedure text compared.
        if (databaseSP.getDbProcType() != datamodelSP.getDbProcType()) {
          errorList.add(
              DisplayKey.get("Java.Database.SchemaVerifier.StoredProcedureTypeMismatch", databaseSPName, databaseTypeString, datamodelTypeString));
        } else {
          // Runs of whitespace collapse to one space and the ends are trimmed on both sides, so
          // layout differences do not count. For example "CREATE  OR\nREPLACE PROCEDURE p" becomes
          // "CREATE OR REPLACE PROCEDURE p", and the model side then drops its first 18 characters
          // to leave "PROCEDURE p".
          String databaseText = databaseSP.getText().replaceAll("\\s+", " ").trim();
          String datamodelText = datamodelSP.getText().replaceAll("\\s+", " ").trim();
          if (datamodelText.toLowerCase().startsWith(CREATE_OR_REPLACE_LOWER_CASE_PREFIX)) {
            datamodelText = datamodelText.substring(CREATE_OR_REPLACE_LOWER_CASE_PREFIX.length());
          }
          // An empty database text is accepted for procedures defined by an external name
          if (!databaseText.contains(datamodelText) &&
              !(databaseText.contentEquals("") && datamodelText.contains("external name")) &&
              !Objects.equals(databaseTypeString, "Operator")) {
            errorList.add(
                DisplayKey.get("Java.Database.SchemaVerifier.StoredProcedureDefinitionMismatch", datamodelTypeString, databaseSPName,
                    datamodelTypeString));
          }
        }
      }
    }

    for (String datamodelSPName : dataModelSPs.keySet()) {
      if (!databaseSPs.containsKey(datamodelSPName)) {
        errorList.add(
            DisplayKey.get("Java.Database.SchemaVerifier.StoredProcedureNotInDatabase", datamodelSPName)
        );
      }
    }
  }

  /**
   * Builds a case-insensitive set of every name the model can account for, including test harness
   * shadow tables and staging tables, and reports each database table outside it. The map is used
   * as a set: key and value are the same name and a null lookup means unknown.
   */
  private void verifyAllTablesInDatabaseInDataModel(DatabaseSchema dbSchema, List<String> errorList) {
    CiHashMap<String, String> dmTableNames = new CiHashMap<String, String>();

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
    for (TableSchema tableSchema: tableSchemas) {
      if (dmTableNames.get(tableSchema.getName()) == null) {
        errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.TableNotInDataModel", tableSchema.getName()));
      }
    }
  }

  /**
   * Asks the database's catalog support for a query returning table name and unused-column count;
   * a null query means the database has no such check and nothing is reported.
   */
  private void verifyUnusedTableColumns(final DatabaseSchema dbSchema, final List<String> errorList) {
    if (_ignoreAllTablesWithUnusedColumns) {
      return;
    }

    String sql = DatabaseDependencies.getDatabase().getDBCatalogSupport().getAllTableNamesUnusedColumnCountsSQL();
    if (sql != null) {
      // Each row is read as a VARCHAR name and an INTEGER count, matching the casts to String and
      // Integer below.
      List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.VARCHAR, GWJdbcType.INTEGER}, sql);
      for (Object[] row : results) {
        String tableName = (String) row[0];
        int unusedColumnCount = ((Integer) row[1]);
        if (dbSchema.getTable(tableName) != null) {   // only if the table exists in the database being verified
          if (unusedColumnCount > 0) {
            // The message carries the database-specific SQL that drops the unused columns of that
            // table.
            errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.TableHasUnusedColumns",
                tableName, DatabaseDependencies.getDatabase().getDBDdlSupport().getDropUnusedColumnsSQL(tableName)));
          }
        }
      }
    }
  }

  /**
   * Verifies the typelist table like any other table and then checks that its rows match the
   * typelist's type keys. The table name must equal the name derived from the typelist, otherwise
   * the caller's positional pairing is wrong and an AssertionError is thrown rather than reported.
   */
  private void verifyTypeListTable(DBTypeListTable typeListTable, TableSchema tmd, ITypeList<?> typeList, List<String> errorList) {
    if (!SchemaConstants.getConstants().getTypeListTableName(typeList).equals(typeListTable.getName())) {
      throw new AssertionError();
    }
    verifyTable(typeListTable, tmd, errorList);

    // Check that the table belongs to the expected typelist
    if (!typeListTable.getTypeList().equals(typeList)) {
      // When the table belongs to another typelist its rows are not compared, since every row
      // would differ.
      errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.TypeListMismatch", 
          typeListTable.getTypeList().getRelativeName(), typeList.getRelativeName()));
      return; // no reason to continue
    }

    // Get contents of the database type list table
    List<TypeListTableRow> tltrs = new ArrayList<>(typeListTable.getContentsFromDatabase(tmd));
    typeListTable.invalidateContentsCache();
    // Rows and keys are both ordered by their code compared in lower case; filtering into
    // non-retired lists keeps that order, so compareNonRetiredTypeKeys can pair them by index.
    Collections.sort(tltrs, new LowerCaseTypeListTableRowComparator());

    // Fetch the typekeys from typeList and sort them
    List<? extends TypeKey> keys = InternalMethods.asITypeListTypeInternal(typeList).getTypeKeysRaw(true);
    TypeKey[] typeKeys = keys.toArray(new TypeKey[keys.size()]);
    typeKeys = getNondestructiveSortedArray(typeKeys, TypeKey.class, new LowerCaseTypeKeyComparator());

    // Categorize and prune retired entries from typekeys and dbcontents
    List<TypeListTableRow> nonRetiredList = new ArrayList<>();
    List<TypeListTableRow> retiredList = new ArrayList<>();
    getNonRetiredTypeListTableRows(tltrs, nonRetiredList, retiredList);
    List<TypeKey> nonRetiredTypeKeys = new ArrayList<>();
    List<TypeKey> retiredTypeKeys = new ArrayList<>();
    getNonRetiredTypeKeys(typeKeys, nonRetiredTypeKeys, retiredTypeKeys);

    // Only non-retired rows and keys are compared; the retired lists are filled but play no part
    // in the comparison.
    compareNonRetiredTypeKeys(typeListTable, nonRetiredList, nonRetiredTypeKeys, errorList);
  }

  /**
   * Staging tables are checked only for columns and column-based indexes; compression, dataspace,
   * keys and partitioning are not verified for them.
   */
  private void verifyStagingTable(DBStagingTable stagingTable, TableSchema tmd, List<String> errorList) {
    if (tmd == null) {
      errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.StagingTableDoesNotExist", stagingTable.getName()));
    } else {
      verifyColumns(stagingTable, tmd, errorList);
      verifyColumnBasedIndexes(stagingTable, tmd, errorList);
    }
  }

  /**
   * Public entry point for a single table, also used for typelist tables. A null schema records a
   * "does not exist" message and skips all other checks. Otherwise compression, optional
   * dataspaces, columns, primary key, foreign keys, indexes and partitioning are checked in that
   * order, each adding its own messages.
   */
  public void verifyTable(AbstractDBTable table, TableSchema tmd, List<String> errorList) {
    if (tmd == null) {
      errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.TableDoesNotExistInDatabase", table.getName()));
    } else {
      verifyTableCompression(table, tmd, errorList);
      // Dataspace checks run only when dataspaces are configured and the warnings are not being
      // ignored.
      if (_dataspaceConfig.isUsingDataspaces() && !_ignoreDataSpaceWarnings) {
        verifyTableAndLobDataSpace(table, tmd, errorList);
      }
      verifyColumns(table, tmd, errorList);
      verifyPrimaryKeyConstraint(table, tmd, errorList);
      verifyForeignKeyConstraints(table, tmd, errorList);
      verifyColumnBasedIndexes(table, tmd, errorList);
      verifyTablePartitioning(table, tmd, errorList);

    }
  }

  /**
   * Hash-partitioned tables are skipped. The table dataspace mismatches when exactly one side is
   * null or both differ ignoring case; both null is accepted. A LOB dataspace is compared only
   * when the database reports one. With no LOB dataspace configured, it must equal the table's
   * configured dataspace; for example, configured table dataspace DATA1, no LOB setting and
   * database LOB tablespace LOB1 gives a mismatch citing DATA1.
   */
  private void verifyTableAndLobDataSpace(AbstractTable table, TableSchema tmd, List<String> errorList) {
    if (!tmd.isHashPartitioned()) {

      String configTableTS = _dataspaceConfig.getTableDataspace(table);
      // The XOR is true when exactly one of the configured and actual dataspace is null.
      if (configTableTS == null ^ tmd.getTablespace() == null) {
        errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.TableDataspaceMismatch",
            table.getName(), tmd.getTablespace(), configTableTS));
      } else {
        if (configTableTS != null && tmd.getTablespace() != null && !configTableTS.equalsIgnoreCase(tmd.getTablespace())) {
          errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.TableDataspaceMismatch",
              table.getName(), tmd.getTablespace(), configTableTS));
        }
      }

      String lobTS = tmd.getLobTablespace();
      String configLobTS = _dataspaceConfig.getLobDataspace(table.getName());
      if (configLobTS != null) {
        if (lobTS != null && !configLobTS.equalsIgnoreCase(lobTS)) {
          errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.TableLobDataspaceMismatch",
              table.getName(), lobTS, configLobTS));
        }
      } else {
        // When no table dataspace is configured either, any reported LOB tablespace fails this
        // comparison, because equalsIgnoreCase returns false for a null argument.
        if (lobTS != null && !lobTS.equalsIgnoreCase(configTableTS)) {
          errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.TableLobDataspaceMismatch",
              table.getName(), lobTS, configTableTS));
        }
      }
    }
  }

  /**
   * Only Oracle and SQL Server are checked; other databases return without a message. The
   * configured compression, or "NONE" when SQL Server has none configured, is compared ignoring
   * case with the compression text read from the database.
   */
  private void verifyTableCompression(AbstractTable table, TableSchema tmd, List<String> errorList) {

    String dbTableCompression = tmd.getCompression();
    String configuredTableCompression;
    switch (_dbType) {
      case ORACLE:
        configuredTableCompression = _oraDdlSettings.getTableCompression(table.getName()).toString();
        if (configuredTableCompression == null) {
          configuredTableCompression = "NONE";
        }
        break;
      case SQL_SERVER:
        // SQL Server compression defaults to "NONE" when there are no SQL Server settings or no
        // setting for the table.
        if (table != null && _mssqlDdlSettings != null) {
          MssqlCompressionType tableCompression = _mssqlDdlSettings.getTableCompression(table.getName());
          configuredTableCompression = tableCompression == null ? "NONE" : tableCompression.toString();
        } else {
          configuredTableCompression = "NONE";
        }
        break;
      default:
        return;
    }

    if (!configuredTableCompression.equalsIgnoreCase(dbTableCompression)) {
      // The message is assembled from a display key for the table plus the configured and actual
      // values, joined by two further display-key fragments.
      errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.CompressionMismatch", table.getName())
          + " - '" + configuredTableCompression + new com.elnovio.pl.system.locale.DisplayKey("Java.Database.SchemaVerifier.InDataModel") + dbTableCompression + new com.elnovio.pl.system.locale.DisplayKey("Java.Database.SchemaVerifier.InPhysicalDatabase"));
    }
  }

  /**
   * Oracle only. The model's partitioning type is mapped to the type name the schema reports
   * ("HASH" for HASH, "RANGE" for DATE_INTERVAL); any other configured type throws
   * IllegalStateException. StringUtils.equals is null-safe, so a table unpartitioned on both sides
   * compares equal. Details are compared only when the types agree and the model is partitioned.
   */
  private void verifyTablePartitioning(AbstractDBTable table, TableSchema tmd, List<String> errorList) {
    if(DBType.getCurrentType().isOracle()) {

      OraTablePartitioningSettings oraTablePartitioningSettings = _oraDdlSettings.getOraTablePartitioningSettings(table.getName());
      boolean datamodelHasPartitioning = (oraTablePartitioningSettings != null);
      OracleTablePartitioningType datamodelPartitioningType = null;
      String datamodelPartitioningTypeStr = null;
      if(datamodelHasPartitioning) {
        datamodelPartitioningType = oraTablePartitioningSettings.getPartitioningType();
        switch (datamodelPartitioningType) {
          case HASH:
            datamodelPartitioningTypeStr = "HASH";
            break;
          case DATE_INTERVAL:
            datamodelPartitioningTypeStr = "RANGE";
            break;
          default:
            throw new IllegalStateException("Unknown partitioning type: " + datamodelPartitioningType);
        }
      }
      String physicalPartitioningType = (String) tmd.getPartitioningDetails().get("Partitioning Type");
      if(!StringUtils.equals(datamodelPartitioningTypeStr, physicalPartitioningType)) {
        // Each side of the message is described either as having the named partitioning or as
        // having none.
        String errorDatamodelPart = datamodelHasPartitioning ?
          DisplayKey.get("Java.Database.SchemaVerifier.Partitioning.TableMismatch.HasPartitioning", datamodelPartitioningTypeStr) :
          DisplayKey.get("Java.Database.SchemaVerifier.Partitioning.TableMismatch.DoesNotHavePartitioning");
        String errorPhysicalPart = physicalPartitioningType != null ?
          DisplayKey.get("Java.Database.SchemaVerifier.Partitioning.TableMismatch.HasPartitioning", physicalPartitioningType) :
          DisplayKey.get("Java.Database.SchemaVerifier.Partitioning.TableMismatch.DoesNotHavePartitioning");
        errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.TablePartitioningMismatch", table.getName(), errorDatamodelPart, errorPhysicalPart));
      } else if(datamodelHasPartitioning) {
        Map<String, Object> partitioningDetails = tmd.getPartitioningDetails();
        String partitionColumn = (String) partitioningDetails.get("Partition Column");
        // The partition column is compared ignoring case; a null physical column counts as a
        // mismatch.
        if (!oraTablePartitioningSettings.getColumn().equalsIgnoreCase(partitionColumn)) {
          errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.TablePartitionColumnMismatch",
            table.getName(), oraTablePartitioningSettings.getColumn(), partitionColumn));
        }
        switch (datamodelPartitioningType) {
          case HASH:
            // Hash partitioning must have the configured number of partitions; for example 8
            // configured and 16 in the database is reported with both counts.
            int physicalPartitionCount = (Integer) tmd.getPartitioningDetails().get("Partition Count");
            if (oraTablePartitioningSettings.getNumPartitions() != physicalPartitionCount) {
              errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.TablePartitionNumberMismatch",
                table.getName(), oraTablePartitioningSettings.getNumPartitions(), physicalPartitionCount));
            }
            break;
          case DATE_INTERVAL:
            // Interval partitioning compares the interval function text built from the settings
            // with the database's text exactly, including case.
            String datamodelIntervalFunction = OracleDdlSupport.getIntervalFunction(oraTablePartitioningSettings);
            String physicalIntervalFunction = (String) tmd.getPartitioningDetails().get("Interval");
            if (!StringUtils.equals(datamodelIntervalFunction, physicalIntervalFunction)) {
              errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.TablePartitionIntervalFunctionMismatch",
                table.getName(), datamodelIntervalFunction, physicalIntervalFunction));
            }
            break;
        }
      }
    }
  }

  /**
   * Exactly one of four outcomes: both missing is accepted, only one present is reported on the
   * missing side, and when both exist only the clustered flag is compared. The clustered message
   * is built from fragments; for example a clustered model key with a non-clustered database key
   * reads table name, "is", "clustered in data model", "not", "clustered in the database".
   */
  private void verifyPrimaryKeyConstraint(AbstractTable table, TableSchema tmd, List<String> errorList) {
    DBPrimaryKey dbPrimaryKey = table.getPrimaryKey();
    PrimaryKeyConstraintSchema pkcs = tmd.getPrimaryKeyConstraintSchema();
    if (dbPrimaryKey == null && pkcs == null) {
      // Fine to not have a primary key constraint
    } else if (dbPrimaryKey == null) {
      errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.PrimaryKeyNotInDataModel", table.getName()));
    } else if (pkcs == null) {
      errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.PrimaryKeyNotInDatabase", table.getName()));
    } else if (dbPrimaryKey.isClustered() != pkcs.isClustered()) {
      StringBuilder sb = new StringBuilder();
      sb.append(table.getName()).append(DisplayKey.get
      ("Java.Database.SchemaVerifier.PrimaryKeyIs"));
      if (!dbPrimaryKey.isClustered()) {
        sb.append(DisplayKey.get("Java.Database.SchemaVerifier.NotSpace"));
      }
      sb.append(DisplayKey.get("Java.Database.SchemaVerifier.ClusteredInDataModel"));
      if (!pkcs.isClustered()) {
        sb.append(DisplayKey.get("Java.Database.SchemaVerifier.NotSpace"));
      }
      sb.append(DisplayKey.get("Java.Database.SchemaVerifier.ClusteredInTheDatabase"));
      errorList.add(sb.toString());
    }
    // The key columns are not verified here; the columns themselves are checked in verifyColumns.
  }

  /**
   * Model foreign keys are indexed by referencing column name, case-insensitively; if two keys
   * share a column the later one is kept. Counts are compared first, then each model key is
   * matched with the database constraints on its column, and finally each database constraint
   * whose column has no model key is reported.
   */
  private void verifyForeignKeyConstraints(AbstractDBTable table, TableSchema tmd, List<String> errorList) {
    DBForeignKey dbForeignKeys [] = table.getAllConstraintBackedForeignKeys();
    Map<String, DBForeignKey> dbForeignKeysByColumnName = new CiHashMap<String, DBForeignKey>();
    for (DBForeignKey fk : dbForeignKeys) {
      dbForeignKeysByColumnName.put(fk.getReferencingColumn().getName(), fk);
    }

    ForeignKeyConstraintSchema[] fkcSchemas = tmd.getForeignKeyConstraintSchemas();
    if (fkcSchemas.length != dbForeignKeys.length) {
      errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.ForeignKeyNumberMismatch", table.getName(), dbForeignKeys.length, fkcSchemas.length));
    }

    for (DBForeignKey dbForeignKey : dbForeignKeys) {
      List<ForeignKeyConstraintSchema> foreignKeyConstraintSchemas =
          tmd.getForeignKeyConstraintSchemasByColumnName(dbForeignKey.getReferencingColumn().getName());
      // No constraint on the column means the key is missing in the database; more than one means
      // the column carries several constraints; only exactly one is checked further.
      if (foreignKeyConstraintSchemas == null) {
        errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.NoForeignKeyConstraintInDatabase", table.getName(),
            dbForeignKey.getReferencingColumn().getName()));
      } else if (foreignKeyConstraintSchemas.size() > 1) {
        errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.MultipleForeignKeyConstraintInDatabase", table.getName(),
            dbForeignKey.getReferencingColumn().getName()));
      } else {
        ForeignKeyConstraintSchema foreignKeyConstraintSchema = foreignKeyConstraintSchemas.get(0);
        if (!foreignKeyConstraintSchema.getColumnName().equalsIgnoreCase(dbForeignKey.getReferencingColumn().getName())) {
          errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.ForeignKeyMismatch",
              table.getName(), foreignKeyConstraintSchema.getName(),
              dbForeignKey.getReferencingColumn().getName(),
              foreignKeyConstraintSchema.getColumnName()));
        } else {
          // With the column matching, the constraint must reference the same table as the model
          // key's primary key, compared ignoring case.
          if (! foreignKeyConstraintSchema.getReferencedTableName().equalsIgnoreCase(dbForeignKey.getPrimaryKey().getTable().getName())) {
            errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.ForeignKeyTableMismatch",
                table.getName(), foreignKeyConstraintSchema.getName(),
                dbForeignKey.getPrimaryKey().getTable().getName(),
                foreignKeyConstraintSchema.getReferencedTableName()));
          }
        }
      }
    }

    for (ForeignKeyConstraintSchema fkcSchema : fkcSchemas) {
      if (dbForeignKeysByColumnName.get(fkcSchema.getColumnName()) == null) {
        errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.MissingForeignKeyConstraint", table.getName(),
            fkcSchema.getColumnName()));
      }
    }
  }

  /**
   * The shared registry is reinitialised before every verification, and its messages are appended
   * to the list unchanged.
   */
  private void verifyEncryptedColumnRegistry(List<String> errorList) {
    final EncryptedColumnRegistry encryptedColumnRegistry = DatabaseDependencies.getEncryptedColumnRegistry();
    encryptedColumnRegistry.reinitObjects();
    List<String> encryptedColumnVerificationErrors = encryptedColumnRegistry.verifyEncryptedColumns(getDataModel());
    errorList.addAll(encryptedColumnVerificationErrors);
  }

  /**
   * Collects upper-cased table and column name pairs for every regular table column whose
   * persistent data type asks for a spatial index; typelist and staging tables are not scanned.
   * The database-specific catalog support compares these pairs with its registry and adds its own
   * messages.
   */
  public void verifySpatialColumnRegistry(List<String> errorList) {
    final List<Pair<String, String>> spatialColumnsWithIndex = new ArrayList<>();

    for(DBTable dbTable : getDataModel().getDBTables()) {
      for(DBColumn dbColumn : dbTable.getDBColumns()) {
        if(dbColumn.getDataType().asPersistentDataType().createSpatialIndex()) {
          spatialColumnsWithIndex.add(new Pair<String, String>(dbTable.getName().toUpperCase(), dbColumn.getName().toUpperCase()));
        }
      }
    }

    getDatabase().getDBCatalogSupport().verifySpatialColumnRegistry(errorList, spatialColumnsWithIndex);
  }

  /**
   * Resolves the physical column name for an entity property through its column metadata.
   */
  protected static String getColumnName(IEntityPropertyInfo epi) {
    return DBColumnMetadata.getColumn(epi).getColumnName();
  }

  /**
   * Keeps only the columns marked physical, in their original order, so columns without a database
   * column do not count as missing.
   */
  private DBColumn[] getPhysicalColumns(AbstractTable table) {
    DBColumn[] dbColumnArray = table.getDBColumns();
    List<DBColumn> columns = new ArrayList<DBColumn>();
    for (DBColumn column : dbColumnArray) {
      if (column.isPhysicalColumn()) {
        columns.add(column);
      }
    }
    return columns.toArray(new DBColumn[columns.size()]);
  }


  /**
   * Lookups go through maps keyed by lower-cased name, so columns match regardless of case and
   * position; the sorted copies only set the order of the messages. Database columns absent from
   * the model are reported first, then model columns absent from the database, and only columns
   * present on both sides get attribute checks.
   */
  private void verifyColumns(AbstractTable table, TableSchema tmd, List<String> errorList) {
    DBColumn[] dbColumnArray = getPhysicalColumns(table);
    Map dbColumnsByName = buildMapKeyedByLowerCaseName(dbColumnArray);
    ColumnSchema[] csArray = tmd.getColumnSchemas();
    Map cssByName = buildMapKeyedByLowerCaseName(csArray);

    if (dbColumnArray.length != csArray.length) {
      // A count mismatch is reported in addition to the per-column messages that follow.
      errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.ColumnNumberMismatch", table.getName(), Integer.valueOf(dbColumnArray.length), Integer.valueOf(csArray.length)));
    }

    // We'll alphabetize both for easier comparison.
    dbColumnArray = getNondestructiveSortedArray(dbColumnArray, DBColumn.class, new LowerCaseNameableComparator<DBColumn>());
    csArray = getNondestructiveSortedArray(csArray, ColumnSchema.class, new LowerCaseNameableComparator<ColumnSchema>());

    for (ColumnSchema columnSchema : csArray) {
      DBColumn dbColumn = getMatchingDBColumn(columnSchema, dbColumnsByName);
      if (dbColumn == null) {
        errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.ColumnNotInDataModel", table.getName(), columnSchema.getLowerCaseName()));
      }
    }

    for (DBColumn dbColumn : dbColumnArray) {
      ColumnSchema columnSchema = getMatchingColumnSchema(dbColumn, cssByName);
      if (columnSchema == null) {
        errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.ColumnNotInDatabase", table.getName(), dbColumn.getName().toLowerCase()));
      } else {
        // Nullability, identity and then datatype form an else-if chain, so a column with a
        // nullability mismatch gets no identity, datatype, length or precision check.
        if (dbColumn.isNullableInDatabase() != columnSchema.isNullable()) {
          errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.NullabilityMismatch", table.getName(), dbColumn.getName(), Boolean.valueOf(dbColumn.isNullableInDatabase()), Boolean.valueOf(columnSchema.isNullable())));
        } else if (dbColumn.isIdentity() != columnSchema.isIdentity()) {
          errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.IdentityMismatch", table.getName(), dbColumn.getName(), Boolean.valueOf(dbColumn.isIdentity()), Boolean.valueOf(columnSchema.isIdentity())));
        } else {
          IDataType adt = dbColumn.getDataType();
          // The SQL type the model would generate and the database's type are both cut at their
          // first parenthesis before comparison, so "VARCHAR(255)" and "varchar" match.
          String datamodelDatatype = stripParens(getDatabase().getDBSupport().getSQLType(adt));
          String physicalDataType = stripParens(columnSchema.getDataType());
          if (! datamodelDatatype.equalsIgnoreCase(physicalDataType)) {

            boolean isError = true;

            // Two known aliases are accepted: LONGVARCHAR stored as CLOB on H2, and DECIMAL stored
            // as NUMBER on Oracle. Both compare the unstripped database type exactly, including
            // case.
            if(DBType.getCurrentType().isH2() && datamodelDatatype.equals("LONGVARCHAR") && columnSchema.getDataType().equals("CLOB")) {
              isError = false;
            }

            if(DBType.getCurrentType().isOracle() && datamodelDatatype.equals("DECIMAL") && columnSchema.getDataType().equals("NUMBER")) {
              isError = false;
            }
            if (isError) {
              errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.DatatypeMismatch", table.getName(), dbColumn.getName(), datamodelDatatype, columnSchema.getDataType()));
            }
          }

          // LOB storage attributes are checked for every column that passed nullability and
          // identity, even when its datatype differs.
          verifyOracleLobs(errorList, dbColumn, adt.asPersistentDataType());

          // Length applies only to character types other than CLOB. For example, a denormalized
          // source column of length 60 in the model and 100 in the database passes silently when
          // ignoring longer denorm columns; 100 in the model and 60 in the database is always
          // reported.
          if (adt.asPersistentDataType().getJdbcType() != GWJdbcType.CLOB && adt.asPersistentDataType().isCharacterBased()) {
            if (adt.asPersistentDataType().getLength() != columnSchema.getLength()) {
              if (dbColumn instanceof SourceColumn && ((SourceColumn) dbColumn).isDenorm() && adt.asPersistentDataType().getLength() < columnSchema.getLength() && _ignoreDenormColumnsIfLonger) {
                // Do not report on this
              } else {
                errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.LengthMismatch", table.getName(), dbColumn.getName(), Integer.valueOf(adt.asPersistentDataType().getLength()), Integer.valueOf(columnSchema.getLength())));
              }
              // After a length mismatch the column's precision and scale checks are skipped.
              continue;
            } else {
              // Collation is checked only when lengths agree, collation checking is on, and the
              // source column needs a linguistic transform; the database collation must equal the
              // linguistic search collation ignoring case.
              if (_checkDenormColumnCollations && dbColumn instanceof SourceColumn) {
                SourceColumn sourceColumn = (SourceColumn) dbColumn;
                if (sourceColumn.requiresLinguisticTransform()) {
                  if (!columnSchema.getCollation().equalsIgnoreCase(_linguisticSearchCollationName)) {
                    errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.CollationMismatch", table.getName(), dbColumn.getName(), _linguisticSearchCollationName, columnSchema.getCollation()));
                  }
                }
              }
            }
          } else {
            // For non-character types and CLOB, any positive length reported by the database is an
            // error, and the precision check is skipped.
            if (columnSchema.getLength() > 0) {
              errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.DataModelNoLength", table.getName(), dbColumn.getName(), Integer.valueOf(columnSchema.getLength())));
              continue;
            }
          }
          // Decimal types compare precision first and scale only when precision matches; other
          // types must report zero precision and, failing that, zero scale.
          if (adt.asPersistentDataType().isDecimalBased()) {
            if (adt.asPersistentDataType().getPrecision() != columnSchema.getPrecision()) {
              errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.PrecisionMismatch", table.getName(), dbColumn.getName(), adt.asPersistentDataType().getPrecision(), Integer.valueOf(columnSchema.getPrecision())));
            } else {
              if (adt.asPersistentDataType().getScale() != columnSchema.getScale()) {
                errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.ScaleMismatch", table.getName(), dbColumn.getName(), Integer.valueOf(adt.asPersistentDataType().getScale()), Integer.valueOf(columnSchema.getScale())));
              }
            }
          } else {
            if (columnSchema.getPrecision() > 0) {
              errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.DataModelNoPrecision", table.getName(), dbColumn.getName(), Integer.valueOf(columnSchema.getPrecision())));
            } else if (columnSchema.getScale() > 0) {
              errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.DataModelNoScale", table.getName(), dbColumn.getName(), Integer.valueOf(columnSchema.getScale())));
            }
          }
        }
      }
    }
  }

  /**
   * Returns the text before the first opening parenthesis, e.g. "NUMBER(19,0)" becomes "NUMBER";
   * text without one is returned unchanged.
   */
  private String stripParens(String type){
    if(type.contains("(")){
      return type.substring(0, type.indexOf('('));
    } else {
      return type;
    }
  }

  /**
   * Oracle CLOB and BLOB columns only. Columns without catalog LOB info are skipped silently.
   * Caching must match the table's configured caching, and the storage must match the configured
   * LOB type: BASIC must not be SecureFile, SECURE must be SecureFile and uncompressed, and
   * SECURE_COMPRESSED must be SecureFile with compression level MEDIUM.
   */
  private void verifyOracleLobs(List<String> errorList, DBColumn dbColumn, IPersistentDataType adt) {
    if (DBType.getCurrentType().isOracle() && (adt.getJdbcType() == GWJdbcType.CLOB || adt.getJdbcType() == GWJdbcType.BLOB)) {
      String tableName = dbColumn.getTable().getName();
      String columnName = dbColumn.getName();
      CiHashMap<String, OraLobColumn> tableMap = _oraLobInfo.get(tableName);
      if (tableMap == null) {
        return;
      }
      OraLobColumn oraLobColumn = tableMap.get(columnName);
      if (oraLobColumn == null) {
        return;
      }

      OracleLobType configuredLobType = _oraDdlSettings.getOraLobType(tableName);
      boolean configuredLobCaching = _oraDdlSettings.getOraLobCaching(tableName);

      String colDescr = "Lob column " + columnName + " on table " + tableName;
      if (configuredLobCaching != oraLobColumn.isCached()) {
        errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.LobCachingMismatch", colDescr, Boolean.toString(configuredLobCaching), Boolean.toString(oraLobColumn.isCached())));
      }
      switch (configuredLobType) {
        case BASIC:
          if (oraLobColumn.isSecureFile()) {
            errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.BasicFileLobMismatch", colDescr));
          }
          break;
        case SECURE:
          // Only this SecureFile check honours the wrong-LOB-type ignore flag; the compression
          // check below still runs.
          if (!oraLobColumn.isSecureFile() && !_ignoreWrongOracleLobType) {
            errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.SecureFileLobMismatch", colDescr));
          }
          if (oraLobColumn.isCompressed()) {
            errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.SecureFileLobCompressionMismatch", colDescr, oraLobColumn.getCompressionLevel()));
          }
          break;
        case SECURE_COMPRESSED:
          if (!oraLobColumn.isSecureFile()) {
            errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.SecureFileLobMismatch", colDescr));
          }
          if (!oraLobColumn.isCompressed()) {
            errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.SecureFileLobCompressionMismatch2", colDescr));
          } else if (!"MEDIUM".equalsIgnoreCase(oraLobColumn.getCompressionLevel())) {
            errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.SecureFileLobCompressionLevelMismatch", colDescr, oraLobColumn.getCompressionLevel()));
          }
          break;
      }
    }
  }

  /**
   * Indexes are paired by name, case-insensitively. The first loop reports model indexes missing
   * from the database and checks the common ones for uniqueness, spatial, clustered and key
   * columns. The second loop reports database indexes missing from the model and, for common ones,
   * also runs the compression, partitioning, database-specific and optional dataspace checks.
   */
  private void verifyColumnBasedIndexes(AbstractTable table, TableSchema tmd, List<String> errorList) {
    //noinspection ConstantConditions
    if (tmd == null) {
      // Both callers check for a null schema before calling, so this branch is a guard.
      errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.NullTableMetaData", table.getName()));
      return;
    }

    DBColumnBasedIndex[] indexes = table.getColumnBasedIndexes();
    CiHashMap<String, DBColumnBasedIndex> dmIndexesByName = new CiHashMap<String, DBColumnBasedIndex>();
    for (DBColumnBasedIndex index : indexes) {
      dmIndexesByName.put(index.getName(), index);
    }

    ColumnBasedIndexSchema[] cbimds = tmd.getColumnBasedIndexes();
    CiHashMap<String, ColumnBasedIndexSchema> cbimdsByName = new CiHashMap<String, ColumnBasedIndexSchema>();
    for (ColumnBasedIndexSchema cbimd : cbimds) {
      cbimdsByName.put(cbimd.getName(), cbimd);
    }

    // The count mismatch is reported on its own; the name-based loops below still list each
    // missing index.
    if (indexes.length != cbimds.length) {
      errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.IndexColumnMismatch", table.getName(), Integer.valueOf(indexes.length), Integer.valueOf(cbimds.length)));
    }

    for (DBColumnBasedIndex index : indexes) {
      ColumnBasedIndexSchema cbis = cbimdsByName.get(index.getName());
      if (cbis == null) {
        errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.IndexNotInDatabase", table.getName(), index.getName(), index.getKeyColumnDisplayString(), index.isClustered() ? "(clustered)" : "(not clustered)"));
      } else {
        checkIndexUniqueness(table, index, cbis, errorList);
        checkIndexSpatial(table, index, cbis, errorList);
        checkIndexClustered(table, index, cbis, errorList);
        checkKeyColumns(table, index, cbis, errorList);
      }
    }

    for (ColumnBasedIndexSchema cbis : cbimds) {
      DBColumnBasedIndex index = dmIndexesByName.get(cbis.getName());
      if (index == null) {
        errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.IndexNotInDataModel", table.getName(), cbis.getName(), cbis.getKeyColumnDisplayString(), cbis.isClustered() ? "(clustered)" : "(not clustered)"));
        continue;
      }
      checkIndexUniqueness(table, index, cbis, errorList);
      checkIndexSpatial(table, index, cbis, errorList);
      checkIndexClustered(table, index, cbis, errorList);
      checkIndexCompression(table, index, cbis, errorList);
      checkKeyColumns(table, index, cbis, errorList);
      // Partitioning is looked up from the database index's key columns, so it needs only the
      // table name and the schema index.
      checkIndexPartitioning(table.getName(), cbis, errorList);
      checkIndexDBSpecificAttributes(index, cbis, errorList);
      if (_dataspaceConfig.isUsingDataspaces() && !_ignoreDataSpaceWarnings) {
        checkIndexDataspace(table, index, cbis, errorList);
      }
    }
    
    // Partitioning for the primary key
    PrimaryKeyConstraintSchema primaryKeyConstraintSchema = tmd.getPrimaryKeyConstraintSchema();
    if(primaryKeyConstraintSchema != null) {
      ColumnBasedIndexSchema pkcbi = primaryKeyConstraintSchema.getColumnBasedIndexSchema();
      if(pkcbi != null) {
        checkIndexPartitioning(table.getName(), pkcbi, errorList);
      }
    }    
  }
  
  /**
   * Delegates to the database's catalog support, which adds its own messages for attributes only
   * that database knows about.
   */
  private void checkIndexDBSpecificAttributes(DBColumnBasedIndex index, ColumnBasedIndexSchema cbis, List<String> errorList) {
    getDatabase().getDBCatalogSupport().doDBSpecificAttributesMatch(index, cbis, errorList);
  }

  private void checkIndexUniqueness(AbstractTable table, DBColumnBasedIndex index, ColumnBasedIndexSchema cbis, List<String> errorList) {
    if (index.isUnique() != cbis.isUnique()) {
      errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.IndexUniquenessMismatch", table.getName(), index.getName().toLowerCase(), Boolean.valueOf(index.isUnique()), Boolean.valueOf(cbis.isUnique())));
    }
  }

  private void checkIndexSpatial(AbstractTable table, DBColumnBasedIndex index, ColumnBasedIndexSchema cbis, List<String> errorList) {
    // Spatial indexes are not checked on H2.
    if(!DBType.getCurrentType().isH2() && index.isSpatial() != cbis.isSpatial()) {
      errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.IndexSpatialMismatch", table.getName(), index.getName().toLowerCase(), Boolean.valueOf(index.isSpatial()), Boolean.valueOf(cbis.isSpatial())));
    }
  }

  private void checkIndexDataspace(AbstractTable table, DBColumnBasedIndex index, ColumnBasedIndexSchema cbis, List<String> errorList) {
    if (cbis.isHashPartitioned() || cbis.isRangePartitioned()) {
      // Partitioned indexes are not checked.
      return;
    }

    Map<String, Object> partitioningDetails = cbis.getPartitioningDetails();
    String implementedPartitionScheme = (String)partitioningDetails.get("PARTITION SCHEME");

    // If the index has a partition scheme, the dataspace check doesn't apply.
    if (implementedPartitionScheme == null) {
      String configuredIndexDataspace = _dataspaceConfig.getIndexDataspace(table, index.getKeyColumnNames(), index.getKeyColumnSortDirections());

      if (!configuredIndexDataspace.equalsIgnoreCase(cbis.getDataspace())) {
        errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.IndexDataspaceMismatch", index.getName().toLowerCase(), index.getKeyColumnDisplayString(), table.getName(), cbis.getDataspace(), configuredIndexDataspace));
      }
    }
  }

  private void checkIndexClustered(AbstractTable table, DBColumnBasedIndex index, ColumnBasedIndexSchema cbis, List<String> errorList) {
    // Clustering is compared only on databases whose catalog support reports clustered indexes.
    if (DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsClusteredIndexes()) {
      if (index.isClustered() != cbis.isClustered()) {
          errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.IndexClusteredMismatch", table.getName(), index.getName().toLowerCase(), Boolean.valueOf(index.isClustered()), Boolean.valueOf(cbis.isClustered())));
      }
    }
  }

  /**
   * Spatial indexes and databases other than Oracle and SQL Server are skipped. On Oracle the
   * configured flag and the database state become "true" or "false" strings, the database counting
   * as compressed only for "ENABLED"; for example, configured compression with "DISABLED" gives
   * "true" against "false". On SQL Server an index with no configured compression is not checked.
   */
  private void checkIndexCompression(AbstractTable table, DBColumnBasedIndex dbColumnBasedIndex, ColumnBasedIndexSchema cbis, List<String> errorList) {

    if (cbis.isSpatial()) {
      return;
    }

    String configuredIndexCompression;
    String compressionInDatabase;

    switch (DBType.getCurrentType()) {
      case ORACLE:
        if (dbColumnBasedIndex.isUnique() && dbColumnBasedIndex.getKeyColumns().length == 1) { // unique single-column indexes are not checked
          return;
        }
        configuredIndexCompression = Boolean.toString(_oraDdlSettings.isIndexCompressed(table.getName(), dbColumnBasedIndex.getKeyColumnNames(), dbColumnBasedIndex.getKeyColumnSortDirections()));
        compressionInDatabase = Boolean.toString(cbis.getCompression().equals("ENABLED"));
        break;
      case SQL_SERVER:
        if (_mssqlDdlSettings != null && table != null && dbColumnBasedIndex != null) {
          MssqlCompressionType indexCompression = _mssqlDdlSettings.getIndexCompression(table.getName(), dbColumnBasedIndex.getKeyColumnNames(), dbColumnBasedIndex.getKeyColumnSortDirections());
          if (indexCompression == null) {
            return;
          }
          configuredIndexCompression = indexCompression.toString();
          compressionInDatabase = cbis.getCompression();
        } else {
          return;
        }
        break;
      default:
        return;
    }

    // The comparison ignores case, so SQL Server compression names match regardless of how the
    // database spells them.
    if (!compressionInDatabase.equalsIgnoreCase(configuredIndexCompression)) {
      errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.IndexCompressionMismatch", table.getName(), dbColumnBasedIndex.getName(),
          dbColumnBasedIndex.getKeyColumnDisplayString(), configuredIndexCompression, compressionInDatabase));
    }
  }

  /**
   * On Oracle the settings are looked up by table name and the index's key columns. Both sides
   * unpartitioned, or both LOCAL, ends the check. Otherwise the first type disagreement among hash
   * and range is reported, then locality, then hash or range details. On SQL Server the configured
   * and physical partition schemes are compared.
   */
  private void checkIndexPartitioning(String tableName, ColumnBasedIndexSchema cbis, List<String> errorList) {
    IndexColumns indexColumns = new IndexColumns(cbis.getKeyColumnNames());

    if(DBType.getCurrentType().isOracle()) {
      OraIndexPartitioningSettings oraIndexPartitioningSettings = _oraDdlSettings.getOraIndexPartitioningSettings(tableName, indexColumns);
      OracleIndexPartitioningType oracleIndexPartitioningType = oraIndexPartitioningSettings != null ? oraIndexPartitioningSettings.getOracleIndexPartitioningType() : null;
      // Each flag is false when there are no settings, so an unconfigured index is treated as
      // neither hash nor range partitioned.
      boolean datamodelIsHashPartitioned = (oraIndexPartitioningSettings != null) && oracleIndexPartitioningType.equals(OracleIndexPartitioningType.HASH);
      boolean datamodelIsRangePartitioned = (oraIndexPartitioningSettings != null) && oracleIndexPartitioningType.equals(OracleIndexPartitioningType.RANGE);
      Map<String, Object> partitioningDetails = cbis.getPartitioningDetails();

      // Are we done because neither the datamodel or the physical db have partitioning info?
      if(oraIndexPartitioningSettings == null && partitioningDetails.size() == 0) {
        return;
      }

      // Are we done because both the datamodel and the physical table have local indices?
      OracleIndexPartitioningLocality oracleIndexPartitioningLocality = oraIndexPartitioningSettings != null ? oraIndexPartitioningSettings.getPartitioningLocality() : null;
      String schemaLocality = (String) partitioningDetails.get("Locality");
      // Two local indexes are accepted without comparing type or details.
      if(oracleIndexPartitioningLocality != null && oracleIndexPartitioningLocality == OracleIndexPartitioningLocality.LOCAL && schemaLocality != null && schemaLocality.equalsIgnoreCase("LOCAL")) {
        return;
      }

      String indexString = DisplayKey.get("Java.Database.SchemaVerifier.Partitioning.IndexMismatch", tableName, indexColumns.toString());

      // Does the partitioning type match the datamodel?
      if(datamodelIsHashPartitioned && !cbis.isHashPartitioned()) {
        errorList.add(indexString + DisplayKey.get("Java.Database.SchemaVerifier.Partitioning.Index.DataModelHashIndexNot"));
      } else if(!datamodelIsHashPartitioned && cbis.isHashPartitioned()) {
        errorList.add(indexString + DisplayKey.get("Java.Database.SchemaVerifier.Partitioning.Index.DataModelNotHashIndexIs"));
      } else if(datamodelIsRangePartitioned && !cbis.isRangePartitioned()) {
        errorList.add(indexString + DisplayKey.get("Java.Database.SchemaVerifier.Partitioning.Index.DataModelRangeIndexNot"));
      } else if(!datamodelIsRangePartitioned && cbis.isRangePartitioned()) {
        errorList.add(indexString + DisplayKey.get("Java.Database.SchemaVerifier.Partitioning.Index.DataModelNotRangeIndexIs"));
      } else if(oraIndexPartitioningSettings != null) {
        // Is the locality wrong?
        if(oracleIndexPartitioningLocality != null && !oracleIndexPartitioningLocality.toString().equalsIgnoreCase(schemaLocality)) {
          errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.Partitioning.IndexLocalityMismatch",
            tableName, indexColumns.toString(), oracleIndexPartitioningType, (schemaLocality == null ? "not" : schemaLocality)));

        } else { // Partitioning/locality matches the metadata, but are the details about the partitioning correct?
          // Hash partitioning details are only checked for global indices
          if(datamodelIsHashPartitioned) {
            // Hash details are compared only for GLOBAL indexes: the partition column ignoring
            // case and the partition count.
            if(oracleIndexPartitioningLocality != null && oracleIndexPartitioningLocality.equals(OracleIndexPartitioningLocality.GLOBAL)) {
              String physicalHashColumn = (String) partitioningDetails.get("Partition Column");
              String configuredHashColumn = oraIndexPartitioningSettings.getHashColumn();
              if(!physicalHashColumn.equalsIgnoreCase(configuredHashColumn)) {
                errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.Partitioning.IndexPartitioningColumnMismatch", tableName, indexColumns.toString(), configuredHashColumn, physicalHashColumn));
              }

              int physicalPartitionCount = (Integer) partitioningDetails.get("Partition Count");
              int configuredNumPartitions = oraIndexPartitioningSettings.getNumPartitions();
              if (configuredNumPartitions != physicalPartitionCount) {
                errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.Partitioning.IndexNumPartitionsMismatch", tableName, indexColumns.toString(), configuredNumPartitions, physicalPartitionCount));
              }
            }
          } else if(datamodelIsRangePartitioned){ // For range partitioning, since it doesn't have a column, we only need to compare partition count to the defs.
            int physicalPartitionCount = (Integer) partitioningDetails.get("Partition Count");
            // A range-partitioned index must have one partition per configured range definition;
            // for example, four definitions and five partitions is reported.
            int configuredNumPartitions = oraIndexPartitioningSettings.getRangeDefs().length;
            if (configuredNumPartitions != physicalPartitionCount) {
              errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.Partitioning.IndexNumPartitionsMismatch", tableName, indexColumns.toString(), configuredNumPartitions, physicalPartitionCount));
            }
          }
        }
      }
    } else if(DBType.getCurrentType().isSQLServer()) {
      if (cbis == null || _mssqlDdlSettings == null) {
        return;
      }

      String configuredPartitionScheme = _mssqlDdlSettings.getIndexPartitionScheme(tableName, cbis.getKeyColumns());
      Map<String, Object> partitioningDetails = cbis.getPartitioningDetails();
      String physicalIndexPartitionScheme = (String)partitioningDetails.get("PARTITION SCHEME");

      // A mismatch is reported when exactly one scheme is set or both are set and differ ignoring
      // case; both null is accepted. Null sides appear as "NULL".
      if ((configuredPartitionScheme != null || physicalIndexPartitionScheme != null) &&
           (configuredPartitionScheme == null || physicalIndexPartitionScheme == null || !configuredPartitionScheme.equalsIgnoreCase(physicalIndexPartitionScheme))) {
        errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.Partitioning.Index.PartitionSchemeMismatch", tableName, indexColumns.toString(),
                                     configuredPartitionScheme == null ? "NULL" : configuredPartitionScheme,
                                     physicalIndexPartitionScheme == null ? "NULL" : physicalIndexPartitionScheme));
      }
    }
  }

  /**
   * Key columns are compared by position, so order matters. For example, model (a, b) against
   * database (b, a) reports a name mismatch at both positions. A differing count is reported once
   * and returns, since the positions would not line up. At each position the names are compared in
   * lower case, and the sort direction only when the names match.
   */
  private void checkKeyColumns(AbstractTable table, DBColumnBasedIndex index, ColumnBasedIndexSchema cbis, List<String> errorList) {
    DBKeyColumn[] indexKeyColumns = index.getKeyColumns();
    KeyColumnSchema[] cbimdKeyColumns = cbis.getKeyColumns();

    if (indexKeyColumns.length != cbimdKeyColumns.length) {
      errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.KeyColumnCountMismatch",
              table.getName(),
              index.getName().toLowerCase(),
              indexKeyColumns.length,
              index.getKeyColumnDisplayString(),
              Integer.valueOf(cbimdKeyColumns.length),
              cbis.getKeyColumnDisplayString()));
      return;
    }

    for (int keyCtr = 0; keyCtr < indexKeyColumns.length; keyCtr++) {
      DBKeyColumn dmKeyColumn = indexKeyColumns[keyCtr];
      KeyColumnSchema schemaKeyColumn = cbimdKeyColumns[keyCtr];
      ColumnSchema schemaColumn = schemaKeyColumn.getColumnSchema();

      if (!dmKeyColumn.getName().toLowerCase().equals(schemaColumn.getLowerCaseName())) {
        errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.KeyColumnNamesDontMatch",
                table.getName(),
                index.getName().toLowerCase(),
                index.getKeyColumnDisplayString(),
                cbis.getKeyColumnDisplayString(),
                dmKeyColumn.getName().toLowerCase(),
                schemaColumn.getLowerCaseName()));
      } else if (dmKeyColumn.isAscending() != schemaKeyColumn.isAscending()) {
        errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.KeyColumnsSortDirectionsDontMatch",
                table.getName(),
                index.getName(),
                index.getKeyColumnDisplayString(),
                cbis.getKeyColumnDisplayString(),
                dmKeyColumn.getName(),
                dmKeyColumn.getSortDirection(),
                schemaKeyColumn.getSortDirection()));
      }
    }
  }

  /**
   * Keys are lower-cased names; two entries whose names differ only in case collapse to the later
   * one.
   */
  private Map buildMapKeyedByLowerCaseName(Nameable[] nameables) {
    HashMap<String, Nameable> map = new HashMap<String, Nameable>();
    for (Nameable nameable : nameables) {
      map.put(nameable.getName().toLowerCase(), nameable);
    }

    return map;
  }

  private ColumnSchema getMatchingColumnSchema(DBColumn column, Map cssByLowerCaseName) {
    return (ColumnSchema) cssByLowerCaseName.get(column.getName().toLowerCase());
  }

  private DBColumn getMatchingDBColumn(ColumnSchema columnSchema, Map dbColumnsByLowerCaseName) {
    return (DBColumn) dbColumnsByLowerCaseName.get(columnSchema.getLowerCaseName());
  }

  /**
   * Rows and keys are paired by position up to the shorter list, after a size mismatch has been
   * reported. For example, 5 rows and 4 keys report the sizes and compare only 4 pairs. Each key
   * is turned into a row so the two rows can be diffed field by field. Since pairing is
   * positional, one extra or missing code shifts every later pair.
   */
  private void compareNonRetiredTypeKeys(DBTypeListTable typeListTable, List<TypeListTableRow> nonRetiredList, List<TypeKey> nonRetiredTypeKeys, List<String> errorList) {
    // Compare arrays of rows individually for easier error reporting
    if (nonRetiredList.size() != nonRetiredTypeKeys.size()) {
      errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.NonRetiredContentMismatch", typeListTable.getName(), nonRetiredTypeKeys.size(), nonRetiredList.size()));
    }
    int maxCtr = nonRetiredList.size() >= nonRetiredTypeKeys.size() ? nonRetiredTypeKeys.size() : nonRetiredList.size();
    for (int ctr = 0; ctr < maxCtr; ctr++) {
      TypeListTableRow tltr1 = nonRetiredList.get(ctr);
      TypeKey typeKey = nonRetiredTypeKeys.get(ctr);
      TypeListTableRow tltr2 = new TypeListTableRow(typeKey);
      Collection<TypeListTableRow.Diff> diffs = tltr1.compare(tltr2);
      for (TypeListTableRow.Diff diff : diffs) {
        // The typekey side is value2 and the database side is value1, so the message gives the
        // model value first and the database value second.
        errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.NonRetiredTypeKeyMismatch",
                typeListTable.getName(),
                diff.getColumnName(),
                diff.getValue2(),
                diff.getValue1()));
      }
    }
  }

  /**
   * Splits rows by their retired flag while keeping their order, which the positional comparison
   * relies on.
   */
  private void getNonRetiredTypeListTableRows(List<TypeListTableRow> tltrs, List<TypeListTableRow> nonRetiredList, List<TypeListTableRow> retiredList) {
    for (TypeListTableRow tltr : tltrs) {
      if (!tltr.getRetired()) {
        nonRetiredList.add(tltr);
      } else {
        retiredList.add(tltr);
      }
    }
  }

  /**
   * Same split for type keys, also keeping the sorted order.
   */
  private void getNonRetiredTypeKeys(TypeKey[] typeKeys, List<TypeKey> nonRetiredList, List<TypeKey> retiredList) {
    for (TypeKey typeKey : typeKeys) {
      if (!typeKey.isRetired()) {
        nonRetiredList.add(typeKey);
      } else {
        retiredList.add(typeKey);
      }
    }
  }

  /**
   * Returns the input itself when it is empty, otherwise a sorted copy, leaving the caller's array
   * unchanged. The copy is created with the given element class, so the returned array has that
   * runtime type. Arrays.sort on objects is stable, so elements comparing equal keep their
   * relative order.
   */
  private <T> T[] getNondestructiveSortedArray(T[] objects, Class<T> clazz, Comparator<T> comparator) {
    if (objects.length == 0) {
      return objects;
    }
    // Copy the array rather than sorting in-place so that the caller's array is left unchanged.
    T[] copy = (T[]) Array.newInstance(clazz, objects.length);
    System.arraycopy(objects, 0, copy, 0, objects.length);
    Arrays.sort(copy, comparator);
    return copy;
  }

  /**
   * Orders by name compared in lower case, matching the case-insensitive lookups used for columns.
   */
  private static class LowerCaseNameableComparator <T extends Nameable> implements Comparator<T> {
    public int compare(T n1, T n2) {
      return n1.getName().toLowerCase().compareTo(n2.getName().toLowerCase());
    }
  }

  /**
   * Orders typelist rows by type code in lower case; it must order exactly as the type key
   * comparator below does for positional pairing to hold.
   */
  private static class LowerCaseTypeListTableRowComparator implements Comparator<TypeListTableRow> {
    public int compare(TypeListTableRow n1, TypeListTableRow n2) {
      return n1.getTypeCode().toLowerCase().compareTo(n2.getTypeCode().toLowerCase());
    }
  }

  /**
   * Orders type keys by code in lower case, the same key the row comparator uses.
   */
  private static class LowerCaseTypeKeyComparator implements Comparator<TypeKey> {
    public int compare(TypeKey n1, TypeKey n2) {
      return n1.getCode().toLowerCase().compareTo(n2.getCode().toLowerCase());
    }
  }

  /**
   * Fetched through the database on every call rather than cached in a field.
   */
  private DataModel getDataModel() {
    return getDatabase().getDataModel();
  }

  /**
   * Each call asks DatabaseDependencies for the current database; nothing is held by the verifier.
   */
  private Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }
}
