/*
 * Answers H2 catalog questions by querying INFORMATION_SCHEMA, plus SYS.PROCEDURES for procedures.
 * Some lookups build literal SQL in which names are upper-cased and single quotes doubled. Others
 * return prepared handlers whose ADTValuePair list is bound, in order, to the ? placeholders.
 * Column metadata rows go through an inner row handler that normalizes H2's JDBC types into
 * ColumnSchema objects. Index rows from cbiMap are grouped into IndexKey objects and wrapped in
 * statistics objects that carry only table and index names. Many capability methods return fixed
 * values.
 */
package com.elnovio.pl.system.database.support;

import com.elnovio.commons.metadata.schema.dm2.ForceIndexNode;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnSchema;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.ForeignKeyConstraintSchema;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.datamodel.PrimaryKeyConstraintSchema;
import com.elnovio.pl.system.database.datamodel.RIConstraintSchema;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.sqlhandler.PreparedSelectStatementHandler;

import gw.api.database.Histogram;
import gw.api.database.IndexStatistics;
import gw.api.database.StepStatistics;
import gw.api.database.TableStatistics;
import gw.api.database.WebDBColumn;
import gw.api.database.WebDBTable;
import gw.datatype.GWJdbcType;
import gw.util.Pair;

import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Class that encapsulates functions needed to manage catalog in H2
 */
public class H2CatalogSupport extends DBCatalogSupport {

  /**
   * Returned unchanged by getMaxIndexNameLength; being public static and not final, any caller can
   * reassign it and that method then reports the new value.
   */
  public static int MAX_INDEX_NAME_LENGTH = 255;

  public boolean tableExists(String tableName) {
    // The name is upper-cased to match H2's stored form of unquoted identifiers, and each quote is
    // doubled so it stays inside the literal, e.g. O'X becomes 'O''X'; TABLE_TYPE='TABLE' leaves
    // out views.
    String sql = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = '"
            + tableName.toUpperCase().replace("'", "''") + "' AND TABLE_TYPE='TABLE'";
    return foundMatch(sql);
  }

  protected String getTableSchemaSQL() {
    // Only the first of the five selected columns carries data, the lower-cased table name; the
    // NULL and 0 columns fill the row shape expected by the caller, and tables in the
    // INFORMATION_SCHEMA schema itself are excluded.
    return "SELECT LOWER(TABLE_NAME), "
            + "CAST(NULL AS VARCHAR(30)), "
            + "CAST(NULL AS VARCHAR(30)), "
            + "0, "
            + "CAST(NULL AS VARCHAR(30)) "
            + "FROM INFORMATION_SCHEMA.TABLES "
            + "WHERE TABLE_SCHEMA != 'INFORMATION_SCHEMA' "
            + "AND TABLE_TYPE='TABLE'";
  }

  /**
   * Integer.MAX_VALUE means this class imposes no column-count limit for H2.
   */
  public int getMaximumNumberOfColumnsPerTable() {
    return Integer.MAX_VALUE;
  }

  /**
   * Integer.MAX_VALUE means this class imposes no row-size limit for H2.
   */
  public int getMaximumRowSizePerTable() {
    return Integer.MAX_VALUE;
  }

  public boolean columnExists(String tableName,
                              String columnName) {
    String sql = "SELECT COUNT(COL.COLUMN_NAME) FROM INFORMATION_SCHEMA.COLUMNS COL "
            + "WHERE COL.TABLE_NAME = '" + tableName.toUpperCase().replace("'", "''")
            + "' AND COL.COLUMN_NAME='" + columnName.toUpperCase().replace("'", "''") + "'";
    return foundMatch(sql);
  }

