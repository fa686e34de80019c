package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.Keyable;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBOperationResult;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.IDRange;
import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.typelist.tl.SQLStatementType;
import com.elnovio.util.Assert;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.Date;
import java.util.Map;

/**
 * Base class for Rpt database upgraders.
 */
public abstract class RptDBUpdaterBase {
  /**
   * The table alias to use in all statements. Note that it should be <i>t</i>, <b>not</b> <i>T</i>.
   */
  protected static final String c_TABLE_ALIAS = "t";

  /**
   * Execute an insert rows statement.  This method can also be used to execute other insert rows
   * statements by simply passing the alternate statement
   *
   * @param sqlInstrumentor the sql instrumentor
   * @param wrappedSQLStatement the wrapped sql statement
   * @return a database operation result for the statement execution
   */
  protected DBOperationResult executeInsertRows(
      SQLInstrumentor sqlInstrumentor, WrappedSQLStatement wrappedSQLStatement) {
    // Delegates to update so the result carries start and end times along with the row count; only
    // the log wording differs from executeUpdateRows.
    DBOperationResult result = update(sqlInstrumentor, wrappedSQLStatement);
    PLLoggerCategory.SERVER_DATABASE.debug(
        "Inserted " + result.getRowCount() + " row(s) into " + wrappedSQLStatement.getTableName());
    return result;
  }

  /**
   * Execute an update rows statement.  This method can also be used to execute other update rows
   * statements by simply passing the alternate statement
   *
   * @param instrumentor the SQLInstrumentor on which the statement will be executed.
   * @param wrappedSQLStatement the SQL statement to execute, along with metadata about the statement
   * @return a <code>DBOperationResult</code> containing results handling the proper counting of
   * rows updated, as well as the time taken to execute the statement and the table(s) that were
   * updated.
   */
  protected DBOperationResult executeUpdateRows(
      SQLInstrumentor instrumentor, WrappedSQLStatement wrappedSQLStatement) {
    DBOperationResult result = update(instrumentor, wrappedSQLStatement);
    StringBuffer logSB = new StringBuffer();
    logSB
        .append("Updated ")
        .append(result.getRowCount())
        .append(" row(s) on ")
        .append(wrappedSQLStatement.getTableName());
    PLLoggerCategory.SERVER_DATABASE.debug(logSB.toString());
    return result;
  }

  private DBOperationResult update(
      SQLInstrumentor instrumentor, WrappedSQLStatement wrappedSQLStatement) {
    // The clock is read on both sides of the call, so the result's time span covers just this
    // statement's execution.
    Date startTime = PLDependencies.getSystemClock().getDateTime();
    int count = instrumentor.update(wrappedSQLStatement);
    Date endTime = PLDependencies.getSystemClock().getDateTime();
    return new DBOperationResult(
        startTime, endTime, count, wrappedSQLStatement.getTableName(), wrappedSQLStatement);
  }

