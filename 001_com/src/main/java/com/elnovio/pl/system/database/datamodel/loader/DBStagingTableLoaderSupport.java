/*
 * Stages, checks and loads the rows of one database table. The class can empty or partly reset the
 * staging table, create missing child rows and row numbers, reserve an ID range, and build SQL
 * integrity checks against both the staging and source tables. It then copies every staging row
 * into the source table with one INSERT ... SELECT. Each check is a LoaderSQLIntegrityCheck, or
 * its compound form, whose SQL body starts at FROM and is added to a per-table
 * LoaderIntegrityCheckContainer taken from the shared LoaderIntegrityCheckContainerContext. Most
 * steps act on the staging row count stored in that container rather than re-reading the table, so
 * the count must be current before they run. Beans can also be written into the staging table
 * through prepared INSERT handlers defined as inner classes.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.Sourceable;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.schema.dm.ContainerMatchType;
import com.elnovio.commons.metadata.schema.dm2.CheckConstraintNode;
import com.elnovio.commons.metadata.schema.dm2.DBCheckBuilderNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.TypecodeNode;
import com.elnovio.commons.metadata.schema.dm2.ValidateTypekeyInSetNode;
import com.elnovio.commons.metadata.schema.dm2.ValidateTypekeyNotInSetNode;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.domain.assignment.Assignable;
import com.elnovio.pl.domain.community.tl.AssignmentStatus;
import com.elnovio.pl.system.bundle.KeyGenerator;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.SQLDebugWrapper;
import com.elnovio.pl.system.database.SimpleParameterDebugWrapper;
import com.elnovio.pl.system.database.checker.DBCheckBuilder;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.AbstractStagingColumn;
import com.elnovio.pl.system.database.datamodel.CompoundLoaderSQLIntegrityCheck;
import com.elnovio.pl.system.database.datamodel.ConsistentChildrenTriangle;
import com.elnovio.pl.system.database.datamodel.DBArrayTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBContainedSubTable;
import com.elnovio.pl.system.database.datamodel.DBForeignKey;
import com.elnovio.pl.system.database.datamodel.DBKeyColumn;
import com.elnovio.pl.system.database.datamodel.DBOperationResult;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.ForeignKeyStagingColumn;
import com.elnovio.pl.system.database.datamodel.LoaderCallback;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainer;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.SourceTargetPair;
import com.elnovio.pl.system.database.datamodel.TypeKeyStagingColumn;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.DateTimeOrdering;
import com.elnovio.pl.system.database.metadata.LoaderIntegrityChecks;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.sqlhandler.AbstractPreparedStatementHandler;
import com.elnovio.pl.system.database.sqlhandler.PreparedUpdateStatementHandler;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.entity.proxy.EntityRow;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;
import com.elnovio.pl.system.typelist.tl.LoadErrorType;
import com.elnovio.pl.system.typelist.tl.SQLStatementType;
import com.elnovio.pl.system.util.SystemClock;
import com.elnovio.util.Assert;

import gw.datatype.IDataType;
import gw.datatype.IPersistentDataType;
import gw.datatype.JdbcType;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ITypeList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class provides services to its owner for operations that may be associated with the Staging Table.
 */
public class DBStagingTableLoaderSupport extends DBStagingTableLoaderSupportBase {
  /**
   * This Map keeps track of columns that are shared amongst the subtypes.
   * Shared columns are those that appear on 1 or more subtypes,
   * but not in the base table.
   */
  Map<String, List<DBContainedSubTable>> _sharedColumnsToSubTables = new HashMap<String, List<DBContainedSubTable>>();

  /**
   * Shared description text for both the single and the compound form of the check built in
   * buildIntegrityChecksForNotLoadableAgainstExistingObject, so rows flagged by either form report
   * the same message.
   */
  public static final String STAGING_REFERENCING_SOURCE
  = "One or more rows in the staging tables contain foreign key references to rows in a source table "
    + "where such references are not allowed.";

  /**
   * Constructor; also records which subtypes share each checked subtype column.
   *
   * @param stagingTable the staging table this support is for
   */
  public DBStagingTableLoaderSupport(DBStagingTable stagingTable) {
    super(stagingTable);

    // Builds the shared-column index used by buildIntegrityChecksForSubTypeSpecificColumnsPart2:
    // for each column shared among subtypes, the list of subtables that carry it. Columns that
    // integrity checks skip (no source column, not loadable, or overwritten in staging) are left
    // out, so no subtype check is ever built for them. For example, if subtables A and C both list
    // column X, the map ends up holding X -> [A, C].
    DBContainedSubTable[] subTables = _dbTable.getContainedSubTables();
    for (DBContainedSubTable subTable : subTables) {
      for (SourceColumn sc : subTable.getSharedSubtypeColumns()) {
        if (!skipSourceColumnForIntegrityCheck(sc)) {
          // The first subtable seen for a column creates its list and later subtables append to
          // it, so each list keeps the order of getContainedSubTables.
          List<DBContainedSubTable> list = _sharedColumnsToSubTables.get(sc.getName());
          if (list == null) {
            list = new ArrayList<DBContainedSubTable>();
            _sharedColumnsToSubTables.put(sc.getName(), list);
          }
          list.add(subTable);
        }
      }
    }
  }

  /**
   * Iterates the checks held in this table's container, looked up in the given context by this
   * table.
   */
  public Iterator getLoaderIntegrityCheckIterator(LoaderIntegrityCheckContainerContext lvcc) {
    LoaderIntegrityCheckContainer lvc = lvcc.getLoaderIntegrityCheckContainer(_dbTable);
    return lvc.getLoaderIntegrityChecks().iterator();
  }

  /**
   * Removes all rows from the staging table and logs the row counts at debug level.
   * @return initial number of rows in staging table
   */
  public int clearTable(LoaderIntegrityCheckContainerContext lvcc) {
    LoaderIntegrityCheckContainer lvc = lvcc.getLoaderIntegrityCheckContainer(_dbTable);
    // Truncation is driven by the count stored in the container; a stored count of zero skips the
    // statement entirely and the method returns 0.
    int initialRowCount = lvc.getNumRowsInStagingTable();
    if (initialRowCount > 0) {
      String sql = getDBSupport().getTruncateTableSQL(_name);
      DatabaseDependencies.getDatabase().update(sql);
      // The actual row count is re-read after truncation only for the debug log; the method still
      // returns the count from before the clear.
      int finalRowCount = _stagingTable.getRowCount();
      PLLoggerCategory.SERVER_DATABASE.debug(_name + ": " + initialRowCount +
                                             " initial rows, " + finalRowCount + " remaining rows");
    }

    return initialRowCount;
  }

  /**
   * @param liccc The container for all loader context data.
   * @return A List of DBOperationResult objects containing information about any SQL statements
   * that were executed.
   */
  public List<DBOperationResult> generateRowNumbers(LoaderIntegrityCheckContainerContext liccc) {
    // Collects one DBOperationResult per executed statement, holding start and end times, a row
    // count, the statement type and the SQL text, for the caller to report.
    List<DBOperationResult> dbOperationResults = new ArrayList<DBOperationResult>();
    SystemClock systemClock = PLDependencies.getSystemClock();

    //see if table comes with RowNumbers or we have to figure them out
    if (_stagingTable.generateInternallyIfAbsent()) {
      // This branch creates one row in this table for each row of the referencing staging table
      // that has a PublicID but an empty foreign key to this table. The row count from before the
      // insert is kept so the stored count can be raised by the number of new rows.
      int numExistingRows = liccc.getLoaderIntegrityCheckContainer(_dbTable).getNumRowsInStagingTable();
      DBPrimaryKey pk = _dbTable.getPrimaryKey();
      // Only the first foreign key that references this table's primary key is used, so the array
      // must have at least one entry or the indexing fails.
      DBForeignKey[] fks = pk.getReferencingFKs();
      SourceColumn referencingSC = fks[0].getReferencingColumn();
      DBStagingTable referencingStagingTable = referencingSC.getTable().getStagingTable();
      StringBuilder sb = new StringBuilder();
      // Produces INSERT INTO <this>(PublicID, LUWID[, Retired]) SELECT PublicID, LUWID[, Retired]
      // FROM <referencing staging> WHERE <fk> IS NULL AND PublicID IS NOT NULL. Each new row
      // therefore takes the PublicID of the referencing row that will point at it, and Retired is
      // copied only for retireable types.
      sb.append("INSERT INTO ").append(_name).append("(PublicID, LUWID");
      if (_dbTable.getType().isRetireable()) { //carry the Retired flag over as well
        sb.append(", Retired) SELECT PublicID, LUWID, Retired ");
      } else {
        sb.append(") SELECT PublicID, LUWID ");
      }
      sb.append(" FROM ").append(referencingStagingTable.getName()).append(" WHERE ")
          .append(referencingSC.getStagingColumn().getName())
          .append(" IS NULL AND PublicID IS NOT NULL ");

      Date start = systemClock.getDateTime();
      int numNewRows = DatabaseDependencies.getDatabase().update(sb.toString());
      dbOperationResults.add(new DBOperationResult(start, systemClock.getDateTime(),
          numNewRows,
          SQLStatementType.TC_INSERT.get(),
          _name,
          sb.toString()));

      if (numNewRows > 0) {
        //point the referencing FK column at the rows just inserted
        String sql = "UPDATE " + referencingStagingTable.getName()
            + " SET " + referencingSC.getStagingColumn().getName() + " = PublicID "
            + "WHERE " + referencingSC.getStagingColumn().getName()
            + " IS NULL AND PublicID IS NOT NULL";

        // The UPDATE fills each empty foreign key with the row's own PublicID, which is the
        // PublicID just given to its matching new row, so each pair becomes linked. Its WHERE
        // clause repeats the INSERT's predicate, so both statements select the same referencing
        // rows.
        start = systemClock.getDateTime();
        int numUpdated = DatabaseDependencies.getDatabase().update(sql);

        dbOperationResults.add(new DBOperationResult(start, systemClock.getDateTime(),
            numUpdated,
            SQLStatementType.TC_UPDATE.get(),
            _name,
            sql));

        // Both statements use the same predicate, so their counts are expected to match; a
        // difference is reported through Assert.check. The stored staging count is then raised,
        // e.g. 10 existing rows plus 3 new rows become 13.
        if (numNewRows != numUpdated) {
          Assert.check("numNewRows (" + numNewRows + ") expected to be same as " +
                       "numUpdated (" + numUpdated + ")");
        }

        //update the row count
        liccc.getLoaderIntegrityCheckContainer(_dbTable)
            .setNumRowsInStagingTable(numExistingRows + numNewRows);
      }
    }

    // With identity columns the database numbers rows itself, so the RowNumber count and
    // renumbering below are skipped; rows generated above are still recorded and counted.
    if (getDBSupport().supportsIdentity()) { // if database supports identity columns, row numbering is not needed
      return dbOperationResults;
    }

    //If the number of distinct values of RowNumber in the staging table
    //is not the same as the number of rows in the staging table
    //then re-number the rows in the staging table.
    boolean renumber = false;
    // The stored row count is compared with the number of distinct RowNumber values. Duplicates or
    // NULLs lower the distinct count, because COUNT(DISTINCT) ignores NULL: 5 rows numbered 1, 1,
    // 2, 3, NULL give 3 rather than 5, so renumbering runs.
    int numValues = liccc.getLoaderIntegrityCheckContainer(_dbTable).getNumRowsInStagingTable();
    Date start = systemClock.getDateTime();
    String sql = "SELECT COUNT(DISTINCT " + _stagingTable.getRowNumberStagingColumn().getName()
                 + ") FROM " + _name;
    Integer numDistinct = getDatabase().selectInteger(sql);

    dbOperationResults.add(new DBOperationResult(start, systemClock.getDateTime(),
        numDistinct.intValue(),
        SQLStatementType.TC_SELECT.get(),
        _name,
        sql));

    if (numDistinct.intValue() != numValues) {
      renumber = true;
    }

    if (!renumber) {
      return dbOperationResults;
    }

    // The renumbering statement is database specific and comes from DBSupport. The row count
    // recorded for it is the distinct count measured before the update, not the update's own
    // result.
    start = systemClock.getDateTime();
    sql = getDBSupport().getRowNumberingSQL(_name,
        _stagingTable.getRowNumberStagingColumn().getName());
    DatabaseDependencies.getDatabase().update(sql);
    dbOperationResults.add(new DBOperationResult(start, systemClock.getDateTime(),
        numDistinct.intValue(),
        SQLStatementType.TC_UPDATE.get(),
        _name,
        sql));

    return dbOperationResults;
  }

  /**
   * @param lvcc table-specific verification context data
   * @return the number of rows which were in the staging table prior to the clear
   */
  public int clearOverwritten(LoaderIntegrityCheckContainerContext lvcc) {
    // Works in two modes. If the whole table is marked overwritten, it truncates and resets the
    // stored count to 0. Otherwise it resets only the columns marked overwritten to their default
    // values. An empty staging table is left alone and 0 is returned.
    LoaderIntegrityCheckContainer lvc = lvcc.getLoaderIntegrityCheckContainer(_dbTable);
    int numAffected = 0;
    int numStartingRows = lvc.getNumRowsInStagingTable();
    if (numStartingRows > 0) {
      if (overwriteStagingTable()) {
        // truncate the table if it's overwritten
        String truncateTableSQL = getDBSupport().getTruncateTableSQL(_name);
        // When a statement runs, every starting row is reported as affected, since both the
        // truncate and the unfiltered UPDATE touch all rows.
        numAffected = numStartingRows;
        getDatabase().update(truncateTableSQL);
        lvc.setNumRowsInStagingTable(0);
      } else {
        // normal behaviour - find overwritten columns if there are any
        List<AbstractStagingColumn> columnList = new ArrayList<AbstractStagingColumn>();
        // Only staging columns that map to a source column flagged as overwritten take part;
        // columns without a source column are ignored.
        for (AbstractStagingColumn stagingColumn : _allColumns) {
          SourceColumn sourceColumn = stagingColumn.getSourceColumn();
          if (sourceColumn != null && sourceColumn.isOverwrittenInStagingTable()) {
            columnList.add(stagingColumn);
          }
        }
        //make sure that the columns to be overwritten exist
        if (columnList.size() > 0) {
          StringBuilder sb = new StringBuilder();
          sb.append("UPDATE ").append(_name).append(" SET ");
          for (int ctr = 0; ctr < columnList.size(); ctr++) {
            AbstractStagingColumn stagingColumn = columnList.get(ctr);
            if (ctr > 0) {
              sb.append(", ");
            }
            sb.append(stagingColumn.getName()).append(" = ");
            Object defaultValue = stagingColumn.getDefaultValue();
            // The column's persistent data type turns the default value into a SQL literal for the
            // SET clause.
            String defaultString = stagingColumn.getDataType()
                .asPersistentDataType().toSqlLiteral(defaultValue);
            boolean subtypeSpecific = stagingColumn.getSourceColumn().isOnSubtype();
            //special handling for columns that only appear on a particular subtype
            if (subtypeSpecific && !defaultString.equalsIgnoreCase("NULL")) {
              List<Pair> searchThenPairs = new ArrayList<Pair>();
              String subTypePred = stagingColumn.getSourceColumn()
                  .getInOwnersSubtypeRestrictionByCode("SubType");
              searchThenPairs.add(new Pair(subTypePred, defaultString));
              sb.append(getDBSupport().buildCaseExpression("", searchThenPairs, "NULL"));
            } else {
              sb.append(defaultString);
            }
          }
          numAffected = numStartingRows;
          // A single UPDATE with no WHERE clause sets every listed column on every row. The stored
          // row count is left unchanged because no rows are removed.
          DatabaseDependencies.getDatabase().update(sb.toString());
        }
      }
    }
    return numAffected;
  }

