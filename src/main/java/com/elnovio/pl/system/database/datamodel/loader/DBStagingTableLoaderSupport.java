/*
 * Prepares one loader staging table and moves its rows into the matching source table. It clears
 * the staging data or resets overwritten columns, generates missing public IDs and distinct row
 * numbers, and reserves a block of entity IDs. It also builds the SQL integrity checks, fills the
 * staging table from beans, and finally copies everything with a single INSERT ... SELECT. Row
 * counts and the built checks live in the table's LoaderIntegrityCheckContainer, fetched from the
 * shared context, so each step reads the counts left by the steps before it. Every check is a "
 * FROM ... WHERE ..." body that selects the offending staging rows. The ID offset set by
 * generateIDs comes from the current minimum RowNumber, so renumbering rows after IDs are
 * generated would leave that offset stale.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.google.common.annotations.VisibleForTesting;
import com.google.gdata.util.common.base.Pair;
import com.elnovio.commons.entity.type2.IMonetaryAmountPropertyInfoInternal;
import com.elnovio.commons.metadata.schema.dm2.CheckConstraintNode;
import com.elnovio.commons.metadata.schema.dm.ContainerMatchType;
import com.elnovio.commons.metadata.schema.dm2.DBCheckBuilderNode;
import com.elnovio.commons.metadata.schema.dm2.EdgeForeignKeyNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;
import com.elnovio.commons.metadata.schema.dm2.OneToOneNode;
import com.elnovio.commons.metadata.schema.dm2.TypecodeNode;
import com.elnovio.commons.metadata.schema.dm2.ValidateTypekeyInSetNode;
import com.elnovio.commons.metadata.schema.dm2.ValidateTypekeyNotInSetNode;
import com.elnovio.commons.typelist.SubtypeKeyUtil;
import com.elnovio.pl.system.bundle.KeyGenerator;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.checker.DBCheckBuilder;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.AbstractStagingColumn;
import com.elnovio.pl.system.database.datamodel.CompoundLoaderSQLIntegrityCheck;
import com.elnovio.pl.system.database.datamodel.ConsistentChildrenTriangle;
import com.elnovio.pl.system.database.datamodel.DBArrayTable;
import com.elnovio.pl.system.database.datamodel.DBCheckUtil;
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
import com.elnovio.pl.system.database.sqlhandler.PreparedStatementHandler;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.EntityRow;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;
import com.elnovio.pl.system.util.SystemClock;

import entity.Assignable;
import entity.KeyableBean;

import gw.api.locale.DisplayKey;
import gw.api.util.TypeUtil;
import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;
import gw.datatype.IPersistentDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.lang.reflect.IPropertyInfo;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.Assert;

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

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;

import typekey.AssignmentStatus;
import typekey.LoadErrorType;
import typekey.SQLStatementType;

/**
 * The fields _dbTable, _stagingTable, _name, _allColumns and _subTypeStagingColumn used throughout
 * are inherited from DBStagingTableLoaderSupportBase; _name is the staging table's name and
 * _dbTable its source table.
 */
public class DBStagingTableLoaderSupport extends DBStagingTableLoaderSupportBase
{
  //maps from shared subtype column to the subtables that share that same column
  private Map<String, List<DBContainedSubTable>> _sharedColumnsToSubTables = new HashMap<>();

  /**
   * The shared-column map is filled once here and read only by
   * buildIntegrityChecksForSubTypeSpecificColumnsPart2. If column X is shared by subtables A and
   * B, the map ends up as X -> [A, B]. A column the loader skips never gets an entry, so no check
   * is built for it.
   */
  public DBStagingTableLoaderSupport(DBStagingTable stagingTable) {

    super(stagingTable);

    //Collect, for each shared subtype column, all the subtables that share it.
    DBContainedSubTable[] subTables = _dbTable.getContainedSubTables();
    for (DBContainedSubTable subTable : subTables) {
      for (SourceColumn sc : subTable.getSharedSubtypeColumns()) {
        // Columns that are null, not loadable or overwritten in the staging table are left out,
        // the same rule every other check builder applies.
        if (!skipSourceColumnForIntegrityCheck(sc)) {

          // Get-or-create on the list: the first subtable sharing a column creates the list, and
          // later subtables append to it in getContainedSubTables order.
          List<DBContainedSubTable> list = _sharedColumnsToSubTables.get(sc.getName());
          if (list == null) {
            list = new ArrayList<>();
            _sharedColumnsToSubTables.put(sc.getName(), list);
          }
          list.add(subTable);
        }
      }  // for getSharedSubtypeColumns()
    }  // for each subTable
  }

  //Returns an Iterator of LoaderIntegrityChecks that should be performed for this table.
  public Iterator getLoaderIntegrityCheckIterator(LoaderIntegrityCheckContainerContext lvcc) {
    // The iterator walks the container's live list, so it holds checks only after
    // buildIntegrityChecks (and any custom DBCheckBuilder) has added them for this table.
    LoaderIntegrityCheckContainer lvc = lvcc.getLoaderIntegrityCheckContainer(_dbTable);
    return lvc.getLoaderIntegrityChecks().iterator();
  }

  public long clearTable(LoaderIntegrityCheckContainerContext lvcc) {
    // The row count comes from the container's cached value, not from a fresh query, so it must be
    // current before this is called.
    LoaderIntegrityCheckContainer lvc = lvcc.getLoaderIntegrityCheckContainer(_dbTable);

    long initialRowCount = lvc.getNumRowsInStagingTable();
    // An empty table is not truncated, and the method returns 0 for it.
    if (initialRowCount > 0) {
      String sql = DatabaseDependencies.getDatabase().getDBCatalogSupport().getTruncateTableSQL(_name);
      DatabaseDependencies.getDatabaseAccessor().update(sql);

      // Double-check the row count.
      // For debugging, log the number of rows deleted.
      long finalRowCount = _stagingTable.getRowCount(null);
      PLLoggerCategory.SERVER_DATABASE.debug(_name + ": " + initialRowCount + " initial rows, " + finalRowCount + " remaining rows");
    }

    // The result is the number of rows recorded before truncation, which the caller can report as
    // rows cleared.
    return initialRowCount;
  }

  /**
   * If the staging table has a flag to generate the public ids, then this method will do so.
   * Afterwards the RowNumber column is renumbered if its values are not distinct.
   */
  public List<DBOperationResult> generateRowNumbers(LoaderIntegrityCheckContainerContext liccc) {
    List<DBOperationResult> dbOperationResults = new ArrayList<>();
    SystemClock systemClock = PLDependencies.getSystemClock();

    // Public IDs are generated only for staging tables flagged to create rows internally when the
    // referencing data leaves them absent.
    if (_stagingTable.generateInternallyIfAbsent()) {
      // The count is captured before the insert so the new total can be computed as existing plus
      // inserted rows.
      long numExistingRows = liccc.getLoaderIntegrityCheckContainer(_dbTable).getNumRowsInStagingTable();
      //time to generate public ids
      DBPrimaryKey pk = _dbTable.getPrimaryKey();
      // fks[0] requires at least one foreign key referencing this table's primary key; an empty
      // array would throw here.
      DBForeignKey [] fks = pk.getReferencingFKs();
      //only the first FK referencing this PK is used

      SourceColumn referencingSC = fks[0].getReferencingColumn();
      DBStagingTable referencingStagingTable = referencingSC.getTable().getStagingTable();
      //For rows of the referencing staging table whose referencing column is null:
      // 1. put their PublicID into this staging table
      // 2. set the referencing column to that PublicID

      StringBuilder sb = new StringBuilder();
      //insert all the public-ids into this staging table for rows in the referencingTable that have a
      //  null referencing column
      sb.append("INSERT INTO ").append(_name).append("(PublicID, LUWID");
      // The Retired column is copied only when the entity type is retireable, so the column lists
      // on both sides of the INSERT ... SELECT stay the same length.
      if (_dbTable.getType().isRetireable()) {
        sb.append(", Retired) SELECT PublicID, LUWID, Retired ");
      } else {
        sb.append(") SELECT PublicID, LUWID ");
      }
      // For non-retireable types this gives, for example, "INSERT INTO stgX(PublicID, LUWID)
      // SELECT PublicID, LUWID FROM stgY WHERE RefCol IS NULL AND PublicID IS NOT NULL", one new
      // row per referencing row that lacks a reference.
      sb.append(" FROM ").append(referencingStagingTable.getName()).append(" WHERE ").append(referencingSC.getStagingColumn().getName()).append(" IS NULL AND PublicID IS NOT NULL ");

      Date start = systemClock.getDateTime();
      int numNewRows = DatabaseDependencies.getDatabaseAccessor().update(sb.toString());
      dbOperationResults.add(
        new DBOperationResult(start, systemClock.getDateTime(), numNewRows, SQLStatementType.TC_INSERT, _name, sb.toString()));

      // The follow-up UPDATE sets each null reference to the referencing row's own PublicID. The
      // inserted row took that same PublicID, so each referencing row now points at the row just
      // created for it.
      if (numNewRows > 0 ) {
        //now update the reference column in the referencing staging table to point to the new public id
        String sql = "UPDATE " + referencingStagingTable.getName() + " SET " + referencingSC.getStagingColumn().getName() + " = PublicID WHERE " + referencingSC.getStagingColumn().getName() + " IS NULL AND PublicID IS NOT NULL";
        start = systemClock.getDateTime();
        int numUpdated = DatabaseDependencies.getDatabaseAccessor().update(sql);
        dbOperationResults.add(
          new DBOperationResult(start, systemClock.getDateTime(), numUpdated, SQLStatementType.TC_UPDATE, _name, sql));

        // Both statements use the same WHERE condition on the referencing table, so the counts
        // should agree; a mismatch is passed to Assert.check with both numbers.
        if (numNewRows != numUpdated) {
          Assert.check("numNewRows (" + numNewRows + ") expected to be same as numUpdated (" + numUpdated + ")");
        }

        //update the number of rows in the staging table
        liccc.getLoaderIntegrityCheckContainer(_dbTable).setNumRowsInStagingTable(numExistingRows + numNewRows);
      }
    }

    if (DatabaseDependencies.getDatabase().getDBSupport().supportsIdentity()) {
      // Identity guarantees unique ascending numbers, so no renumbering is needed.
      return dbOperationResults;
    }

    // Without identity support, duplicate row numbers are detected by comparing COUNT(DISTINCT
    // RowNumber) with the container's row count: 14 rows but only 12 distinct values means
    // renumbering is needed.
    boolean renumber = false;
      long numValues = liccc.getLoaderIntegrityCheckContainer(_dbTable).getNumRowsInStagingTable();
      Date start = systemClock.getDateTime();
      String sql = "SELECT COUNT(DISTINCT " + _stagingTable.getRowNumberStagingColumn().getName() + ") FROM " + _name;
      Integer numDistinct = DatabaseDependencies.getDatabaseAccessor().selectInteger(sql);
      dbOperationResults.add(
        new DBOperationResult(start, systemClock.getDateTime(), numDistinct, SQLStatementType.TC_SELECT, _name, sql));

      // numDistinct is unboxed from the Integer returned by selectInteger and compared with the
      // long count.
      if (numDistinct != numValues) {
        renumber = true;
      }

      if (!renumber) {
        return dbOperationResults;
      }

      //Now that we've determined that we need to renumber, use the database support to actually do so
      start = systemClock.getDateTime();
      // The renumbering statement is dialect specific and is produced by the database support for
      // this table and its RowNumber column.
      sql = DatabaseDependencies.getDatabase().getDBSupport().getRowNumberingSQL(_name, _stagingTable.getRowNumberStagingColumn().getName());
      DatabaseDependencies.getDatabaseAccessor().update(sql);
    // The recorded row count for the renumbering step is the distinct count found before
    // renumbering, not a count returned by the UPDATE.
    dbOperationResults.add(
      new DBOperationResult(start, systemClock.getDateTime(), numDistinct, SQLStatementType.TC_UPDATE, _name, sql));

    return dbOperationResults;
  }

  /**
   * Returns the starting row count when the table was truncated or an UPDATE was issued, and 0
   * when the table was empty or had no overwritten columns.
   */
  public long clearOverwritten(LoaderIntegrityCheckContainerContext lvcc) {
    LoaderIntegrityCheckContainer lvc = lvcc.getLoaderIntegrityCheckContainer(_dbTable);

    long numAffected = 0;
    long numStartingRows = lvc.getNumRowsInStagingTable();
    if (numStartingRows > 0) {
      // When the whole table is marked as overwritten, its staged data is simply discarded by
      // truncation.
      if (overwriteStagingTable()) {
        String truncateTableSQL = DatabaseDependencies.getDatabase().getDBCatalogSupport().getTruncateTableSQL(_name);
        numAffected = numStartingRows;
        // After truncate , we have to update LICC's rowcount to 0 because after table is cleared we don't have records
        DatabaseDependencies.getDatabaseAccessor().update(truncateTableSQL);
        // The cached count is reset so later steps such as generateIDs and loadSourceTable see an
        // empty table rather than the stale count.
        lvc.setNumRowsInStagingTable(0);
      } else {
        // Otherwise only the columns whose source column is overwritten in the staging table are
        // reset, each to its default value.
        List<AbstractStagingColumn> columnList = new ArrayList<>();
        for (AbstractStagingColumn stagingColumn : _allColumns) {
          SourceColumn sourceColumn = stagingColumn.getSourceColumn();
          if (sourceColumn == null) {
            // skip columns that do not have a source column
          } else {
            if (sourceColumn.isOverwrittenInStagingTable()) {
              columnList.add(stagingColumn);
            }
          }
        }

        if (columnList.size() > 0) {
          // buildWhereClause stays true only while every SET value renders as NULL; one real
          // default turns it off, because every row then needs the update.
          boolean buildWhereClause = true; //if the generated code has "NULL" for each one, then make a WHERE clause to skip the update
          StringBuilder sb = new StringBuilder();
          sb.append("UPDATE ").append(_name).append(" SET ");
          for (int ctr = 0; ctr < columnList.size(); ctr++) {
            AbstractStagingColumn stagingColumn = columnList.get(ctr);
            if (ctr > 0) {
              sb.append(", ");
            }
            sb.append(stagingColumn.getName()).append(" = ");
            Object defaultValue = stagingColumn.getDefaultValue();
            //Use the toSqlLiteral() method of the IPersistentDataType; a null default value generates NULL
            String defaultString = stagingColumn.getDataType().asPersistentDataType().toSqlLiteral(defaultValue);
            boolean subtypeSpecific = stagingColumn.getSourceColumn().isOnSubtype();
            // A subtype column with a real default gets a CASE expression, for example "Col = CASE
            // WHEN <in owning subtype> THEN 5 ELSE NULL END", so rows of other subtypes are set to
            // NULL rather than to the default.
            if (subtypeSpecific && !defaultString.equalsIgnoreCase("NULL")) {
              List<Pair> searchThenPairs = new ArrayList<>();
              //only rows of the owning subtype get the default value, all others get NULL
              String subTypePred = stagingColumn.getSourceColumn().getInOwnersSubtypeRestrictionByCode("SubType");
              searchThenPairs.add(new Pair(subTypePred, defaultString));
              sb.append(DatabaseDependencies.getDatabase().getDBSupport().buildCaseExpression("", searchThenPairs, "NULL"));
              buildWhereClause = false;
            } else {
              sb.append(defaultString);
              if (!defaultString.equalsIgnoreCase("NULL")) {
                buildWhereClause = false;
              }
            }
          }
          // With only NULL values the statement becomes, for example, "UPDATE stg SET A = NULL, B
          // = NULL WHERE A IS NOT NULL OR B IS NOT NULL", which skips rows that are already all
          // null.
          if (buildWhereClause) {
            sb.append(" WHERE ");
            for (int ctr = 0; ctr < columnList.size(); ctr++) {
              AbstractStagingColumn stagingColumn = columnList.get(ctr);
              if (ctr > 0) {
                sb.append(" OR ");
              }
              sb.append(stagingColumn.getName()).append(" IS NOT NULL ");
            }  // end for each column
          }  // end buildwhereclause

          // The reported count is the table's starting row count, not the number of rows the
          // UPDATE actually changed.
          numAffected = numStartingRows;
          DatabaseDependencies.getDatabaseAccessor().update(sb.toString());
        }  // end columnList.size > 0
      }  // end overwriteStagingTable()?
    }  // end numStartingRows > 0

    return numAffected;
  }