  /**
   * Deletes the rows with the given keys, or truncates the table if no keys are given.
   *
   * @param sqlInstrumentor the sql instrumentor
   * @param eit the entity type whose table the rows are deleted from
   * @param columnEPI the column the keys are matched against
   * @param ids the keys of the rows to delete
   * @return the result of the delete, or null if the table does not exist
   */
  protected DBOperationResult executeDeleteRows(
      SQLInstrumentor sqlInstrumentor, IEntityType eit, IEntityPropertyInfo columnEPI, Key[] ids) {
    // The table name comes from the table metadata for the entity type, not from the type's own
    // name.
    String tableName = getTableName(eit);

    // if table does not exist, do not try to delete rows
    if (!getDatabase().getDBCatalogSupport().tableExists(tableName)) {
      return null;
    }

    // If we have no Keys to limit the deleted rows to, we should attempt to truncate the table
    // instead of executing a DELETE statement
    String sql = null;
    SQLStatementType statementType = null;
    String statementDescription = null;
    // A null or empty ids array truncates the whole table; it never means "delete nothing".
    // Example: ids 5 and 9 on column C give "DELETE FROM tbl WHERE C IN (5, 9)".
    if (ids != null && ids.length > 0) {
      StringBuffer sb = new StringBuffer();
      sb.append("DELETE FROM " + tableName);
      sb.append(" WHERE ");
      sb.append(getColumnName(columnEPI));
      sb.append(" IN (");
      for (int i = 0; i < ids.length; i++) {
        // The separator goes before every element except the first, so the list has no trailing
        // comma.
        if (i > 0) {
          sb.append(", ");
        }
        // Key values are written straight into the SQL as literals, and all of them go into one IN
        // list whose length grows with the array.
        sb.append(ids[i].getValue());
      }
      sb.append(")");
      sql = sb.toString();
      statementType = SQLStatementType.TC_DELETE.get();
      statementDescription = ("Deletes selected rows from " + tableName);
    } else {
      // The truncate statement is built by the database support layer rather than written out
      // here.
      sql = getDatabase().getDBSupport().getTruncateTableSQL(tableName);
      statementType = SQLStatementType.TC_TRUNCATETABLE.get();
      statementDescription = ("Truncates table " + tableName);
    }

    WrappedSQLStatement wrappedSQLStatement =
        new WrappedSQLStatement(sql, statementDescription, statementType, tableName);
    DBOperationResult result = update(sqlInstrumentor, wrappedSQLStatement);
    PLLoggerCategory.SERVER_DATABASE.debug(
        "Deleted " + result.getRowCount() + " row(s) from " + tableName);
    return result;
  }

  /**
   * Drops all indexes on all the passed rpt tables.
   *
   * @param dbSupport
   * @param rptTables contains the tables to drop indexes on
   * @param instrumentor references to write the index dropping sql to
   */
  protected void deleteIndexes(
      DBCatalogSupport dbSupport, DBTable[] rptTables, SQLInstrumentor instrumentor) {

    // This is the same guard as in rebuildIndexes. The two must stay in step so that whatever is
    // dropped here gets rebuilt there.
    if (dbSupport.isBackingIndexRequiredForConstraint()) {
      return; // Indexes are already backing rpt constraints in this RDBMS, there are none of our
      // own to delete if enabled.
    }

    for (int i = 0; i < rptTables.length; i++) {
      DBTable table = rptTables[i];
      String tableName = table.getName();
      // Index names come from the live catalog. Every existing index on the table is dropped, not
      // only those defined in the data model.
      String[] indexNames =
          getDatabase().getDBCatalogSupport().getNamesOfAllExistingIndexes(tableName);
      for (int ctr = 0; ctr < indexNames.length; ctr++) {
        String indexName = indexNames[ctr];
        String dropIndexSQL =
            getDatabase().getDBCatalogSupport().getDropIndexSQL(tableName, indexName);
        WrappedSQLStatement stmt =
            new WrappedSQLStatement(
                dropIndexSQL,
                "Drop index " + indexName + " on " + tableName,
                SQLStatementType.TC_DROPINDEX.get(),
                tableName);
        // Each drop runs on its own through the instrumentor, and no result is collected.
        instrumentor.update(stmt);
      }
    }
  }

  /**
   * Rebuilds the indexes on all the passed rpt tables.
   *
   * @param dbSupport
   * @param rptTables contains the tables to rebuild indexes on
   * @param sqlInstrumentor references to write the index rebuilding sql to
   */
  protected void rebuildIndexes(
      DBCatalogSupport dbSupport, DBTable[] rptTables, SQLInstrumentor sqlInstrumentor) {

    if (dbSupport.isBackingIndexRequiredForConstraint()) {
      return; // Indexes are already backing rpt constraints in this RDBMS, there are none of our
      // own to rebuild if enabled.
    }

    for (int i = 0; i < rptTables.length; i++) {
      // Index definitions come from the data model table. A rebuild recreates the model's indexes,
      // not necessarily the ones that were dropped.
      WrappedSQLStatement[] addIndicesSQL =
          getDatabase().getDBCatalogSupport().getAddAllIndicesSQL(rptTables[i]);
      for (int j = 0; j < addIndicesSQL.length; j++) {
        WrappedSQLStatement createIndexSQL = addIndicesSQL[j];
        sqlInstrumentor.update(createIndexSQL);
      }
    }
  }