  /**
   * Reserves a new ID range covering the staging table's RowNumber range and records the
   * bump used to convert RowNumber values into IDs.
   */
  public void generateIDs(LoaderIntegrityCheckContainerContext lvcc) {
    //don't generate IDs for entity types that are not keyable
    if (!_dbTable.getType().isKeyable()) return;
    //if the staging table contains no rows, then skip
    int numRows = lvcc.getLoaderIntegrityCheckContainer(_dbTable).getNumRowsInStagingTable();
    // An empty staging table reserves no IDs, and this return also keeps the MIN/MAX RowNumber
    // queries below from running on an empty table. Types that are not keyable return just before
    // this, also without reserving IDs.
    if (numRows == 0) return;
    //Get the current range size
    int rangeSize = getRangeSizeForRowNumbers();
    //Get the next internal ID range
    Key firstKey = getReserveNewKeyRange(_dbTable.getType(), rangeSize);
    //Compute the bump
    int bump = getBumpForRowNumberToIDConversion(firstKey);
    //Record the results for reporting and further staging table processing
    LoaderIntegrityCheckContainer lvc = lvcc.getLoaderIntegrityCheckContainer(_dbTable);
    // The reserved range runs from the first key to first key + rangeSize - 1. For example, first
    // key 1001 with RowNumbers 5..14 (range 10) records IDs 1001..1010. The bump is kept on the ID
    // staging column.
    lvc.setFirstNewID(firstKey.getValue());
    lvc.setLastNewID(firstKey.getValue() + (rangeSize - 1));
    _stagingTable.getIDStagingColumn().setBump(bump);
  }

  /**
   * Compute the bump necessary to convert RowNumber to ID.
   *
   * @return the bump for converting RowNumber to ID
   */
  public int getBumpForRowNumberToIDConversion(Key firstKey) {
    // The bump is the minimum RowNumber minus the first reserved key. For RowNumbers starting at 5
    // and first key 1001, the bump is 5 - 1001 = -996, and RowNumber minus the bump then gives
    // 1001 for the first row and rises by one per RowNumber.
    return getFirstRowNumber() - firstKey.getValue();
  }
  
  /**
   * Compute the bump necessary to convert RowNumber to ID.
   *
   * @return the bump for converting RowNumber to ID
   */
  public int getBumpForRowNumberToIDConversion(int firstKey) {
    // Same computation with the key given as a plain int; each call issues another MIN(RowNumber)
    // query.
    return getFirstRowNumber() - firstKey;
  }

  /**
   * Determine the existing range of RowNumber values.
   *
   * @return the size of the RowNumber range in the staging table
   */
  public int getRangeSizeForRowNumbers() {
    // The size counts gaps too: MIN 5 and MAX 14 give 14 - 5 + 1 = 10 even if only 8 rows exist,
    // so the range covers every RowNumber value in between. The column name RowNumber is written
    // directly here rather than taken from the row number staging column.
    String sql = "SELECT MIN(RowNumber), MAX(RowNumber) FROM " + _name;
    List<Object[]> results = getDatabase().read(
        new JdbcType[]{JdbcType.INTEGER, JdbcType.INTEGER},
        sql);
    // Aggregates return exactly one row. Both values are cast to Integer and unboxed, so the table
    // must hold rows with RowNumber values.
    Object[] row = results.get(0);
    //First column is the minimum RowNumber
    int firstRowNumber = ((Integer) row[0]).intValue();
    //Second column is the maximum RowNumber
    int lastRowNumber = ((Integer) row[1]).intValue();
    return (lastRowNumber - firstRowNumber + 1);
  }

  /**
   * Determine the minimum value of RowNumber.
   *
   * @return the minimum RowNumber in the staging table
   */
  public int getFirstRowNumber() {
    // Returns the smallest RowNumber; the same non-empty requirement applies as for the range
    // query.
    String sql = "SELECT MIN(RowNumber) FROM " + _name;
    List<Object[]> results = getDatabase().read(
        new JdbcType[]{JdbcType.INTEGER},
        sql);
    Object[] row = results.get(0);
    //Assume first column of result row is minimum value of RowNumber
    return ((Integer) row[0]).intValue();
  }

  /**
   * Delegates to the key generator; generateIDs treats the returned Key as the first of rangeSize
   * consecutive IDs for the entity type.
   */
  public Key getReserveNewKeyRange(IEntityType eit, int rangeSize) {
    KeyGenerator keyGenerator = DatabaseDependencies.getKeyGenerator();
    return keyGenerator.getNextIDRange(eit, rangeSize);
  }

  /**
   * Inserts data from staging table into source table.
   *
   * @return number of rows inserted
   */
  public int loadSourceTable(LoaderIntegrityCheckContainerContext liccc) {
    // Every staging row is expected to become exactly one source row. The stored count must be
    // non-zero and must equal the count the INSERT ... SELECT reports, and either failure is
    // reported through Assert.check.
    int stagingRowCount = liccc.getLoaderIntegrityCheckContainer(_dbTable).getNumRowsInStagingTable();
    if (stagingRowCount == 0) {
      Assert.check("Not expected to be called for empty staging table - " + _name);
    }

    // The source table is registered as modified in the context before writing, and DBSupport
    // refreshes statistics both before and after the bulk insert within the transaction.
    liccc.addModifiedSourceTable(_dbTable);
    getDBSupport().updateStatisticsWithinTXBeforeInsertSelect(_dbTable, liccc);

    String sql = getInsertSelect(liccc);
    int numRows = DatabaseDependencies.getDatabase().update(sql);
    if (stagingRowCount != numRows) {
      Assert.check("numRows (" + numRows + ") not equal to stagingRowCount (" + stagingRowCount + ")");
    }
    getDBSupport().updateStatisticsWithinTXAfterInsertSelect(_dbTable, liccc);

    return numRows;
  }

  /**
   * Build all of the loader verification steps for the current table: subtype values and
   * subtype-specific columns, non-nullable columns, 0-length strings, typekeys, foreign keys,
   * unique indexes, check constraints, data type rules, date time orderings, required matches,
   * consistent children, references to existing rows, declared checks, assignables and
   * column-specific checks.
   */
  public void buildIntegrityChecks(LoaderIntegrityCheckContainerContext liccc) {
    // no verification needed if the staging table is being overwritten
    if (overwriteStagingTable()) {
      // An overwritten staging table gets no checks at all, including the column-specific ones
      // added at the end of this method.
      return;
    }
    LoaderIntegrityCheckContainer lvc = liccc.getLoaderIntegrityCheckContainer(_dbTable);
    // Checks on subtype values and subtype-specific columns exist only for tables with a SubType
    // staging column.
    if (_subTypeStagingColumn != null) {
      buildIntegrityChecksForValuesInSubTypeColumn(lvc);
      buildIntegrityChecksForSubTypeSpecificColumns(lvc);
    }
    buildIntegrityChecksForNonNullableColumns(lvc);
    buildIntegrityChecksForNoZeroLengthStrings(lvc);
    buildIntegrityChecksForTypeKeyColumns(lvc);
    // The foreign key and unique index builders take the whole context because they read other
    // tables' containers or context flags; the others work on this table's container only.
    buildIntegrityChecksForForeignKeyColumns(liccc);
    buildIntegrityChecksForUniqueIndexes(liccc);
    buildIntegrityChecksForCheckConstraints(lvc);
    buildIntegrityChecksForADTs(lvc);
    buildIntegrityChecksForDateTimeOrderings(lvc);
    buildIntegrityChecksForRequiredMatchs(lvc);
    // The consistent-children builder adds its checks to the containers of the left tables of each
    // triangle, not to this table's container.
    buildIntegrityChecksForConsistentChildrenProperty(lvc);
    buildIntegrityChecksForNotLoadableAgainstExistingObject(lvc);
    buildIntegrityChecksForExistingReferencesAllowed(lvc);
    buildIntegrityChecksForDeclaredIntegrityChecks(liccc);

    // Assignment checks are added only when this table's entity type is an Assignable type.
    if (Assignable.TYPE.get().isAssignableFrom(_dbTable.getType()))
      buildIntegrityChecksForAssignables(lvc);

    // column types that have run-time column-specific integrity checks
    for (AbstractStagingColumn stagingColumn : _allColumns) {
      // Each staging column may then add its own checks to the same container.
      stagingColumn.buildLoadIntegrityChecksList(lvc);
    }
  }

  /**
   * Inserts the data of the given beans into the staging table, batched when there is more
   * than one bean.
   *
   * @param beans
   */
  public void populateStagingTableFromBeans(KeyableBean[] beans, EntityBundle bundle) {
    // An ID staging column is required; a missing one is reported through Assert.check.
    if (_stagingTable.getIDStagingColumn() == null) {
      Assert.check("Staging table expected to have ID column - " + _name);
    }

    // The insert columns are those whose contents are integrity checked, in _allColumns order. The
    // same array drives both the SQL column list and the parameter binding, which keeps each value
    // at the position of its column.
    AbstractStagingColumn[] ascs = getASCsForInsertFromBundle();
    EntityRow[] dataObjects = new EntityRow[beans.length];
    for (int index = 0; index < beans.length; index++) {
      // Each bean is cast to a proxy so that its EntityRow can be read; these rows supply the
      // parameter values.
      dataObjects[index] = ((AbstractKeyableBeanProxy) beans[index]).getDataObject();
    }
    String insertSQL = buildInsertStatement(ascs);

    PreparedUpdateStatementHandler psh;
    // More than one bean uses the batch handler, which adds one batch entry per row; a single bean
    // uses the plain handler.
    if (beans.length > 1) {
      psh = new BatchPreparedUpdateStatementHandler(_stagingTable, ascs, insertSQL, dataObjects,
        bundle);
    } else {
      psh = new NonBatchPreparedUpdateStatementHandler(_stagingTable, ascs, insertSQL, dataObjects[0],
        bundle);
    }

    // A row count is captured only on the single-row path and stays 0 after a batch. The
    // postExecuteUpdate of both handlers ignores it.
    int numRows = 0;
    if (beans.length > 1) {
      ConnectionHandlerFactory.getActiveConnection().executeBatchUpdate(psh);
    } else {
      numRows = ConnectionHandlerFactory.getActiveConnection().executeUpdate(psh);
    }
    psh.postExecuteUpdate(numRows);
  }

  /**
   * Selects the staging columns whose contents are integrity checked; these are the columns
   * written when inserting from a bundle.
   */
  private AbstractStagingColumn[] getASCsForInsertFromBundle() {
    List<AbstractStagingColumn> ascList = new ArrayList<AbstractStagingColumn>();
    for (AbstractStagingColumn asc : _allColumns) {
      if (asc.integrityCheckContents()) {
        ascList.add(asc);
      }
    }
    return ascList.toArray(new AbstractStagingColumn[ascList.size()]);
  }

  /**
   * Builds INSERT INTO <staging>(A,B,C) VALUES (?,?,?), with one placeholder per column in the
   * given order, so three columns give three question marks.
   */
  private String buildInsertStatement(AbstractStagingColumn[] ascs) {
    StringBuilder sb = new StringBuilder();
    sb.append("INSERT INTO ").append(_name).append("(");
    for (int index = 0; index < ascs.length; index++) {
      if (index > 0) {
        sb.append(",");
      }
      AbstractStagingColumn asc = ascs[index];
      sb.append(asc.getName());
    }
    sb.append(") VALUES (");
    for (int index = 0; index < ascs.length; index++) {
      if (index > 0) {
        sb.append(",");
      }
      sb.append("?");
    }
    sb.append(")");
    return sb.toString();
  }