  /**
   * Adds an IS_NULLABLE filter of 'YES' or 'NO', so the result is true only when the column exists
   * with exactly the requested nullability.
   */
  public boolean columnExists(String tableName, String columnName, boolean nullable) {
    String sql = "SELECT COUNT(COL.COLUMN_NAME) FROM INFORMATION_SCHEMA.COLUMNS COL "
            + "WHERE COL.TABLE_NAME = '" + tableName.toUpperCase().replace("'", "''")
            + "' AND COL.COLUMN_NAME='" + columnName.toUpperCase().replace("'", "''")
            + "' AND COL.IS_NULLABLE=" + ((nullable) ? "'YES'" : "'NO'");
    return foundMatch(sql);
  }

  public boolean sequenceOrIdentityExists(String sequenceName, String tableName, String columnName) {
    String sql = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SEQUENCES "
            + "WHERE SEQUENCE_NAME = '" + sequenceName.toUpperCase().replace("'", "''") + "'";
    // Only the sequence name filters the query; the result is true only when the count is exactly
    // 1.
    return DatabaseDependencies.getDatabaseAccessor().selectInteger(sql) == 1;
  }

  public boolean supportsSequences() {
    return true;
  }

  public List<String> getAllSequenceNames() {
    List<String> sequenceNames = new ArrayList<>();
    String sql = "SELECT SEQUENCE_NAME FROM INFORMATION_SCHEMA.SEQUENCES";
    // Each row has one VARCHAR value, cast to String below; with no sequences the returned list is
    // empty.
    List<Object[]> rows = DatabaseDependencies.getDatabaseAccessor().read(
            new GWJdbcType[]{GWJdbcType.VARCHAR}, sql);
    for (Object[] row : rows) {
      sequenceNames.add((String) row[0]);
    }
    return sequenceNames;
  }

  public boolean supportsMaterializedViews() {
    return false;
  }

  /**
   * With a null columnName only the table parameter is bound and every column of the table comes
   * back in ordinal order; otherwise a second parameter narrows the query to one column.
   */
  protected PreparedSelectStatementHandler getColumnMetaDataPSSH(String tableName, String columnName) {
    List<ADTValuePair> pairList = new ArrayList<ADTValuePair>();

    // setup table name
    ADTValuePair pair = new ADTValuePair(PLDataTypes.shorttext(), tableName.toUpperCase());
    pairList.add(pair);

    StringBuilder sb = new StringBuilder();

    // The eight selected columns line up with the indexes 1 to 8 read in
    // ColumnMetaDataRowHandler.readRow; IS_NULLABLE is turned into 1 for nullable and 0 for not
    // null.
    sb.append("SELECT ORDINAL_POSITION, ")
            .append("COLUMN_NAME, ")
            .append("CASE WHEN(IS_NULLABLE = 'NO') THEN 0 ELSE 1 END, ")
            .append("DATA_TYPE, ")
            .append("CHARACTER_MAXIMUM_LENGTH, ")
            .append("NUMERIC_PRECISION, ")
            .append("NUMERIC_SCALE, ")
            .append("COLUMN_DEFAULT ")
            .append("FROM INFORMATION_SCHEMA.COLUMNS ")
            .append("WHERE TABLE_NAME = ? ");

    // The column pair is appended after the table pair because the values bind in list order to
    // the ? marks, table first.
    if (columnName != null) {
      sb.append("AND COLUMN_NAME = ? ");
      pair = new ADTValuePair(PLDataTypes.shorttext(), columnName.toUpperCase());
      pairList.add(pair);
    }

    sb.append("ORDER BY ORDINAL_POSITION");

    return new PreparedSelectByADTValuePairListHandler(sb.toString(), pairList, 50);
  }

  protected ResultSetHandler<ColumnSchema> getColumnMetaResultSetHandler() {
    return new ColumnMetaDataRowHandler();
  }