  //If this table is Keyable, this method generates the new ID values that will be used in processing the rows in this staging table.
  public void generateIDs(LoaderIntegrityCheckContainerContext lvcc) {

    // Only keyable entity types get IDs; other tables return without reserving anything.
    if (! InternalMethods.asIEntityTypeInternal(_dbTable.getType()).isKeyable()) {
      return;
    }

    // Find the first and last new ids to be used by processing rows in this staging table.
    long numRows = lvcc.getLoaderIntegrityCheckContainer(_dbTable).getNumRowsInStagingTable();
    // Returning on zero rows also keeps the MIN/MAX queries below from reading NULL values on an
    // empty table.
    if (numRows == 0) {
      return;
    }

    // The range covers MIN to MAX RowNumber inclusive, so gaps in the numbering still use IDs: row
    // numbers 5..14 reserve 10 IDs.
    long rangeSize = getRangeSizeForRowNumbers();
    // The reserved size is narrowed to int for the key generator.
    Key firstKey = getReserveNewKeyRange(_dbTable.getType(), (int) rangeSize);
    // With first row number 5 and first key 1001 the bump is 5 - 1001 = -996. The last ID is then
    // 1001 + (10 - 1) = 1010, which lines up with RowNumber 14.
    long bump = getBumpForRowNumberToIDConversion(firstKey);

    LoaderIntegrityCheckContainer lvc = lvcc.getLoaderIntegrityCheckContainer(_dbTable);
    lvc.setFirstNewID(firstKey.getValue());
    // firstNewID and lastNewID bound the reserved block inclusively.
    lvc.setLastNewID(firstKey.getValue() + (rangeSize - 1));
    // The bump is stored on the ID staging column, which owns the conversion from row numbers to
    // IDs.
    _stagingTable.getIDStagingColumn().setBump(bump);
  }

  /**
   * The bump is the signed difference between the smallest row number and the first reserved key;
   * it is negative when keys start above the row numbers.
   */
  public long getBumpForRowNumberToIDConversion(Key firstKey) {
    long firstRowNumber = getFirstRowNumber();
    return firstRowNumber - firstKey.getValue();
  }

  /**
   * Run a single MIN/MAX query and unbox both values; callers must ensure the table has rows,
   * because on an empty table both values are NULL and the Long unboxing would fail.
   */
  public long getRangeSizeForRowNumbers() {
    String sql = "SELECT MIN(RowNumber), MAX(RowNumber) FROM " + _name;
    List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[] {GWJdbcType.BIGINT, GWJdbcType.BIGINT}, sql);

    Object[] row = results.get(0);
    // Row 0 is the only row an aggregate query without GROUP BY returns.
    long firstRowNumber = (Long) row[0];
    long lastRowNumber = (Long) row[1];