  /**
   * Build integrity checks for the Assignable columns.
   * <p/>
   * 1) Assigned objects should have a non-null group and a non-null user or queue
   * 2) Manually assigned objects should have a non-null group
   * 3) Objects should not have both a non-null user and a non-null queue
   * 4) Unassigned objects cannot have non-null user, queue, or group values
   *
   * @param lvc
   */
  private void buildIntegrityChecksForAssignables(LoaderIntegrityCheckContainer lvc) {
    // Check 1 flags rows whose status is the assigned code and that have either no user and no
    // queue, or no group.
    StringBuilder sb = new StringBuilder();
    sb.append(" FROM ").append(_name).append(" WHERE ")
        .append(Assignable.ASSIGNMENTSTATUS_DYNPROP.getColumnName())
        .append(" = '")
        .append(AssignmentStatus.TC_ASSIGNED.get().getCode())
        .append("' AND ((")
        .append(Assignable.ASSIGNEDUSER_DYNPROP.getColumnName())
        .append(" IS NULL AND ")
        .append(Assignable.ASSIGNEDQUEUE_DYNPROP.getColumnName())
        .append(" IS NULL) OR ")
        .append(Assignable.ASSIGNEDGROUP_DYNPROP.getColumnName())
        .append(" IS NULL)");
    LoaderSQLIntegrityCheck lv = new LoaderSQLIntegrityCheck(_stagingTable,
        sb.toString(),
        "Assigned objects should not have null group IDs or null user and queue IDs",
        LoadErrorType.TC_BADASSIGNABLE.get());
    lvc.addLoaderIntegrityCheck(lv);

    // Check 2 flags rows with no group whose status is the manual code.
    sb = new StringBuilder();
    sb.append(" FROM ").append(_name).append(" WHERE ")
        .append(Assignable.ASSIGNEDGROUP_DYNPROP)
        .append(" IS NULL AND (")
        .append(Assignable.ASSIGNMENTSTATUS_DYNPROP)
        .append(" = '")
        .append(AssignmentStatus.TC_MANUAL.get().getCode())
        .append("')");
    lv = new LoaderSQLIntegrityCheck(_stagingTable,
        sb.toString(),
        "Objects assigned to the queue or under manual assignment should not have a null group ID.",
        LoadErrorType.TC_BADASSIGNABLE.get());
    lvc.addLoaderIntegrityCheck(lv);

    // Check 3 flags rows with both a user and a queue, whatever their status.
    sb = new StringBuilder();
    sb.append(" FROM ").append(_name).append(" WHERE ")
        .append(Assignable.ASSIGNEDUSER_DYNPROP)
        .append(" IS NOT NULL AND ")
        .append(Assignable.ASSIGNEDQUEUE_DYNPROP)
        .append(" IS NOT NULL");
    lv = new LoaderSQLIntegrityCheck(_stagingTable,
        sb.toString(),
        "Assigned objects should not have both a non null user ID and a non null queue ID",
        LoadErrorType.TC_BADASSIGNABLE.get());
    lvc.addLoaderIntegrityCheck(lv);

    // Check 4 flags rows whose status is the unassigned code or NULL but that have a user, group
    // or queue. All four checks share the TC_BADASSIGNABLE error type and differ only in their
    // description.
    sb = new StringBuilder();
    sb.append(" FROM ").append(_name).append(" WHERE ((")
        .append(Assignable.ASSIGNMENTSTATUS_DYNPROP.getColumnName())
        .append(" = '")
        .append(AssignmentStatus.TC_UNASSIGNED.get().getCode())
        .append("') OR ( ")
        .append(Assignable.ASSIGNMENTSTATUS_DYNPROP.getColumnName())
        .append(" IS NULL))").append(" AND ( ")
        .append(Assignable.ASSIGNEDUSER_DYNPROP)
        .append(" IS NOT NULL OR ")
        .append(Assignable.ASSIGNEDGROUP_DYNPROP)
        .append(" IS NOT NULL OR ")
        .append(Assignable.ASSIGNEDQUEUE_DYNPROP)
        .append(" IS NOT NULL)");
    lv = new LoaderSQLIntegrityCheck(_stagingTable,
        sb.toString(),
        "Unassigned objects should not have non-null group, user or queue IDs.",
        LoadErrorType.TC_BADASSIGNABLE.get());
    lvc.addLoaderIntegrityCheck(lv);
  }

  /**
   * Build integrity checks declared in the table metadata
   *
   * @param lvcc
   */
  private void buildIntegrityChecksForDeclaredIntegrityChecks(LoaderIntegrityCheckContainerContext lvcc) {
    // Metadata may declare no loader checks (null), in which case nothing is built. Otherwise
    // builder classes run first, then the in-set and not-in-set typekey checks, each skipped when
    // its array is empty.
    LoaderIntegrityCheckContainer lvc = lvcc.getLoaderIntegrityCheckContainer(_dbTable);
    LoaderIntegrityChecks lvs = _dbTable.getTableMetadata().getLoaderIntegrityChecks();
    if (lvs != null) {
      DBCheckBuilderNode[] castorDBCBs = lvs.getDbcheckbuilders();
      buildIntegrityChecksForDBCheckBuilders(lvcc, castorDBCBs);

      ValidateTypekeyInSetNode[] castorTKISs = lvs.getValidatetypekeyinsets();
      if (castorTKISs.length > 0) {
        buildIntegrityChecksForTypeKeyInSet(lvc, castorTKISs);
      }

      ValidateTypekeyNotInSetNode[] castorTKNISs = lvs.getValidatetypekeynotinsets();
      if (castorTKNISs.length > 0) {
        buildIntegrityChecksForTypeKeyNotInSet(lvc, castorTKNISs);
      }
    }
  }

  private void buildIntegrityChecksForDBCheckBuilders(LoaderIntegrityCheckContainerContext lvcc, 
                                                      DBCheckBuilderNode[] dbcbs) {
    for (DBCheckBuilderNode dbcb : dbcbs) {
      buildIntegrityChecksForDBCheckBuilder(lvcc, dbcb);
    }
  }

  private void buildIntegrityChecksForDBCheckBuilder(LoaderIntegrityCheckContainerContext lvcc, 
                                                     DBCheckBuilderNode dbcb) {
    // The named class is instantiated by reflection through its no-argument constructor. A missing
    // class, or any failure while constructing it, becomes a DBException naming the class. The
    // instance must be a DBCheckBuilder, and it then adds its checks straight into this table's
    // check list.
    String className = dbcb.getClassName();
    Class cls;
    try {
      cls = Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new DBException(PLDisplayKeys.Java_LoaderIntegrityCheck_CustomBuildError,
          new Object[]{className}, e);
    }
    Object obj;
    try {
      obj = cls.newInstance();
    } catch (Throwable t) {
      throw new DBException(PLDisplayKeys.Java_LoaderIntegrityCheck_ClassInstantiationError, className);
    }
    if (!(obj instanceof DBCheckBuilder)) {
      Assert.check("Class " + cls.getName() + " expected to be instanceof DBCheckBuilder");
    }
    DBCheckBuilder checkBuilder = (DBCheckBuilder) obj;
    LoaderIntegrityCheckContainer lvc = lvcc.getLoaderIntegrityCheckContainer(_dbTable);
    checkBuilder.buildLoaderIntegrityChecks(_stagingTable, lvc.getLoaderIntegrityChecks(), lvcc);
  }

  /**
   * For each in-set rule, the typekey staging column is looked up by name, and its type list and
   * typecodes go to the shared builder with inSet true.
   */
  private void buildIntegrityChecksForTypeKeyInSet(LoaderIntegrityCheckContainer lvc, 
                                                   ValidateTypekeyInSetNode[] castorTKISs) {
    for (ValidateTypekeyInSetNode castorTKIS : castorTKISs) {
      TypeKeyStagingColumn tksc
        = _stagingTable.getTypeKeyColumn(castorTKIS.getColumnName());
      List<TypecodeNode> typecodes = castorTKIS.getTypecodes().getTypecodes();
      ITypeList typeList = tksc.getTypeList();
      buildIntegrityChecksForTypeKeyInSet(lvc, tksc.getName(), typeList, typecodes, true);
    }
  }

  /**
   * Same as the in-set variant but passes inSet false, so the listed typecodes become the
   * forbidden ones.
   */
  private void buildIntegrityChecksForTypeKeyNotInSet(LoaderIntegrityCheckContainer lvc, 
                                                      ValidateTypekeyNotInSetNode[] castorTKNISs) {
    for (ValidateTypekeyNotInSetNode castorTKNIS : castorTKNISs) {
      TypeKeyStagingColumn tksc
        = _stagingTable.getTypeKeyColumn(castorTKNIS.getColumnName());
      List<TypecodeNode> typecodes = castorTKNIS.getTypecodes().getTypecodes();
      ITypeList typeList = tksc.getTypeList();
      buildIntegrityChecksForTypeKeyInSet(lvc, tksc.getName(), typeList, typecodes, false);
    }
  }

  /**
   * Flags rows whose typekey lies outside the allowed set (inSet) or inside the forbidden set. One
   * code gives col <> 'A' or col = 'A'; several give col NOT IN ('A', 'B') or col IN ('A', 'B').
   * NULL values are never flagged, because a comparison with NULL is not true.
   */
  private void buildIntegrityChecksForTypeKeyInSet(LoaderIntegrityCheckContainer lvc, 
                                                   String columnName, 
                                                   ITypeList typeList, 
                                                   List<TypecodeNode> typecodes, 
                                                   boolean inSet) {
    StringBuilder sb = new StringBuilder();
    sb.append(" FROM ").append(_name).append(" WHERE ").append(columnName);
    if (typecodes.size() == 1) {
      if (inSet) {
        sb.append(" <> ");
      } else {
        sb.append(" = ");
      }
    } else {
      if (inSet) {
        sb.append(" NOT ");
      }
      sb.append(" IN (");
    }
    StringBuilder validTypeCodesSB = new StringBuilder();
    for (int tcIndex = 0; tcIndex < typecodes.size(); tcIndex++) {
      String typeCode = typecodes.get(tcIndex).getTypecode();
      // Each listed typecode must exist in the column's type list. A message is passed to
      // Assert.check only when the lookup returns null.
      Assert.check(typeList.getTypeKey(typeCode) != null ? null : "No typekey found for typecode " + typeCode);
      if (tcIndex > 0) {
        validTypeCodesSB.append(", ");
      }
      validTypeCodesSB.append("'").append(typeCode).append("'");
    }
    sb.append(validTypeCodesSB.toString());
    if (typecodes.size() > 1) {
      sb.append(")");
    }
    // The closing brace is added after the SQL has taken the list, so only the description reads
    // "typecodes are {'A', 'B'}".
    validTypeCodesSB.append("}");

    String desc1 = "One or more rows in the staging tables contain type key values that "
                   + "are not valid when loading from the staging tables. The ";
    String desc2 = inSet ? " valid " : " invalid ";
    String desc3 = "typecodes are {";
    String desc4 = validTypeCodesSB.toString();
    String desc = desc1 + desc2 + desc3 + desc4;
    LoaderSQLIntegrityCheck lv = new LoaderSQLIntegrityCheck(_stagingTable,
        sb.toString(),
        desc,
        LoadErrorType.TC_TYPEKEYINSET.get());
    lvc.addLoaderIntegrityCheck(lv);
  }

  /**
   * Build the tests ensuring that foreign key columns which may not be loaded against existing
   * objects don't reference existing rows in the referenced source table.
   *
   * @param lvc
   */
  private void buildIntegrityChecksForNotLoadableAgainstExistingObject(LoaderIntegrityCheckContainer lvc) {
    // Picks foreign key staging columns whose source column is loadable and flagged as not
    // loadable against an existing object; without any, no check is added.
    List<AbstractStagingColumn> colList = new ArrayList<AbstractStagingColumn>();
    for (AbstractStagingColumn stagingColumn : _allColumns) {
      SourceColumn sc = stagingColumn.getSourceColumn();
      if (sc != null
          && sc.isForeignKey()
          && sc.isLoadable()
          && !sc.isLoadableAgainstExistingObject()) {
        colList.add(stagingColumn);
      }
    }
    if (colList.size() == 0) {
      return;
    }

    StringBuilder fromWhereSB = new StringBuilder();
    fromWhereSB.append(" FROM ").append(_name).append(" WHERE ");
    StringBuilder sb = new StringBuilder();
    sb.append(fromWhereSB.toString());

    // Each column contributes "col IN (SELECT PublicID FROM <foreign table>)", and these are
    // joined with OR, so a row is flagged if any such column matches an existing source row.
    String[] subqueries = buildIntegrityChecksForNotLoadableAgainstExistingObject(colList);
    for (int index = 0; index < subqueries.length; index++) {
      if (index > 0) {
        sb.append(" OR ");
      }
      sb.append(subqueries[index]);
    }

    LoaderSQLIntegrityCheck lv;
    // One column needs only a plain check. With several, the compound check also gets one body per
    // column, made of the shared FROM ... WHERE prefix plus that column's subquery.
    if (colList.size() == 1) {
      lv = new LoaderSQLIntegrityCheck(_stagingTable,
          sb.toString(),
          STAGING_REFERENCING_SOURCE,
          LoadErrorType.TC_REFTOEXISTINGROW.get());
    } else {
      String[] simpleSelectBodies = new String[subqueries.length];
      for (int index = 0; index < simpleSelectBodies.length; index++) {
        simpleSelectBodies[index] = fromWhereSB.toString() + subqueries[index];
      }
      lv = new CompoundLoaderSQLIntegrityCheck(_stagingTable,
          sb.toString(),
          simpleSelectBodies,
          STAGING_REFERENCING_SOURCE,
          LoadErrorType.TC_REFTOEXISTINGROW.get());
    }
    lvc.addLoaderIntegrityCheck(lv);
  }

  private String[] buildIntegrityChecksForNotLoadableAgainstExistingObject(List<AbstractStagingColumn> colList) {
    String[] subqueries = new String[colList.size()];
    for (int index = 0; index < colList.size(); index++) {
      StringBuilder sb = new StringBuilder();
      AbstractStagingColumn asc = colList.get(index);
      SourceColumn sc = asc.getSourceColumn();
      IEntityType pkClassData = sc.getForeignEntity();
      sb.append(asc.getName()).append(" IN (SELECT PublicID FROM ").append(sc.getForeignTable());
      // Only non-retired rows count as existing when the foreign type is both editable and
      // retireable; otherwise every row of the foreign table counts.
      if (((IEntityTypeInternal) pkClassData).isEditable()
          && pkClassData.isRetireable()) {
        sb.append(" WHERE Retired = 0");
      }
      sb.append(")");
      subqueries[index] = sb.toString();
    }
    return subqueries;
  }

  /**
   * Build the tests ensuring that there are no FK values in the staging table that point to existing rows
   * which are already referenced by rows of the source table, where such references are not allowed.
   *
   * @param lvc
   */
  private void buildIntegrityChecksForExistingReferencesAllowed(LoaderIntegrityCheckContainer lvc) {
    // only applies when references to existing non-admin rows are allowed
    if (!lvc.getLoaderIntegrityCheckContainerContext().isOkayToReferenceExistingNonAdminRows()) {
      return;
    }
    // Built only when references to existing non-admin rows are allowed. For each loadable FK
    // column that disallows existing references, it flags staging rows whose FK PublicID names a
    // referenced-table row that some row of this source table already points at by ID. Retired
    // rows on either side are ignored when their type is retireable.
    for (AbstractStagingColumn column : _allColumns) {
      SourceColumn sc = column.getSourceColumn();
      if (sc != null
          && sc.isForeignKey()
          && sc.isLoadable()
          && !sc.isExistingReferencesAllowed()) {
        StringBuilder sb = new StringBuilder();
        DBTable pkTable = (DBTable) sc.getReferencedTable();
        String pkTableName = pkTable.getName();
        sb.append(" FROM ").append(_name)
            .append(" WHERE EXISTS (SELECT * FROM ")
            .append(pkTableName).append(", ").append(_dbTable.getName())
            .append(" WHERE ").append(pkTableName).append(".PublicID = ")
            .append(_name).append(".").append(column.getName());
        if (pkTable.getType().isRetireable()) {
          sb.append(" AND ").append(pkTableName).append(".Retired = 0");
        }
        sb.append(" AND ").append(pkTableName).append(".ID = ")
            .append(_dbTable.getName()).append(".").append(sc.getName());
        if (_dbTable.getType().isRetireable()) {
          sb.append(" AND ").append(_dbTable.getName()).append(".Retired = 0");
        }
        sb.append(")");
        String desc = "One or more rows in the staging table contain foreign key "
                      + "references to rows in a source table where such references are not allowed "
                      + "because foreign key references already exist from other source rows.";
        LoaderSQLIntegrityCheck lv = new LoaderSQLIntegrityCheck(_stagingTable,
            sb.toString(),
            desc,
            LoadErrorType.TC_REFTOEXISTINGREFFEDROW.get());
        lvc.addLoaderIntegrityCheck(lv);
      }
    }
  }