  /**
   * Turns each result row into one ColumnSchema and appends it to _results.
   */
  private class ColumnMetaDataRowHandler extends ResultSetHandler<ColumnSchema> {
    public void readRow(ResultSet rs) throws SQLException {

      Integer columnNumber = getObject(rs, 1, Integer.class);
      String columnName = getObject(rs, 2, String.class);
      Integer intNullable = getObject(rs, 3, Integer.class);
      // DATA_TYPE holds an int type code; JDBCType.valueOf(int) throws IllegalArgumentException
      // for a code with no JDBCType.
      JDBCType jdbcType = JDBCType.valueOf(getObject(rs, 4, Integer.class));
      Integer characterMaximumLength = getObject(rs, 5, Integer.class);
      // Normalization runs before the type name is chosen, so a VARCHAR whose maximum length is
      // Integer.MAX_VALUE is handled as CLOB from here on and gets no length.
      jdbcType = getJDBCType(jdbcType, characterMaximumLength);
      String stringDataType = getStringDataType(jdbcType, characterMaximumLength);
      // -2 marks "not applicable"; only VARCHAR fills length and only DECIMAL fills precision and
      // scale, e.g. DECIMAL(10,2) gives -2, 10, 2.
      int length = -2;
      if (jdbcType == JDBCType.VARCHAR) {
        length = getObject(rs, 5, Integer.class);
      }
      int precision = -2;
      int scale = -2;
      if (jdbcType == JDBCType.DECIMAL) {
        precision = getObject(rs, 6, Integer.class);
        scale = getObject(rs, 7, Integer.class);
      }

      String defaultValue = getObject(rs, 8, String.class);
      // Column 3 is the 0/1 produced by the CASE in the query, so 1 means nullable.
      boolean nullable = intNullable == 1;
      _results.add(new ColumnSchema(columnNumber, columnName, nullable, String.valueOf(stringDataType), jdbcType, length, precision, scale, false, defaultValue, null, null));
    }

    /**
     * Maps the normalized type to the H2 type name; BIT and BOOLEAN both give BOOLEAN, and any
     * type not listed, such as DATE, throws RuntimeException.
     */
    private String getStringDataType(JDBCType jdbcType, Integer characterMaximumLength) {
      String h2Datatype;
      switch (jdbcType) {
        case INTEGER:
          h2Datatype = "INTEGER";
          break;
        case BIGINT:
          h2Datatype = "BIGINT";
          break;
        case BIT:
        case BOOLEAN:
          h2Datatype = "BOOLEAN";
          break;
        case DECIMAL:
          h2Datatype = "DECIMAL";
          break;
        case BLOB:
          h2Datatype = "BLOB";
          break;
        case VARCHAR:
          h2Datatype = (characterMaximumLength == Integer.MAX_VALUE ? "CLOB" : "VARCHAR");
          break;
        case CLOB:
          h2Datatype = "CLOB";
          break;
        case TIMESTAMP:
          h2Datatype = "TIMESTAMP";
          break;
        default:
          throw new RuntimeException("H2 datatype " + jdbcType + " not handled");
      }

      return h2Datatype;
    }

    private JDBCType getJDBCType(JDBCType dbmsDataType, Integer characterMaximumLength) {
      // Special logic for H2:
      // boolean is mapped to BIT, LONGVARCHAR to CLOB and LONGVARBINARY to BLOB;
      // VARCHAR columns with a length of Integer.MAX_VALUE are treated as CLOB
      if (dbmsDataType == JDBCType.BOOLEAN) {
        return JDBCType.BIT;
      } else if (dbmsDataType == JDBCType.LONGVARCHAR) {
        return JDBCType.CLOB;
      } else if (dbmsDataType == JDBCType.LONGVARBINARY) {
        return JDBCType.BLOB;
      } else if (dbmsDataType == JDBCType.VARCHAR) {
        // Comparing the Integer with an int unboxes it, so a null maximum length for a VARCHAR
        // column throws NullPointerException here.
        if (characterMaximumLength == Integer.MAX_VALUE) {
          return JDBCType.CLOB;
        } else {
          return JDBCType.VARCHAR;
        }
      } else {
        return dbmsDataType;
      }
    }
  }

