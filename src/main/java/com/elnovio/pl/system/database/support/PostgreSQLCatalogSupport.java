/*
 * Answers PostgreSQL-specific catalog questions for the shared catalog layer by querying system
 * catalogs such as pg_class, pg_attribute, pg_constraint and pg_index, in most cases binding
 * lowercased names through DictionaryQueryBuilder. Existence checks run their query at once
 * through the database accessor and test whether any row came back. Column and index metadata
 * methods instead hand back SQL or prepared select handlers, and the inherited code runs them and
 * feeds the rows to the handler built here. Expression indexes take their own path:
 * readDBSpecificExtraInfoForIndexes gathers them per table into a map, and
 * getColumnBasedIndexSchemas later casts that map back and adds one schema per entry. Schema
 * verification checks deferrable unique constraints and index expressions, and
 * maybeAddExtraIndexes adds expression indexes for multi-column unique indexes that have nullable
 * columns.
 */
package com.elnovio.pl.system.database.support;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.elnovio.commons.metadata.schema.dm2.ForceIndexNode;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.ColumnSchema;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBKeyColumn;
import com.elnovio.pl.system.database.datamodel.IndexType;
import com.elnovio.pl.system.database.datamodel.KeyColumnSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryBuilder;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryRow;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.sqlhandler.PreparedSelectStatementHandler;

import gw.api.database.TableStatistics;
import gw.api.locale.DisplayKey;
import gw.api.system.PLLoggerCategory;
import gw.util.CiHashMap;
import gw.util.Pair;