  /**
   * Add the LoadIntegrityCheck to detect an inconsistency in the staging table data.
   *
   * @param lvc
   */
  void addLoadConsistentChildrenLoadIntegrityCheck(LoaderIntegrityCheckContainer lvc, 
                                                   String sql, 
                                                   String desc, 
                                                   LoadErrorType loadErrorType) {
    // Package-visible so that the loader support of a related table can place a
    // consistent-children check into that table's own container.
    LoaderSQLIntegrityCheck lv = new LoaderSQLIntegrityCheck(_stagingTable, sql, desc, loadErrorType);
    lvc.addLoaderIntegrityCheck(lv);
  }

  /**
   * Build the tests ensuring that the rows reflected in the staging table don't violate the constraint indicated by
   * the ConsistentChildren metadata
   *
   * @param lvc
   */
  private void buildIntegrityChecksForConsistentChildrenProperty(LoaderIntegrityCheckContainer lvc) {
    // A triangle relates a left table, a right table the left one references, and this table as
    // the top that both reference. A left row and the right row it points to must agree on their
    // top row. Tables without consistent children get no checks.
    if (!_dbTable.hasConsistentChildren()) {
      return;
    }
    DBPrimaryKey pk = _dbTable.getPrimaryKey();
    ConsistentChildrenTriangle[] ccts = pk.getConsistentChildrenTriangles();

    //First we add the checks for the left staging table against the right staging table
    for (ConsistentChildrenTriangle cct : ccts) {
      // Staging-to-staging case, built only when both sides are loadable. It flags left staging
      // rows that reference a right staging row by PublicID while the two rows' foreign keys to
      // the top hold different values. The check goes into the left table's container with
      // TC_CONSISTCHILDREN1.
      if (cct.isLeftTableAndColumnsLoadable()
          && cct.isRightTableAndColumnsLoadable()) {
        DBTable leftTable = (DBTable) cct.getLeftTable();
        DBStagingTable leftStagingTable = leftTable.getStagingTable();

        AbstractDBTable rightTable = cct.getRightTable();
        DBStagingTable rightStagingTable = rightTable.getStagingTable();

        StringBuilder sb = new StringBuilder();
        sb.append(" FROM ").append(leftStagingTable.getName())
            .append(", ").append(rightStagingTable.getName())
            .append(" WHERE ")
            .append(getQualifiedName(leftStagingTable.getName(),
                cct.getLeftReferencingSourceColumnToRight().getStagingColumn().getName()))
            .append(" = ")
            .append(getQualifiedName(rightStagingTable.getName(), Sourceable.PUBLICID_DYNPROP.getColumnName()))
            .append(" AND ")
            .append(getQualifiedName(leftStagingTable.getName(),
                cct.getLeftFKToTop().getReferencingColumn().getStagingColumn().getName()))
            .append(" <> ")
            .append(getQualifiedName(rightStagingTable.getName(),
                cct.getRightFKToTop().getReferencingColumn().getStagingColumn().getName()));

        String desc = "There are 1 or rows in "
                      + leftStagingTable.getName()
                      + " that reference a row in "
                      + rightStagingTable.getName()
                      + " where the row in the left table references a different row in "
                      + _name
                      + " then the row in the right table.";

        LoaderIntegrityCheckContainer leftLVC
            = lvc.getLoaderIntegrityCheckContainerContext()
            .getLoaderIntegrityCheckContainer(leftTable);

        leftStagingTable.getLoaderSupport()
            .addLoadConsistentChildrenLoadIntegrityCheck(leftLVC,
                sb.toString(),
                desc,
                LoadErrorType.TC_CONSISTCHILDREN1.get());
      }
    }

    //Next we add the checks for the left staging table against the right source table
    for (ConsistentChildrenTriangle cct : ccts) {
      // Staging-to-source case. It flags a left staging row that references an existing right
      // source row by PublicID and whose top key matches a row of this source table by PublicID,
      // when the right row's top FK holds a different ID from that row's ID. The check goes into
      // the left table's container with TC_CONSISTCHILDREN2.
      if (cct.isLeftTableAndColumnsLoadable()) {
        DBTable leftTable = (DBTable) cct.getLeftTable();
        DBStagingTable leftStagingTable = leftTable.getStagingTable();

        AbstractDBTable rightTable = cct.getRightTable();

        StringBuilder sb = new StringBuilder();
        sb.append(" FROM ").append(_dbTable.getName())
            .append(", ").append(leftStagingTable.getName())
            .append(", ").append(rightTable.getName())
            .append(" WHERE ")
            .append(getQualifiedName(leftStagingTable.getName(),
                cct.getLeftReferencingSourceColumnToRight().getStagingColumn().getName()))
            .append(" = ")
            .append(getQualifiedName(rightTable.getName(), Sourceable.PUBLICID_DYNPROP.getColumnName()))
            .append(" AND ")
            .append(getQualifiedName(leftStagingTable.getName(),
                cct.getLeftFKToTop().getReferencingColumn().getStagingColumn().getName()))
            .append(" = ")
            .append(getQualifiedName(_dbTable.getName(), Sourceable.PUBLICID_DYNPROP.getColumnName()))
            .append(" AND ")
            .append(getQualifiedName(rightTable.getName(),
                cct.getRightFKToTop().getReferencingColumn().getName()))
            .append(" <> ")
            .append(getQualifiedName(_dbTable.getName(), Keyable.ID_DYNPROP.getColumnName()));

        String desc = "There are 1 or rows in "
                      + leftStagingTable.getName()
                      + " that reference a row in "
                      + rightTable.getName()
                      + " where the row in the left table references a different row in "
                      + _dbTable.getName()
                      + " then the row in the right table.";

        LoaderIntegrityCheckContainer leftLVC
            = lvc.getLoaderIntegrityCheckContainerContext()
            .getLoaderIntegrityCheckContainer(leftTable);

        leftStagingTable.getLoaderSupport()
            .addLoadConsistentChildrenLoadIntegrityCheck(leftLVC,
                sb.toString(),
                desc,
                LoadErrorType.TC_CONSISTCHILDREN2.get());
      }
    }
  }

  /**
   * For each array table owned by this table, the requiredmatch value decides the check. "none"
   * skips the array. "all" flags staging rows with no referencing row in the array's staging
   * table. "nonretired" does the same only for rows whose Retired is 0 or NULL. Any other value is
   * reported through Assert.check.
   */
  private void buildIntegrityChecksForRequiredMatchs(LoaderIntegrityCheckContainer lvc) {
    String desc1 = "There are no referencing rows in ";
    String desc2 = " for one or more ";
    String desc3 = "rows in the staging table, " + _name;
    DBArrayTable[] arrayTables = _dbTable.getArrayTables();
    for (DBArrayTable arrayTable : arrayTables) {
      String arrayStagingTableName = arrayTable.getArrayTable().getStagingTableName();
      ContainerMatchType matchType = arrayTable.getArrayData().getRequiredmatch();
      boolean nonRetired = false;  //true if requiredMatch is set to nonretired
      String retiredSubString = "";
      if (matchType.equals(ContainerMatchType.none)) {
        continue;
      } else if (matchType.equals(ContainerMatchType.all)) {
        //no retired restriction
      } else if (matchType.equals(ContainerMatchType.nonretired)) {
        nonRetired = true;
        retiredSubString = " non-retired ";
      } else {
        Assert.check("Unexpected type for Containermatchtype - " + matchType);
      }
      StringBuilder sb = new StringBuilder();
      // For staging table Stg and array staging table Arr with back FK Owner, this gives FROM Stg
      // WHERE NOT EXISTS (SELECT * FROM Arr WHERE Stg.PublicID = Arr.Owner). Only the array's
      // staging table is searched, not its source table.
      sb.append(" FROM ").append(_name)
          .append(" WHERE NOT EXISTS (SELECT * FROM ")
          .append(arrayStagingTableName).append(" WHERE ")
          .append(getQualifiedName(_name, "PublicID"))
          .append(" = ")
          .append(getQualifiedName(arrayStagingTableName,
              arrayTable.getFKColumnBackToOwner().getName()))
          .append(")");
      if (nonRetired) {
        sb.append(" AND (Retired = 0 OR Retired IS NULL)");
      }
      LoaderSQLIntegrityCheck lv
          = new LoaderSQLIntegrityCheck(_stagingTable,
                                        sb.toString(),
                                        desc1
                                        + arrayStagingTableName
                                        + desc2
                                        + retiredSubString
                                        + desc3,
                                        LoadErrorType.TC_REQUIREDMATCH.get());
      lvc.addLoaderIntegrityCheck(lv);
    }
  }

  /**
   * Build the tests for any DateTimeOrderings that have these columns
   *
   * @param lvc
   */
  private void buildIntegrityChecksForDateTimeOrderings(LoaderIntegrityCheckContainer lvc) {
    // The check uses one description whatever the number of orderings.
    String desc = "One or more values in the staging table, " + _name + " "
                  + "violates a date time ordering.  "
                  + "(The column on the left side of the comparison (>, >=) should be "
                  + "(<=, <) the column on the right side.)";

    // An ordering is skipped unless both of its columns are importable. Each kept ordering becomes
    // (L IS NOT NULL AND R IS NOT NULL AND L <inverse operator> R), so a row with either value
    // NULL is never flagged.
    DateTimeOrdering[] dtos = _dbTable.getTableMetadata().getDateTimeOrderings();
    List<String> predList = new ArrayList<String>();
    for (DateTimeOrdering dto : dtos) {
      DBColumnMetadata lhsFD = dto.getLHSFieldData();
      DBColumnMetadata rhsFD = dto.getRHSFieldData();

      if (!lhsFD.isImportable() || !rhsFD.isImportable()) {
        continue;
      }

      //Get the inverse of the SQLOperator in DateTimeOrdering
      String predOperator = dto.getInverseSQLOperator();
      StringBuilder sb = new StringBuilder();
      sb.append("(").append(lhsFD.getColumnName())
          .append(" IS NOT NULL")
          .append(" AND ")
          .append(rhsFD.getColumnName())
          .append(" IS NOT NULL")
          .append(" AND ")
          .append(lhsFD.getColumnName())
          .append(predOperator)
          .append(rhsFD.getColumnName())
          .append(")");
      predList.add(sb.toString());
    }

    //if there are no integrity checks to add, then skip
    if (predList.size() == 0) {
      return;
    }

    StringBuilder fromWhereSB = new StringBuilder();
    fromWhereSB.append(" FROM ").append(_name).append(" WHERE ");
    StringBuilder sb = new StringBuilder();
    sb.append(fromWhereSB.toString());

    for (int index = 0; index < predList.size(); index++) {
      if (index > 0) {
        sb.append(" OR ");
      }
      sb.append(predList.get(index));
    }

    LoaderSQLIntegrityCheck lv;
    // The predicates are joined with OR. Several orderings use the compound form, with one body
    // per ordering built on the same FROM ... WHERE prefix.
    if (predList.size() == 1) {
      lv = new LoaderSQLIntegrityCheck(_stagingTable, sb.toString(), desc, LoadErrorType.TC_DTORDERING.get());
    } else {
      String[] simpleSelectBodies = new String[predList.size()];
      for (int index = 0; index < simpleSelectBodies.length; index++) {
        simpleSelectBodies[index] = fromWhereSB.toString() + predList.get(index);
      }
      lv = new CompoundLoaderSQLIntegrityCheck(_stagingTable,
          sb.toString(),
          simpleSelectBodies,
          desc,
          LoadErrorType.TC_DTORDERING.get());
    }

    lvc.addLoaderIntegrityCheck(lv);
  }

  /**
   * Build any field-specific integrity checks defined by the columns' data types
   *
   * @param lvc
   */
  private void buildIntegrityChecksForADTs(LoaderIntegrityCheckContainer lvc) {
    // For each checked column, the column's constrained data type is asked for predicates on that
    // column. An empty string means the type has no rule and no check is added. The text follows
    // WHERE unchanged, so it must describe the rows that break the rule.
    String desc1 = "One or more values in column ";
    String desc2 = " of staging table " + _name + " violates the rules for the abstract data type.";
    String coreString = " FROM " + _name + " WHERE ";

    for (AbstractStagingColumn asc : _allColumns) {

      //skip columns not having their contents integrity checked in the general load
      if (!asc.integrityCheckContents()) {
        continue;
      }

      String predicates
          = asc.getDataType().asConstrainedDataType().getLoaderIntegrityCheckPredicates(asc.getName());
      if (predicates.length() > 0) {
        String queryBody = coreString + predicates;
        LoaderSQLIntegrityCheck lv = new LoaderSQLIntegrityCheck(_stagingTable,
            queryBody,
            desc1 + asc.getName() + desc2
                + " ( " + asc.getDataType() + ")",
            LoadErrorType.TC_ABSTRACTDATATYPE.get());
        lvc.addLoaderIntegrityCheck(lv);
      }
    }
  }

  /**
   * For each column possessing CheckConstraint metadata, determine if
   * each row violates its CheckConstraint.
   */
  private void buildIntegrityChecksForCheckConstraints(LoaderIntegrityCheckContainer lvc) {
    // Root-type constraints are checked over every row. Subtype constraints are checked only over
    // rows of the descendants of the constraint's parent node.
    List<LoaderSQLIntegrityCheck> rootChecks = getIntegrityChecksForRootCheckConstraints();
    for (LoaderSQLIntegrityCheck lv : rootChecks) {
      lvc.addLoaderIntegrityCheck(lv);
    }
    List<LoaderSQLIntegrityCheck> subtypeChecks = getIntegrityChecksForCheckConstraintsOnSubtypes();
    for (LoaderSQLIntegrityCheck lv : subtypeChecks) {
      lvc.addLoaderIntegrityCheck(lv);
    }
  }

  protected List<LoaderSQLIntegrityCheck> getIntegrityChecksForCheckConstraintsOnSubtypes() {
    List<LoaderSQLIntegrityCheck> checks = new ArrayList<LoaderSQLIntegrityCheck>();

    CheckConstraintNode[] checkConstraints = _dbTable.getTableMetadata().getSubTypeCheckConstraints();
    for (CheckConstraintNode checkConstraint : checkConstraints) {
      addIntegrityCheckForCheckConstraint(checks, checkConstraint, checkConstraint.getParent().getDescendants());
    }
    return checks;
  }