    // since we will allocate firstRowNumber to last
    return lastRowNumber - firstRowNumber + 1;
  }

  /**
   * Read MIN(RowNumber) again in its own query; like the range query, it needs a non-empty table
   * to unbox a value.
   */
  public long getFirstRowNumber() {
    String sql = "SELECT MIN(RowNumber) FROM " + _name;
    List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[] {GWJdbcType.BIGINT}, sql);

    Object[] row = results.get(0);
    return (Long) row[0];
  }

  /**
   * The key generator reserves rangeSize consecutive IDs for the entity type and returns the first
   * of them.
   */
  public Key getReserveNewKeyRange(IEntityType eit, int rangeSize) {

    KeyGenerator keyGenerator = DatabaseDependencies.getKeyGenerator();
    return keyGenerator.getNextIDRange(eit, rangeSize);
  }

  /**
   * Copies all of the data from the current staging table into the actual source table.
   * NOTE: the copying is done using a single Insert/Select statement :
   * <code>INSERT INTO SourceTableName (colName, colName, ...) SELECT colValue, colValue, ... FROM StagingTableName</code><br>
   * This is done directly in the database layer, rather than copying from the staging table into EntityBeans in this layer
   * and writing those beans back out to the database.
   *
   * @return the number of rows affected (effectively rows inserted)
   */
  public int loadSourceTable(LoaderIntegrityCheckContainerContext liccc) {

    // An empty staging table is not expected here; the check goes to Assert.check with the table
    // name.
    long stagingRowCount = liccc.getLoaderIntegrityCheckContainer(_dbTable).getNumRowsInStagingTable();
    if (stagingRowCount == 0) {
      Assert.check("Not expected to be called for empty staging table - " + _name);
    }

    // The source table is registered as modified in the context before the insert runs.
    liccc.addModifiedSourceTable(_dbTable);

    // The statistics hooks bracket the INSERT ... SELECT within the same transaction, one before
    // and one after.
    DatabaseDependencies.getDatabase().getDBStatisticsSupport().updateStatisticsWithinTXBeforeInsertSelect(_dbTable, liccc);

    String sql = getInsertSelect(liccc);
    // The statement runs through the loader's parallel update path rather than the plain database
    // accessor.
    int numRows = getLoaderParallelUpdate().update(sql);
    // Every staged row is expected to produce exactly one inserted row; any other count is passed
    // to Assert.check.
    if (stagingRowCount != numRows) {
      Assert.check("numRows (" + numRows + ") not equal to stagingRowCount (" + stagingRowCount + ")");
    }

    DatabaseDependencies.getDatabase().getDBStatisticsSupport().updateStatisticsWithinTXAfterInsertSelect(_dbTable, liccc);

    return numRows;
  }

  // Generates a list of LoaderSQLIntegrityChecks - one for each dimension of integrity to be checked for the staging table.
  public void buildIntegrityChecks(LoaderIntegrityCheckContainerContext liccc) {
    // A table whose staging data is overwritten gets no checks, since clearOverwritten truncates
    // it before loading.
    if (overwriteStagingTable()) {
      return;
    }

    LoaderIntegrityCheckContainer lvc = liccc.getLoaderIntegrityCheckContainer(_dbTable);
    // The subtype value and subtype-specific column checks need the subtype column, so tables
    // without one skip them.
    if (_subTypeStagingColumn != null)
    {
      buildIntegrityChecksForValuesInSubTypeColumn(lvc);

      buildIntegrityChecksForSubTypeSpecificColumns(lvc);
    }
    buildIntegrityChecksForNonNullableColumns(lvc);

    buildIntegrityChecksForNoZeroLengthStrings(lvc);

    //Build the integrity check for columns whose values are allowable keys of TypeLists.
    buildIntegrityChecksForTypeKeyColumns(lvc);

    //Build the integrity checks that ensure that the rows referenced by foreign key columns are present
    //  in the current staging table or existing source table.
    buildIntegrityChecksForForeignKeyColumns(liccc);

    //Build the integrity checks for one-to-one, as well as the nullable one-to-one logic.
    buildIntegrityChecksForOneToOne(lvc);

    //Build the integrity checks for EdgeForeignKey fields in the edge table
    buildIntegrityChecksForEdgeForeignKey(lvc);

    //Generate the SQL for validating that all unique indexes are satisfied by
    //  the data in this table.
    buildIntegrityChecksForUniqueIndexes(liccc);

    //Verify that the data in the staging table satisfies all of the CheckConstraints specified in the
    //  entity-model.
    buildIntegrityChecksForCheckConstraints(lvc);

    //Verify that source data for ADT fields satisfies the constraints of their data types.
    buildIntegrityChecksForADTs(lvc);

    //Verify that all of the logical DateTime Orderings for the current table are honored by the source data.
    buildIntegrityChecksForDateTimeOrderings(lvc);

    //Verify that all the rows of arrays (with required match) have a corresponding
    // row in owner table
    buildIntegrityChecksForRequiredMatchs(lvc);

    //Verify that all the rows of tables (with ConsistentChildren property) are consistent
    //with their grandparents and children.
    buildIntegrityChecksForConsistentChildrenProperty(liccc, lvc);

    //Verify that if a FK column cannot be loaded against an existing object, it does not
    // reference rows already in the source table.
    buildIntegrityChecksForNotLoadableAgainstExistingObject(lvc);

    //Verify that FK columns that do not allow existing references do not reference rows that are
    //  already referenced in the source table.
    buildIntegrityChecksForExistingReferencesAllowed(lvc);

    // Declared checks come from the table metadata and may name custom DBCheckBuilder classes
    // loaded by reflection.
    buildIntegrityChecksForDeclaredIntegrityChecks(liccc);

    // Assignment consistency checks are built only when the entity type is assignable to
    // Assignable.
    if (TypeUtil.isNominallyOrStructurallyAssignable(Assignable.TYPE.get(), _dbTable.getType())) {
      buildIntegrityChecksForAssignables(lvc);
    }

    // Now let all the staging columns add their own integrity checks
    for (AbstractStagingColumn stagingColumn : _allColumns) {
      // Each staging column may append checks of its own to the same container, after all the
      // table-level checks above.
      stagingColumn.buildLoadIntegrityChecksList(lvc);
    }

    // Monetary amount pairing checks are added last, after the per-column checks.
    buildMonetaryAmountIntegrityChecks(lvc);
  }

  public void populateStagingTableFromBeans(KeyableBean[] beans, Bundle bundle) {
    // The ID column is required; without it the condition is passed to Assert.check.
    if (_stagingTable.getIDStagingColumn() == null) {
      Assert.check("Staging table expected to have ID column - " + _name);
    }

   PreparedStatementHandler psh;
    // The insert uses the same column filter as the ADT checks (integrityCheckContents), and one
    // array fixes both the column list and the order in which parameters are bound.
    AbstractStagingColumn[] ascs = getASCsForInsertFromBundle();
    EntityRow[] dataObjects = new EntityRow[beans.length];
    for (int index = 0; index < beans.length; index++) {
      // Each bean is reduced to its internal EntityRow, which setParameters reads column values
      // from.
      dataObjects[index] = InternalMethods.asKeyableBeanInternal(beans[index]).getDataObject();
    }

    String insertSQL = buildInsertStatement(ascs);
    // More than one bean takes the batched handler. Exactly one takes the single-row handler,
    // which reads dataObjects[0], so an empty bean array cannot use this method.
    if (beans.length > 1) {
      psh = new BatchPreparedUpdateStatementHandler(_stagingTable, ascs, insertSQL, dataObjects, bundle);
    } else {
      psh = new NonBatchPreparedUpdateStatementHandler(_stagingTable, ascs, insertSQL, dataObjects[0], bundle);
    }

    if (beans.length > 1) {
      // The batch handler adds one batch entry per row and is run with executeBatchUpdate; the
      // single-row handler is run with executeUpdate.
      ConnectionHandlerFactory.getActiveConnection().executeBatchUpdate(psh);
    } else {
      ConnectionHandlerFactory.getActiveConnection().executeUpdate(psh);
    }
  }

  /**
   * Keep, in _allColumns order, only the columns whose contents are checked; that order becomes
   * the INSERT column order and the parameter order.
   */
  private AbstractStagingColumn[] getASCsForInsertFromBundle() {
    List<AbstractStagingColumn> ascList = new ArrayList<>();
    for (AbstractStagingColumn asc : _allColumns) {
      if (asc.integrityCheckContents()) {
        ascList.add(asc);
      }
    }
    return ascList.toArray(new AbstractStagingColumn[ascList.size()]);
  }

  private void buildMonetaryAmountIntegrityChecks(LoaderIntegrityCheckContainer lvc){
    // Each monetary amount property names an amount property and a currency property; their
    // database columns must be both null or both set.
    for (IPropertyInfo propInfo : _dbTable.getType().getTypeInfo().getProperties()) {
      if (propInfo instanceof IMonetaryAmountPropertyInfoInternal){
        IMonetaryAmountPropertyInfoInternal monetaryAmountPropertyInfoInternal = (IMonetaryAmountPropertyInfoInternal) propInfo;
        IEntityPropertyInfo amountProp = (IEntityPropertyInfo) _dbTable.getType().getTypeInfo().getProperty(monetaryAmountPropertyInfoInternal.getAmountPropertyName());
        IEntityPropertyInfo currencyProp = (IEntityPropertyInfo) _dbTable.getType().getTypeInfo().getProperty(monetaryAmountPropertyInfoInternal.getCurrencyPropertyName());

        String amountColumn = InternalMethods.asIEntityPropInfoInternal(amountProp).getColumnName();
        String currencyColumn = InternalMethods.asIEntityPropInfoInternal(currencyProp).getColumnName();
        boolean skipAmountColumnForIntegrityCheck = skipSourceColumnForIntegrityCheck((SourceColumn) _dbTable.getDBColumn(amountColumn));
        boolean skipCurrencyColumnForIntegrityCheck = skipSourceColumnForIntegrityCheck((SourceColumn) _dbTable.getDBColumn(currencyColumn));

        // If either column is skipped for checks (null, not loadable or overwritten), the pair is
        // not checked at all.
        if (skipAmountColumnForIntegrityCheck || skipCurrencyColumnForIntegrityCheck){
          continue;
        }

        // Rows are flagged when exactly one of the two columns is null, for example an amount of
        // 10 with no currency.
        String compoundSelectBody = " FROM " + _name + " WHERE (" + amountColumn + " IS NULL AND " + currencyColumn + " IS NOT NULL) OR (" + amountColumn + " IS NOT NULL AND " + currencyColumn + " IS NULL)";
        LoaderSQLIntegrityCheck lv = new LoaderSQLIntegrityCheck(_stagingTable, compoundSelectBody, DisplayKey.get("Java.Web.ConsistencyCheck.MonetaryAmount"), LoadErrorType.TC_MONETARYAMOUNT);
        lvc.addLoaderIntegrityCheck(lv);
      }
    }
  }

  /**
   * Builds a parameterised insert such as "INSERT INTO stg(A,B,C) VALUES (?,?,?)". Placeholder i+1
   * matches ascs[i], which is how setParameters binds the values.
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
    //placeholder for each column
    for (int index = 0; index < ascs.length; index++) {
      if (index > 0) {
        sb.append(",");
      }
      sb.append("?");
    }
    sb.append(")");
    return sb.toString();
  }

  private void buildIntegrityChecksForAssignables(LoaderIntegrityCheckContainer lvc) {
    StringBuilder sb;
    LoaderSQLIntegrityCheck lv;
    { // first error case - assigned rows need a group and either a user or a queue
      sb = new StringBuilder();
      sb.append(" FROM ").append(_name);
      sb.append(" WHERE ").append(Assignable.ASSIGNMENTSTATUS_DYNPROP.getColumnName());
      sb.append(" = '").append(AssignmentStatus.TC_ASSIGNED.getCode());
      sb.append("' AND ((");
      sb.append(Assignable.ASSIGNEDUSER_DYNPROP.getColumnName()).append(" IS NULL AND ");
      sb.append(Assignable.ASSIGNEDQUEUE_DYNPROP.getColumnName()).append(" IS NULL) OR ");
      sb.append(Assignable.ASSIGNEDGROUP_DYNPROP.getColumnName()).append(" IS NULL)");

      lv = new LoaderSQLIntegrityCheck(_stagingTable, sb.toString(), DisplayKey.get("Java.Web.ConsistencyCheck.AssignedObjectsShouldNotHaveNullGroupIDsOrNullUserAndQueueIDs"), LoadErrorType.TC_BADASSIGNABLE);
      lvc.addLoaderIntegrityCheck(lv);
    }

    { // second error case: no group id under manual assignment
      sb = new StringBuilder();
      sb.append(" FROM ").append(_name);
      sb.append(" WHERE ").append(Assignable.ASSIGNEDGROUP_DYNPROP).append(" IS NULL");
      sb.append(" AND (").append(Assignable.ASSIGNMENTSTATUS_DYNPROP).append(" = '").append(AssignmentStatus.TC_MANUAL.getCode()).append("')");

      lv = new LoaderSQLIntegrityCheck(_stagingTable, sb.toString(), DisplayKey.get("Java.Web.ConsistencyCheck.ObjectsAssignedToTheQueueOrUnderManualAssignmentShouldNotHaveANullGroupId"), LoadErrorType.TC_BADASSIGNABLE);
      lvc.addLoaderIntegrityCheck(lv);
    }

    { // third error case: cannot have both a user and a queue id
      sb = new StringBuilder();
      sb.append(" FROM ").append(_name);
      sb.append(" WHERE ").append(Assignable.ASSIGNEDUSER_DYNPROP).append(" IS NOT NULL");
      sb.append(" AND ").append(Assignable.ASSIGNEDQUEUE_DYNPROP).append(" IS NOT NULL");

      lv = new LoaderSQLIntegrityCheck(_stagingTable, sb.toString(), DisplayKey.get("Java.Web.ConsistencyCheck.AssignedObjectsShouldNotHaveBothANonNullUserIdAndANonNullQueueId"), LoadErrorType.TC_BADASSIGNABLE);
      lvc.addLoaderIntegrityCheck(lv);
    }

    { // fourth error case - unassigned with group/user/queue ids
      sb = new StringBuilder();
      sb.append(" FROM ").append(_name);
      sb.append(" WHERE ");
      sb.append("((").append(Assignable.ASSIGNMENTSTATUS_DYNPROP.getColumnName()).append(" = '").append(AssignmentStatus.TC_UNASSIGNED.getCode()).append("')"); // unassigned specifically
      sb.append(" OR ( ").append(Assignable.ASSIGNMENTSTATUS_DYNPROP.getColumnName()).append(" IS NULL))"); // or no status at all

      sb.append(" AND ( ").append(Assignable.ASSIGNEDUSER_DYNPROP).append(" IS NOT NULL OR "); // cannot have user, group, or queue ids
      sb.append(Assignable.ASSIGNEDGROUP_DYNPROP).append(" IS NOT NULL OR ");
      sb.append(Assignable.ASSIGNEDQUEUE_DYNPROP).append(" IS NOT NULL)");

      lv = new LoaderSQLIntegrityCheck(_stagingTable, sb.toString(), DisplayKey.get("Java.Web.ConsistencyCheck.UnassignedObjectsShouldNotHaveNonNullGroupUserOrQueueIds"), LoadErrorType.TC_BADASSIGNABLE);
      lvc.addLoaderIntegrityCheck(lv);
    }
  }

  //Verifies all the manually defined integrity checks.
  private void buildIntegrityChecksForDeclaredIntegrityChecks(LoaderIntegrityCheckContainerContext lvcc) {
    LoaderIntegrityCheckContainer lvc = lvcc.getLoaderIntegrityCheckContainer(_dbTable);
    LoaderIntegrityChecks lvs = _dbTable.getTableMetadata().getLoaderIntegrityChecks();
    // Tables without a declared integrity check section get no declared checks.
    if (lvs != null) {
      DBCheckBuilderNode[] castorDBCBs = lvs.getDbcheckbuilders();
      buildIntegrityChecksForDBCheckBuilders(lvcc, castorDBCBs);

      ValidateTypekeyInSetNode[] castorTKISs = lvs.getValidatetypekeyinsets();
      // Typekey set checks are built only when the metadata lists at least one of them.
      if (castorTKISs.length > 0) {
        buildIntegrityChecksForTypeKeyInSet(lvc, castorTKISs);
      }

      ValidateTypekeyNotInSetNode[] castorTKNISs = lvs.getValidatetypekeynotinsets();
      if (castorTKNISs.length > 0) {
        buildIntegrityChecksForTypeKeyNotInSet(lvc, castorTKNISs);
      }
    }
  }

  private void buildIntegrityChecksForDBCheckBuilders(LoaderIntegrityCheckContainerContext lvcc, DBCheckBuilderNode[] dbcbs) {
    for (DBCheckBuilderNode dbcb : dbcbs) {
      buildIntegrityChecksForDBCheckBuilder(lvcc, dbcb);
    }
  }

  /**
   * The builder class is loaded by name and created through its no-argument constructor. It then
   * adds checks straight into this table's container list and can use the whole context.
   */
  private void buildIntegrityChecksForDBCheckBuilder(LoaderIntegrityCheckContainerContext lvcc, DBCheckBuilderNode dbcb) {
    String className = dbcb.getClassName();
    Class cls;
    try {
      // A missing class becomes a DBException carrying the class name and the original exception.
      cls = Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new DBException(
          new com.elnovio.pl.system.locale.DisplayKey("Java.LoaderIntegrityCheck.CustomBuildError"), new Object[]
          {className},
          e);
    }

    Object obj;
    try {
      // Any failure while creating the instance is caught as a Throwable and reported as a
      // DBException naming only the class.
      obj = cls.newInstance();
    } catch (Throwable t) {
      throw new DBException(
          new com.elnovio.pl.system.locale.DisplayKey("Java.LoaderIntegrityCheck.ClassInstantiationError"),
          className);
    }

    // An instance that is not a DBCheckBuilder is passed to Assert.check before the cast below.
    if (!(obj instanceof DBCheckBuilder)) {
      Assert.check("Class " + cls.getName() + " expected to be instanceof DBCheckBuilder");
    }

    DBCheckBuilder checkBuilder = (DBCheckBuilder) obj;
    checkBuilder.buildLoaderIntegrityChecks(_stagingTable, lvcc.getLoaderIntegrityCheckContainer(_dbTable).getLoaderIntegrityChecks(), lvcc);
  }

  /**
   * Each declared in-set rule becomes one check that flags rows whose typekey column holds a code
   * outside the listed set.
   */
  private void buildIntegrityChecksForTypeKeyInSet(LoaderIntegrityCheckContainer lvc, ValidateTypekeyInSetNode[] castorTKISs) {

    for (ValidateTypekeyInSetNode castorTKIS : castorTKISs) {
      TypeKeyStagingColumn tksc = _stagingTable.getTypeKeyColumn(castorTKIS.getColumnName());
      List<TypecodeNode> typecodes = castorTKIS.getTypecodes().getTypecodes();
      ITypeList typeList = tksc.getTypeList();
      buildIntegrityChecksForTypeKeyInSet(lvc, tksc.getName(), typeList, typecodes, true);
    }
  }

  /**
   * Each declared not-in-set rule becomes one check that flags rows whose typekey column holds one
   * of the listed codes.
   */
  private void buildIntegrityChecksForTypeKeyNotInSet(LoaderIntegrityCheckContainer lvc, ValidateTypekeyNotInSetNode[] castorTKNISs) {

    for (ValidateTypekeyNotInSetNode castorTKNIS : castorTKNISs) {
      TypeKeyStagingColumn tksc = _stagingTable.getTypeKeyColumn(castorTKNIS.getColumnName());
      List<TypecodeNode> typecodes = castorTKNIS.getTypecodes().getTypecodes();
      ITypeList typeList = tksc.getTypeList();
      buildIntegrityChecksForTypeKeyInSet(lvc, tksc.getName(), typeList, typecodes, false);
    }
  }

  /**
   * The WHERE clause selects violating rows. An in-set rule with code 'A' becomes "Col <> 'A'",
   * and with 'A' and 'B' "Col NOT IN ('A', 'B')". A not-in-set rule with 'A' becomes "Col = 'A'".
   * Rows with a NULL value never satisfy these comparisons in SQL and so are not flagged.
   */
  private void buildIntegrityChecksForTypeKeyInSet(LoaderIntegrityCheckContainer lvc, String columnName, ITypeList typeList, List<TypecodeNode> typecodes, boolean inSet) {
    StringBuilder sb;
    LoaderSQLIntegrityCheck lv;
    sb = new StringBuilder();
    sb.append(" FROM ").append(_name);
    sb.append(" WHERE ").append(columnName);
    if (typecodes.size() == 1) {
      if (inSet) {
        sb.append(" <> ");
      } else {
        sb.append(" = ");
      }
    } else { // size > 1
      if (inSet) {
        sb.append(" NOT ");
      }
      sb.append(" IN (");
    }

    StringBuilder validTypeCodesSB = new StringBuilder();
    for (int tcIndex = 0; tcIndex < typecodes.size(); tcIndex++) {
      String typeCode = typecodes.get(tcIndex).getTypecode();
      // Every listed code must exist in the column's typelist; Assert.check receives null for a
      // known code and a message for an unknown one.
      Assert.check((typeList.getTypeKey(typeCode) != null ? null : "No typekey found for typecode " + typeCode));

      if (tcIndex > 0) {
        validTypeCodesSB.append(", ");
      }
      validTypeCodesSB.append("'").append(typeCode).append("'");
    }
    sb.append(validTypeCodesSB.toString());

    if (typecodes.size() > 1) {
      sb.append(")");
    }
    validTypeCodesSB.append("}");

    // The description says whether the listed codes are the valid or the invalid ones, and
    // includes the quoted code list.
    String desc = DisplayKey.get("Java.DBCheck.TypeKeyInSet", (inSet ? " valid " : " invalid "), validTypeCodesSB.toString());
    lv = new LoaderSQLIntegrityCheck(_stagingTable, sb.toString(), desc, LoadErrorType.TC_TYPEKEYINSET);
    lvc.addLoaderIntegrityCheck(lv);
  }

  /**
   * Only loadable foreign key columns that may not point at existing objects are checked; each
   * gets its own check, flagging staging rows whose reference matches a PublicID already in the
   * referenced source table.
   */
  private void buildIntegrityChecksForNotLoadableAgainstExistingObject(LoaderIntegrityCheckContainer lvc) {
    List<AbstractStagingColumn> colList = new ArrayList<>();
    for (AbstractStagingColumn stagingColumn : _allColumns) {
      SourceColumn sc = stagingColumn.getSourceColumn();
      if (sc != null &&
          sc.isForeignKey() &&
          sc.isLoadable() &&
          !sc.isLoadableAgainstExistingObject()) {
        colList.add(stagingColumn);
      }
    }

    if (colList.size() == 0) {
      return;
    }

    //check to see if there are any FK columns that point to rows that already exist in the source table.

    StringBuilder fromWhereSB = new StringBuilder();
    fromWhereSB.append(" FROM ").append(_name).append(" WHERE ");

    String[] subqueries = buildIntegrityChecksForNotLoadableAgainstExistingObject(colList);
    for (String subquery : subqueries) {
      LoaderSQLIntegrityCheck lv = new LoaderSQLIntegrityCheck(_stagingTable, fromWhereSB.toString() + subquery, DisplayKey.get("Java.DBCheck.StagingReferencingSource"), LoadErrorType.TC_REFTOEXISTINGROW);
      lvc.addLoaderIntegrityCheck(lv);
    }
  }

  private String[] buildIntegrityChecksForNotLoadableAgainstExistingObject(List<AbstractStagingColumn> colList) {
    String[] subqueries = new String[colList.size()];
    for (int index = 0; index < colList.size(); index++) {
      StringBuilder sb = new StringBuilder();
      AbstractStagingColumn asc = colList.get(index);
      SourceColumn sc = asc.getSourceColumn();
      IEntityType pkClassData = sc.getForeignEntity();

     // Each subquery reads, for example, "FkCol IN (SELECT PublicID FROM RefTable WHERE Retired =
     // 0)".
     sb.append(asc.getName()).append(" IN (SELECT PublicID FROM ").append(sc.getForeignTable());

      //eliminate retired objects from FK integrity checks
      if (InternalMethods.asIEntityTypeInternal(pkClassData).isEditable() && pkClassData.isRetireable()) {
        sb.append(" WHERE Retired = 0");
      }

      sb.append(")");
      subqueries[index] = sb.toString();
    }
   return subqueries;
  }

  private void buildIntegrityChecksForExistingReferencesAllowed(LoaderIntegrityCheckContainer lvc)
  {
    // This check runs only when the context allows references to existing non-admin rows;
    // otherwise such references are handled by the existing non-admin reference check.
    if (! lvc.getLoaderIntegrityCheckContainerContext().isOkayToReferenceExistingNonAdminRows()) {
      return;
    }

    for (AbstractStagingColumn column : _allColumns) {
      SourceColumn sc = column.getSourceColumn();
      // For each loadable foreign key that disallows existing references, a staging row is flagged
      // when the referenced row is already referenced by some row of this source table.
      if (sc != null &&
          sc.isForeignKey() &&
          sc.isLoadable() &&
          !sc.isExistingReferencesAllowed()) {
        StringBuilder sb = new StringBuilder();
        DBTable pkTable = (DBTable) sc.getReferencedTable();
        String pkTableName = pkTable.getName();
        sb.append(" FROM ").append(_name);
        sb.append(" WHERE EXISTS (SELECT * FROM ").append(pkTableName);

        //join the target table and the source table from which we check the reference
        sb.append(", ").append(_dbTable.getName()).append(" WHERE ");

        //join on PublicID
        sb.append(pkTableName).append(".PublicID = ").append(_name).append(".").append(column.getName());

        if (pkTable.getType().isRetireable()) {
          sb.append(" AND ").append(pkTableName).append(".Retired = 0");
        }

        //join on ID
        sb.append(" AND ").append(pkTableName).append(".ID = ").append(_dbTable.getName()).append(".").append(sc.getName());
        // Retired rows on either side are ignored, so a reference held only by a retired source
        // row does not count.
        if (_dbTable.getType().isRetireable()) {
          sb.append(" AND ").append(_dbTable.getName()).append(".Retired = 0");
        }

        sb.append(")");

        String desc = DisplayKey.get("Java.DBCheck.ExistingReferencesAllowed");
        LoaderSQLIntegrityCheck lv = new LoaderSQLIntegrityCheck(_stagingTable, sb.toString(), desc, LoadErrorType.TC_REFTOEXISTINGREFFEDROW);
        lvc.addLoaderIntegrityCheck(lv);
      }
    }
  }

  /**
   * Package-private so the loader support of another table can add consistent-children checks to
   * that table's own container, as the two steps below do for the left table.
   */
  void addLoadConsistentChildrenLoadIntegrityCheck(LoaderIntegrityCheckContainer lvc, String sql, String desc, LoadErrorType loadErrorType) {
    LoaderSQLIntegrityCheck lv = new LoaderSQLIntegrityCheck(_stagingTable, sql, desc, loadErrorType);
    lvc.addLoaderIntegrityCheck(lv);
  }

  private void buildIntegrityChecksForConsistentChildrenProperty(LoaderIntegrityCheckContainerContext liccc, LoaderIntegrityCheckContainer lvc) {
    // Tables without the ConsistentChildren property get no such checks.
    if (!_dbTable.hasConsistentChildren()) return;

    DBPrimaryKey pk = _dbTable.getPrimaryKey();
    ConsistentChildrenTriangle[] ccts = pk.getConsistentChildrenTriangles();

    //step 1 : check rows in the left staging table vs. rows in the right staging table.
    for (ConsistentChildrenTriangle cct : ccts) {
      // Step 1 needs the left and right tables and columns to be loadable on both sides, since it
      // compares two staging tables.
      if (!cct.isLeftTableAndColumnsLoadable() ||
          !cct.isRightTableAndColumnsLoadable()) {
        continue;  //one of the columns isn't being loaded, so there is no point in performing the check
      }

      DBTable leftTable = (DBTable) cct.getLeftTable();
      DBStagingTable leftStagingTable = leftTable.getStagingTable();
      AbstractDBTable rightTable = cct.getRightTable();
      DBStagingTable rightStagingTable = rightTable.getStagingTable();

      // The check flags left staging rows whose right-side reference points at a right staging row
      // that hangs under a different top row than the left row does.
      String sql = " FROM " + leftStagingTable.getName() + " WHERE EXISTS (SELECT 1 FROM " + rightStagingTable.getName() + " WHERE ";

      //make sure that the referenced value in the left staging table is honored in the right staging table
      sql += getQualifiedName(leftStagingTable.getName(), cct.getLeftFKToTop().getReferencingColumn().getStagingColumn().getName()) + " <> "
             + getQualifiedName(rightStagingTable.getName(), cct.getRightFKToTop().getReferencingColumn().getStagingColumn().getName()) + " AND ";

      //make sure the right table contains a row that matches the row in the left table
      sql += getQualifiedName(leftStagingTable.getName(), cct.getLeftReferencingSourceColumnToRight().getStagingColumn().getName()) + " = "
             + getQualifiedName(rightStagingTable.getName(), KeyableBean.PUBLICID_DYNPROP.getColumnName());
      sql += ")";

      String desc = DisplayKey.get("Java.DBCheck.ConsistentChildrenProperty", leftStagingTable.getName(), rightStagingTable.getName(), _name);

      LoaderIntegrityCheckContainer leftLVC = lvc.getLoaderIntegrityCheckContainerContext().getLoaderIntegrityCheckContainer(leftTable);
      // The check is registered with the left table's staging table and container, not this
      // table's, so the error is reported against the left rows.
      leftStagingTable.getLoaderSupport().addLoadConsistentChildrenLoadIntegrityCheck(leftLVC, sql, desc, LoadErrorType.TC_CONSISTCHILDREN1);
    }  // For each consistent children triangle


    //step 2 : check rows in the left staging table vs. rows already in the database.
    for (ConsistentChildrenTriangle cct : ccts) {
      // Step 2 compares left staging rows with right rows already in the database, so only the
      // left side has to be loadable and non-empty.
      if (!cct.isLeftTableAndColumnsLoadable()) {
        continue;  //the left table column isn't being loaded, so there is no point in performing the check
      }
      DBTable leftTable = (DBTable) cct.getLeftTable();
      DBStagingTable leftStagingTable = leftTable.getStagingTable();
      DBTable rightTable = (DBTable) cct.getRightTable();
      LoaderIntegrityCheckContainer leftLICC = liccc.getLoaderIntegrityCheckContainer(leftTable);
      if (leftLICC.getNumRowsInStagingTable() == 0) {
        continue;
      }

      LoaderIntegrityCheckContainer rightLICC = liccc.getLoaderIntegrityCheckContainer(rightTable);
      // Existing right rows are checked when references to existing rows are allowed, this table's
      // staging table is empty, the right container is missing, or the right staging table is
      // empty.
      if (liccc.isOkayToReferenceExistingNonAdminRows() ||
          lvc.getNumRowsInStagingTable() == 0 ||
          rightLICC == null ||
          rightLICC.getNumRowsInStagingTable() == 0) {
        // Joins this source table, the left staging table and the right source table. It flags
        // left rows whose right reference matches an existing right row whose top FK ID differs
        // from the ID of the source row the left row points to by PublicID.
        String sql = " FROM " + _dbTable.getName() + ", " + leftStagingTable.getName() + ", " + rightTable.getName() + " WHERE ";
        //make sure the right table contains a row that matches the row in the left table
        sql += getQualifiedName(leftStagingTable.getName(), cct.getLeftReferencingSourceColumnToRight().getStagingColumn().getName()) + " = "
               + getQualifiedName(rightTable.getName(), KeyableBean.PUBLICID_DYNPROP.getColumnName()) + " AND ";
        //ensure that the referenced value in the left staging table is honored in the right table
        sql += getQualifiedName(leftStagingTable.getName(), cct.getLeftFKToTop().getReferencingColumn().getStagingColumn().getName()) + " = "
               + getQualifiedName(_dbTable.getName(), KeyableBean.PUBLICID_DYNPROP.getColumnName()) + " AND ";
        sql += getQualifiedName(rightTable.getName(), cct.getRightFKToTop().getReferencingColumn().getName()) + " <> "
               + getQualifiedName(_dbTable.getName(), KeyableBean.ID_DYNPROP.getColumnName());

        String desc = DisplayKey.get("Java.DBCheck.ConsistentChildrenProperty", leftStagingTable.getName(), rightTable.getName(), _dbTable.getName());

        LoaderIntegrityCheckContainer leftLVC = lvc.getLoaderIntegrityCheckContainerContext().getLoaderIntegrityCheckContainer(leftTable);
        leftStagingTable.getLoaderSupport().addLoadConsistentChildrenLoadIntegrityCheck(leftLVC, sql, desc, LoadErrorType.TC_CONSISTCHILDREN2);
      }
    } // For each consistent children triangle
  }

  private void buildIntegrityChecksForRequiredMatchs(LoaderIntegrityCheckContainer lvc) {
    DBArrayTable[] arrayTables = _dbTable.getArrayTables();
    // Each array owned by this table is checked according to its required-match setting.
    for (DBArrayTable arrayTable : arrayTables) {

      String arrayStagingTableName = arrayTable.getArrayElementTable().getStagingTableName();
      ContainerMatchType matchType = arrayTable.getArrayData().getRequiredmatch();

      boolean nonRetired = false;  // assume we don't need to verify retired rows
      String retiredSubString = "";
      // none needs no check; all requires every owner row to have at least one element; nonretired
      // requires this only of non-retired owner rows.
      if (matchType.equals(ContainerMatchType.none)) {
        continue;
      } else if (matchType.equals(ContainerMatchType.all)) {
        // nothing to do here
      } else if (matchType.equals(ContainerMatchType.nonretired)) {
        nonRetired = true;
        retiredSubString = " non-retired ";
      } else {
        // Any other match type is passed to Assert.check.
        Assert.check("Unexpected type for Containermatchtype - " + matchType);
      }

      StringBuilder sb = new StringBuilder();
      sb.append(" FROM ").append(_name);
      // Builds, for example, " FROM stgOwner WHERE NOT EXISTS (SELECT * FROM stgElem WHERE
      // stgOwner.PublicID = stgElem.OwnerFk)". Matching is done only against the array's staging
      // table.
      sb.append(" WHERE NOT EXISTS (SELECT * FROM ").append(arrayStagingTableName);

      sb.append(" WHERE ").append(getQualifiedName(_name, "PublicID")).append(" = ").append(getQualifiedName(arrayStagingTableName, arrayTable.getFKColumnToArrayOwner().getName()));
      sb.append(")");

      if (nonRetired) {
        //only non-retired owner rows need a matching array row
        sb.append(" AND (Retired = 0 OR Retired IS NULL)");
      }

      LoaderSQLIntegrityCheck lv = new LoaderSQLIntegrityCheck(_stagingTable, sb.toString(), DisplayKey.get("Java.DBCheck.RequiredMatches", arrayStagingTableName, retiredSubString, _name), LoadErrorType.TC_REQUIREDMATCH);
      lvc.addLoaderIntegrityCheck(lv);
    }
  }

  //Generate one LoaderSQLIntegrityCheck covering all of the date/time orderings
  //  for the fields in the main table.
  private void buildIntegrityChecksForDateTimeOrderings(LoaderIntegrityCheckContainer lvc) {
    DateTimeOrdering[] dtos = _dbTable.getTableMetadata().getDateTimeOrderings();
    List<String> predList = new ArrayList<>();
    for (DateTimeOrdering dto : dtos) {
      DBColumnMetadata lhsFD = dto.getLHSFieldData();
      DBColumnMetadata rhsFD = dto.getRHSFieldData();

      // Both sides must be importable; an ordering that involves a field the loader cannot fill is
      // not checked.
      if (lhsFD.isImportable() && rhsFD.isImportable()) {
        //only check if the LHS and RHS of a DateTimeOrdering are both importable.

        //The error condition is the inverse of the ordering: if the ordering says lhsValue <= rhsValue,
        //  a row is in error if lhsValue > rhsValue.
        String predOperator = dto.getInverseSQLOperator();
        //only check the error condition if both fields in the DateTimeOrdering have values.
        predList.add("(" + lhsFD.getColumnName() + " IS NOT NULL AND " + rhsFD.getColumnName() + " IS NOT NULL AND " + lhsFD.getColumnName() + predOperator + rhsFD.getColumnName() + ")");
      }
    }

    // Without applicable orderings no check is added.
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
    // One ordering gives a plain check. Several are OR-ed into one body, and the compound check
    // also keeps one body per ordering so each can be run alone.
    if (predList.size() == 1) {
      lv = new LoaderSQLIntegrityCheck(_stagingTable, sb.toString(), DisplayKey.get("Java.DBCheck.DateTimeOrderings", _name), LoadErrorType.TC_DTORDERING);
    } else {
      String[] simpleSelectBodies = new String[predList.size()];
      for (int index = 0; index < simpleSelectBodies.length; index++) {
        simpleSelectBodies[index] = fromWhereSB.toString() + predList.get(index);
      }
     lv = new CompoundLoaderSQLIntegrityCheck(_stagingTable, sb.toString(), simpleSelectBodies, DisplayKey.get("Java.DBCheck.DateTimeOrderings", _name), LoadErrorType.TC_DTORDERING);
    }

    lvc.addLoaderIntegrityCheck(lv);
  }

  private void buildIntegrityChecksForADTs(LoaderIntegrityCheckContainer lvc) {
    String coreString = " FROM " + _name + " WHERE ";

    for (AbstractStagingColumn asc : _allColumns) {
      // Only columns whose contents are checked are considered, the same filter used for inserts
      // from beans.
      if (asc.integrityCheckContents()) {
        //an empty predicate means the data type needs no check
        String predicates = asc.getDataType().asConstrainedDataType().getLoaderIntegrityCheckPredicates(asc.getName());
        if (predicates.length() > 0) {
          String queryBody = coreString + predicates;
          LoaderSQLIntegrityCheck lv = new LoaderSQLIntegrityCheck(_stagingTable, queryBody, DisplayKey.get("Java.DBCheck.ADTs", asc.getName(), _name, asc.getDataType()), LoadErrorType.TC_ABSTRACTDATATYPE);
          lvc.addLoaderIntegrityCheck(lv);
        }
      }  // asc.integrityCheckContents()
    }  // end for all staging columns
  }

  // Adds the LoaderSQLIntegrityChecks that enforce the CheckConstraints specified either for the root type or for
  // a specific subtype.
  private void buildIntegrityChecksForCheckConstraints(LoaderIntegrityCheckContainer lvc) {
    List<LoaderSQLIntegrityCheck> rootChecks = getIntegrityChecksForRootCheckConstraints();
    // Root-type constraints go in first, then subtype constraints; both lists come from the same
    // builder.
    for (LoaderSQLIntegrityCheck lv : rootChecks) {
      lvc.addLoaderIntegrityCheck(lv);
    }

    List<LoaderSQLIntegrityCheck> subtypeChecks = getIntegrityChecksForCheckConstraintsOnSubtypes();
    for (LoaderSQLIntegrityCheck lv : subtypeChecks) {
      lvc.addLoaderIntegrityCheck(lv);
    }
  }

  /**
   * A subtype constraint is limited to the descendants of the node it is declared on, so rows of
   * other subtypes are not tested against it.
   */
  protected List<LoaderSQLIntegrityCheck> getIntegrityChecksForCheckConstraintsOnSubtypes() {
    List<LoaderSQLIntegrityCheck> checks = new ArrayList<>();

    CheckConstraintNode[] checkConstraints = _dbTable.getTableMetadata().getSubTypeCheckConstraints();
    for (CheckConstraintNode checkConstraint : checkConstraints) {
      addIntegrityCheckForCheckConstraint(checks, checkConstraint, checkConstraint.getParent().getDescendants());
    }

    return checks;
  }

  /**
   * Root constraints pass an empty subtype set, which adds no subtype filter and tests every row.
   */
  @VisibleForTesting
  public List<LoaderSQLIntegrityCheck> getIntegrityChecksForRootCheckConstraints() {
    List<LoaderSQLIntegrityCheck> checks = new ArrayList<>();

    CheckConstraintNode[] checkConstraints = _dbTable.getTableMetadata().getRootTypeCheckConstraints();
    for (CheckConstraintNode checkConstraint : checkConstraints) {
      addIntegrityCheckForCheckConstraint(checks, checkConstraint, Collections.<EntityNodeBase> emptySet());
    }

    return checks;
  }

  private void addIntegrityCheckForCheckConstraint(List<LoaderSQLIntegrityCheck> checks, CheckConstraintNode checkConstraint, Collection<? extends EntityNodeBase> specificSubtypes) {
    // Constraints marked as not applicable to staging tables are skipped.
    if (!checkConstraint.isApplicableToStagingTable()) return;

    // A staging-specific predicate, when declared, replaces the general one; the chosen text is
    // then adapted by the database support for this table.
    String predicate = checkConstraint.getStagingTablePredicate();
    if (predicate == null) {
      predicate = checkConstraint.getPredicate();
    }
    predicate = DatabaseDependencies.getDatabase().getDBSupport().modifyHandwrittenPredicateInCheckConstraint(_dbTable, predicate);

    StringBuilder subtypeSB = new StringBuilder();

    // The subtype filter becomes "subtype = 'X' AND" for one subtype, or "subtype IN ('X', 'Y')
    // AND" for several, each name rendered as a VARCHAR literal by the database support.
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
        subtypeSB.append(DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(subtypeObjectData.getEntityName(), GWJdbcType.VARCHAR));
      }
      if (specificSubtypes.size() > 1) {
        subtypeSB.append(")");
      }
      subtypeSB.append(" AND ");
    }

    String description = checkConstraint.getDesc();
    // Rows are flagged when the predicate is false; in SQL, NOT of an unknown result is still
    // unknown, so rows where the predicate evaluates to NULL are not flagged.
    String compoundSelectBody = " FROM " + _name + " WHERE " + subtypeSB.toString() + " NOT (" + predicate + ")";
    LoaderSQLIntegrityCheck lv = new LoaderSQLIntegrityCheck(_stagingTable, compoundSelectBody,
        DisplayKey.get("Java.DBCheck.EntityDefineCheck", _name, description),
        LoadErrorType.TC_CHECKCONSTRAINT, specificSubtypes);

    checks.add(lv);
  }

  // For each unique index verified in the loader, check uniqueness within the staging table and, where possible,
  //  between the staging table and the source table.
  private void buildIntegrityChecksForUniqueIndexes(LoaderIntegrityCheckContainerContext lvcc) {
    DBColumnBasedIndex[] uniqueIndexes = _dbTable.getUniqueIndexes();
    if (uniqueIndexes.length == 0) {
      return;
    }

    for (DBColumnBasedIndex uniqueIndex : uniqueIndexes) {
      // Indexes not marked for verification in the loader are skipped.
      if (!uniqueIndex.isVerifyInLoader())  continue;  // skip indexes that are not verified in the loader

      DBKeyColumn[] scs = uniqueIndex.getKeyColumns();
      int numLoadable = 0;
      boolean foundID = false;
      boolean foundRetired = false;
      DBColumn retiredColumn = _dbTable.getRetiredColumn();
      // The scan counts loadable key columns and stops at the first unloadable key (ID) column;
      // stopping early is harmless because such an index is skipped anyway.
      for (DBKeyColumn dbKeyColumn : scs) {
        SourceColumn sc = (SourceColumn) dbKeyColumn.getDbColumn();
        if (sc.isLoadable()) {
          numLoadable++;
        } else {
          if (sc.isKey()) {
            // an unloadable ID column in the index
            foundID = true;
            break;
          }
        }
        // Identity comparison suffices because the index and the table share the same column
        // objects.
        if (retiredColumn == sc) {
          foundRetired = true;
        }
      }

      // An index with no loadable column, or with an unloadable ID column, gets no uniqueness
      // checks.
      if (numLoadable == 0 || foundID) {
        //only process if at least one column in the unique index is loadable and
        // there is no unloadable ID column in the index.

        continue;
      }

      buildIntegrityCheckForUniquenessWithinStagingTable(lvcc, uniqueIndex, foundRetired);

      // The check against existing source rows is built for admin tables or when existing rows may
      // be referenced.
      boolean checkAgainstSourceTable = _dbTable.isAdminTable();
      checkAgainstSourceTable = checkAgainstSourceTable || lvcc.isOkayToReferenceExistingNonAdminRows();

      //Otherwise check against the source table only if the index has no non-nullable loadable FK column.

      if (!checkAgainstSourceTable) {

        boolean containsNonNullableFK = false;
        DBKeyColumn[] keyColumns = uniqueIndex.getKeyColumns();
        for (DBKeyColumn dbKeyColumn : keyColumns) {
          SourceColumn keyColumn = (SourceColumn) dbKeyColumn.getDbColumn();
          if (! (keyColumn.isNullableInDatabase()) &&  //non-nullable
              (keyColumn.isLoadable()) &&  //loadable
              (keyColumn.isForeignKey()) ) {
            containsNonNullableFK = true;
            break;
          }
        }

        // Otherwise it is built only when the index has no non-nullable, loadable foreign key
        // column.
        checkAgainstSourceTable = (!containsNonNullableFK);
      }

      if (checkAgainstSourceTable) {
        buildIntegrityCheckForUniquenessBetweenStagingAndSourceTables(lvcc, uniqueIndex, foundRetired);
      }
    } // For each index

  }

  private void buildIntegrityCheckForUniquenessWithinStagingTable(LoaderIntegrityCheckContainerContext lvcc, DBColumnBasedIndex index, boolean foundRetired) {
    DBColumn[] scs = index.getDBColumns();
    List<DBColumn> loadableColumns = new ArrayList<>();
    List<DBColumn> nullableKeyColumnList = new ArrayList<>();
    for (DBColumn dbColumn : scs) {
      // Only loadable columns take part; an unloadable column in the index is dropped from the
      // comparison.
      if (((SourceColumn) dbColumn).isLoadable()) {
        loadableColumns.add(dbColumn);
      }
    }

    if (scs.length != loadableColumns.size()) {
      scs = loadableColumns.toArray(new DBColumn[loadableColumns.size()]);
    }

    //One check is built for each combination of nullable key columns being null.
    for (DBColumn sc : scs) {
      if (sc.isNullableInDatabase()) {
        nullableKeyColumnList.add(sc);
      }
    }

    // One check is built per subset of the nullable columns. Nullable columns A and B give the
    // subsets {}, {A}, {B} and {A, B}, so four checks.
    Set powerSet = getPowerSet(nullableKeyColumnList);

    for (Object aPowerSet : powerSet) {
      Set set = (Set) aPowerSet;
      buildIntegrityCheckForUniquenessWithinStagingTable(scs, foundRetired, index, lvcc, set);
    }
  }

  /**
   * Each check covers the rows whose nulls fall in the given subset. Columns in the subset are
   * matched with IS NULL on both sides, and the others with "=", which never matches a NULL in
   * SQL.
   */
  private void buildIntegrityCheckForUniquenessWithinStagingTable(DBColumn[] scs, boolean foundRetired, DBColumnBasedIndex index, LoaderIntegrityCheckContainerContext lvcc, Set nullableSet) {
    String innerTableName = _name;
    String innerExposedName = "s";
    List<String> keyList = new ArrayList<>();

    StringBuilder derivedTableSB = new StringBuilder("(SELECT ");
    StringBuilder groupBySB = new StringBuilder(" GROUP BY ");
    StringBuilder selectSB = new StringBuilder();
    StringBuilder outerWhereSB = new StringBuilder(" WHERE ");
    for (int ctr = 0; ctr < scs.length; ctr++) {
      SourceColumn sc = (SourceColumn) scs[ctr];
      AbstractStagingColumn stagingColumn = sc.getStagingColumn();

      // A single nullable column with no default may hold NULL in many rows; for its one-column
      // null subset no check is built at all.
      boolean multipleNullsOK = scs.length == 1 && sc.getDefaultValue() == null && stagingColumn.isNullableInDatabase();
      if (multipleNullsOK) {
        if (nullableSet.size() == 1) {
          return;
        }
      }
      keyList.add(sc.getName());

      if (ctr > 0) {
        derivedTableSB.append(", ");
        groupBySB.append(", ");
        outerWhereSB.append(" AND ");
      }

      String derivedColumn;
      // A nullable column with a default is compared through a CASE that turns NULL into the
      // default. With default 0, a NULL and a 0 count as the same key value.
      if (sc.getDefaultValue() != null && stagingColumn.isNullableInDatabase()) {
        List<Pair> searchThenPairs = new ArrayList<>();
        searchThenPairs.add(new Pair(sc.getName() + " IS NULL", sc.getDataType().asPersistentDataType().toSqlLiteral(sc.getDefaultValue())));
        derivedColumn = DatabaseDependencies.getDatabase().getDBSupport().buildSearchedCaseExpression(searchThenPairs, sc.getName());
      } else {
        derivedColumn = sc.getName();
      }
      //note sc.getName() is used instead of AbstractStagingColumn.getQualifiedName(tableName) because the exposed table name is guaranteed to not be ambiguous.
      derivedTableSB.append(derivedColumn).append(" AS ").append(sc.getName());
      groupBySB.append(derivedColumn);

      String outerColumn;
      if (sc.getDefaultValue() != null && stagingColumn.isNullableInDatabase()) {
        List<Pair> searchThenPairs = new ArrayList<>();
        searchThenPairs.add(new Pair(stagingColumn.getQualifiedName(_name) + " IS NULL", sc.getDataType().asPersistentDataType().toSqlLiteral(sc.getDefaultValue())));
        String elseClause = stagingColumn.getQualifiedName(_name);
        outerColumn = DatabaseDependencies.getDatabase().getDBSupport().buildSearchedCaseExpression(searchThenPairs, elseClause);
      } else {
        outerColumn = stagingColumn.getQualifiedName(_name);
      }

      String lhs = outerColumn;

      // Columns in the null subset must be null both in the staging row and in the duplicated
      // group.
      if (nullableSet.contains(sc) && !multipleNullsOK) {
        //both columns must be null for this to be the same row
        outerWhereSB.append(stagingColumn.getQualifiedName(_name)).append(" IS NULL AND ").append(innerExposedName).append(".").append(sc.getName()).append(" IS NULL");
      } else {
        outerWhereSB.append(lhs).append(" = ").append(innerExposedName).append(".").append(sc.getName());
      }

    }

    derivedTableSB.append(" FROM ").append(innerTableName);
    // With a Retired column in the index, only non-retired rows are grouped and reported.
    if (foundRetired) {
      //Only compare non-retired rows.
      outerWhereSB.append(" AND ").append(_name).append(".retired  = 0");
      derivedTableSB.append(" WHERE retired = 0");
    }
    derivedTableSB.append(groupBySB).append(" HAVING COUNT(*) > 1");
    derivedTableSB.append(") ").append(innerExposedName);

    // The result reads roughly " FROM stg, (SELECT A AS A, B AS B FROM stg GROUP BY A, B HAVING
    // COUNT(*) > 1) s WHERE stg.A = s.A AND stg.B = s.B".
    selectSB.append(" FROM ").append(_name).append(", ").append(derivedTableSB).append(outerWhereSB);

    LoadErrorType let = LoadErrorType.TC_UNIQCONSTRAINT1;//values for the key are invalid

    String desc = DisplayKey.get("Java.DBCheck.UniquenessWithinStagingTable", _name, keyList.toString(), index.getName());
    LoaderSQLIntegrityCheck lv = new LoaderSQLIntegrityCheck(_stagingTable, selectSB.toString(), desc, let);
    lvcc.getLoaderIntegrityCheckContainer(_dbTable).addLoaderIntegrityCheck(lv);
  }

  private void buildIntegrityCheckForUniquenessBetweenStagingAndSourceTables(LoaderIntegrityCheckContainerContext lvcc, DBColumnBasedIndex index, boolean foundRetired) {
    // Unlike the within-staging check, every index column takes part here, including unloadable
    // ones.
    DBColumn[] scs = index.getDBColumns();
    List<DBColumn> nullableKeyColumnList = new ArrayList<>();

    //get a list of columns that are nullable
    for (DBColumn sc : scs) {
      if (sc.isNullableInDatabase()) {
        nullableKeyColumnList.add(sc);
      }
    }

    // As in the within-staging check, the power set of nullable columns gives one check per
    // pattern of nulls.
    Set powerSet = getPowerSet(nullableKeyColumnList);

    for (Object aPowerSet : powerSet) {
      Set set = (Set) aPowerSet;
      buildIntegrityCheckForUniquenessBetweenStagingAndSourceTables(scs, lvcc, foundRetired, index, set);
    }
  }

  /**
   * The derived table reads the source table, aliased s. A staging row is flagged when a source
   * row carries an equal value in every index column, null-pattern columns included.
   */
  private void buildIntegrityCheckForUniquenessBetweenStagingAndSourceTables(DBColumn[] scs, LoaderIntegrityCheckContainerContext lvcc, boolean foundRetired, DBColumnBasedIndex index, Set nullableSet) {
    List<String> keyList = new ArrayList<>();
    String innerTableName = _dbTable.getName();
    String innerExposedName = "s";

    StringBuilder derivedTableSB = new StringBuilder("(SELECT ");
    StringBuilder selectSB = new StringBuilder();
    StringBuilder outerWhereSB = new StringBuilder(" WHERE ");
    for (int ctr = 0; ctr < scs.length; ctr++) {
      SourceColumn sc = (SourceColumn) scs[ctr];
      AbstractStagingColumn stagingColumn = sc.getStagingColumn();
      keyList.add(sc.getName());
      if (ctr > 0) {
        derivedTableSB.append(", ");
        outerWhereSB.append(" AND ");
      }

      boolean multipleNullsOK = scs.length == 1 && sc.getDefaultValue() == null && stagingColumn.isNullableInDatabase();
      if (multipleNullsOK) {
        if (nullableSet.size() == 1) {
          //a single column that allows multiple nulls needs no check for its all-null case
          return;
        }
      }

      String derivedColumn;
      if (sc.getDefaultValue() != null && stagingColumn.isNullableInDatabase()) {
        //replace null values with the column's default value
        List<Pair> searchThenPairs = new ArrayList<>();
        searchThenPairs.add(new Pair(sc.getName() + " IS NULL", sc.getDataType().asPersistentDataType().toSqlLiteral(sc.getDefaultValue())));
        derivedColumn = DatabaseDependencies.getDatabase().getDBSupport().buildSearchedCaseExpression(searchThenPairs, sc.getName());
      } else {
        derivedColumn = sc.getName();
      }
      //note sc.getName() is used instead of AbstractStagingColumn.getQualifiedName(tableName) because the exposed table name is guaranteed to not be ambiguous.
      derivedTableSB.append(derivedColumn).append(" AS ").append(sc.getName());

      String rhs = null; //value to compare the source table column against

      // A column outside the null subset is compared with the staging column's own expression for
      // matching against the source table. A column in the subset, or one with no staging column,
      // falls back to its default literal.
      if (!nullableSet.contains(sc) && stagingColumn != null) {
        rhs = stagingColumn.getUniquenessIntegrityCheckAgainstSourceTableString(lvcc);
      } else if (sc.getDefaultValue() != null) {
        //a null staging value is replaced with the default value
        rhs = sc.getDataType().asPersistentDataType().toSqlLiteral(sc.getDefaultValue());
      }

      // A column in the null subset must be null in the source row, and also in the staging row
      // when the staging column is physical.
      if (nullableSet.contains(sc) && !multipleNullsOK ) {
        //this column must be null in both the source table and the staging table
        outerWhereSB.append(innerExposedName).append(".").append(sc.getName()).append(" IS NULL ");
        if (stagingColumn != null && stagingColumn.isPhysicalColumn()) {
          outerWhereSB.append(" AND ").append(stagingColumn.getQualifiedName(_name)).append(" IS NULL ");
        }
      } else {
        outerWhereSB.append(innerExposedName).append(".").append(sc.getName());
        if (rhs != null) {
          outerWhereSB.append(" = ").append(rhs);
          // An expression starting with "(SELECT" is a subquery, so the staging value must also be
          // non-null for the comparison to count.
          if (rhs.startsWith("(SELECT")) {
            //a subquery is only compared for non-null staging values
            outerWhereSB.append(" AND ").append(stagingColumn.getQualifiedName(_name)).append(" IS NOT NULL ");
          }
        } else {
          // With nothing to compare, the source value is tested for null: IS NOT NULL when
          // multiple nulls are allowed, IS NULL otherwise.
          outerWhereSB.append(multipleNullsOK ? " IS NOT NULL " : " IS NULL ");
        }
      }
    }

    derivedTableSB.append(" FROM ").append(innerTableName);
    // With a Retired column in the index, retired rows on both sides are ignored.
    if (foundRetired) {
      //Only compare against the rows in the source table that are non-retired,
      //  and only for non-retired staging rows.
      outerWhereSB.append(" AND ").append(_name).append(".retired  = 0");
      derivedTableSB.append(" WHERE retired = 0");
    }
    derivedTableSB.append(") ").append(innerExposedName);
    selectSB.append(" FROM ").append(_name).append(", ").append(derivedTableSB).append(outerWhereSB);

    LoadErrorType let = LoadErrorType.TC_UNIQCONSTRAINT2;//values for the key are invalid
    String desc = DisplayKey.get("Java.DBCheck.ValuesInSubTypeColumn", _name, keyList.toString(), index.getName());
    LoaderSQLIntegrityCheck lv = new LoaderSQLIntegrityCheck(_stagingTable, selectSB.toString(), desc, let);
    lvcc.getLoaderIntegrityCheckContainer(_dbTable).addLoaderIntegrityCheck(lv);
  }

  /**
   * Enumerate subsets by counting from 0 to 2^n - 1. Bit i, read from the right of the binary
   * string, selects elements[i]. The number of subsets doubles with each extra nullable column.
   */
  private Set getPowerSet(Collection<DBColumn> list)
  {
    Set<Set<DBColumn>> powerSet = new HashSet<>();
    DBColumn[] elements = list.toArray(new DBColumn[0]);

    int numElements = elements.length;
    int powerSetSize = 1 << numElements;
    for (int setCtr = 0; setCtr < powerSetSize; setCtr++)
    {
      Set<DBColumn> subset = new HashSet<>();
      // toBinaryString drops leading zeros, so an element index at or past the string length
      // stands for a 0 bit. For example, 2 is "10" and selects only elements[1].
      String bitString = Integer.toBinaryString(setCtr);
      int numBits = bitString.length();
      for (int elementCtr = 0; elementCtr < numElements; elementCtr++)
      {
        boolean inSet = (elementCtr < numBits) && (bitString.charAt(numBits - 1 - elementCtr) == '1');
        if (inSet)
        {
          subset.add(elements[elementCtr]);
        }
      }

      powerSet.add(subset);
    }

    return powerSet;
  }

  private void buildIntegrityChecksForValuesInSubTypeColumn(LoaderIntegrityCheckContainer lvc) {
    // Rows are flagged when their subtype code is missing from the subtype typelist table, or when
    // it is null.
    String compoundSelectBody = " FROM " + _name
        + " WHERE NOT EXISTS (SELECT * FROM " + _subTypeStagingColumn.getTypeListTableName()
        + " WHERE (" + _subTypeStagingColumn.getName() + " = " + _subTypeStagingColumn.getTypeListTableName()
        + ".TypeCode) AND " + _subTypeStagingColumn.getName() + " IS NOT NULL) OR (" + _subTypeStagingColumn.getName() + " IS NULL)";

    LoaderSQLIntegrityCheck lv = new LoaderSQLIntegrityCheck(_stagingTable, compoundSelectBody, DisplayKey.get("Java.DBCheck.ValuesInSubTypeColumn", _name, _dbTable.getName()), LoadErrorType.TC_SUBTYPE);
    lvc.addLoaderIntegrityCheck(lv);
  }

  private void buildIntegrityChecksForSubTypeSpecificColumns(LoaderIntegrityCheckContainer lvc) {
    buildIntegrityChecksForSubTypeSpecificColumnsPart1(lvc); // columns owned by a single subtable
    buildIntegrityChecksForSubTypeSpecificColumnsPart2(lvc); // columns shared between subtables
  }


  // Checks that columns owned by a single subtable are null for rows that are not of that subtable's subtypes.
  private void buildIntegrityChecksForSubTypeSpecificColumnsPart1(LoaderIntegrityCheckContainer lvc) {
    DBContainedSubTable[] subTables = _dbTable.getContainedSubTables();
    for (DBContainedSubTable subTable : subTables) {
      List<String> columnList = new ArrayList<>();
      for (SourceColumn sc : subTable.getSubTableSpecificColumns()) {
        if (!skipSourceColumnForIntegrityCheck(sc)) {
          columnList.add(sc.getName());
        }
      }

      if (columnList.size() > 0) {
        StringBuilder fromWhereSB = new StringBuilder();
       fromWhereSB.append(" FROM ").append(_name).append(", ").append(_subTypeStagingColumn.getTypeListTableName()).append(" WHERE ");
       fromWhereSB.append(_subTypeStagingColumn.getName()).append(" = ").append(_subTypeStagingColumn.getTypeListTableName()).append(".TypeCode AND ");
       fromWhereSB.append(subTable.getNotInSubtypeSQL(_subTypeStagingColumn.getTypeListTableName() + ".ID")).append(" AND (");

        StringBuilder sb = new StringBuilder();
        sb.append(fromWhereSB.toString());

        String[] preds = buildIntegrityChecksForSubTypeSpecificColumns(columnList);
        for (int colCtr = 0; colCtr < columnList.size(); colCtr++) {
          if (colCtr > 0) {
            sb.append(" OR ");
          }
          sb.append(preds[colCtr]);
        }
        sb.append(")");

        LoaderSQLIntegrityCheck lv;
        // One column gives a plain check. Several give a compound check whose per-column bodies
        // each close the "AND (" opened in the shared prefix.
        if (columnList.size() == 1) {
          lv = new LoaderSQLIntegrityCheck(_stagingTable, sb.toString(), DisplayKey.get("Java.DBCheck.SubTypeSpecificColumnsPart1", subTable.getSubTableIdValue(), _dbTable.getName(), _name), LoadErrorType.TC_SUBTYPESPEC);
        } else {
          String[] simpleSelectBodies = new String[preds.length];
          for (int predCtr = 0; predCtr < simpleSelectBodies.length; predCtr++) {
            simpleSelectBodies[predCtr] = fromWhereSB.toString() + preds[predCtr] + ")";
          }
          lv = new CompoundLoaderSQLIntegrityCheck(_stagingTable, sb.toString(), simpleSelectBodies, DisplayKey.get("Java.DBCheck.SubTypeSpecificColumnsPart1", subTable.getSubTableIdValue(), _dbTable.getName(), _name), LoadErrorType.TC_SUBTYPESPEC);
        }

        lvc.addLoaderIntegrityCheck(lv);
      }
    }
  }

  // Checks that a column shared between several subtables is null for rows that are not of any of
  //  those subtables' subtypes.
  private void buildIntegrityChecksForSubTypeSpecificColumnsPart2(LoaderIntegrityCheckContainer lvc) {
    // Loop over the columns found to be shared between 2 or more subtables

    for (Map.Entry<String, List<DBContainedSubTable>> entry : _sharedColumnsToSubTables.entrySet()) {
      String sharedColumnName = entry.getKey();
      List<DBContainedSubTable> list = entry.getValue();

     StringBuilder fromWhereSB = new StringBuilder();
      fromWhereSB.append(" FROM ").append(_name).append(", ").append(_subTypeStagingColumn.getTypeListTableName()).append(" WHERE ");
      fromWhereSB.append(_subTypeStagingColumn.getName()).append(" = ").append(_subTypeStagingColumn.getTypeListTableName()).append(".TypeCode ");

      // A shared column may be set only on rows belonging to at least one of the subtables that
      // share it, so each subtable adds its own not-in-subtype condition to the prefix.
      boolean first = true;
      StringBuilder subtableSB = new StringBuilder();
      //exclude the subtypes of each subtable sharing the column
      for (DBContainedSubTable subTable : list) {
        if (!first) {
          subtableSB.append(", ");
        }
        first = false;
        subtableSB.append(subTable.getSubTableIdValue());
        fromWhereSB.append(" AND ").append(subTable.getNotInSubtypeSQL(_subTypeStagingColumn.getTypeListTableName() + ".ID"));
      }

      //now add the criteria for within the where clause
      fromWhereSB.append(" AND (");


      StringBuilder sb = new StringBuilder();
      sb.append(fromWhereSB.toString());
      //get the sql for finding rows for which the column is non-null
      String[] preds = buildIntegrityChecksForSubTypeSpecificColumns(Collections.singletonList(sharedColumnName));
      for (int colCtr = 0; colCtr < preds.length; colCtr++) {
        if (colCtr > 0) {
          sb.append(" OR ");
        }
        sb.append(preds[colCtr]);
      }
      sb.append(")");
      LoaderSQLIntegrityCheck lv = new LoaderSQLIntegrityCheck(_stagingTable, sb.toString(), DisplayKey.get("Java.DBCheck.SubTypeSpecificColumnsPart2", subtableSB.toString(), _dbTable.getName(), _name), LoadErrorType.TC_SUBTYPESPEC);
      lvc.addLoaderIntegrityCheck(lv);
    }
  }

  /**
   * Each predicate is qualified with the staging table name, for example "stg.Col IS NOT NULL".
   */
  private String[] buildIntegrityChecksForSubTypeSpecificColumns(List<String> columnList) {
    String[] preds = new String[columnList.size()];
    for (int colCtr = 0; colCtr < preds.length; colCtr++) {
      preds[colCtr] = _name + "." + columnList.get(colCtr) + " IS NOT NULL ";
    }

    return preds;
  }

  private void buildIntegrityChecksForNonNullableColumns(LoaderIntegrityCheckContainer lvc) {
    List<String> columnList = new ArrayList<>();
    for (AbstractStagingColumn asc : _allColumns) {
      SourceColumn sc = asc.getSourceColumn();
      // A root column is required here when it is not skipped, not the subtype column, not loaded
      // by a callback, rejects nulls and has no default value.
      if (!skipSourceColumnForIntegrityCheck(sc) && !asc.isSubtypeColumn()) {
        if (!asc.getSourceColumn().isLoadedByCallback()) {
          if (!(asc.areNullValuesAllowed())) {
            if (asc.getDefaultValue() == null) {
              columnList.add(sc.getName());
            }
          }
        }
      }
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
      // One required column gives a plain check; several give a compound check with one body per
      // column.
      if (columnList.size() == 1) {
        lv = new LoaderSQLIntegrityCheck(_stagingTable, sb.toString(), DisplayKey.get("Java.DBCheck.NonNullableColumns", _dbTable.getName(), _name), LoadErrorType.TC_NONULL.get());
      } else {
        String[] simpleSelectBodies = new String[preds.length];
        for (int predCtr = 0; predCtr < simpleSelectBodies.length; predCtr++) {
          simpleSelectBodies[predCtr] = fromWhereSB.toString() + preds[predCtr];
        }
        lv = new CompoundLoaderSQLIntegrityCheck(_stagingTable, sb.toString(), simpleSelectBodies, DisplayKey.get("Java.DBCheck.NonNullableColumns", _dbTable.getName(), _name), LoadErrorType.TC_NONULL.get());
      }
      lvc.addLoaderIntegrityCheck(lv);
    }

    if (_subTypeStagingColumn == null) {
      //if there is no subtype column in this table then there are no subtypes
      return;
    }

    DBContainedSubTable[] subTables = _dbTable.getContainedSubTables();
    for (DBContainedSubTable subTable : subTables) {
      // Each subtable gets its own required-column check, limited by getInSubtypeSQL to rows of
      // that subtable's subtypes.
      columnList = new ArrayList<>();
      SourceColumn[] columns = subTable.getSubTableSpecificColumns();
      for (SourceColumn sc : columns) {
        if (!skipSourceColumnForIntegrityCheck(sc)) {
          if (!sc.isNullOK()) {
            if (sc.getDefaultValue() == null) {
              columnList.add(sc.getName());
            }
          }
        }
      }

      // Shared subtype columns are added per subtable, so a required shared column is checked once
      // for each subtable that shares it.
      columns = subTable.getSharedSubtypeColumns();
      for (SourceColumn sc : columns) {
        if (!skipSourceColumnForIntegrityCheck(sc)) {
          if (!sc.isNullOK()) {
            if (sc.getDefaultValue() == null) {
              columnList.add(sc.getName());
            }
          }
        }
      }

      if (columnList.size() > 0) {
        StringBuilder fromWhereSB = new StringBuilder();
        fromWhereSB.append(" FROM ").append(_name).append(", ").append(_subTypeStagingColumn.getTypeListTableName()).append(" WHERE ");
        fromWhereSB.append(_subTypeStagingColumn.getName()).append(" = ").append(_subTypeStagingColumn.getTypeListTableName()).append(".TypeCode AND ");
        fromWhereSB.append(subTable.getInSubtypeSQL(_subTypeStagingColumn.getTypeListTableName() + ".ID")).append(" AND (");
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
          lv = new LoaderSQLIntegrityCheck(_stagingTable, sb.toString(), DisplayKey.get("Java.DBCheck.NonNullableColumnsSubtype", subTable.getSubTableIdValue(), _dbTable.getName(), _name), LoadErrorType.TC_NONULLSUBTYPE.get());
        } else {
          String[] simpleSelectBodies = new String[preds.length];
          for (int predCtr = 0; predCtr < simpleSelectBodies.length; predCtr++) {
            // Each per-column body closes the "AND (" opened in the subtype prefix.
            simpleSelectBodies[predCtr] = fromWhereSB.toString() + preds[predCtr] + ")";
          }
          lv = new CompoundLoaderSQLIntegrityCheck(_stagingTable, sb.toString(), simpleSelectBodies, DisplayKey.get("Java.DBCheck.NonNullableColumnsSubtype", subTable.getSubTableIdValue(), _dbTable.getName(), _name), LoadErrorType.TC_SUBTYPESPEC.get());
        }

        lvc.addLoaderIntegrityCheck(lv);
      }
    }

  }

  /**
   * Each predicate tests the qualified staging column, for example "stg.Col IS NULL ".
   */
  private String[] buildIntegrityChecksForNonNullableColumns(List<String> columnList) {

    //One "IS NULL" predicate per column name.

    String[] preds = new String[columnList.size()];
    for (int index = 0; index < columnList.size(); index++) {
      preds[index] = getQualifiedName(_name, columnList.get(index)) + " IS NULL ";
    }
    return preds;
  }

  // Adds a check for zero length strings in all character based columns of the staging table.
  private void buildIntegrityChecksForNoZeroLengthStrings(LoaderIntegrityCheckContainer lvc) {
    List<String> columnList = new ArrayList<>();
    for (AbstractStagingColumn asc : _allColumns) {
      SourceColumn sc = asc.getSourceColumn();
      // Every non-skipped column with a character-based data type gets a length test.
      if (!skipSourceColumnForIntegrityCheck(sc)) {
        IDataType adt = asc.getDataType();
        if (adt.asPersistentDataType().isCharacterBased()) {
          columnList.add(sc.getName());
        }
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
        lv = new LoaderSQLIntegrityCheck(_stagingTable, sb.toString(), DisplayKey.get("Java.DBCheck.NoZeroLengthStrings", _name), LoadErrorType.TC_ZEROLENGTHSTRING.get());
      } else {
        String[] simpleSelectBodies = new String[preds.length];
        for (int predCtr = 0; predCtr < simpleSelectBodies.length; predCtr++) {
          simpleSelectBodies[predCtr] = fromWhereSB.toString() + preds[predCtr];
        }
        lv = new CompoundLoaderSQLIntegrityCheck(_stagingTable, sb.toString(), simpleSelectBodies, DisplayKey.get("Java.DBCheck.NoZeroLengthStrings", _name), LoadErrorType.TC_ZEROLENGTHSTRING.get());
      }

      lvc.addLoaderIntegrityCheck(lv);
    }
  }

  private String[] buildIntegrityChecksForNoZeroLengthStrings(List<String> columnList) {
    String[] preds = new String[columnList.size()];
    for (int index = 0; index < columnList.size(); index++) {
      // The length function is dialect specific; a predicate reads, for example, "LEN(Col) = 0"
      // for a dialect that uses LEN.
      preds[index] = DatabaseDependencies.getDatabase().getDBSupport().getStringLengthBuiltInFunction(columnList.get(index)) + " = 0";
    }
    return preds;
  }

  private void buildIntegrityChecksForTypeKeyColumns(LoaderIntegrityCheckContainer lvc) {
    List<AbstractStagingColumn> columnList = new ArrayList<>();
    for (AbstractStagingColumn asc : _allColumns) {
      SourceColumn sc = asc.getSourceColumn();
      if (!skipSourceColumnForIntegrityCheck(sc)) {
        if (asc instanceof TypeKeyStagingColumn) {
          TypeKeyStagingColumn tksc = (TypeKeyStagingColumn) asc;
          // The subtype column is left out here because its values are checked by the subtype
          // value check.
          if (!tksc.isSubtypeColumn()) { // handled in a separate check
            columnList.add(asc);
          }
        }
      }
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
    // One typekey column gives a plain check; several give a compound check with one body per
    // column.
    if (columnList.size() == 1) {
      lv = new LoaderSQLIntegrityCheck(_stagingTable, sb.toString(), DisplayKey.get("Java.DBCheck.TypeKeyColumns", _name, _dbTable.getName()), LoadErrorType.TC_TYPEKEY.get());
    } else {
      String[] simpleSelectBodies = new String[preds.length];
      for (int predCtr = 0; predCtr < simpleSelectBodies.length; predCtr++) {
        simpleSelectBodies[predCtr] = fromWhereSB.toString() + preds[predCtr];
      }
      lv = new CompoundLoaderSQLIntegrityCheck(_stagingTable, sb.toString(), simpleSelectBodies, DisplayKey.get("Java.DBCheck.TypeKeyColumns", _name, _dbTable.getName()), LoadErrorType.TC_TYPEKEY.get());
    }

    lvc.addLoaderIntegrityCheck(lv);
  }

  private String[] buildIntegrityChecksForTypeKeyColumns(List<AbstractStagingColumn> columnList) {
    String[] preds = new String[columnList.size()];
    for (int index = 0; index < preds.length; index++) {
      StringBuilder sb = new StringBuilder();
      TypeKeyStagingColumn tksc = (TypeKeyStagingColumn) columnList.get(index);
      String typeListTable = tksc.getTypeListTableName();
      // A predicate reads "(NOT EXISTS (SELECT * FROM TypeListTable WHERE stg.Col =
      // TypeListTable.TypeCode) AND Col IS NOT NULL)", so null values pass and unknown codes are
      // flagged.
      sb.append(" (NOT EXISTS (SELECT * FROM ").append(typeListTable).append(" WHERE ").append(getQualifiedName(_name, tksc.getName())).append(" = ").append(typeListTable).append(".TypeCode) AND ").append(tksc.getName()).append(" IS NOT NULL)");
      preds[index] = sb.toString();
    }
    return preds;
  }

  //Generates loaderIntegrityChecks to ensure that the rows referred to in a foreign key field are either
  //  in the existing source table or in the referenced staging table.
  //If the foreign entity has a supertype, a second check ensures that the referenced row has the right subtype.
  private void buildIntegrityChecksForForeignKeyColumns(LoaderIntegrityCheckContainerContext lvcc) {
    List<AbstractStagingColumn> columnList = new ArrayList<>();
    for (AbstractStagingColumn asc : _allColumns) {
      SourceColumn sc = asc.getSourceColumn();
      if (!skipSourceColumnForIntegrityCheck(sc)) {
       if (asc instanceof ForeignKeyStagingColumn) {
          columnList.add(asc);
        }
      }
    }

    if (columnList.size() == 0) {
      return;
    }

    for (AbstractStagingColumn column : columnList) {
      ForeignKeyStagingColumn fksc = (ForeignKeyStagingColumn) column;

      // Every foreign key gets an existence check; a foreign entity that has a supertype gets a
      // second check for the referenced row's subtype.
      buildIntegrityCheckForForeignKey(lvcc, fksc, false);

      if (fksc.getForeignEntityClassData().getSupertype_Entity() != null) {
        buildIntegrityCheckForForeignKey(lvcc, fksc, true);
      }
    }
  }

  private void buildIntegrityChecksForOneToOne(LoaderIntegrityCheckContainer lvc) {
    DBArrayTable[] arrayTables = _dbTable.getArrayTables();
    for (DBArrayTable arrayTable : arrayTables) {
      IArrayNode arrayData = arrayTable.getArrayData();
      // Only one-to-one arrays are handled here, and each nested condition must hold before any
      // check is built.
      if (arrayData.isOneToOneArray()) {
        OneToOneNode oneToOneNode = arrayData.asOneToOneLink();
        //only a loadable one-to-one link gets integrity checks
        if (oneToOneNode.isLoadable()) {
          //the checks are only built if the table holding the FK is also loadable
          DBTable pkTable = arrayTable.getArrayElementTable();
          if (pkTable.isLoadable()) {
            DBStagingTable pkStagingTable = pkTable.getStagingTable();
            assert (pkStagingTable != null);
            // An overwritten element staging table discards its data, so no one-to-one checks are
            // built against it.
            if (!(pkStagingTable.getLoaderSupport().overwriteStagingTable())) {
              String arrayStagingTableName = pkTable.getStagingTableName();
              String oneToOneName = arrayData.getLink().getColumnName();
              SourceColumn fkColumn = pkTable.getPhysicalColumn(oneToOneName);
              assert (fkColumn != null && fkColumn.isForeignKey());//for these predicates to have any effect
              if (fkColumn.isLoadable()) {

                // A non-nullable link gets one check built by DBCheckUtil; a nullable link gets
                // checks only when the element type is retireable.
                if (!(oneToOneNode.isNullok())) {  //not-nullable
                  String compoundSelectBody = DBCheckUtil.buildOneToOneCheck(_name, _dbTable, pkTable, fkColumn, true);

                  LoaderSQLIntegrityCheck lv = new LoaderSQLIntegrityCheck(_stagingTable, compoundSelectBody, DisplayKey.get("Java.LoaderIntegrityCheck.NonNullableOneToOneError", oneToOneName, _name, arrayStagingTableName), LoadErrorType.TC_ONETOONE.get());
                  lvc.addLoaderIntegrityCheck(lv);
                } else {  //the one-to-one link is nullable, so if the array element table is retirable, then more checks are needed.
                  if (pkTable.getType().isRetireable()) {
                    String debugMsg = "Building one-to-one Integrity Check(s) for Staging Table of " + arrayTable.getArrayOwnerTable().getName() + " referenced by FK " + arrayTable.getArrayElementTable().getName() + "." + arrayTable.getFKColumnToArrayOwner().getName();
                    PLLoggerCategory.SERVER_DATABASE.debug(debugMsg);
                    String compoundSelectBody = DBCheckUtil.buildOneToOneCheck(_name, _dbTable, pkTable, fkColumn, false);
                    PLLoggerCategory.SERVER_DATABASE.debug("Integrity Check #1:\n" + compoundSelectBody);
                    LoaderSQLIntegrityCheck lv = new LoaderSQLIntegrityCheck(_stagingTable, compoundSelectBody, DisplayKey.get("Java.LoaderIntegrityCheck.NullableOneToOneError", oneToOneName, _name, arrayStagingTableName), LoadErrorType.TC_NULLABLEONETOONE.get());
                    lvc.addLoaderIntegrityCheck(lv);

                    // Checks #2 and #3 are created for the element staging table but still go into
                    // this table's container.
                    if (fkColumn.isLoadableAgainstExistingObject()) {//add extra checks to ensure that we check against existing objects too.
                      PLLoggerCategory.SERVER_DATABASE.debug("Integrity Checks #2 and #3 for Loadable Against Existing Object: " + arrayTable.getArrayElementTable().getName() + "." + arrayTable.getFKColumnToArrayOwner().getName() + " => " + arrayTable.getArrayOwnerTable().getName());
                      String compoundSelectBody2 = " FROM " + arrayStagingTableName + DBCheckUtil.buildOneToOneCheckBoth(_dbTable, pkTable, fkColumn);
                      PLLoggerCategory.SERVER_DATABASE.debug("Integrity Check #2:\n" + compoundSelectBody2);
                      LoaderSQLIntegrityCheck lv2 = new LoaderSQLIntegrityCheck(pkStagingTable, compoundSelectBody2, DisplayKey.get("Java.LoaderIntegrityCheck.NullableOneToOneErrorStgOp", oneToOneName, pkStagingTable, arrayTable.getArrayOwnerTable()), LoadErrorType.TC_NULLABLEONETOONE.get());
                      lvc.addLoaderIntegrityCheck(lv2);

                      String compoundSelectBody3 = " FROM " + arrayStagingTableName + DBCheckUtil.buildOneToOneCheckStagingToOp(_dbTable, pkTable, fkColumn) ;
                      PLLoggerCategory.SERVER_DATABASE.debug("Integrity Check #3:\n" + compoundSelectBody3);
                      LoaderSQLIntegrityCheck lv3 = new LoaderSQLIntegrityCheck(pkStagingTable, compoundSelectBody3, DisplayKey.get("Java.LoaderIntegrityCheck.NullableOneToOneErrorStgOp", oneToOneName, pkStagingTable, arrayTable.getArrayOwnerTable()), LoadErrorType.TC_NULLABLEONETOONE.get());
                      lvc.addLoaderIntegrityCheck(lv3);
                    }
                  }
                }  // nullable
              }
            }
          }
        }
      }
    }
  }

  // Generates a loaderIntegrityCheck to determine if EdgeForeignKey of an EdgeFKArray is not null in edge table
  private void buildIntegrityChecksForEdgeForeignKey(LoaderIntegrityCheckContainer lvc) {
    DBArrayTable[] arrayTables = _dbTable.getArrayTables();
    for (DBArrayTable arrayTable : arrayTables) {
      IArrayNode arrayData = arrayTable.getArrayData();
      if (arrayData.isEdgeFKArray()) {
        EdgeForeignKeyNode edgeForeignKeyNode = arrayData.asEdgeForeignKeyLink();

        // Only values specified in source EdgeFK field have to be null-checked
        if (edgeForeignKeyNode.isLoadable() && !edgeForeignKeyNode.isNullok() && !edgeForeignKeyNode.isOverwrittenInStagingTable()) {
          DBTable edgeTable = arrayTable.getArrayElementTable();
          String edgeStagingTableName = edgeTable.getStagingTableName();
          SourceColumn fkColumn = edgeTable.getPhysicalColumn(arrayData.getLink().getColumnName());

          assert (fkColumn != null && fkColumn.isForeignKey());

          String sql = DBCheckUtil.buildEdgeForeignKeyNonNullableCheck(_dbTable, edgeTable, fkColumn, true);
          // DBCheckUtil may return an empty string, in which case no check is added.
          if (StringUtils.isNotEmpty(sql)) {
            LoaderSQLIntegrityCheck lv = new LoaderSQLIntegrityCheck(_stagingTable, " FROM " + _name + sql, DisplayKey.get("Java.LoaderIntegrityCheck.NonNullableEdgeForeignKeyError",
              edgeForeignKeyNode.getName(), _name, edgeStagingTableName), LoadErrorType.TC_EDGEFOREIGNKEY.get());

            lvc.addLoaderIntegrityCheck(lv);
          }
        }
      }
    }
  }

  /**
   * Flags staging rows whose reference matches the PublicID of a non-retired row already in the
   * referenced source table. Null references are excluded when the column allows null.
   */
  private void buildIntegrityCheckForReferenceToExistingNonAdminObjectWhenNotAllowed(LoaderIntegrityCheckContainerContext lvcc, ForeignKeyStagingColumn fksc) {
    LoaderIntegrityCheckContainer lvc = lvcc.getLoaderIntegrityCheckContainer(_dbTable);
    IEntityType pkCD = fksc.getForeignEntityClassData();
    DBTable pkTable = _dbTable.getDataModel().getDBTable(pkCD);
    String pkSourceTableName = pkTable.getName();

    StringBuilder sb = new StringBuilder();
    sb.append(" FROM ").append(_name).append(" WHERE");
    sb.append(" EXISTS (SELECT * FROM ").append(pkSourceTableName);;
    sb.append(" WHERE ").append(getQualifiedName(_name, fksc.getName())).append(" = ").append(getQualifiedName(pkSourceTableName, KeyableBean.PUBLICID_DYNPROP.getColumnName()));
    if (pkTable.getType().isRetireable()) {
      sb.append(" AND Retired = 0");
    }
    sb.append(")");
    if (fksc.getSourceColumn().isNullOK()) {
      //null references are not checked
      sb.append("AND ").append(fksc.getName()).append(" IS NOT NULL");
    }

    LoaderSQLIntegrityCheck lv = new LoaderSQLIntegrityCheck(_stagingTable, sb.toString(), DisplayKey.get("Java.DBCheck.ReferenceToExistingNonAdminObjectWhenNotAllowed", _name, fksc.getName(), pkTable.getName()), LoadErrorType.TC_FOREIGNKEYNONADMIN.get());
    lvc.addLoaderIntegrityCheck(lv);
  }


  private void buildIntegrityCheckForForeignKey(LoaderIntegrityCheckContainerContext lvcc, ForeignKeyStagingColumn fksc, boolean forFKToSubtype) {

    LoaderIntegrityCheckContainer lvc = lvcc.getLoaderIntegrityCheckContainer(_dbTable);
    IEntityType pkCD = fksc.getForeignEntityClassData();
    DBTable pkTable = DatabaseDependencies.getDatabase().getDataModel().getDBTable(pkCD);//primary key table
    boolean pkRetireable = pkTable.getType().isRetireable();
    String pkSourceTableName = pkTable.getName();


    DBStagingTable pkStagingTable = pkTable.getStagingTable();
    // Existing non-admin references are checked only when they are not allowed, the referenced
    // table is non-admin and loadable, and its staging table actually has rows.
    if (!lvcc.isOkayToReferenceExistingNonAdminRows() &&
        !pkTable.isAdminTable() &&
        pkTable.isLoadable() &&
        lvcc.getLoaderIntegrityCheckContainer(pkTable).getNumRowsInStagingTable() > 0  //if no pk rows are being loaded, then there is no reason to check

        ) {
      //references to existing non-admin rows are not allowed, so check for them.
      buildIntegrityCheckForReferenceToExistingNonAdminObjectWhenNotAllowed(lvcc, fksc);
    }

    // An overwritten referenced staging table stops the existence check here; the non-admin check
    // above may still have been added.
    if (pkStagingTable != null && pkStagingTable.getLoaderSupport().overwriteStagingTable()) {
      return;
    }

    String desc2 = ", are invalid for source table, " + _dbTable.getName() + ".";

    String fkStagingTableSubTypePred = "";
    // A foreign key column that lives on a subtype is checked only for rows of its owning subtype.
    if (fksc.getSourceColumn().isOnSubtype()) {
      fkStagingTableSubTypePred = " AND " + fksc.getSourceColumn().getInOwnersSubtypeRestrictionByCode("SubType");
    }

    if (forFKToSubtype) {
      desc2 = "  (Referenced row exists, but is of the wrong subtype.  Expected to be - " + pkCD.getRelativeName() + ".)";
    }

    StringBuilder sb = new StringBuilder();
    String pkSourceTableSubTypePred = "";
    String pkStagingTableSubTypePred = "";

    // The source table's subtype column holds typekey IDs and the staging table's holds codes, so
    // each side gets its own form of the subtype predicate.
    if (forFKToSubtype) {
      pkSourceTableSubTypePred = " AND " + getInSubtypeSQLByInt(pkCD, "SubType");
      if (pkStagingTable != null) {
        pkStagingTableSubTypePred = " AND " + getInSubtypeSQLByCode(pkCD, "SubType");
      }
    }

    sb.append(" FROM ").append(_name).append(" WHERE");

    // A row is flagged when its reference matches no non-retired row of the right type in the
    // source table, for example "NOT EXISTS (SELECT * FROM RefTable WHERE stg.Fk =
    // RefTable.PublicID AND Retired = 0)".
    sb.append(" NOT EXISTS (SELECT * FROM ").append(pkSourceTableName).append(" WHERE ").append(getQualifiedName(_name, fksc.getName())).append(" = ").append(getQualifiedName(pkSourceTableName, KeyableBean.PUBLICID_DYNPROP.getColumnName())).append(pkSourceTableSubTypePred);
    if (pkRetireable) {
      sb.append(" AND Retired = 0");
    }
    sb.append(")");

    // The reference may also be satisfied by a row in the referenced staging table; the row is
    // flagged only when both NOT EXISTS tests hold.
    if (pkStagingTable != null) {
      //the referenced row may also be in the referenced staging table
      sb.append(" AND NOT EXISTS (SELECT * FROM ").append(pkStagingTable.getName()).append(" WHERE ").append(getQualifiedName(_name, fksc.getName())).append(" = ").append(getQualifiedName(pkStagingTable.getName(), KeyableBean.PUBLICID_DYNPROP.getColumnName())).append(pkStagingTableSubTypePred);
      if (pkRetireable) {
        sb.append(" AND Retired = 0");
      }
      sb.append(") ");
    }

    if (fksc.getSourceColumn().isNullOK()) {
      //null references are not checked
      sb.append("AND ").append(fksc.getName()).append(" IS NOT NULL");
    }
    sb.append(fkStagingTableSubTypePred);

    // In subtype mode a reference that matches nothing at all also fails, so a dangling reference
    // is reported by both the plain and the subtype check.
    LoadErrorType let = forFKToSubtype ? LoadErrorType.TC_FOREIGNKEYSUB.get() : LoadErrorType.TC_FOREIGNKEY.get();
    LoaderSQLIntegrityCheck lv = new LoaderSQLIntegrityCheck(_stagingTable, sb.toString(),
        DisplayKey.get("Java.DBCheck.ForeignKey", _name, fksc.getName(), desc2), let);
    lvc.addLoaderIntegrityCheck(lv);
  }


  /* Restricts the subtype column to the given type and its subtypes, using typekey ids. */
  private String getInSubtypeSQLByInt(IEntityType type, String subtypeColumnName) {
    // The accepted set is the type plus all of its subtypes; one type gives "SubType = 7", several
    // give "SubType IN ( 7, 9 )" using resolved typekey IDs.
    List<IEntityType> allValidTypes = new ArrayList<>(type.getAllSubtypes());
    allValidTypes.add(type);
    if (allValidTypes.size() == 1) {
      TypeKey subtypeKey = SubtypeKeyUtil.getSubtypeKeyForSubType(type);
      Integer subTypeValue = DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(subtypeKey);
      return subtypeColumnName + " = " + subTypeValue;
    } else {
      StringBuilder subTypePred = new StringBuilder(subtypeColumnName + " IN ( ");
      for (int i = 0; i < allValidTypes.size(); i++) {
        TypeKey subtypeKey = SubtypeKeyUtil.getSubtypeKeyForSubType(allValidTypes.get(i));
        Integer subTypeValue = DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(subtypeKey);
        subTypePred.append(subTypeValue);
        if (i < (allValidTypes.size() - 1)) {
          subTypePred.append(", ");
        }
      }
      subTypePred.append(" )");
      return subTypePred.toString();
    }
  }

  /* Restricts the subtype column to the given type and its subtypes, using typecodes. */
  private String getInSubtypeSQLByCode(IEntityType type, String subtypeColumnName) {
    // Same shape as the ID form but with quoted typecodes, for example "SubType IN ( 'A', 'B' )",
    // which matches the codes held in staging tables.
    List<IEntityType> allValidTypes = new ArrayList<>(type.getAllSubtypes());
    allValidTypes.add(type);
    if (allValidTypes.size() == 1) {
      TypeKey subtypeKey = SubtypeKeyUtil.getSubtypeKeyForSubType(type);
      return subtypeColumnName + " = '" + subtypeKey.getCode() + "'";
    } else {
      StringBuilder subTypePred = new StringBuilder(subtypeColumnName + " IN ( ");
      for (int i = 0; i < allValidTypes.size(); i++) {
        TypeKey subtypeKey = SubtypeKeyUtil.getSubtypeKeyForSubType(allValidTypes.get(i));
        subTypePred.append("'").append(subtypeKey.getCode()).append("'");
        if (i < (allValidTypes.size() - 1)) {
          subTypePred.append(", ");
        }
      }
      subTypePred.append(" )");
      return subTypePred.toString();
    }
  }

  //Returns an insert/select string that will copy a table from this staging table to the table this one updates.
  public String getInsertSelect(LoaderIntegrityCheckContainerContext liccc) {
    String tableName = _dbTable.getName();
    //Part 1- Insert
    AbstractStagingColumn[] columns = _allColumns;

    StringBuilder sb = new StringBuilder();
    sb.append("INSERT INTO ").append(tableName);

    //Part 2 - "Select stgCol, stgCol2, ..."
    boolean first;
   StringBuilder selectSB = new StringBuilder();
    selectSB.append("SELECT ");

    StringBuilder colListSB = new StringBuilder("(");
    first = true;

    // Columns with no source column, or loaded by a callback, are left out; every other column
    // contributes its name and its insert-select expression, in _allColumns order.
    for (AbstractStagingColumn stagingColumn : columns) {
      SourceColumn sourceColumn = stagingColumn.getSourceColumn();

      if (sourceColumn == null ||
          sourceColumn.isLoadedByCallback()) {
        continue; //skip the columns that cannot be copied from the staging table verbatim
      }

      if (!first) {
        colListSB.append(", ");
        selectSB.append(", ");
      } else {
        first = false;
      }

      colListSB.append(sourceColumn.getName());

      selectSB.append(stagingColumn.getInsertSelectString(liccc, null));
    }  // for each column in the current DBTable

    // Callback pairs are appended after the staging columns, each with a leading comma, so at
    // least one staging column must already have been emitted.
    LoaderCallback[] lcs = liccc.getLoaderCallbacks();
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

    // Add join clause if any
    for (LoaderCallback lc : lcs) {
      String joinClause = lc.getJoinClause(liccc, _dbTable.getTableMetadata());
      if (joinClause != null && joinClause.length() > 0) {
        selectSB.append(" ").append(joinClause);
      }
    }

    colListSB.append(") ");
    // The result has the shape "INSERT INTO T(A, B, X) SELECT exprA, exprB, srcX FROM stg
    // <joins>".
    sb.append(colListSB).append(selectSB);

    return sb.toString();
  }

  public boolean overwriteStagingTable() {
    // The flag comes from table metadata; when it is set, clearOverwritten truncates the table,
    // its own checks are skipped, and other tables' foreign key and one-to-one checks stop short
    // of it.
    return _dbTable.getTableMetadata().isOverwrittenInStagingTable();
  }

  private boolean skipSourceColumnForIntegrityCheck(SourceColumn sc) {
    // A column is skipped when it is missing, not loadable, or overwritten in the staging table.
    return (sc == null || !sc.isLoadable() || sc.isOverwrittenInStagingTable());
  }

  /**
   * Shared base of the two insert handlers: it holds the column order, the bundle used to
   * translate values, and the SQL text passed to the parent.
   */
  private static abstract class DBTableAbstractPreparedUpdateStatementHandler extends AbstractPreparedStatementHandler implements PreparedStatementHandler {
    AbstractStagingColumn[] _ascs;
    Bundle _bundle;
    DBStagingTable _stagingTable;

    DBTableAbstractPreparedUpdateStatementHandler(DBStagingTable stagingTable, AbstractStagingColumn[] ascs, String sql, Bundle bundle) {
      super(sql);
      _stagingTable = stagingTable;
      _ascs = ascs;
      _bundle = bundle;
    }

    /**
     * A failure to prepare is wrapped in a DBException that carries the SQL text.
     */
    PreparedStatement prepareStatement(Connection conn) {
      try {
        return conn.prepareStatement(getSqlStatementText());
      }
      catch (SQLException sqle) {
        throw new DBException(new com.elnovio.pl.system.locale.DisplayKey("Java.LoaderIntegrityCheck.PreparedStatementError"), new Object[] {getSqlStatementText()}, sqle);
      }

    }

    /**
     * Binds one row, starting at parameter 1, in the same column order used to build the INSERT
     * text.
     */
    void setParameters(PreparedStatement ps, EntityRow row) {
      try {
        int paramIdx = 1;
        for (AbstractStagingColumn asc : _ascs) {
          SourceColumn column = asc.getSourceColumn();
          Object value = null;
          DBColumnMetadata declaredField = TableMetadata.getTableMetadata(row.getType()).getColumnByName(column.getName());
          IEntityPropertyInfo propertyInfo = null;
          // A value is read only when the row's type declares the column, has property info for
          // it, and is the property's owner type or a subtype of it; otherwise the value stays
          // null before translation.
          if (declaredField != null) {
            propertyInfo = declaredField.getPropertyInfo(row.getType());
            if (propertyInfo != null) {
              if (TypeUtil.isNominallyOrStructurallyAssignable(propertyInfo.getOwnersType_Entity(), row.getType())) {
                value = row.getColumnValue(propertyInfo);
              }
            }
          }
          // The staging column may replace the value with its staging form, using the bundle,
          // before the data type converts it to a JDBC value.
          value = asc.translateSourceObjectToStagingTableObject(_bundle, row, value);
          IPersistentDataType dataType = asc.getDataType().asPersistentDataType();
          Object jdbcValue = dataType.beanToJdbc(propertyInfo, value);

          getDBSupport().setObject(ps, paramIdx++, jdbcValue, dataType.getJdbcType());
        }
      }
      catch (SQLException sqle) {
        if (ps != null) {
          try {
            ps.close();
          } catch (Throwable t) {
          }
        }
        throw new DBException(new com.elnovio.pl.system.locale.DisplayKey("Java.LoaderIntegrityCheck.PreparedStatementError"), new Object[] {getSqlStatementText()}, sqle);
      }
    }

  }

  private static class NonBatchPreparedUpdateStatementHandler extends DBTableAbstractPreparedUpdateStatementHandler {
    private final EntityRow _entityRow;

    NonBatchPreparedUpdateStatementHandler(DBStagingTable stagingTable, AbstractStagingColumn[] ascs, String sql, EntityRow entityRow, Bundle bundle) {
      super(stagingTable, ascs, sql, bundle);
      _entityRow = entityRow;
    }

    /**
     * Prepares the statement and binds the single row; the caller runs it with executeUpdate.
     */
    @Override
    public PreparedStatement prepare(Connection conn) {
      PreparedStatement ps = prepareStatement(conn);
      setParameters(ps, _entityRow);
      return ps;
    }

    @Override
    @NotNull
    public List<?> getSqlParameterValues() {
      // The bound row is reported as the only parameter value.
      return Collections.singletonList(_entityRow);
    }
  }

  private static class BatchPreparedUpdateStatementHandler extends DBTableAbstractPreparedUpdateStatementHandler {
    private final EntityRow[] _entityRows;

    BatchPreparedUpdateStatementHandler(DBStagingTable stagingTable, AbstractStagingColumn[] ascs, String sql, EntityRow[] entityRows, Bundle bundle) {
      super(stagingTable, ascs, sql, bundle);
      _entityRows = entityRows;
    }

    /**
     * Binds each row in turn and adds it as a batch entry; the caller runs the batch with
     * executeBatchUpdate.
     */
    @Override
    public PreparedStatement prepare(Connection conn) {
      PreparedStatement ps = prepareStatement(conn);
      for (EntityRow entityRow : _entityRows) {
        setParameters(ps, entityRow);
        try {
          ps.addBatch();
        }
        catch (SQLException sqle) {
          // A failed addBatch closes the statement before the DBException is thrown, so the caller
          // never receives a half-built batch.
          try {
            ps.close();
          } catch (Throwable t) {
          }
          throw new DBException(new com.elnovio.pl.system.locale.DisplayKey("Java.LoaderIntegrityCheck.PreparedStatementError"), new Object[] {getSqlStatementText()}, sqle);
        }
      }
      return ps;
    }

    @Override
    @NotNull
    public List<?> getSqlParameterValues() {
      // All rows are reported as parameter values, in batch order.
      return Arrays.asList(_entityRows);
    }
  }

}