  /**
   * Returns the offset for IDs from a production database to avoid conflicts when importing to a
   * non-production database (i.e. demo or QA) database.
   *
   * @param idRange the ID range to move
   * @param entityType the type to move
   * @return the offset to use when moving rows of specified entity type
   */
  protected int calculateNewIdOffset(IDRange idRange, IEntityType entityType) {
    // A null range means there is nothing to move, so the IDs are kept unchanged.
    if (idRange == null) {
      return 0;
    }
    // Reserves a block as large as the range, counting both ends. Example: range 100..149 reserves
    // 50 IDs; if the block starts at 1000, the offset is 1000 - 100 = 900, which maps 100 to 1000
    // and 149 to 1049.
    Key nextKey =
        DatabaseDependencies.getKeyGenerator()
            .getNextIDRange(entityType, idRange.getLastID() - idRange.getFirstID() + 1);
    return nextKey.getValue() - idRange.getFirstID();
  }

  /**
   * Inserts specified rows from the src database table into the Rpt table(s) for specified entity.
   *
   * @param sqlInstrumentor
   * @param idRange lastID and firstID values of the range of rows to insert. If null, the rows are
   *     not restricted to an ID range.
   * @param userId the ID of the user currently in the session
   * @param tagetTableType the Rpt entity type for the table the data is being inserted into.
   * @param sourceTableType the Rpt entity type for the table the data is being inserted from. Can be
   *     null. Used only when <code>appendWhereClause</code> is passed as true.
   * @param sourceTable the AbstractTable associated with the source data used to build the "FROM
   *     ..." portion of the sql statement.
   * @param fieldValueMap Key = field name, Value = An Object that provides the field's value later
   *     in the sql statement. The value may be a field name, or a literal value. The value will be
   *     used as-is later the "SELECT ..." portion of the SQL statement.
   * @param appendWhereClause if true, as sql "where clause" will be appended to the "FROM ..."
   *     portion of the SQL statement. The clause will be constructed using the entity info for
   *     <code>sourceTableType</code>
   * @return a DBOperationResult for the statement execution
   */
  protected DBOperationResult insertRptRows(
      SQLInstrumentor sqlInstrumentor,
      IDRange idRange,
      Key userId,
      IEntityType tagetTableType,
      IEntityType sourceTableType,
      AbstractTable sourceTable,
      Map fieldValueMap,
      boolean appendWhereClause) {

    String targetTableName = TableMetadata.getTableName(tagetTableType);

    // INSERT INTO tableName (fieldName, <other fieldName>, ...)
    StringBuffer buf = new StringBuffer();
    buf.append("INSERT INTO ").append(targetTableName);
    buf.append("(");
    // Column order is read once from the key set and reused for the SELECT list, so column i and
    // value i line up even when the map is unordered.
    String fields[] = (String[]) fieldValueMap.keySet().toArray(new String[fieldValueMap.size()]);
    for (int i = 0; i < fields.length; i++) {
      buf.append(fields[i]).append(", ");
    }
    // The fixed editable/retireable columns, without ID, follow the mapped ones. The SELECT side
    // must append the matching values in the same order.
    VersionTriggerUtil.appendEditableRetireableFieldsExceptForID(buf);
    buf.append(") ");

    // SELECT fieldValueMap(fieldName), <fieldValueMap(other fieldName)>, ...
    buf.append("SELECT ");
    for (int i = 0; i < fields.length; i++) {
      // Map values are inserted verbatim as SQL expressions, either column references or literals.
      buf.append(fieldValueMap.get(fields[i])).append(", ");
    }
    // Uses the alias t, so expressions in fieldValueMap that read source columns must use the same
    // alias.
    appendEditableRetireableValuesExceptForID(buf, c_TABLE_ALIAS, userId);

    // FROM tableName t
    buf.append(" FROM ").append(sourceTable.getName()).append(" ").append(c_TABLE_ALIAS);

    // WHERE ID BETWEEN idRange.getFirstID() AND idRange.getLastID()
    if (appendWhereClause) {
      Assert.check(
          (sourceTableType != null) ? null : "expected non-null sourceTableType when appending where clause");

      // When idRange is null, no WHERE is appended, and every source row is copied even though
      // appendWhereClause is true.
      appendWhereIdBetweenClause(Keyable.ID_DYNPROP.get(sourceTableType), buf, idRange);
    }

    WrappedSQLStatement wrappedSQLStatement =
        new WrappedSQLStatement(
            buf.toString(),
            "Insert rows into rpt table",
            SQLStatementType.TC_INSERT.get(),
            targetTableName);
    return executeInsertRows(sqlInstrumentor, wrappedSQLStatement);
  }