  protected List<LoaderSQLIntegrityCheck> getIntegrityChecksForRootCheckConstraints() {
    List<LoaderSQLIntegrityCheck> checks = new ArrayList<LoaderSQLIntegrityCheck>();

    CheckConstraintNode[] checkConstraints = _dbTable.getTableMetadata().getRootTypeCheckConstraints();
    for (CheckConstraintNode checkConstraint : checkConstraints) {
      addIntegrityCheckForCheckConstraint(checks, checkConstraint, Collections.<EntityNodeBase>emptySet());
    }
    return checks;
  }

  private void addIntegrityCheckForCheckConstraint(List<LoaderSQLIntegrityCheck> checks,
                                                   CheckConstraintNode checkConstraint,
                                                   Collection<? extends EntityNodeBase> specificSubtypes) {
    // Constraints not applicable to staging tables are skipped. A staging-specific predicate is
    // used when one is given; when it is null, the general predicate is used.
    if (!checkConstraint.isApplicableToStagingTable()) {
      return;
    }

    String desc1 = "One or more values in the staging table, " + _name + " violates a check constraint (description - ";
    String desc2 = ")";

    String predicate = checkConstraint.getStagingTablePredicate();
    if (predicate == null) {
      predicate = checkConstraint.getPredicate();
    }

    StringBuilder subtypeSB = new StringBuilder();
    // With subtypes, the WHERE clause starts with a subtype filter: subtype = 'A' AND for one
    // subtype, or subtype IN ('A', 'B') AND for several. The entity names are quoted by DBSupport
    // as VARCHAR literals.
    if (!specificSubtypes.isEmpty()) {
      subtypeSB.append("  subtype ");

      if (specificSubtypes.size() == 1) {
        subtypeSB.append(" = ");
      } else {
        subtypeSB.append(" IN (");
      }
      boolean addComma = false;
      Iterator<? extends EntityNodeBase> iterator = specificSubtypes.iterator();
      while (iterator.hasNext()) {
        if (addComma) {
          subtypeSB.append(", ");
        } else {
          addComma = true;
        }
        EntityNodeBase subtypeObjectData = iterator.next();
        subtypeSB.append(getDatabase().getDBSupport().getSQLStringValue(subtypeObjectData.getEntityName(), JdbcType.VARCHAR));
      }
      if (specificSubtypes.size() > 1) {
        subtypeSB.append(")");
      }
      subtypeSB.append(" AND ");
    }

    String description = checkConstraint.getDesc();

    StringBuilder sb = new StringBuilder();
    // Rows are flagged where NOT (predicate) is true. A predicate that is unknown for a row, as
    // with NULL operands, makes NOT unknown as well, so that row is not flagged.
    sb.append(" FROM ").append(_name)
        .append(" WHERE ")
        .append(subtypeSB.toString())
        .append(" NOT (").append(predicate).append(")");
    // The subtype collection is also passed to the check itself; it is empty for root constraints.
    LoaderSQLIntegrityCheck lv = new LoaderSQLIntegrityCheck(_stagingTable,
                                                             sb.toString(),
                                                             desc1 + description + desc2,
                                                             LoadErrorType.TC_CHECKCONSTRAINT.get(),
                                                             specificSubtypes);
    checks.add(lv);
  }

  private void buildIntegrityChecksForUniqueIndexes(LoaderIntegrityCheckContainerContext lvcc) {
    DBColumnBasedIndex[] uniqueIndexes = _dbTable.getUniqueIndexes();
    if (uniqueIndexes.length == 0) {
      //there are no unique indexes to worry about
      return;
    }
    // Only indexes marked for loader verification are checked, and a table without unique indexes
    // returns before the loop.
    for (DBColumnBasedIndex uniqueIndex : uniqueIndexes) {
      if (!uniqueIndex.isVerifyInLoader()) {
        continue;
      }

      DBKeyColumn[] scs = uniqueIndex.getKeyColumns();
      int numLoadable = 0; //the number of loadable columns among the key
      boolean foundID = false;
      boolean foundRetired = false;
      boolean foundDenorm = false;
      DBColumn retiredColumn = _dbTable.getRetiredColumn();
      // Scans the key columns, counting loadable ones and noting whether the retired column or any
      // denorm column is present. The scan stops at the first column that is neither loadable nor
      // a non-key column, and sets foundID. An index with no loadable or denorm column, or with
      // foundID set, gets no check.
      for (DBKeyColumn dbKeyColumn : scs) {
        SourceColumn sc = (SourceColumn) dbKeyColumn.getDbColumn();
        if (sc.isLoadable()) {
          ++numLoadable;
        } else if (sc.isKey()) {
          foundID = true;
          break;
        }
        if (retiredColumn == sc) {
          foundRetired = true;
        }
        if (sc.isDenormColumn()) {
          foundDenorm = true;
        }
      }
      //skip indexes with neither loadable nor denorm columns, and indexes containing a non-loadable key column
      if ((numLoadable == 0 && !foundDenorm) || foundID) {
        continue;
      }
      //try the uniqueness check in the staging table first since it is smaller
      buildIntegrityCheckForUniquenessWithinStagingTable(lvcc, uniqueIndex, foundRetired);
      // Uniqueness against the source table is checked for admin tables, or when references to
      // existing non-admin rows are allowed. Otherwise it is checked only when no key column is a
      // non-nullable, loadable foreign key.
      boolean checkAgainstSourceTable = _dbTable.isAdminTable();
      checkAgainstSourceTable =
        checkAgainstSourceTable || lvcc.isOkayToReferenceExistingNonAdminRows();

      //otherwise only check against the source table when the key has no
      //non-nullable loadable foreign key column
      if (!checkAgainstSourceTable) {
        boolean containsNonNullableFK = false;
        DBKeyColumn[] keyColumns = uniqueIndex.getKeyColumns();
        for (DBKeyColumn keyColumn1 : keyColumns) {
          SourceColumn keyColumn = (SourceColumn) keyColumn1.getDbColumn();
          if (!keyColumn.isNullableInDatabase()
              && keyColumn.isLoadable()
              && keyColumn.isForeignKey()) {
            containsNonNullableFK = true;
            break;
          }
        }
        checkAgainstSourceTable = !containsNonNullableFK;
      }
      if (checkAgainstSourceTable) {
        buildIntegrityCheckForUniquenessBetweenStagingAndSourceTables(lvcc, uniqueIndex,
          foundRetired);
      }
    }
  }

  /**
   * The key is narrowed to loadable or denorm columns. One check is then built for each subset of
   * the nullable key columns; a subset names the columns matched by both sides being NULL rather
   * than by equality, since NULL = NULL is not true in SQL.
   */
  private void buildIntegrityCheckForUniquenessWithinStagingTable(LoaderIntegrityCheckContainerContext lvcc,
    DBColumnBasedIndex index,
    boolean foundRetired) {
    DBColumn[] scs = index.getDBColumns();
    List<DBColumn> loadableColumns = new ArrayList<DBColumn>();
    List<DBColumn> nullableKeyColumnList = new ArrayList<DBColumn>();

    //only perform checks on the columns that are either 
    //1) loadable, or
    //2) denorm columns
    for (DBColumn dbColumn : scs) {
      if (((SourceColumn) dbColumn).isLoadable() || ((SourceColumn) dbColumn).isDenormColumn()) {
        loadableColumns.add(dbColumn);
      }
    }
    if (scs.length != loadableColumns.size()) {
      scs = loadableColumns.toArray(new DBColumn[loadableColumns.size()]);
    }
    for (DBColumn sc : scs) {
      if (sc.isNullableInDatabase()) {
        nullableKeyColumnList.add(sc);
      }
    }
    // For example, key (A, B, C) with B and C nullable gives the four subsets {}, {B}, {C} and {B,
    // C}, hence up to four checks.
    Set powerSet = getPowerSet(nullableKeyColumnList);
    for (Object powerSetMember : powerSet) {
      Set set = (Set) powerSetMember;
      buildIntegrityCheckForUniquenessWithinStagingTable(scs, foundRetired, index, lvcc, set);
    }
  }

  /**
   * Builds FROM stg, (SELECT keys FROM stg GROUP BY keys HAVING COUNT(*) > 1) s WHERE stg.key =
   * s.key ... This returns every staging row in a duplicated key group, not one row per group.
   */
  private void buildIntegrityCheckForUniquenessWithinStagingTable(DBColumn[] scs,
    boolean foundRetired,
    DBColumnBasedIndex index,
    LoaderIntegrityCheckContainerContext lvcc, Set nullableSet) {
    String innerTableName = _name;
    String innerExposedName = "s";

    List<String> keyList = new ArrayList<String>();

    StringBuilder derivedTableSB = new StringBuilder("(SELECT ");
    StringBuilder groupBySB = new StringBuilder(" GROUP BY ");
    StringBuilder selectSB = new StringBuilder();
    StringBuilder outerWhereSB = new StringBuilder(" WHERE ");

    for (int ctr = 0; ctr < scs.length; ctr++) {
      SourceColumn sc = (SourceColumn) scs[ctr];
      SourceColumn associatedSC = sc.getAssociatedSourceColumn();
      AbstractStagingColumn stagingColumn = associatedSC.getStagingColumn();
      // multipleNullsOK holds for a single-column key with no default on a nullable staging
      // column. The subset holding that column then builds nothing, so rows with NULL in it may
      // repeat.
      boolean multipleNullsOK = (scs.length == 1 && associatedSC.getDefaultValue() == null &&
                                 stagingColumn.isNullableInDatabase());
      if (multipleNullsOK && nullableSet.size() == 1) {
        return;
      }
      keyList.add(sc.getName());
      if (ctr > 0) {
        derivedTableSB.append(", ");
        groupBySB.append(", ");
        outerWhereSB.append(" AND ");
      }
      String derivedColumn;
      // A nullable column with a default is grouped as CASE WHEN col IS NULL THEN default ELSE col
      // END. A NULL and the explicit default then count as equal, e.g. NULL and 0 when the default
      // is 0.
      if (associatedSC.getDefaultValue() == null || !stagingColumn.isNullableInDatabase()) {
        derivedColumn = associatedSC.getName();
      } else {
        //------------derived table-------------------------------------------------------
        List<Pair> searchThenPairs = new ArrayList<Pair>();
        searchThenPairs.add(new Pair(associatedSC.getName() + " IS NULL",
          associatedSC.getDataType().asPersistentDataType()
            .toSqlLiteral(associatedSC.getDefaultValue())));
        derivedColumn = getDBSupport().buildSearchedCaseExpression(searchThenPairs,
          associatedSC.getName());
      }
      // Denorm columns are wrapped in the database's search denorm function, on the grouped side
      // here and on the outer side below, so both are compared in the same form.
      if (sc.isDenormColumn()) {
        derivedColumn = getDBSupport().getSearchDenormFunction() + "(" + derivedColumn + ")";
      }
      derivedTableSB.append(derivedColumn).append(" AS ").append(associatedSC.getName());
      groupBySB.append(derivedColumn);
      String outerColumn;
      if (associatedSC.getDefaultValue() == null || !stagingColumn.isNullableInDatabase()) {
        outerColumn = stagingColumn.getQualifiedName(_name);
      } else {
        //------------outer table-------------------------------------------------------
        List<Pair> searchThenPairs = new ArrayList<Pair>();
        searchThenPairs.add(new Pair(stagingColumn.getQualifiedName(_name) + " IS NULL",
          associatedSC.getDataType().asPersistentDataType()
            .toSqlLiteral(associatedSC.getDefaultValue())));
        String elseClause = stagingColumn.getQualifiedName(_name);
        outerColumn = getDBSupport().buildSearchedCaseExpression(searchThenPairs, elseClause);
      }
      if (sc.isDenormColumn()) {
        outerColumn = getDBSupport().getSearchDenormFunction() + "(" + outerColumn + ")";
      }

      String lhs = outerColumn;
      // Columns in the current subset require NULL on both sides; the others compare the outer
      // expression with the derived column of the same name.
      if (nullableSet.contains(sc) && !multipleNullsOK) {
        outerWhereSB.append(stagingColumn.getQualifiedName(_name))
          .append(" IS NULL AND ")
          .append(innerExposedName).append(".").append(associatedSC.getName())
          .append(" IS NULL");
      } else {
        outerWhereSB.append(lhs)
          .append(" = ")
          .append(innerExposedName).append(".").append(associatedSC.getName());
      }
    }
    derivedTableSB.append(" FROM ").append(innerTableName);
    // When the retired column is part of the key, retired rows are left out of both the grouping
    // and the outer rows.
    if (foundRetired) {
      //retired rows are excluded from the uniqueness check
      outerWhereSB.append(" AND ").append(_name).append(".retired  = 0");
      derivedTableSB.append(" WHERE retired = 0");
    }
    derivedTableSB.append(groupBySB)
      .append(" HAVING COUNT(*) > 1");
    derivedTableSB.append(") ").append(innerExposedName);

    selectSB
      .append(" FROM ").append(_name)
      .append(", ").append(derivedTableSB)
      .append(outerWhereSB);

    LoadErrorType let = LoadErrorType.TC_UNIQCONSTRAINT1.get();
    String desc = "Staging table " + _name + " contains rows that have the same values " +
                  "for the key columns " + keyList.toString() + " in index " + index.getName();
    LoaderSQLIntegrityCheck lv = new LoaderSQLIntegrityCheck(_stagingTable, selectSB.toString(), desc, let);
    lvcc.getLoaderIntegrityCheckContainer(_dbTable).addLoaderIntegrityCheck(lv);
  }

  /**
   * Builds one check per subset of the nullable columns of the whole index; unlike the
   * staging-only check, the key here is not narrowed to loadable columns.
   */
  private void buildIntegrityCheckForUniquenessBetweenStagingAndSourceTables(LoaderIntegrityCheckContainerContext lvcc,
    DBColumnBasedIndex index,
    boolean foundRetired) {
    DBColumn[] scs = index.getDBColumns();
    List<DBColumn> nullableKeyColumnList = new ArrayList<DBColumn>();

    for (DBColumn sc : scs) {
      if (sc.isNullableInDatabase()) {
        nullableKeyColumnList.add(sc);
      }
    }
    Set powerSet = getPowerSet(nullableKeyColumnList);
    for (Object powerSetMember : powerSet) {
      Set set = (Set) powerSetMember;
      buildIntegrityCheckForUniquenessBetweenStagingAndSourceTables(scs, lvcc, foundRetired, index, set);
    }
  }