  /**
   * Without a table name no parameter is bound and indexes of all tables are returned; the final
   * constructor argument differs between the two cases.
   */
  protected PreparedSelectStatementHandler getAllColumnBasedIndexesPSSH(String tableName, boolean includePrimaryKeys) {

    List<ADTValuePair> pairList = new ArrayList<ADTValuePair>();

    if (tableName != null) {
      ADTValuePair pair = new ADTValuePair(PLDataTypes.shorttext(), tableName.toUpperCase());
      pairList.add(pair);
    }

    // Only the first seven columns carry data: uniqueness is 1 unless NON_UNIQUE=1, sort direction
    // is 1 for 'A', nullability comes from the joined column row; the rest are constant
    // placeholders. Generated indexes are dropped unless they back a primary key, and the ordering
    // keeps each index's columns together in position order, which getIndexStatistics relies on.
    return new PreparedSelectByADTValuePairListHandler("SELECT "
            + "isi.TABLE_NAME, "
            + "isi.INDEX_NAME, "
            + "upper(isi.COLUMN_NAME), "
            + "isi.ORDINAL_POSITION, "
            + "CASEWHEN (isi.NON_UNIQUE=1, 0, 1), "
            + "CASE WHEN isi.ASC_OR_DESC = 'A' THEN 1 ELSE 0 END, "
            + "CASE WHEN isc.IS_NULLABLE = 'YES' THEN 1 ELSE 0 END, "
            + "0, "
            + "0, "
            + "CAST(NULL AS VARCHAR), "
            + "0, "
            + "0, "
            + "0, "
            + "0, "
            + "0, "
            + "CAST(NULL AS VARCHAR), "
            + "CAST(NULL AS VARCHAR) "
            + "FROM INFORMATION_SCHEMA.INDEXES isi, INFORMATION_SCHEMA.COLUMNS isc "
            + "WHERE isi.TABLE_NAME = isc.TABLE_NAME "
            + "AND isi.COLUMN_NAME = isc.COLUMN_NAME "
            + "AND (IS_GENERATED != 'TRUE' OR PRIMARY_KEY != 'FALSE') "
            + (!includePrimaryKeys ? "AND isi.PRIMARY_KEY=0 " : "")
            + (tableName != null ? "AND isi.TABLE_NAME= ? " : "")
            + "ORDER BY isi.TABLE_NAME, isi.INDEX_NAME, isi.ORDINAL_POSITION", pairList, tableName == null ? 0 : 10);
  }

  /**
   * True only for nodes flagged as SQL Server, so index hints meant for other dialects are not
   * applied here.
   */
  public boolean forceIndex(ForceIndexNode forceIndex) {
    // Only apply force index to SQLSERVER
    return forceIndex.isSqlserver();
  }

  /**
   * An empty string is returned for every table.
   */
  public String getTablespaceForTable(String table) {
    return "";
  }

  public boolean procedureExists(String procedureName) {
    // The procedure name is upper-cased and quote-escaped like the table lookups.
    String sql = "SELECT COUNT(*) FROM SYS.PROCEDURES WHERE NAME = '" + procedureName.toUpperCase().replace("'", "''") + "'";
    return foundMatch(sql);
  }

  public boolean isBackingIndexRequiredForConstraint() {
    return true;
  }