  /**
   * Appends a series of select fields for the editable retireable entity fields.  These select
   * fields look like: <p/>{@code <id argument>.ID + <idOffset>,}<p/>Note that the ID Offset field is left off
   * the select fields if the idOffset is zero.
   * <p/> This is the same as calling {@link #appendEditableRetireableValuesExceptForID} except that
   * this method generates an additional select field (the ID).
   *
   * @param buf the string buffer to append to
   * @param userId the ID of the user currently in the session
   * @param sourceTableAlias the table alias for the table containing the values to be selected
   * @param idOffset the integer to use to alter the id value of each row via an addition select
   *     clause. This is used to offset past what is in the destination table, or zero to use the
   *     current ID.
   */
  public static void appendEditableRetireableValues(
      StringBuffer buf, Key userId, String sourceTableAlias, int idOffset) {
    // Example: alias "t" with offset 900 yields "t.ID + 900, " followed by the public ID and the
    // remaining values.
    buf.append(sourceTableAlias).append(".").append(Keyable.ID_DYNPROP);
    // A zero offset keeps the bare column, so the copied rows keep their source IDs.
    if (idOffset != 0) {
      buf.append(" + ").append(idOffset);
    }
    buf.append(", ");
    appendEditableRetireableValuesExceptForID(buf, sourceTableAlias, userId);
  }

  /**
   * Appends a series of select fields for the editable retireable entity fields, except for the id
   * field. This is the same as calling {@link #appendEditableRetireableValues} except that this
   * method omits the additional select field (the ID).
   *
   * @param buf the string buffer to append to
   * @param sourceTableAlias the table alias for the table containing the values to be selected
   * @param userId
   */
  public static void appendEditableRetireableValuesExceptForID(
      StringBuffer buf, String sourceTableAlias, Key userId) {
    // The public ID is read from the source row. The remaining values come from VersionTriggerUtil
    // and depend on userId.
    buf.append(sourceTableAlias).append(".").append(Keyable.PUBLICID_DYNPROP).append(", ");
    VersionTriggerUtil.appendNonIDEditableRetireableValues(buf, userId);
  }

  /**
   * Appends where clause for an index.
   *
   * @param columnEPI the EntityPropertyInfo for the column of which the range index should be
   *     applied to
   * @param buf a StringBuffer containing the SQL clauses
   * @param idRange a range of IDs
   */
  protected void appendWhereIdBetweenClause(
      IEntityPropertyInfo columnEPI, StringBuffer buf, IDRange idRange) {
    // A null range appends nothing, which leaves the statement unrestricted.
    if (idRange == null) {
      return;
    }

    buf.append(" WHERE ");
    buf.append(getColumnName(columnEPI));
    buf.append(" BETWEEN ");
    // BETWEEN includes both ends, matching the lastID - firstID + 1 block size reserved in
    // calculateNewIdOffset.
    buf.append(idRange.getFirstID());
    buf.append(" AND ");
    buf.append(idRange.getLastID());
  }

  /**
   * Gets the correct column name for the specified entity property info.
   *
   * @param epi the entity property
   * @return the column name
   */
  protected static String getColumnName(IEntityPropertyInfo epi) {
    return DBColumnMetadata.getColumn(epi).getColumnName();
  }

  /**
   * Gets the correct table name for the specified entity type.
   *
   * @param eit the entity type
   * @return the table name
   */
  public static String getTableName(IEntityType eit) {
    return TableMetadata.getTableMetadata(eit).getTableName();
  }

  /**
   * Gets the {@link Database} from {@link DatabaseDependencies}.
   *
   * @return the database instance
   */
  protected Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }

  /**
   * Gets the {@link DataModel} stored in the {@link Database}.
   *
   * @return the data model
   */
  protected DataModel getDataModel() {
    return getDatabase().getDataModel();
  }
}