  /**
   * Derived table s reads the source table with the same default substitution. Each staging row is
   * compared with s through an expression its staging column supplies. There is no grouping, since
   * a single matching source row is already a duplicate.
   */
  private void buildIntegrityCheckForUniquenessBetweenStagingAndSourceTables(DBColumn[] scs,
    LoaderIntegrityCheckContainerContext lvcc,
    boolean foundRetired,
    DBColumnBasedIndex index,
    Set nullableSet) {
    List<String> keyList = new ArrayList<String>();

    String innerTableName = _dbTable.getName();
    String innerExposedName = "s";
    StringBuilder derivedTableSB = new StringBuilder("(SELECT ");
    StringBuilder selectSB = new StringBuilder();
    StringBuilder outerWhereSB = new StringBuilder(" WHERE ");

    for (int ctr = 0; ctr < scs.length; ctr++) {
      SourceColumn sc = (SourceColumn) scs[ctr];
      SourceColumn associatedSC = sc.getAssociatedSourceColumn();
      AbstractStagingColumn stagingColumn = associatedSC.getStagingColumn();
      keyList.add(sc.getName());
      if (ctr > 0) {
        derivedTableSB.append(", ");
        outerWhereSB.append(" AND ");
      }
      // Same single-nullable-column rule as the staging-only check: the subset holding that column
      // builds nothing.
      boolean multipleNullsOK = (scs.length == 1 && associatedSC.getDefaultValue() == null &&
                                 stagingColumn.isNullableInDatabase());
      if (multipleNullsOK && nullableSet.size() == 1) {
        return;
      }
      String derivedColumn;
      if ((associatedSC.getDefaultValue() == null || !stagingColumn.isNullableInDatabase())) {
        derivedColumn = sc.getName();
      } else {
        //------------derived table-------------------------------------------------------
        List<Pair> searchThenPairs = new ArrayList<Pair>();
        searchThenPairs.add(new Pair(sc.getName() + " IS NULL",
          sc.getDataType().asPersistentDataType()
            .toSqlLiteral(associatedSC.getDefaultValue())));
        derivedColumn = getDBSupport().buildSearchedCaseExpression(searchThenPairs, sc.getName());
      }
      derivedTableSB.append(derivedColumn).append(" AS ").append(associatedSC.getName());
      String rhs = null;
      // The right-hand side comes from the staging column unless the column is in the NULL subset
      // or has no staging column; the default literal is used then, if there is one.
      if (!nullableSet.contains(sc) && stagingColumn != null) {
        rhs = stagingColumn.getUniquenessIntegrityCheckAgainstSourceTableString(lvcc);
      } else if (associatedSC.getDefaultValue() != null) {
        rhs = associatedSC.getDataType().asPersistentDataType()
          .toSqlLiteral(associatedSC.getDefaultValue());
      }
      if (sc.isDenormColumn() && rhs != null) {
        rhs = getDBSupport().getSearchDenormFunction() + "(" + rhs + ")";
      }
      // Columns in the NULL subset require s.col IS NULL, and also require the staging value to be
      // NULL when the staging column is physical.
      if (nullableSet.contains(sc) && !multipleNullsOK) {
        outerWhereSB.append(innerExposedName).append(".").append(associatedSC.getName())
          .append(" IS NULL ");
        if (stagingColumn != null && stagingColumn.isPhysicalColumn()) {
          //a physical staging column must also be null in the staging table
          outerWhereSB.append(" AND ")
            .append(stagingColumn.getQualifiedName(_name))
            .append(" IS NULL ");
        }
      } else {
        outerWhereSB.append(innerExposedName).append(".").append(associatedSC.getName());
        if (rhs != null) {
          outerWhereSB.append(" = ").append(rhs);
          //if we have a SELECT-style parenthesized subquery, then verify there is a value
          //in regards to which it can be distinct.
          if (rhs.startsWith("(SELECT")) {
            outerWhereSB.append(" AND ").append(stagingColumn.getQualifiedName(_name))
              .append(" IS NOT NULL ");
          }
        } else {
          // Without a right-hand side, the source value must be non-NULL when multipleNullsOK
          // holds, and NULL otherwise.
          outerWhereSB.append(multipleNullsOK ? " IS NOT NULL " : " IS NULL ");
        }
      }
    }
    derivedTableSB.append(" FROM ").append(innerTableName);
    if (foundRetired) {
      //retired rows are excluded from the uniqueness check
      outerWhereSB.append(" AND ").append(_name).append(".retired  = 0");
      derivedTableSB.append(" WHERE retired = 0");
    }
    derivedTableSB.append(") ").append(innerExposedName);

    selectSB
      .append(" FROM ").append(_name)
      .append(", ").append(derivedTableSB)
      .append(outerWhereSB);

    LoadErrorType let = LoadErrorType.TC_UNIQCONSTRAINT2.get();
    String desc = "Staging table " + _name +
                  " contains one or more rows that have the same values "
                  + "for the key columns " + keyList.toString()
                  + " in index " + index.getName() + " as a row in the source table";
    LoaderSQLIntegrityCheck lv = new LoaderSQLIntegrityCheck(_stagingTable, selectSB.toString(), desc, let);
    lvcc.getLoaderIntegrityCheckContainer(_dbTable).addLoaderIntegrityCheck(lv);
  }

  /**
   * Enumerates all 2^n subsets by counting from 0 to 2^n - 1 and taking element i when bit i of
   * the counter is set, read from the right end of its binary string. For n = 2, counter 2 is
   * "10", so only element 1 is taken. n must stay below 31 for the shift to stay positive.
   */
  private Set getPowerSet(Collection<DBColumn> list) {
    Set<Set<DBColumn>> powerSet = new HashSet<Set<DBColumn>>();
    DBColumn[] elements = list.toArray(new DBColumn[list.size()]);

    int numElements = elements.length;
    int powerSetSize = 1 << numElements;
    for (int setCtr = 0; setCtr < powerSetSize; setCtr++) {
      Set<DBColumn> subset = new HashSet<DBColumn>();
      String bitString = Integer.toBinaryString(setCtr);
      int numBits = bitString.length();
      for (int elementCtr = 0; elementCtr < numElements; elementCtr++) {
        boolean inSet = elementCtr < numBits && bitString.charAt(numBits - 1 - elementCtr) == '1';
        if (inSet) {
          subset.add(elements[elementCtr]);
        }
      }
      powerSet.add(subset);
    }
    return powerSet;
  }

  /**
   * Flags rows whose SubType is NULL, or is not found as a TypeCode in the subtype typelist table.
   * The OR sits outside NOT EXISTS, so a NULL SubType is flagged on its own.
   */
  private void buildIntegrityChecksForValuesInSubTypeColumn(LoaderIntegrityCheckContainer lvc) {
    String baseSubTypeDesc1 = "One or more values in the SubType column in staging table, " + _name;
    String baseSubTypeDesc2 = ", are invalid for source table, " + _dbTable.getName();
    StringBuilder sb = new StringBuilder();
    sb.append(" FROM ").append(_name).append(" WHERE NOT EXISTS ")
        .append("(SELECT * FROM ").append(_subTypeStagingColumn.getTypeListTableName())
        .append(" WHERE (").append(_subTypeStagingColumn.getName()).append(" = ")
        .append(_subTypeStagingColumn.getTypeListTableName()).append(".TypeCode) AND ")
        .append(_subTypeStagingColumn.getName()).append(" IS NOT NULL) OR (")
        .append(_subTypeStagingColumn.getName()).append(" IS NULL)");
    LoaderSQLIntegrityCheck lv = new LoaderSQLIntegrityCheck(_stagingTable,
        sb.toString(),
        baseSubTypeDesc1 + baseSubTypeDesc2,
        LoadErrorType.TC_SUBTYPE.get());
    lvc.addLoaderIntegrityCheck(lv);
  }

  private void buildIntegrityChecksForSubTypeSpecificColumns(LoaderIntegrityCheckContainer lvc) {
    buildIntegrityChecksForSubTypeSpecificColumnsPart1(lvc);
    buildIntegrityChecksForSubTypeSpecificColumnsPart2(lvc);
  }

  /**
   * For each subtable, flags rows whose SubType, joined to its typelist row by code, lies outside
   * that subtable yet which hold a non-NULL value in any column specific to it. Skipped columns
   * are left out, and a subtable with no columns left gets no check.
   */
  private void buildIntegrityChecksForSubTypeSpecificColumnsPart1(LoaderIntegrityCheckContainer lvc) {
    String baseSubTypeDesc1 = "Values for 1 or more columns which are specific to subtype '";
    String baseSubTypeDesc2 = "' in the source table, " + _dbTable.getName()
                              + ", are specified for a different subtype in the staging table, " + _name;
    DBContainedSubTable[] subTables = _dbTable.getContainedSubTables();
    for (DBContainedSubTable subTable : subTables) {
      List<String> columnList = new ArrayList<String>();
      for (SourceColumn sc : subTable.getSubTableSpecificColumns()) {
        if (skipSourceColumnForIntegrityCheck(sc)) {
          continue;
        }
        columnList.add(sc.getName());
      }

      if (columnList.size() > 0) {
        StringBuilder fromWhereSB = new StringBuilder();
        fromWhereSB.append(" FROM ").append(_name).append(", ")
            .append(_subTypeStagingColumn.getTypeListTableName())
            .append(" WHERE ").append(_subTypeStagingColumn.getName()).append(" = ")
            .append(_subTypeStagingColumn.getTypeListTableName()).append(".TypeCode")
            .append(" AND ")
            .append(subTable.getNotInSubtypeSQL(_subTypeStagingColumn.getTypeListTableName() + ".ID"))
            .append(" AND (");
        StringBuilder sb = new StringBuilder();
        sb.append(fromWhereSB.toString());

        String[] preds = buildIntegrityChecksForSubtypeSpecificColumns(columnList);
        for (int colCtr = 0; colCtr < columnList.size(); colCtr++) {
          if (colCtr > 0) {
            sb.append(" OR ");
          }
          sb.append(preds[colCtr]);
        }
        sb.append(")");
        LoaderSQLIntegrityCheck lv;
        if (columnList.size() == 1) {
          lv = new LoaderSQLIntegrityCheck(_stagingTable,
              sb.toString(),
              baseSubTypeDesc1 + subTable.getSubTableIdValue() + baseSubTypeDesc2,
              LoadErrorType.TC_SUBTYPESPEC.get());
        } else {
          String[] simpleSelectBodies = new String[preds.length];
          for (int predCtr = 0; predCtr < simpleSelectBodies.length; predCtr++) {
            // Each per-column body appends ")" to close the "(" opened at the end of the shared
            // prefix.
            simpleSelectBodies[predCtr] = fromWhereSB.toString() + preds[predCtr] + ")";
          }
          lv = new CompoundLoaderSQLIntegrityCheck(_stagingTable,
              sb.toString(),
              simpleSelectBodies,
              baseSubTypeDesc1 + subTable.getSubTableIdValue() + baseSubTypeDesc2,
              LoadErrorType.TC_SUBTYPESPEC.get());
        }
        lvc.addLoaderIntegrityCheck(lv);
      }
    }
  }

  private void buildIntegrityChecksForSubTypeSpecificColumnsPart2(LoaderIntegrityCheckContainer lvc) {
    String baseSubTypeDesc1 = "Values for 1 or more columns which are specific to subtype '";
    String baseSubTypeDesc2 = "' in the source table, " + _dbTable.getName()
                              + ", are specified for a different subtype in the staging table, " + _name;
    // For each shared column, flags rows whose subtype is in none of the subtables carrying that
    // column and whose value is non-NULL. For example, column X on subtypes A and C is flagged for
    // a row of subtype B.
    for (String sharedColumnName : _sharedColumnsToSubTables.keySet()) {
      List<DBContainedSubTable> list = _sharedColumnsToSubTables.get(sharedColumnName);
      StringBuilder fromWhereSB = new StringBuilder();
      fromWhereSB.append(" FROM ").append(_name).append(", ")
          .append(_subTypeStagingColumn.getTypeListTableName())
          .append(" WHERE ").append(_subTypeStagingColumn.getName()).append(" = ")
          .append(_subTypeStagingColumn.getTypeListTableName()).append(".TypeCode ");
      boolean first = true;
      StringBuilder subtableSB = new StringBuilder();
      for (DBContainedSubTable subTable : list) {
        if (!first) {
          subtableSB.append(", ");
        }
        first = false;
        subtableSB.append(subTable.getSubTableIdValue());
        fromWhereSB.append(" AND ")
            .append(subTable.getNotInSubtypeSQL(_subTypeStagingColumn.getTypeListTableName() + ".ID"));
      }
      fromWhereSB.append(" AND (");
      StringBuilder sb = new StringBuilder();
      sb.append(fromWhereSB.toString());
      String[] preds = buildIntegrityChecksForSubtypeSpecificColumns(Collections.singletonList(sharedColumnName));
      for (int colCtr = 0; colCtr < preds.length; colCtr++) {
        if (colCtr > 0) {
          sb.append(" OR ");
        }
        sb.append(preds[colCtr]);
      }
      sb.append(")");
      LoaderSQLIntegrityCheck lv = new LoaderSQLIntegrityCheck(_stagingTable,
          sb.toString(),
          baseSubTypeDesc1 + subtableSB.toString() + baseSubTypeDesc2,
          LoadErrorType.TC_SUBTYPESPEC.get());
      lvc.addLoaderIntegrityCheck(lv);
    }
  }

  /**
   * Produces "stg.col IS NOT NULL" for each name, qualified with the staging table name.
   */
  private String[] buildIntegrityChecksForSubtypeSpecificColumns(List<String> columnList) {
    String[] preds = new String[columnList.size()];
    for (int colCtr = 0; colCtr < preds.length; colCtr++) {
      StringBuilder sb = new StringBuilder();
      sb.append(_name).append(".").append(columnList.get(colCtr)).append(" IS NOT NULL ");
      preds[colCtr] = sb.toString();
    }
    return preds;
  }