  public String getPrimaryKeyName(String tableName) {
    // Tables whose names start with the staging or shadow prefix return null without querying.
    if (!tableName.startsWith(SchemaConstants.getConstants().getStagingTablePrefixWith_()) &&
            !tableName.startsWith(SchemaConstants.getConstants().getShadowTablePrefixWith_())) {
      String sql = "SELECT INDEX_NAME FROM INFORMATION_SCHEMA.INDEXES WHERE TABLE_NAME='" + tableName.toUpperCase().replace("'", "''") + "' AND PRIMARY_KEY = TRUE";
      List<Object[]> list = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.VARCHAR}, sql);
      // A table with no primary key index yields null.
      if ((list == null) || list.isEmpty()) {
        return null;
      }
      // Only the first row is used; any further rows are ignored.
      Object[] values = list.get(0);
      return (String) values[0];
    }

    return null;
  }

  @Override
  protected String getAllForeignKeyConstraintSQL() {
    // Table and constraint names are lower-cased while the column name is upper-cased; sorting by
    // table, constraint, then column keeps each constraint's columns adjacent.
    return "SELECT LOWER(FKTABLE_NAME) fktabname, LOWER(FK_NAME) fkname, UPPER(FKCOLUMN_NAME) fkcolname, LOWER(PKTABLE_NAME) pltabname " +
            "FROM INFORMATION_SCHEMA.CROSS_REFERENCES " +
            "ORDER BY fktabname, fkname, fkcolname";
  }

  public PreparedSelectStatementHandler getForeignKeyConstraintNamePSSH(String tableName, String columnName) {
    // The table and column values bind in that order to the two placeholders.
    String str = "SELECT FK_NAME fkname FROM INFORMATION_SCHEMA.CROSS_REFERENCES WHERE FKTABLE_NAME= ? AND FKCOLUMN_NAME= ?";
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), tableName.toUpperCase()));
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), columnName.toUpperCase()));
    return new PreparedSelectByADTValuePairListHandler(str, pairs, 1);
  }

  /**
   * Each pair is (constraint name, referencing table) for a foreign key that points at the given
   * table; the list is empty when none do.
   */
  public List<Pair<String, String>> getForeignKeyInfoFromPKTable(String tableName) {
    GWJdbcType[] resultClasses = new GWJdbcType[]{GWJdbcType.VARCHAR, GWJdbcType.VARCHAR};
    String sql = "SELECT FK_NAME, FKTABLE_NAME FROM INFORMATION_SCHEMA.CROSS_REFERENCES " +
            "WHERE PKTABLE_NAME = '" + tableName.toUpperCase().replace("'", "''") + "'";

    List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(resultClasses, sql);
    List<Pair<String, String>> fkInfo = new ArrayList<>();
    for (int index = 0; index < results.size(); index++) {
      Object[] row = results.get(index);
      fkInfo.add(new Pair<>((String) row[0], (String) row[1]));
    }
    return fkInfo;
  }

  public String getDropPrimaryKeySQL(String tableName) {
    // The table name is inserted as given, without upper-casing or quoting.
    return "ALTER TABLE " + tableName + " DROP PRIMARY KEY";
  }

  private String getEnableConstraintSQL(TableSchema tableSchema, RIConstraintSchema riConstraintSchema) {
    // The table name is upper-cased; the constraint name is used as stored in the schema.
    return "ALTER TABLE " + tableSchema.getName().toUpperCase() + " CHECK CONSTRAINT " + riConstraintSchema.getName();
  }

  public String[] getEnableReferentialIntegritySQL() {
    // Order statements by primary key constraint, then foreign key constraint, then name of table to be deterministic.
    DatabaseSchema dbSchema = buildDatabaseSchema();
    TableSchema[] tableSchemas = dbSchema.getTableSchemasOrderedByName();
    List<String> sqls = new ArrayList<>();

    // add primary keys first
    for (TableSchema tableSchema : tableSchemas) {
      PrimaryKeyConstraintSchema pkConstraintSchema = tableSchema.getPrimaryKeyConstraintSchema();
      if (pkConstraintSchema != null) {
        sqls.add(getEnableConstraintSQL(tableSchema, pkConstraintSchema));
      }
    }

    // then add foreign keys
    for (TableSchema tableSchema : tableSchemas) {
      ForeignKeyConstraintSchema[] fkConstraintSchemas = tableSchema.getForeignKeyConstraintSchemas();
      // One CHECK CONSTRAINT statement is emitted per foreign key, after all primary key
      // statements.
      for (ForeignKeyConstraintSchema fkConstraintSchema : fkConstraintSchemas) {
        sqls.add(getEnableConstraintSQL(tableSchema, fkConstraintSchema));
      }
    }

    return sqls.toArray(new String[sqls.size()]);
  }

  public String getCurrentSchemaSQL() {
    // A query returning one constant column in place of a schema name.
    return "SELECT ''";
  }

  public boolean supportsDatabaseCatalogStatistics() {
    // False, so H2 statistics come only from the index rows below and not from database
    // statistics.
    return false;
  }

  /**
   * The statistics are assembled from cbiMap alone; the previous-statistics arguments do not
   * change the result.
   */
  protected TableStatistics getTableCatalogStatistics(TableSchema tableSchema, AbstractTable table, Map<String, List<RawColumnBasedIndexRow>> cbiMap, boolean showPreviousStatistics, Date previousStatisticsPointInTime) {
    H2TableStatistics tableCatalogStatistics = new H2TableStatistics(table);
    getIndexStatistics(tableCatalogStatistics, cbiMap);
    return tableCatalogStatistics;
  }

  /**
   * Groups the table's index rows into IndexKey objects; rows must arrive grouped per index and in
   * position order, as the ORDER BY of the index query gives.
   */
  private void getIndexStatistics(H2TableStatistics mcs, Map<String, List<RawColumnBasedIndexRow>> cbiMap) {
    AbstractTable table = (AbstractTable) mcs.getTable();
    // cbiMap is keyed by table name; a table with no entry gets no index statistics.
    List<RawColumnBasedIndexRow> cbiList = cbiMap.get(mcs.getTable().getName());
    if (cbiList == null) {
      // Skip tables without indexes
      return;
    }
    List<IndexKey> indexKeys = new ArrayList<>();
    IndexKey indexKey = null;
    for (int ctr = 0; ctr < cbiList.size(); ctr++) {
      RawColumnBasedIndexRow rcbir = cbiList.get(ctr);
      // A position of 1 starts a new index, e.g. rows at positions 1, 2, 1 give two keys, the
      // first with two columns and the second with one.
      if (rcbir.getPosition() == 1) {
        indexKey = new IndexKey(rcbir.getIndexName(), rcbir.getUniqueness() == 1, -1);
        indexKeys.add(indexKey);
      }
      // A list whose first row is not at position 1 fails this assert when assertions are on, and
      // otherwise throws NullPointerException on the next line.
      assert (indexKey != null);
      indexKey.addKeyColumn(rcbir);
    }
    // Each key becomes one H2IndexStatistics in the order first seen, and that order is what
    // getOrderedIndexStatistics returns.
    for (IndexKey key : indexKeys) {
      indexKey = key;
      H2IndexStatistics mics = new H2IndexStatistics(table, indexKey);
      mcs.addIndex(mics);
    }
  }

  /**
   * Holds the table and the index statistics added by getIndexStatistics; it has no cell data.
   */
  private class H2TableStatistics implements TableStatistics {
    private AbstractTable _table;
    List<H2IndexStatistics> _indexes = new ArrayList<H2IndexStatistics>();

    private H2TableStatistics(AbstractTable table) {
      _table = table;
    }

    @Override
    public WebDBTable getTable() {
      return _table;
    }

    @Override
    public List<String> getSpecificCellNames() {
      return Collections.emptyList();
    }

    @Override
    public String[] getSpecificCellContents() {
      return new String[0];
    }

    @Override
    public IndexStatistics[] getOrderedIndexStatistics() {
      return _indexes.toArray(new IndexStatistics[_indexes.size()]);
    }

    @Override
    public Histogram[] getOrderedHistograms() {
      // Each call builds a new single histogram named "foo" that covers all of the table's
      // columns.
      return new Histogram[]{new H2Histogram(_table, "foo", _table.getDBColumns())};
    }

    private void addIndex(H2IndexStatistics mics) {
      _indexes.add(mics);
    }
  }

  /**
   * Keeps references to the table, its name and its columns; it reports no step or density data,
   * is never analyzed and returns fixed attribute arrays.
   */
  private static class H2Histogram implements Histogram {
    private DBColumn[] _columns;
    private AbstractTable _table;
    private String _name;

    private H2Histogram(AbstractTable table,
                        String name,
                        DBColumn[] columns) {
      _table = table;
      _name = name;
      _columns = columns;
    }

    @Override
    public WebDBColumn[] getDBColumns() {
      return _columns;
    }

    @Override
    public WebDBTable getTable() {
      return _table;
    }

    @Override
    public StepStatistics[] getDensityStatistics() {
      return new StepStatistics[0];
    }

    @Override
    public StepStatistics[] getStepStatistics() {
      return new StepStatistics[0];
    }

    @Override
    public boolean hasBeenAnalyzed() {
      return false;
    }

    @Override
    public String[] getAttributeNames() {
      return new String[]{"foo", "bar"};
    }

    @Override
    public String[] getAttributeValues() {
      return new String[]{"foov", "barv"};
    }

    @Override
    public String getName() {
      return _name;
    }
  }

  /**
   * Only the table and the index name are taken from the IndexKey; key columns, uniqueness,
   * description and attributes are fixed answers.
   */
  private static class H2IndexStatistics implements IndexStatistics {
    private AbstractTable _table;
    private String _name;

    private H2IndexStatistics(AbstractTable table, IndexKey indexKey) {
      _table = table;
      _name = indexKey.getName();
    }

    @Override
    public WebDBTable getTable() {
      return _table;
    }

    @Override
    public StepStatistics[] getDensityStatistics() {
      return new StepStatistics[0];
    }

    @Override
    public StepStatistics[] getStepStatistics() {
      return new StepStatistics[0];
    }

    @Override
    public boolean hasBeenAnalyzed() {
      return false;
    }

    @Override
    public String[] getAttributeNames() {
      return new String[]{"foo", "bar"};
    }

    @Override
    public String[] getAttributeValues() {
      return new String[]{"foov", "barv"};
    }

    @Override
    public String getName() {
      return _name;
    }

    @Override
    public List<String> getKeyColumnNames() {
      return new ArrayList<>();
    }

    @Override
    public List<String> getKeyColumnNamesWithSortDir() {
      return new ArrayList<>();
    }

    @Override
    public String getAttributeValue(String attrName) {
      return "";
    }

    @Override
    public boolean isUnique() {
      return false;
    }

    @Override
    public String getDescription() {
      return "";
    }

    @Override
    public List<IndexStatistics> getIndexPartitionStatistics() {
      // Returns null rather than an empty list, so callers must check for null.
      return null;
    }
  }

  @Override
  public boolean areColumnTypesAlterRequired(ColumnSchema existing, SourceColumn target) {
    // The target's persistent JDBC type is compared with the existing column's type.
    GWJdbcType targetJdbcType = target.getDataType().asPersistentDataType().getJdbcType();

    // An existing CLOB column already matches a spatial target, so no alter is needed; every other
    // pair is left to the superclass.
    if ((existing.getJdbcType() == JDBCType.CLOB) && targetJdbcType.isSpatial()) {
      return false;
    } else {
      return super.areColumnTypesAlterRequired(existing, target);
    }
  }

  //Tracks what the max index name length is for H2 Databases
  public int getMaxIndexNameLength() {
    // Reads the current value of the static field.
    return MAX_INDEX_NAME_LENGTH;
  }

  protected String getSQLToFindRegisteredSpatialColumns() {
    // Null here means there is no query for registered spatial columns on H2.
    return null;
  }

  public boolean requiresConcludingDDL() {
    // True for H2, so concluding DDL is required after the main DDL.
    return true;
  }

  public String getSpatialIndexParameter(String tableName, String columnName, String indexName) {
    // The same fixed "N/A" is returned for every table, column and index.
    return "N/A";
  }

  @Override
  public boolean dataspaceExists(String tablespace) {
    // False for every tablespace name.
    return false;
  }
}