import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class PostgreSQLCatalogSupport extends DBCatalogSupport {

  /**
   * Column name that the constraint queries select and then read back with getColumnValue, so the
   * SQL text and the lookup must use the same string.
   */
  public static final String CONSTRAINT_ALIAS = "conname";

  @Override
  public int getMaxIndexNameLength() {
    // postgres has a limit of 63 characters
    return 63;
  }

  @Override
  public boolean supportsSequences() {
    return true;
  }

  @Override
  public boolean forceIndex(ForceIndexNode forceIndex) {
    return forceIndex.isPostgreSQL();
  }

  @Override
  public boolean tableExists(String tableName) {
    // PostgreSQL folds unquoted identifiers to lowercase in its catalog, hence the lowercasing;
    // pg_tables is not filtered by schema, so a same-named table in any schema counts.
    final List<DictionaryQueryRow> rows = DatabaseDependencies.getDatabaseAccessor().readDictionary(new DictionaryQueryBuilder().append("SELECT 1 FROM pg_tables WHERE tablename = ").appendAsBindVariable(tableName.toLowerCase()));
    return rows.size() > 0;
  }

  @Override
  protected String getTableSchemaSQL() {
    // Only the table name and tablespace come from the catalog; the other three result columns are
    // filled with fixed values.
    return "SELECT tablename, tablespace, 'NONE', 0, '' FROM pg_tables";
  }

  @Override
  public boolean columnExists(String tableName, String columnName) {
    // pg_attribute is joined to its relation through pc.oid = pa.attrelid; it also lists system
    // columns such as xmin, which therefore also count as existing here.
    final List<DictionaryQueryRow> rows = DatabaseDependencies.getDatabaseAccessor().readDictionary(new DictionaryQueryBuilder()
            .append("SELECT 1 FROM pg_attribute pa INNER JOIN pg_class pc ON pc.oid = pa.attrelid WHERE pa.attname = ").appendAsBindVariable(columnName.toLowerCase())
            .append(" AND pc.relname = ").appendAsBindVariable(tableName.toLowerCase()));
    return rows.size() > 0;
  }

  @Override
  public boolean sequenceOrIdentityExists(String sequenceName, String tableName, String columnName) {
    // Only the sequence name is matched, against relations of kind 'S' (sequence); tableName and
    // columnName take no part in the query.
    final List<DictionaryQueryRow> rows = DatabaseDependencies.getDatabaseAccessor().readDictionary(new DictionaryQueryBuilder()
            .append("SELECT 1 FROM pg_class pc WHERE pc.relname = ").appendAsBindVariable(sequenceName.toLowerCase()).append(" AND relkind = 'S'"));
    return rows.size() > 0;
  }

  @Override
  public List<String> getAllSequenceNames() {
    // The NOT EXISTS drops every sequence with an automatic ('a') dependency in pg_depend, the
    // link recorded when a sequence is owned by a column, so only free-standing sequences are
    // listed.
    return DatabaseDependencies.getDatabaseAccessor().readDictionary(new DictionaryQueryBuilder()
            .append("SELECT pc.relname FROM pg_class pc WHERE pc.relkind = 'S' AND NOT EXISTS " +
                    "   (SELECT 1" +
                    "    FROM pg_depend pd" +
                    "    WHERE pd.objid = pc.oid" +
                    "    AND pd.deptype = 'a')")).stream().map(row -> row.getColumnValue(String.class, "relname")).collect(Collectors.toList());
  }

  @Override
  public String getTablespaceForTable(String table) {
    final List<DictionaryQueryRow> rows = DatabaseDependencies.getDatabaseAccessor().readDictionary(new DictionaryQueryBuilder()
            .append("SELECT tablespace FROM pg_tables WHERE tablename = ").appendAsBindVariable(table.toLowerCase()));
    // Null here means no such table; pg_tables also reports a null tablespace for tables in the
    // database default, so the two cases look the same to a caller.
    if (rows.isEmpty()) {
      return null;
    }
    return rows.get(0).getColumnValue(String.class, "tablespace");
  }

  @Override
  public String getPrimaryKeyName(String tableName) {
    // Staging and shadow tables return null without touching the catalog, so callers must cope
    // with a null name.
    if (tableName.startsWith(SchemaConstants.getConstants().getStagingTablePrefixWith_()) || tableName.startsWith(SchemaConstants.getConstants().getShadowTablePrefixWith_())) {
      return null;
    }

    // contype 'p' selects primary-key constraints on the relation with this name; if several rows
    // come back, only the first one is used.
    List<DictionaryQueryRow> rows = DatabaseDependencies.getDatabaseAccessor().readDictionary(new DictionaryQueryBuilder()
            .append("SELECT ").append(CONSTRAINT_ALIAS).append(" FROM pg_constraint po INNER JOIN pg_class pc ON pc.oid = po.conrelid WHERE po.contype = 'p'"
            + " AND pc.relname = ").appendAsBindVariable(tableName.toLowerCase()));

    if (rows.isEmpty()) {
      return null;
    }

    return rows.get(0).getColumnValue(String.class, CONSTRAINT_ALIAS);
  }

  @Override
  public List<Pair<String, String>> getForeignKeyInfoFromPKTable(String tableName) {
    // Staging and shadow tables yield null, while a table with no referencing keys yields an empty
    // list below, so the two results must be told apart.
    if (tableName.startsWith(SchemaConstants.getConstants().getStagingTablePrefixWith_()) || tableName.startsWith(SchemaConstants.getConstants().getShadowTablePrefixWith_())) {
      return null;
    }

    // confrelid is the referenced table (pc1, matched by name) and conrelid the referencing one
    // (pc2), so each pair is the constraint name and the name of the table that points at
    // tableName.
    List<DictionaryQueryRow> rows = DatabaseDependencies.getDatabaseAccessor().readDictionary(new DictionaryQueryBuilder()
            .append("SELECT ").append(CONSTRAINT_ALIAS).append(", pc2.relname relname FROM pg_constraint po INNER JOIN pg_class pc1 ON pc1.oid = po.confrelid INNER JOIN pg_class pc2 ON pc2.oid = po.conrelid WHERE po.contype = 'f'"
                    + " AND pc1.relname = ").appendAsBindVariable(tableName.toLowerCase()));

    if (rows.isEmpty()) {
      return Collections.emptyList();
    }

    return rows.stream().map(row -> new Pair<>(
            row.getColumnValue(String.class, CONSTRAINT_ALIAS),
            row.getColumnValue(String.class, "relname")
    )).collect(Collectors.toList());
  }

  @Override
  public PreparedSelectStatementHandler getForeignKeyConstraintNamePSSH(String tableName, String columnName) {
    // Builds the statement without running it; ANY(po.conkey) makes a multi-column foreign key
    // match when the column is any one of its key columns.
    return new DictionaryQueryBuilder()
            .append("SELECT ").append(CONSTRAINT_ALIAS).append(" FROM pg_constraint po" +
                    " INNER JOIN pg_class pc ON pc.oid = po.conrelid"
                    + " AND pc.relname = ").appendAsBindVariable(tableName.toLowerCase())
            .append(" INNER JOIN pg_attribute pa ON pa.attrelid = po.conrelid AND pa.attnum = ANY(po.conkey) AND pa.attname = ").appendAsBindVariable(columnName.toLowerCase())
            .append(" WHERE po.contype = 'f'")
            .buildPreparedSelectStatementHandler();
  }

  @Override
  public boolean supportsDatabaseCatalogStatistics() {
    return true;
  }

  @Override
  protected String getSQLToFindRegisteredSpatialColumns() {
    // No separate spatial-column query is used; the column metadata query joins geography_columns
    // to find the type and SRID.
    return null;
  }

  @Override
  public String[] getEnableReferentialIntegritySQL() {
    // Returning an empty array leaves the caller with no statements to execute.
    PLLoggerCategory.SERVER_DATABASE.warn("It is not possible to enable referential integrity in PostgreSQL");
    //intentionally does not throw and performs no actions
    return new String[0];
  }

  @Override
  protected PreparedSelectStatementHandler getColumnMetaDataPSSH(String tableName, String columnName) {
    // tableName is required; a null columnName is allowed and means every column of the table.
    Preconditions.checkNotNull(tableName);
    final DictionaryQueryBuilder queryBuilder = new DictionaryQueryBuilder();

    // DATA_TYPE appends "(TYPE,SRID)" only for columns listed in geography_columns: || with a null
    // yields null, and coalesce turns that into ''. A geography point column with SRID 4326
    // becomes "geography(POINT,4326)"; a varchar column stays "varchar". IDENT is true when an
    // auto-dependent sequence points at the column, and HAS_HISTOGRAM is 0 when pg_stats has no
    // row.
    queryBuilder.append("SELECT pa.attnum COLNUM, pa.attname COLNAME, concat(pt.typname, coalesce('(' || upper(gc.type) || ',' || gc.srid || ')', '')) DATA_TYPE, pa.attnotnull NOT_NULLABLE, pa.atttypmod TYPMOD, pd.adsrc DEF, pseq.oid IS NOT NULL IDENT, coalesce(array_length(ps.histogram_bounds, 1), 0) HAS_HISTOGRAM" +

            // table information
            " FROM pg_attribute pa" +
            " INNER JOIN pg_class pc ON pc.oid = pa.attrelid" +

            // column metadata
            " INNER JOIN pg_type pt ON pt.oid = pa.atttypid" +

            // default check constraints
            " LEFT JOIN pg_attrdef pd ON pd.adrelid = pa.attrelid AND pd.adnum = pa.attnum" +

            // see if it is an IDENTITY / serial column
            " LEFT JOIN pg_depend pdep" +
            "   INNER JOIN pg_class pseq" +
            "   ON pseq.oid = pdep.objid" +
            "   AND pseq.relkind = 'S'" +
            " ON pdep.refobjid = pa.attrelid AND pdep.refobjsubid = pa.attnum AND pdep.deptype = 'a'" +

            // find SRID from spatial columns information
            " LEFT JOIN geography_columns gc ON gc.f_table_name = pc.relname AND gc.f_geography_column = pa.attname" +

            // histogram statistics
            " LEFT JOIN pg_stats ps ON ps.tablename = pc.relname AND ps.attname = pa.attname" +

            " WHERE pc.relname = ").appendAsBindVariable(tableName.toLowerCase());

    if (columnName != null) {
      queryBuilder.append(" AND pa.attname = ").appendAsBindVariable(columnName.toLowerCase());
    }

    return queryBuilder.buildPreparedSelectStatementHandler();
  }

  @Override
  protected ResultSetHandler<ColumnSchema> getColumnMetaResultSetHandler() {
    // Each call to readRow adds at most one ColumnSchema to the inherited _results list; system
    // columns are skipped.
    return new ResultSetHandler<ColumnSchema>() {
      @Override
      public void readRow(ResultSet rs) throws SQLException {

          final int columnNumber = rs.getInt("COLNUM");
          if(columnNumber <= 0) {
              // we don't need system columns like xmin and cmin
              return;
          }

          final String columnName = rs.getString("COLNAME");
          final String stringDataType = rs.getString("DATA_TYPE");
          final boolean nullable = !rs.getBoolean("NOT_NULLABLE");
          final int typmod = rs.getInt("TYPMOD");
          // An unmapped type name makes getJDBCType throw, so a single unknown column stops the
          // whole read.
          final JDBCType jdbcType = getJDBCType(stringDataType);

          //typmod carries a 4 byte header; numeric types pack precision and scale into it
          int length = -2;
          if(jdbcType == JDBCType.VARCHAR) {
              // For varchar(30) PostgreSQL stores typmod 34, giving a length of 30; -2 stays as
              // the marker for types without a length.
              length = typmod - 4;
          }
          int precision = -2;
          int scale = -2;
          if(jdbcType == JDBCType.DECIMAL) {
              // numeric(10,2) is stored as ((10 << 16) | 2) + 4 = 655366; removing the 4-byte
              // header leaves 655362, whose upper 16 bits give precision 10 and lower 16 bits give
              // scale 2.
              precision = ((typmod - 4) >> 16) & 0xFFFF;
              scale = (typmod - 4) & 0xFFFF;
          }
          final String defaultValue = rs.getString("DEF");

          final boolean identity = rs.getBoolean("IDENT");
          final boolean hasHistogram = rs.getInt("HAS_HISTOGRAM") > 0;

          _results.add(new ColumnSchema(columnNumber, columnName, nullable, stringDataType, jdbcType, length, precision, scale, identity, defaultValue, null, hasHistogram));
      }

      // The name is upper-cased before the switch, so "int4" matches "INT4". All three small
      // integer types map to INTEGER. The GEOGRAPHY prefix test catches the "GEOGRAPHY(POINT,...)"
      // form built by the metadata query.
      private JDBCType getJDBCType(String dbmsDataType) {
        dbmsDataType = dbmsDataType.toUpperCase();
        switch (dbmsDataType) {
          case "VARCHAR":
          case "NAME": {
            return JDBCType.VARCHAR;
          }
          case "INT2":
          case "INT4":
          case "SMALLINT":
            return JDBCType.INTEGER;
          case "INT8":
            return JDBCType.BIGINT;
          case "TIMESTAMP":
            return JDBCType.TIMESTAMP;
          case "BOOL":
            return JDBCType.BIT;
          case "TEXT":
            return JDBCType.CLOB;
          case "BYTEA":
            return JDBCType.BLOB;
          case "NUMERIC":
          case "DECIMAL":
            return JDBCType.DECIMAL;
          default: {
            if (dbmsDataType.startsWith("GEOGRAPHY")) {
              return JDBCType.OTHER;
            }
            throw new IllegalStateException("PostgreSQL type is not handled: " + dbmsDataType);
          }
        }
      }
    };
  }

  @Override
  protected PreparedSelectStatementHandler getAllColumnBasedIndexesPSSH(String tableName, boolean includePrimaryKeys) {
    DictionaryQueryBuilder queryBuilder = new DictionaryQueryBuilder();
    // unnest ... WITH ORDINALITY yields one row per index key with its 1-based position colindord.
    // Expression keys have attnum 0 in indkey, so the inner join to pg_attribute drops them, and
    // expression indexes are read separately. The sort column is 0 for a descending key and 1 for
    // ascending, nullable is the inverse of attnotnull, and the geography flag is 1 when any
    // operator class of the index is a geography one. The other positions hold fixed values.
    queryBuilder.append("SELECT tab.relname, icl.relname, pa.attname, pii.colindord, CASE WHEN pi.indisunique THEN 1 ELSE 0 END, " +
            "CASE WHEN pg_index_column_has_property(pi.indexrelid, CAST(pii.colindord as INT), 'desc') THEN 0 ELSE 1 END, " +
            "CASE WHEN pa.attnotnull THEN 0 ELSE 1 END, NULL, NULL, NULL, 0, NULL, CASE WHEN po.oid IS NULL THEN 0 ELSE 1 END, 0, 0, " +
            "NULL, pis.tablespace " +
            // index part
            "FROM pg_index pi JOIN LATERAL unnest(pi.indkey) WITH ORDINALITY AS pii(colattnum, colindord) ON true " +
            // index common data
            "INNER JOIN pg_class icl ON pi.indexrelid = icl.oid " +
            // column part
            "INNER JOIN pg_attribute pa ON pi.indrelid = pa.attrelid AND pii.colattnum = pa.attnum " +
            // table common data
            "INNER JOIN pg_class tab ON pi.indrelid = tab.oid " +
            // tablespace information
            "INNER JOIN pg_indexes pis ON tab.relname = pis.tablename AND icl.relname = pis.indexname " +
            // geospatial indexes
            "LEFT JOIN pg_opclass po ON po.oid = ANY(pi.indclass) AND po.opcname like '%geography%' " +
            "WHERE icl.relkind = 'i'");
    // A null tableName reads the indexes of every table.
    if(tableName != null) {
      queryBuilder.append(" AND tab.relname = ").appendAsBindVariable(tableName.toLowerCase());
    }
    if(!includePrimaryKeys) {
      // Leaves out each index that backs a primary key.
      queryBuilder.append(" AND NOT pi.indisprimary");
    }
    // Keeps each index's rows together and in key-column order, grouped by table.
    queryBuilder.append(" ORDER BY pi.indrelid, icl.oid, pii.colindord");
    return queryBuilder.buildPreparedSelectStatementHandler();
  }

  @Override
  protected String getAllForeignKeyConstraintSQL() {
    // A null table name adds no filter, so the SQL covers the foreign keys of all tables.
    return getAllForeignKeyConstraintSQL(null).getSql();
  }

  /**
   * Returns the builder instead of SQL so callers can bind a table or add clauses. A foreign key
   * over n columns gives n rows that share the same conname.
   */
  public static DictionaryQueryBuilder getAllForeignKeyConstraintSQL(String tableName) {
    final DictionaryQueryBuilder queryBuilder = new DictionaryQueryBuilder();
    queryBuilder.append("SELECT pc.relname, po.conname conname, pa.attname, pfk.relname FROM pg_constraint po" +

            // source table information (foreign key)
            " INNER JOIN pg_class pc ON pc.oid = po.conrelid" +

            // target table information (primary key)
            " INNER JOIN pg_class pfk ON pfk.oid = po.confrelid" +

            // column information
            " INNER JOIN pg_attribute pa ON pa.attrelid = po.conrelid AND pa.attnum = ANY(po.conkey)" +

            " WHERE po.contype = 'f'");

    if (tableName != null) {
      queryBuilder.append(" AND pc.relname = ").appendAsBindVariable(tableName.toLowerCase());
    }

    return queryBuilder;
  }

  @Override
  public String getCurrentSchemaSQL() {
    return "SELECT CURRENT_SCHEMA()";
  }

  @Override
  protected TableStatistics getTableCatalogStatistics(TableSchema tableSchema, AbstractTable table, Map<String, List<RawColumnBasedIndexRow>> cbiMap, boolean showPreviousStatistics, Date previousStatisticsPointInTime) {
    // The assertion only fires when assertions are on; otherwise the flag is ignored and the
    // current statistics are always reported.
    assert !showPreviousStatistics : "PostgreSQL does not support historical statistics";
    return PostgreSQLStatisticsReporting.getTableCatalogStatistics(table);
  }

  @Override
  public String getSpatialIndexParameter(String tableName, String columnName, String indexName) {
    DictionaryQueryBuilder queryBuilder = new DictionaryQueryBuilder();
    // indexName is bound exactly as given, with no lowercasing, so it must match the catalog's
    // stored case; with several operator classes only the first row is used.
    queryBuilder.append("SELECT opcname FROM pg_opclass po INNER JOIN pg_index pi ON po.oid = ANY(pi.indclass) INNER JOIN pg_class pc ON pi.indexrelid = pc.oid AND pc.relname = ").appendAsBindVariable(indexName);
    final List<DictionaryQueryRow> rows = DatabaseDependencies.getDatabaseAccessor().readDictionary(queryBuilder);
    if (rows.isEmpty()) {
      return null;
    }
    return rows.get(0).getColumnValue(String.class, "opcname");
  }

  @Override
  public void doDBTypeSpecificSchemaVerification(List<String> errorList) {
    //get all uk indexes that need to be deferrable
    Set<String> indexesThatRequireConstraint = Arrays.stream(DatabaseDependencies.getDatabase().getDataModel().getDBTables())
            .flatMap(dbTable -> Arrays.stream(dbTable.getColumnBasedIndexes()))
            .filter(PostgreSQLDdlSupport::shouldCreateConstraintForIndex)
            .map(DBColumnBasedIndex::getName)
            .map(String::toLowerCase)
            .collect(Collectors.toSet());

    //get all deferrable indexes that are defined in the DB
    DictionaryQueryBuilder queryBuilder = new DictionaryQueryBuilder();
    // Lists the names of indexes that back deferrable unique constraints.
    queryBuilder.append("SELECT cl.relname AS relname "
            + "FROM pg_constraint co "
            + "INNER JOIN pg_class cl ON co.conindid = cl.oid "
            + "INNER JOIN pg_index ix ON cl.oid = ix.indexrelid "
            + "WHERE co.contype = 'u' "
            + "AND co.condeferrable "
            + "AND cl.relkind = 'i' "
            + "AND ix.indisunique");
    List<DictionaryQueryRow> rows = DatabaseDependencies.getDatabaseAccessor().readDictionary(queryBuilder);

    // The data-model names were lowercased above to match catalog names, so each index found here
    // is crossed off and only the missing ones remain.
    for (DictionaryQueryRow row : rows) {
      String indexName = row.getColumnValue(String.class, "relname");
      indexesThatRequireConstraint.remove(indexName);
    }

    if (!indexesThatRequireConstraint.isEmpty()) {
      // All missing indexes go into one error message, joined by commas in HashSet order.
      errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.PostgreSQL.MissingConstraintsForIndexes", Joiner.on(',').join(indexesThatRequireConstraint)));
    }
  }

  @Override
  public boolean supportsExpressionIndexes() {
    return true;
  }

  @Override
  public boolean doDBSpecificAttributesMatch(DBColumnBasedIndex dataModelIndex, ColumnBasedIndexSchema schemaIndex, List<String> errorList) {
    // The base class checks the common attributes first; the code below only adds the expression
    // checks.
    boolean ret = super.doDBSpecificAttributesMatch(dataModelIndex, schemaIndex, errorList);

    // With a mismatch already found and no error list to fill, further checks would change
    // nothing.
    if (!ret && errorList == null) {
      return ret;
    }

    if (dataModelIndex.isExpression() && schemaIndex.isExpression()) {
      // The expression is rebuilt from the data-model key columns and compared with the catalog
      // text by exact string equality, so any difference in spacing or casts counts as a mismatch.
      final String datamodelExpression = PostgreSQLUniqueExpressionIndexGenerator.generateExpressionForIndex(dataModelIndex.getKeyColumns());
      final String schemaExpression = schemaIndex.getExpression();
      if (!schemaExpression.equals(datamodelExpression)) {
        ret = false;
        if (errorList != null) {
          errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.IndexExpressionMismatch", schemaIndex.getTableName(), schemaIndex.getName(), datamodelExpression, schemaExpression));
        }
      }
    } else {
      // When only one side is an expression index they differ; when neither is, ret keeps the base
      // result.
      ret &= dataModelIndex.isExpression() == schemaIndex.isExpression();
    }

    return ret;
  }

  @Override
  public void maybeAddExtraIndexes(List<DBColumnBasedIndex> indexesSoFar) {
    //if we have a unique index with a nullable column, create an expression index to ensure uniqueness
    final Set<String> newlyAddedIndexes = new HashSet<>();
    // ListIterator.add inserts after the current element and next() moves past it, so an added
    // index is never examined by this loop.
    for (ListIterator<DBColumnBasedIndex> iterator = indexesSoFar.listIterator(); iterator.hasNext(); ) {
      DBColumnBasedIndex index = iterator.next();

      // Only unique, non-expression indexes with more than one key column are candidates.
      if (index.isUnique() && !index.isExpression() && index.getKeyColumns().length > 1) {
        //make sure that we see if we have any ID column
        boolean hasID = Arrays.stream(index.getKeyColumns()).anyMatch(keyColumn -> keyColumn.getName().equalsIgnoreCase("ID"));
        // A key containing a column named ID, in any case, needs no extra index and is skipped.
        if (hasID) {
          continue;
        }

        //count the number of nullable columns we have
        long countNullable = Arrays.stream(index.getKeyColumns()).filter(DBKeyColumn::isNullableInDatabase).count();
        // Without a nullable column the plain unique index is enough.
        if (countNullable < 1) {
          continue;
        }

        //we have at least one nullable column, so generate an expression index
        DBKeyColumn[] keyColumns = Arrays.stream(index.getKeyColumns())
                .map(keyColumn -> new DBKeyColumn(keyColumn.getDbColumn(), true)) //force this to be an expression index by overriding isNullable
                .toArray(DBKeyColumn[]::new);
        // The dedup below checks getName() of this new index, so when two source indexes yield the
        // same name, only the first is added.
        DBColumnBasedIndex expressionIndex = new DBColumnBasedIndex(index.getTable(), null,
                IndexType.expression,
                index.isExtension(),
                keyColumns,
                false,
                index.isTrackUsage(),
                index.isExpectedToBeCovering(),
                false,
                "Expression index to ensure uniqueness of corresponding index " + index.getName());

        //avoid adding identical indexes twice in the case of indexes including the same nullable column
        if (!newlyAddedIndexes.contains(expressionIndex.getName())) {
          newlyAddedIndexes.add(expressionIndex.getName());
          // The new index goes right after its source index in the list.
          iterator.add(expressionIndex);
        }
      }
    }
  }

  @Override
  public List<ColumnBasedIndexSchema> getColumnBasedIndexSchemas(String tableName, Map<String, ColumnSchema> columnSchemasByName, Object extraInfoForIndexes, List<RawColumnBasedIndexRow> rawColumnBasedIndexRows, Map<String, Map<String, Object>> indexPartitioningDetails) {
    // The base class builds schemas from the raw rows; the expression indexes are appended after
    // them.
    final List<ColumnBasedIndexSchema> indexSchemas = super.getColumnBasedIndexSchemas(tableName, columnSchemasByName, extraInfoForIndexes, rawColumnBasedIndexRows, indexPartitioningDetails);

    //the extra info consists of expression indexes, which are added to the schemas
    final Map<String, List<ExpressionIndexCatalogInfo>> expressionIndexesByTableName = (Map<String, List<ExpressionIndexCatalogInfo>>) extraInfoForIndexes;
    // extraInfoForIndexes must be the map built by readDBSpecificExtraInfoForIndexes; a table
    // without expression indexes has no entry and gets nothing added.
    final List<ExpressionIndexCatalogInfo> catalogInfos = expressionIndexesByTableName.get(tableName);
    if (catalogInfos != null) {
      catalogInfos.forEach(info -> indexSchemas.add(createSchemaForExpressionIndex(columnSchemasByName, tableName, info)));
    }

    return indexSchemas;
  }

  @Override
  protected Object readDBSpecificExtraInfoForIndexes(String tableName) {
    final Map<String, List<ExpressionIndexCatalogInfo>> expressionIndexesByTableName = new CiHashMap<>();
    final DictionaryQueryBuilder builder = new DictionaryQueryBuilder();

    // indexprs is non-null only for indexes with at least one expression key; pg_get_indexdef
    // returns the whole CREATE INDEX statement, which is trimmed below.
    builder.append("SELECT tab.relname table_name, pc.relname index_name, pi.indisunique, pg_get_indexdef(pi.indexrelid) expresn, pis.tablespace " +

            // index common data
            "FROM pg_index pi INNER JOIN pg_class pc " +
            " ON pi.indexrelid = pc.oid " +

            // table common data
            "INNER JOIN pg_class tab " +
            " ON pi.indrelid = tab.oid " +

            // tablespace information
            "INNER JOIN pg_indexes pis " +
            " ON tab.relname = pis.tablename " +
            " AND pc.relname = pis.indexname " +

            "WHERE indexprs IS NOT NULL");
    if (tableName != null) {
      builder.append(" AND tab.relname = ").appendAsBindVariable(tableName.toLowerCase());
    }

    final List<DictionaryQueryRow> rows = DatabaseDependencies.getDatabaseAccessor().readDictionary(builder);
    for (DictionaryQueryRow row : rows) {
      final String table = row.getColumnValue(String.class, "table_name");
      final List<ExpressionIndexCatalogInfo> catalogInfos = expressionIndexesByTableName.computeIfAbsent(table, k -> new ArrayList<>());
      String expression = row.getColumnValue(String.class, "expresn");

      //strip away the expression portion of the statement to generate an index schema...
      assert expression.contains(" (") : expression;
      assert expression.endsWith("))") : expression;
      int beginIndex;
      int endIndex;
      // For "... USING btree ((x + y))" the first '(' is followed by another, so two characters
      // are cut from each side, leaving "x + y". For "... USING btree (f(x))" one is cut, leaving
      // "f(x)".
      if (expression.contains(" ((")) {
        beginIndex = expression.indexOf('(') + 2;
        endIndex = expression.length() - 2;
      } else {
        beginIndex = expression.indexOf('(') + 1;
        endIndex = expression.length() - 1;
      }
      expression = expression.substring(beginIndex, endIndex);
      catalogInfos.add(new ExpressionIndexCatalogInfo(row.getColumnValue(String.class, "index_name"),
              row.getColumnValue(Boolean.class, "indisunique"),
              row.getColumnValue(String.class, "tablespace"),
              expression));
    }

    return expressionIndexesByTableName;
  }

  /**
   * Holds one expression index row from the catalog until createSchemaForExpressionIndex turns it
   * into a schema.
   */
  private static class ExpressionIndexCatalogInfo {
    private final String _indexName;
    private final boolean _unique;
    private final String _tableSpace;
    private final String _expression;

    public ExpressionIndexCatalogInfo(String indexName, boolean unique, String tableSpace, String expression) {
      _indexName = indexName;
      _unique = unique;
      _tableSpace = tableSpace;
      _expression = expression;
    }
  }

  private static ColumnBasedIndexSchema createSchemaForExpressionIndex(Map<String, ColumnSchema> columnSchemasByName, String tableName, ExpressionIndexCatalogInfo catalogInfo) {
    // parseExpression maps the trimmed expression text back to the table's column schemas. Each
    // key column keeps that column's nullability, and a unique index gets type expression while
    // the others get nonUniqueExpression.
    final List<ColumnSchema> dbColumns = PostgreSQLUniqueExpressionIndexGenerator.parseExpression(columnSchemasByName, catalogInfo._expression);
    final List<KeyColumnSchema> keyColumns = dbColumns.stream().map(columnSchema -> new KeyColumnSchema(columnSchema, true, columnSchema.isNullable())).collect(Collectors.toList());
    return new ColumnBasedIndexSchema(catalogInfo._indexName, tableName, null, false, catalogInfo._unique ? IndexType.expression : IndexType.nonUniqueExpression, 0, false, false, false, null, catalogInfo._tableSpace, catalogInfo._expression, keyColumns, null);
  }

  @Override
  public boolean dataspaceExists(String tablespace) {
    // spcname keeps the exact case it was created with, so a tablespace with a quoted mixed-case
    // name cannot match this lowercased value.
    DictionaryQueryBuilder queryBuilder = new DictionaryQueryBuilder().append("SELECT 1 FROM pg_tablespace WHERE spcname = ").appendAsBindVariable(tablespace.toLowerCase());
    return foundMatch(queryBuilder);
  }
}