  /**
   * The base checks cover columns that are loadable, not overwritten, not the subtype column,
   * disallow nulls and have no default. Such a column must not be NULL in any staging row.
   */
  private void buildIntegrityChecksForNonNullableColumns(LoaderIntegrityCheckContainer lvc) {
    String baseDesc = "Values for 1 or more columns which are non-nullable in the source table, "
                      + _dbTable.getName() + ", are null in the staging table, " + _name;
    String baseSubTypeDesc1 = "Values for 1 or more columns which are non-nullable for subtype '";
    String baseSubTypeDesc2 = "' in the source table, " + _dbTable.getName()
                              + ", are null in the staging table, " + _name;

    List<String> columnList = new ArrayList<String>();
    for (AbstractStagingColumn asc : _allColumns) {
      SourceColumn sc = asc.getSourceColumn();
      //skip columns not having their contents integrity checked in the general load
      if (skipSourceColumnForIntegrityCheck(sc)) {
        continue;
      }
      //skip the subtype column
      if (asc.isSubtypeColumn()) {
        continue;
      }
      //skip columns that allow nulls or have a default value
      if (asc.areNullValuesAllowed() || asc.getDefaultValue() != null) {
        continue;
      }
      columnList.add(sc.getName());
    }

    if (columnList.size() > 0) {
      StringBuilder fromWhereSB = new StringBuilder();
      fromWhereSB.append(" FROM ").append(_name).append(" WHERE ");

      StringBuilder sb = new StringBuilder();
      sb.append(fromWhereSB);
      String[] preds = buildIntegrityChecksForNonNullableColumns(columnList);
      for (int colCtr = 0; colCtr < preds.length; colCtr++) {
        if (colCtr > 0) {
          sb.append(" OR ");
        }
        sb.append(preds[colCtr]);
      }
      LoaderSQLIntegrityCheck lv;
      if (columnList.size() == 1) {
        lv = new LoaderSQLIntegrityCheck(_stagingTable,
            sb.toString(),
            baseDesc,
            LoadErrorType.TC_NONULL.get());
      } else {
        String[] simpleSelectBodies = new String[preds.length];
        for (int predCtr = 0; predCtr < simpleSelectBodies.length; predCtr++) {
          simpleSelectBodies[predCtr] = fromWhereSB.toString() + preds[predCtr];
        }
        lv = new CompoundLoaderSQLIntegrityCheck(_stagingTable,
            sb.toString(),
            simpleSelectBodies,
            baseDesc,
            LoadErrorType.TC_NONULL.get());
      }
      lvc.addLoaderIntegrityCheck(lv);
    }

    // Subtype-specific and shared columns that are loadable, not nullable and without a default
    // are checked only on rows whose subtype belongs to the subtable, through its in-subtype SQL
    // on the typelist ID.
    if (_subTypeStagingColumn != null) {
      DBContainedSubTable[] subTables = _dbTable.getContainedSubTables();
      for (DBContainedSubTable subTable : subTables) {
        columnList = new ArrayList<String>();
        SourceColumn[] columns = subTable.getSubTableSpecificColumns();
        for (SourceColumn sc : columns) {
          if (sc == null) {
            continue;
          }
          if (!sc.isLoadable()) {
            continue;
          }
          if (sc.isNullOK()) {
            continue;
          }
          if (sc.getDefaultValue() != null) {
            continue;
          }
          columnList.add(sc.getName());
        }
        columns = subTable.getSharedSubtypeColumns();
        for (SourceColumn sc : columns) {
          if (sc == null) {
            continue;
          }
          if (!sc.isLoadable()) {
            continue;
          }
          if (sc.isNullOK()) {
            continue;
          }
          if (sc.getDefaultValue() != null) {
            continue;
          }
          columnList.add(sc.getName());
        }
        if (columnList.size() > 0) {
          StringBuilder fromWhereSB = new StringBuilder();
          fromWhereSB.append(" FROM ").append(_name).append(", ")
              .append(_subTypeStagingColumn.getTypeListTableName())
              .append(" WHERE ").append(_subTypeStagingColumn.getName()).append(" = ")
              .append(_subTypeStagingColumn.getTypeListTableName()).append(".TypeCode")
              .append(" AND ")
              .append(subTable.getInSubtypeSQL(_subTypeStagingColumn.getTypeListTableName() + ".ID"))
              .append(" AND (");
          StringBuilder sb = new StringBuilder();
          sb.append(fromWhereSB);
          String[] preds = buildIntegrityChecksForNonNullableColumns(columnList);
          for (int colCtr = 0; colCtr < preds.length; colCtr++) {
            if (colCtr > 0) {
              sb.append(" OR ");
            }
            sb.append(preds[colCtr]);
          }
          sb.append(")");
          LoaderSQLIntegrityCheck lv;
          if (columnList.size() == 1) {
            lv = new LoaderSQLIntegrityCheck(_stagingTable,
                sb.toString(),
                baseSubTypeDesc1 + subTable.getSubTableIdValue() + baseSubTypeDesc2,
                LoadErrorType.TC_NONULLSUBTYPE.get());
          } else {
            String[] simpleSelectBodies = new String[preds.length];
            for (int predCtr = 0; predCtr < simpleSelectBodies.length; predCtr++) {
              simpleSelectBodies[predCtr] = fromWhereSB.toString() + preds[predCtr] + ")";
            }
            lv = new CompoundLoaderSQLIntegrityCheck(_stagingTable,
                sb.toString(),
                simpleSelectBodies,
                baseSubTypeDesc1 + subTable.getSubTableIdValue() + baseSubTypeDesc2,
                LoadErrorType.TC_NONULLSUBTYPE.get());
          }
          lvc.addLoaderIntegrityCheck(lv);
        }
      }
    }
  }

  /**
   * Produces "stg.col IS NULL" for each column, qualified with the staging table name.
   */
  private String[] buildIntegrityChecksForNonNullableColumns(List<String> columnList) {
    String[] preds = new String[columnList.size()];
    for (int index = 0; index < columnList.size(); index++) {
      StringBuilder sb = new StringBuilder();
      sb.append(getQualifiedName(_name, columnList.get(index))).append(" IS NULL ");
      preds[index] = sb.toString();
    }
    return preds;
  }

  /**
   * Columns whose persistent data type has a length are checked for empty strings, using the
   * length function DBSupport returns compared with 0.
   */
  private void buildIntegrityChecksForNoZeroLengthStrings(LoaderIntegrityCheckContainer lvc) {
    String desc = "Values for 1 or more varchar columns contain 0-length strings in the staging table, " + _name;
    List<String> columnList = new ArrayList<String>();
    for (AbstractStagingColumn asc : _allColumns) {
      SourceColumn sc = asc.getSourceColumn();
      if (skipSourceColumnForIntegrityCheck(sc)) {
        continue;
      }
      IDataType adt = asc.getDataType();
      if (adt.asPersistentDataType().hasLength()) {
        columnList.add(sc.getName());
      }
    }
    if (columnList.size() > 0) {
      StringBuilder fromWhereSB = new StringBuilder();
      fromWhereSB.append(" FROM ").append(_name).append(" WHERE ");

      StringBuilder sb = new StringBuilder();
      sb.append(fromWhereSB.toString());

      String[] preds = buildIntegrityChecksForNoZeroLengthStrings(columnList);
      for (int index = 0; index < preds.length; index++) {
        if (index > 0) {
          sb.append(" OR ");
        }
        sb.append(preds[index]);
      }
      LoaderSQLIntegrityCheck lv;
      if (columnList.size() == 1) {
        lv = new LoaderSQLIntegrityCheck(_stagingTable,
            sb.toString(),
            desc,
            LoadErrorType.TC_ZEROLENGTHSTRING.get());
      } else {
        String[] simpleSelectBodies = new String[preds.length];
        for (int predCtr = 0; predCtr < simpleSelectBodies.length; predCtr++) {
          simpleSelectBodies[predCtr] = fromWhereSB.toString() + preds[predCtr];
        }
        lv = new CompoundLoaderSQLIntegrityCheck(_stagingTable,
            sb.toString(),
            simpleSelectBodies,
            desc,
            LoadErrorType.TC_ZEROLENGTHSTRING.get());
      }
      lvc.addLoaderIntegrityCheck(lv);
    }
  }

  private String[] buildIntegrityChecksForNoZeroLengthStrings(List<String> columnList) {
    String[] preds = new String[columnList.size()];
    for (int index = 0; index < columnList.size(); index++) {
      StringBuilder sb = new StringBuilder();
      sb.append(getDBSupport().getStringLengthBuiltInFunction(columnList.get(index)))
          .append(" = 0");
      preds[index] = sb.toString();
    }
    return preds;
  }

  /**
   * Checks typekey columns other than the subtype column, which has its own check, and skips
   * excluded columns. A row is flagged when a non-NULL code is missing from its column's typelist
   * table.
   */
  private void buildIntegrityChecksForTypeKeyColumns(LoaderIntegrityCheckContainer lvc) {
    String baseSubTypeDesc1 = "One or more typekey values in the staging table, " + _name;
    String baseSubTypeDesc2 = ", are invalid for source table, " + _dbTable.getName();

    List<AbstractStagingColumn> columnList = new ArrayList<AbstractStagingColumn>();
    for (AbstractStagingColumn asc : _allColumns) {
      SourceColumn sc = asc.getSourceColumn();
      if (skipSourceColumnForIntegrityCheck(sc)) {
        continue;
      }
      if (!(asc instanceof TypeKeyStagingColumn)) {
        continue;
      } else {
        TypeKeyStagingColumn tksc = (TypeKeyStagingColumn) asc;
        if (tksc.isSubtypeColumn()) {
          continue;
        }
      }
      columnList.add(asc);
    }

    if (columnList.size() == 0) {
      return;
    }

    StringBuilder fromWhereSB = new StringBuilder();
    fromWhereSB.append(" FROM ").append(_name).append(" WHERE ");

    StringBuilder sb = new StringBuilder();
    sb.append(fromWhereSB.toString());

    String[] preds = buildIntegrityChecksForTypeKeyColumns(columnList);
    for (int index = 0; index < preds.length; index++) {
      if (index > 0) {
        sb.append(" OR ");
      }
      sb.append(preds[index]);
    }
    LoaderSQLIntegrityCheck lv;
    if (columnList.size() == 1) {
      lv = new LoaderSQLIntegrityCheck(_stagingTable,
          sb.toString(),
          baseSubTypeDesc1 + baseSubTypeDesc2,
          LoadErrorType.TC_TYPEKEY.get());
    } else {
      String[] simpleSelectBodies = new String[preds.length];
      for (int predCtr = 0; predCtr < simpleSelectBodies.length; predCtr++) {
        simpleSelectBodies[predCtr] = fromWhereSB.toString() + preds[predCtr];
      }
      lv = new CompoundLoaderSQLIntegrityCheck(_stagingTable,
          sb.toString(),
          simpleSelectBodies,
          baseSubTypeDesc1 + baseSubTypeDesc2,
          LoadErrorType.TC_TYPEKEY.get());
    }
    lvc.addLoaderIntegrityCheck(lv);
  }

  private String[] buildIntegrityChecksForTypeKeyColumns(List<AbstractStagingColumn> columnList) {
    String[] preds = new String[columnList.size()];
    for (int index = 0; index < preds.length; index++) {
      StringBuilder sb = new StringBuilder();
      TypeKeyStagingColumn tksc = (TypeKeyStagingColumn) columnList.get(index);
      String typeListTable = tksc.getTypeListTableName();
      sb.append(" (NOT EXISTS ")
          .append("(SELECT * FROM ").append(typeListTable).append(" WHERE ")
          .append(getQualifiedName(_name, tksc.getName())).append(" = ")
          .append(typeListTable).append(".TypeCode) AND ").append(tksc.getName()).append(" IS NOT NULL)");
      preds[index] = sb.toString();
    }
    return preds;
  }

  /**
   * Each checked FK column gets a check for dangling references. It gets a second one, restricted
   * to the expected subtype, when the referenced type has a supertype.
   */
  private void buildIntegrityChecksForForeignKeyColumns(LoaderIntegrityCheckContainerContext lvcc) {
    List<AbstractStagingColumn> columnList = new ArrayList<AbstractStagingColumn>();
    for (AbstractStagingColumn asc : _allColumns) {
      SourceColumn sc = asc.getSourceColumn();
      if (skipSourceColumnForIntegrityCheck(sc)) {
        continue;
      }
      if (!(asc instanceof ForeignKeyStagingColumn)) {
        continue;
      }
      columnList.add(asc);
    }
    if (columnList.size() == 0) {
      return;
    }
    for (AbstractStagingColumn column : columnList) {
      ForeignKeyStagingColumn fksc = (ForeignKeyStagingColumn) column;
      buildIntegrityCheckForForeignKey(lvcc, fksc, false);
      if (fksc.getForeignEntityClassData().getSupertype() != null) {
        buildIntegrityCheckForForeignKey(lvcc, fksc, true);
      }
    }
  }

  /**
   * Flags rows whose FK names an existing row of a non-admin source table, counting only
   * non-retired rows for retireable types. NULL FK values are excluded when the column allows
   * nulls.
   */
  private void buildIntegrityCheckForReferenceToExistingNonAdminObjectWhenNotAllowed(
      LoaderIntegrityCheckContainerContext lvcc, ForeignKeyStagingColumn fksc) {
    LoaderIntegrityCheckContainer lvc = lvcc.getLoaderIntegrityCheckContainer(_dbTable);
    IEntityType pkCD = fksc.getForeignEntityClassData();
    DBTable pkTable = _dbTable.getDataModel().getDBTable(pkCD);
    String pkSourceTableName = pkTable.getName();
    String desc1 = "One or more foreign key values in the staging table, " + _name + "." + fksc.getName();
    String desc2 = ", reference an existing row in a non-admin table, " + pkTable.getName() +
                   ", when the only existing rows that can be referenced are in admin tables.";

    StringBuilder sb = new StringBuilder();
    sb.append(" FROM ").append(_name).append(" WHERE");
    sb.append(" EXISTS (SELECT * FROM ").append(pkSourceTableName)
        .append(" WHERE ").append(getQualifiedName(_name, fksc.getName()))
        .append(" = ").append(getQualifiedName(pkSourceTableName, Sourceable.PUBLICID_DYNPROP.getColumnName()));
    if (pkTable.getType().isRetireable()) {
      sb.append(" AND Retired = 0");
    }
    sb.append(")");
    if (fksc.getSourceColumn().isNullOK()) {
      sb.append("AND ").append(fksc.getName()).append(" IS NOT NULL");
    }
    LoaderSQLIntegrityCheck lv
      = new LoaderSQLIntegrityCheck(_stagingTable, sb.toString(), desc1 + desc2,
      LoadErrorType.TC_FOREIGNKEYNONADMIN.get());
    lvc.addLoaderIntegrityCheck(lv);
  }

