/*
 * Builds and runs SQL against reporting tables during a database upgrade: inserting rows copied
 * from a source table, deleting or truncating rows, and dropping or recreating indexes. Insert and
 * delete statements are built as strings, wrapped with a description, type and table name, and
 * passed to one shared update helper. That helper times the call on the system clock and returns
 * the row count in a DBOperationResult. Subclasses reach the database only through the
 * DatabaseDependencies lookups used here.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.commons.entity.Keyable;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBOperationResult;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.IDRange;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import typekey.SQLStatementType;
import gw.pl.persistence.core.Key;
import gw.pl.util.Assert;

import java.util.Date;
import java.util.Map;

public abstract class RptDBUpdaterBase {
  /**
   * Alias given to the source table in the insert-select, so that its public ID column can be
   * qualified as t.<column>.
   */
  protected static final String c_TABLE_ALIAS = "t";

  protected DBOperationResult executeInsertRows(WrappedSQLStatement statement) {
    DBOperationResult result = update(statement);
    PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Inserted " + result.getRowCount() + " row(s) into " + statement.getTableName());
    return result;
  }

  protected DBOperationResult executeUpdateRows(WrappedSQLStatement statement) {
    DBOperationResult result = update(statement);
    StringBuilder logSB = new StringBuilder();
    logSB.append("Updated ").append(result.getRowCount()).append(" row(s) on ").append(statement.getTableName());
    PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug(logSB.toString());
    return result;
  }

  /**
   * Reads the clock before and after the database update, so the returned result records how long
   * the statement took and how many rows it affected.
   */
  private DBOperationResult update(WrappedSQLStatement statement) {
    Date startTime = PLDependencies.getSystemClock().getDateTime();
    int count = DatabaseDependencies.getDatabase().update(statement.getSql());
    Date endTime = PLDependencies.getSystemClock().getDateTime();
    return new DBOperationResult(startTime, endTime, count, statement.getTableName(), statement);
  }

  /**
   * Returns null without running anything when the entity's table does not exist in the catalog,
   * so callers must handle a null result.
   */
  protected DBOperationResult executeDeleteRows(IEntityType eit, IEntityPropertyInfo columnEPI, Key[] ids) {
    String tableName = tableName(eit);
    if ( !getDatabase().getDBCatalogSupport().tableExists( tableName )) {
      return null;
    }
    String sql;
    SQLStatementType statementType;
    String statementDescription;
    // A null or empty id array does not mean "delete nothing": it falls through to truncating the
    // whole table.
    if ( ids != null && ids.length > 0) {
      StringBuilder sb = new StringBuilder();
      sb.append("DELETE FROM ").append(tableName);
      sb.append(" WHERE ");
      sb.append(columnName(columnEPI));
      sb.append(" IN (");
      for (int i = 0; i < ids.length; i++) {
        if ( i>0 ) {
          sb.append(", ");
        }
        // Key values are written as literals, so ids 5, 9 and 12 give "DELETE FROM tbl WHERE col
        // IN (5, 9, 12)".
        sb.append(ids[i].getValue());
      }
      sb.append(")");
      sql = sb.toString();
      statementType = SQLStatementType.TC_DELETE.get();
      statementDescription = "Deletes selected rows from " + tableName;
    } else {
      // The truncate text comes from the catalog support, so its syntax follows the current
      // database type.
      sql = getDatabase().getDBCatalogSupport().getTruncateTableSQL(tableName);
      statementType = SQLStatementType.TC_TRUNCATETABLE.get();
      statementDescription = "Truncates table " + tableName;
    }
    WrappedSQLStatement wrappedSQLStatement = new WrappedSQLStatement(sql, statementDescription, statementType, tableName);

    DBOperationResult result = update(wrappedSQLStatement);
    PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Deleted " + result.getRowCount() + " row(s) from " + tableName);
    return result;
  }

  /**
   * Does nothing when the database needs backing indexes for constraints, so those indexes are
   * kept. Otherwise it drops every existing index on each given table.
   */
  protected void deleteIndexes(DBCatalogSupport dbSupport, DBTable[] rptTables) {
    if ( dbSupport.isBackingIndexRequiredForConstraint()) {
      return;
    }

    for (DBTable table : rptTables) {
      String tableName = table.getName();
      String[] indexNames = getDatabase().getDBCatalogSupport().getNamesOfAllExistingIndexes(tableName);
      for (String indexName : indexNames) {
        String dropIndexSQL = getDatabase().getDBDdlSupport().getDropIndexSQL(tableName, indexName);

        DatabaseDependencies.getDatabase().update(dropIndexSQL);
      }
    }
  }

  /**
   * Uses the same guard as deleteIndexes, so only indexes that deleteIndexes could have dropped
   * are recreated.
   */
  protected void rebuildIndexes(DBCatalogSupport dbSupport, DBTable[] rptTables) {
    if ( dbSupport.isBackingIndexRequiredForConstraint()) {
      return;
    }

    for (DBTable rptTable : rptTables) {
      getDatabase().getDBDdlSupport().createAllIndices(rptTable);
    }
  }

  /**
   * Return the ID Offset for IDs in the rpt tables.
   * @param idRange ID Range
   * @param entityType entity type
   * @return id offset
   */
  protected long calculateNewIdOffset(IDRange idRange, IEntityType entityType ) {
    // With no range there is nothing to shift, so the offset is zero and no IDs are reserved from
    // the key generator.
    if (idRange == null) {
      return 0L;
    }
    Key nextKey = DatabaseDependencies.getKeyGenerator().getNextIDRange(entityType, idRange.getIDRange());

    // The offset is the distance from the first ID of the source range to the first key of the new
    // block. For example, a first ID of 100 and a returned key of 5000 give 4900.
    return nextKey.getValue() - idRange.getFirstID();
  }

  /**
   * Builds "INSERT INTO target(cols...) SELECT values... FROM source t", where the map keys are
   * the target columns and the map values are the SQL expressions selected for them.
   */
  protected DBOperationResult insertRptRows(IDRange idRange, Key userId, IEntityType tagetTableType, IEntityType sourceTableType, AbstractTable sourceTable, Map fieldValueMap, boolean appendWhereClause) {
    String targetTableName = TableMetadata.getTableName( tagetTableType );
    StringBuffer buf = new StringBuffer();
    buf.append("INSERT INTO ").append(targetTableName);
    buf.append("(");
    // The keys are copied into one array so that the column list and the select list are built in
    // the same order and each value lines up with its column.
    String[] fields = (String[]) (String[]) fieldValueMap.keySet().toArray(new String[fieldValueMap.size()]);
    for (String field : fields) {
      buf.append(field).append(", ");
    }
    // These extra columns must be matched, in the same order, by the values appended below.
    VersionTriggerUtil.appendEditableRetireableFieldsExceptForID(buf);
    buf.append(") ");

    // Now fill in the data
    buf.append("SELECT ");
    // The hint has to come straight after SELECT, before the first value, for Oracle to read it.
    addOracleParallelHint(buf);
    for (String field : fields) {
      buf.append(fieldValueMap.get(field)).append(", ");
    }
    // Copies the source row's public ID through the alias, then appends the remaining editable and
    // retireable values for the given user.
    appendEditableRetireableValuesExceptForID(buf, c_TABLE_ALIAS, userId);
    buf.append(" FROM ").append(sourceTable.getName()).append(" ").append(c_TABLE_ALIAS);
    // Without the clause, or when idRange is null, every row of the source table is selected.
    if (appendWhereClause) {
      Assert.check(sourceTableType != null ? null : "expected non-null sourceTableType when appending where clause");
      appendWhereIdBetweenClause(Keyable.ID_DYNPROP.get(sourceTableType), buf, idRange);
    }

    WrappedSQLStatement wrappedSQLStatement = new WrappedSQLStatement(buf.toString(), "Insert rows into rpt table", SQLStatementType.TC_INSERT.get() , targetTableName);
    return executeInsertRows(wrappedSQLStatement);
  }

  /**
   * @param buf     buffer the values are appended to
   * @param sourceTableAlias alias qualifying the public ID column of the source table
   * @param userId  user id
   */
  public static void appendEditableRetireableValuesExceptForID(StringBuffer buf, String sourceTableAlias, Key userId) {
    buf.append(sourceTableAlias).append(".").append(Keyable.PUBLICID_DYNPROP).append(", ");
    VersionTriggerUtil.appendNonIDEditableRetireableValues(buf, userId);
  }

  protected void appendWhereIdBetweenClause(IEntityPropertyInfo epi, StringBuffer buf, IDRange idRange) {
    if (idRange == null) {
      return;
    } else {
      buf.append(" WHERE ");
      buf.append(columnName(epi));
      buf.append(" BETWEEN ");
      // BETWEEN is inclusive, so a range from 100 to 199 selects both end IDs, 100 rows in all.
      buf.append(idRange.getFirstID());
      buf.append(" AND ");
      buf.append(idRange.getLastID());
    }
  }

  protected static String columnName(IEntityPropertyInfo epi) {
    return DBColumnMetadata.getColumn( epi ).getColumnName();
  }

  public static String tableName(IEntityType eit) {
    return TableMetadata.getTableMetadata( eit ).getTableName();
  }

  protected Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }

  protected DataModel getDataModel() {
    return getDatabase().getDataModel();
  }

  /**
   * Add the "PARALLEL" hint to the statement if Oracle is the current DBType
   * and the configured degree of parallelism is not 1. A degree of 0 uses the
   * default degree.
   */
  private void addOracleParallelHint(StringBuffer sb) {
    int degreeOfParallelism = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getDegreeOfParallelism();
    if (DBType.getCurrentType().isOracle() && degreeOfParallelism != 1) {
      sb.append("/*+ PARALLEL ");
      if (degreeOfParallelism != 0) {
        sb.append("(").append(degreeOfParallelism).append(")");
      }
      sb.append(" */ ");
    }
  }
}