  private void buildIntegrityCheckForForeignKey(LoaderIntegrityCheckContainerContext lvcc,
                                                ForeignKeyStagingColumn fksc, boolean forFKToSubtype) {
    LoaderIntegrityCheckContainer lvc = lvcc.getLoaderIntegrityCheckContainer(_dbTable);
    IEntityType pkCD = fksc.getForeignEntityClassData();
    DBTable pkTable = getDatabase().getDataModel().getDBTable(pkCD);
    boolean pkRetireable = pkTable.getType().isRetireable();
    String pkSourceTableName = pkTable.getName();
    DBStagingTable pkStagingTable = pkTable.getStagingTable(); //might be null
    //make sure there isn't an *existing* reference to a non-admin table
    //when such references are not allowed
    if (!lvcc.isOkayToReferenceExistingNonAdminRows()) {
      // Added only when references to non-admin rows are not allowed and the referenced table is a
      // loadable non-admin table with rows staged in this load.
      if (!pkTable.isAdminTable() && pkTable.isLoadable()
          && (lvcc.getLoaderIntegrityCheckContainer(pkTable).getNumRowsInStagingTable() > 0)) {
        buildIntegrityCheckForReferenceToExistingNonAdminObjectWhenNotAllowed(lvcc, fksc);
      }
    }
    // When the referenced table's staging table is overwritten, no existence check is built.
    if (pkStagingTable != null &&
        pkStagingTable.getLoaderSupport().overwriteStagingTable()) {
      return;
    }

    String desc1 = "One or more foreign key values in the staging table, " + _name + "." + fksc.getName();
    String desc2 = ", are invalid for source table, " + _dbTable.getName() + ".";
    String fkStagingTableSubTypePred = "";
    // A column that lives on a subtype is checked only on rows of its owner's subtype; this
    // predicate is appended at the very end.
    if (fksc.getSourceColumn().isOnSubtype()) {
      fkStagingTableSubTypePred = " AND " + fksc.getSourceColumn().getInOwnersSubtypeRestrictionByCode("SubType");
    }
    if (forFKToSubtype) {
      desc2
        = "  (Referenced row exists, but is of the wrong subtype.  Expected to be - "
          + pkCD.getRelativeName() + ".)";
    }

    StringBuilder sb = new StringBuilder();
    String pkSourceTableSubTypePred = "";
    String pkStagingTableSubTypePred = "";
    if (forFKToSubtype) {
      //restrict the referenced rows to the expected subtype and its descendants
      pkSourceTableSubTypePred = " AND " + getInSubtypeSQLByInt(pkCD, "SubType");
      if (pkStagingTable != null) {
        pkStagingTableSubTypePred = " AND " + getInSubtypeSQLByCode(pkCD, "SubType");
      }
    }
    sb.append(" FROM ").append(_name).append(" WHERE");
    // A row is flagged when its FK PublicID matches no non-retired row in the referenced source
    // table and, if that table has a staging table, none there either. For example, value P1
    // present only in the referenced staging table passes.
    sb.append(" NOT EXISTS (SELECT * FROM ").append(pkSourceTableName)
        .append(" WHERE ")
        .append(getQualifiedName(_name, fksc.getName()))
        .append(" = ")
        .append(getQualifiedName(pkSourceTableName, Sourceable.PUBLICID_DYNPROP.getColumnName()))
        .append(pkSourceTableSubTypePred);
    if (pkRetireable) {
      sb.append(" AND Retired = 0");
    }
    sb.append(")");
    if (pkStagingTable != null) {
      sb.append(" AND NOT EXISTS (SELECT * FROM ").append(pkStagingTable.getName())
          .append(" WHERE ")
          .append(getQualifiedName(_name, fksc.getName()))
          .append(" = ")
          .append(getQualifiedName(pkStagingTable.getName(), Sourceable.PUBLICID_DYNPROP.getColumnName()))
          .append(pkStagingTableSubTypePred);
      if (pkRetireable) {
        sb.append(" AND Retired = 0");
      }
      sb.append(") ");
    }
    // NULL FK values pass when the column allows null.
    if (fksc.getSourceColumn().isNullOK()) {
      sb.append("AND ").append(fksc.getName()).append(" IS NOT NULL");
    }
    sb.append(fkStagingTableSubTypePred);
    LoadErrorType let = forFKToSubtype
                        ? LoadErrorType.TC_FOREIGNKEYSUB.get()
                        : LoadErrorType.TC_FOREIGNKEY.get();
    LoaderSQLIntegrityCheck lv = new LoaderSQLIntegrityCheck(_stagingTable, sb.toString(),
      desc1 + desc2, let);
    lvc.addLoaderIntegrityCheck(lv);
  }

  /**
   * Builds "SubType = id" or "SubType IN ( id1, id2 )" over the type and all of its subtypes, with
   * the type itself listed last; the IDs come from the type key ID resolver.
   */
  private String getInSubtypeSQLByInt(IEntityType type, String subtypeColumnName) {
    List<IEntityType> allValidTypes = new ArrayList<IEntityType>(type.getAllSubtypes());
    allValidTypes.add(type);
    if (allValidTypes.size() == 1) {
      SubtypeKey subtypeKey = SubtypeKey.getSubtypeKeyForSubType(type);
      Integer subTypeValue = DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(subtypeKey);
      return subtypeColumnName + " = " + subTypeValue;
    }
    String subTypePred = subtypeColumnName + " IN ( ";
    for (int i = 0; i < allValidTypes.size(); i++) {
      SubtypeKey subtypeKey = SubtypeKey.getSubtypeKeyForSubType(allValidTypes.get(i));
      Integer subTypeValue = DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(subtypeKey);
      subTypePred += subTypeValue;
      if (i < (allValidTypes.size() - 1)) {
        subTypePred += ", ";
      }
    }
    subTypePred += " )";
    return subTypePred;
  }

  /**
   * Same set of types, rendered as quoted subtype codes instead of IDs.
   */
  private String getInSubtypeSQLByCode(IEntityType type, String subtypeColumnName) {
    List<IEntityType> allValidTypes = new ArrayList<IEntityType>(type.getAllSubtypes());
    allValidTypes.add(type);
    if (allValidTypes.size() == 1) {
      SubtypeKey subtypeKey = SubtypeKey.getSubtypeKeyForSubType(type);
      return subtypeColumnName + " = '" + subtypeKey.getCode() + "'";
    }
    String subTypePred = subtypeColumnName + " IN ( ";
    for (int i = 0; i < allValidTypes.size(); i++) {
      SubtypeKey subtypeKey = SubtypeKey.getSubtypeKeyForSubType(allValidTypes.get(i));
      subTypePred += "'" + subtypeKey.getCode() + "'";
      if (i < (allValidTypes.size() - 1)) {
        subTypePred += ", ";
      }
    }
    subTypePred += " )";
    return subTypePred;
  }

  /**
   * Builds INSERT INTO <source>(A, B, extra) SELECT exprA, exprB, srcExtra FROM <staging>. Staging
   * columns without a source column are left out, and each included column supplies its own select
   * expression.
   */
  public String getInsertSelect(LoaderIntegrityCheckContainerContext liccc) {
    String tableName = _dbTable.getName();
    AbstractStagingColumn[] columns = _allColumns;
    StringBuilder sb = new StringBuilder();
    sb.append("INSERT INTO ").append(tableName);

    StringBuilder selectSB = new StringBuilder();
    selectSB.append("SELECT ");
    StringBuilder colListSB = new StringBuilder("(");
    boolean first = true;
    for (AbstractStagingColumn stagingColumn : columns) {
      SourceColumn sourceColumn = stagingColumn.getSourceColumn();
      if (sourceColumn != null) {
        if (!first) {
          colListSB.append(", ");
          selectSB.append(", ");
        } else {
          first = false;
        }
        colListSB.append(sourceColumn.getName());
        selectSB.append(stagingColumn.getInsertSelectString(liccc, null));
      }
    }

    LoaderCallback[] lcs = liccc.getLoaderCallbacks();
    // Loader callbacks append extra target/source pairs after the staging columns. Each pair is
    // written with a leading comma, which relies on at least one staging column with a source
    // column having been written first.
    for (LoaderCallback lc : lcs) {
      SourceTargetPair[] pairs = lc.getSourceTargetPairs(liccc, _dbTable.getTableMetadata());
      for (SourceTargetPair pair : pairs) {
        colListSB.append(", ");
        selectSB.append(", ");
        colListSB.append(pair.getTarget());
        selectSB.append(pair.getSource());
      }
    }

    selectSB.append(" FROM ").append(_name);
    colListSB.append(") ");
    sb.append(colListSB).append(selectSB);
    return sb.toString();
  }

  private Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }

  private DBSupport getDBSupport() {
    return getDatabase().getDBSupport();
  }

  /**
   * Table-level flag from the metadata. When set, clearOverwritten truncates the table, no
   * integrity checks are built for it, and FK checks of other tables build no existence check
   * against it.
   */
  public boolean overwriteStagingTable() {
    return _dbTable.getTableMetadata().isOverwrittenInStagingTable();
  }

  /**
   * A column is excluded from integrity checks when it has no source column, is not loadable, or
   * is overwritten in staging.
   */
  private boolean skipSourceColumnForIntegrityCheck(SourceColumn sc) {
    return sc == null || !sc.isLoadable() || sc.isOverwrittenInStagingTable();
  }

  /**
   * Shared base for the prepared INSERT handlers. It holds the column array, bundle and staging
   * table, prepares the SQL, and binds one EntityRow's values.
   */
  private abstract class DBTableAbstractPreparedUpdateStatementHandler
      extends AbstractPreparedStatementHandler implements PreparedUpdateStatementHandler {
    AbstractStagingColumn[] _ascs;
    EntityBundle _bundle;
    DBStagingTable _stagingTable;

    DBTableAbstractPreparedUpdateStatementHandler(DBStagingTable stagingTable,
                                                  AbstractStagingColumn[] ascs,
                                                  String sql,
                                                  EntityBundle bundle) {
      super(sql);
      _stagingTable = stagingTable;
      _ascs = ascs;
      _bundle = bundle;
    }

    PreparedStatement prepareStatement(Connection conn) {
      try {
        PreparedStatement ps = conn.prepareStatement(_sql);
        return ps;
      } catch (SQLException sqle) {
        throw new DBException(PLDisplayKeys.Java_LoaderIntegrityCheck_PreparedStatementError,
            new Object[]{_sql}, sqle);
      }
    }

    /**
     * Binds each column, in array order, to 1-based parameters. A value is read only when the
     * row's type has metadata for the column and the property's owning type is assignable from the
     * row's type; otherwise null goes to translation, which can still supply a value. The result
     * is converted to JDBC form and set with the data type's JDBC type.
     */
    void setParameters(PreparedStatement ps, EntityRow row) {
      try {
        int paramIdx = 1;
        for (AbstractStagingColumn asc : _ascs) {
          SourceColumn column = asc.getSourceColumn();
          Object value = null;
          DBColumnMetadata declaredField =
              TableMetadata.getTableMetadata(row.getType()).getColumnByName(column.getName());
          IEntityPropertyInfo propertyInfo = null;
          if (declaredField != null) {
            propertyInfo = declaredField.getPropertyInfo(row.getType());
            if (propertyInfo != null
                && propertyInfo.getOwnersType().isAssignableFrom(row.getType())) {
              value = row.getColumnValue(propertyInfo);
            }
          }
          value = asc.translateSourceObjectToStagingTableObject(_bundle, row, value);

          IPersistentDataType dataType = asc.getDataType().asPersistentDataType();
          Object jdbcValue = dataType.beanToJdbc(propertyInfo, value);
          getDBSupport().setObject(ps, paramIdx++, jdbcValue, dataType.getJdbcType());
        }
      } catch (SQLException sqle) {
        // On failure the statement is closed before the DBException is thrown, and errors from
        // close are ignored so that the original SQL error is the one reported.
        if (ps != null) {
          try {
            ps.close();
          } catch (Throwable t) {
            // Ignore -- we're already in a SQL exception
          }
        }
        throw new DBException(PLDisplayKeys.Java_LoaderIntegrityCheck_PreparedStatementError,
            new Object[]{_sql}, sqle);
      }
    }

    /**
     * Builds "PublicID = '<value>'" for the row, with the value quoted by DBSupport as VARCHAR.
     */
    String buildWhereClause(EntityRow row) {
      IColumnPropertyInfo publicIdProp = Sourceable.PUBLICID_DYNPROP.get(row.getType());
      return publicIdProp.getName() + " = " + getDatabase().getDBSupport().getSQLStringValue(
          row.getColumnValue(publicIdProp), JdbcType.VARCHAR);
    }
  }

  /**
   * Handler for a single row: it binds that row once, and its debug values are that one row.
   */
  private class NonBatchPreparedUpdateStatementHandler extends DBTableAbstractPreparedUpdateStatementHandler {
    private EntityRow _obj;

    NonBatchPreparedUpdateStatementHandler(DBStagingTable stagingTable,
                                           AbstractStagingColumn[] ascs,
                                           String sql,
                                           EntityRow obj,
                                           EntityBundle bundle) {
      super(stagingTable, ascs, sql, bundle);
      _obj = obj;
    }

    @Override
    public PreparedStatement prepare(Connection conn) {
      PreparedStatement ps = prepareStatement(conn);
      setParameters(ps, _obj);
      return ps;
    }

    @Override
    public List getValuesForDebugging() {
      return Collections.singletonList(_obj);
    }

    @Override
    public SQLDebugWrapper getSQLDebugWrapper() {
      return new SQLDebugWrapper(_sql, new SimpleParameterDebugWrapper(getValuesForDebugging()));
    }

    @Override
    public void postExecuteUpdate(int numRows) {
      // nothing to do
    }
  }

  /**
   * Batch handler: it binds and adds a batch entry for each row in order. A failed addBatch closes
   * the statement and raises a DBException.
   */
  private class BatchPreparedUpdateStatementHandler extends DBTableAbstractPreparedUpdateStatementHandler {
    private EntityRow[] _objs;

    BatchPreparedUpdateStatementHandler(DBStagingTable stagingTable,
                                        AbstractStagingColumn[] ascs,
                                        String sql,
                                        EntityRow[] objs,
                                        EntityBundle bundle) {
      super(stagingTable, ascs, sql, bundle);
      _objs = objs;
    }

    @Override
    public PreparedStatement prepare(Connection conn) {
      PreparedStatement ps = prepareStatement(conn);
      for (EntityRow obj : _objs) {
        setParameters(ps, obj);
        try {
          ps.addBatch();
        } catch (SQLException sqle) {
          try {
            ps.close();
          } catch (Throwable t) {
            // Ignore -- we're already in a SQL exception
          }
          throw new DBException(PLDisplayKeys.Java_LoaderIntegrityCheck_PreparedStatementError,
              new Object[]{_sql}, sqle);
        }
      }
      return ps;
    }

    @Override
    public List getValuesForDebugging() {
      return Arrays.asList(_objs);
    }

    @Override
    public SQLDebugWrapper getSQLDebugWrapper() {
      return new SQLDebugWrapper(_sql, new SimpleParameterDebugWrapper(getValuesForDebugging()));
    }

    @Override
    public void postExecuteUpdate(int numRows) {
      // nothing to do
    }
  }
}
