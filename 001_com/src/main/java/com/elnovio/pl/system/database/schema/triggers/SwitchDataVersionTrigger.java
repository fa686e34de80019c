package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;
import com.elnovio.util.Assert;

/**
 * Moves all data of a non-partitioned table to its temp table with the SQL Server SWITCH option.
 */
public class SwitchDataVersionTrigger extends AbstractDDLVersionTrigger {
  private AbstractDBTable _table;
  private String _columnName;

  /**
   * Constructor.
   *
   * @param schemaMajorVersion the major version ID from the platform XML file
   * @param platformDataModelSchemaVersion the version ID from the platform XML schema file
   * @param dataModelSchemaVersion the version ID of the whole data model from the final schema
   *     upgrade XML file for the entire data model
   * @param table switch data from this table
   */
  public SwitchDataVersionTrigger(
      int schemaMajorVersion,
      int platformDataModelSchemaVersion,
      int dataModelSchemaVersion,
      AbstractDBTable table) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);

    _table = table;

    // Counts sys.partitions rows for the heap or clustered index (index_id 0 or 1). Exactly one
    // means the table is unpartitioned. A missing table gives 0 and fails the check. This query
    // runs when the trigger is constructed.
    int numPartitions =
        getDatabase()
            .selectInteger(
                "SELECT count(*) FROM sys.partitions WHERE [object_id] = OBJECT_ID('"
                    + _table.getName()
                    + "') AND index_id <= 1");

    Assert.check(
            numPartitions == 1
                ? null
                : "Cannot use SQL Server SWITCH option to move all data from a partitioned table " + _table.getName());
  }

  /**
   * @param upgrader the upgrader
   * @return true if DDL needs to be executed, false if it can be skipped.
   */
  @Override
  protected boolean isDDLNecessary(final Upgrader upgrader) {
    // DDL runs only where the catalog reports no sequence support.
    return !getDBCatalogSupport().supportsSequences();
  }

  /** Returns the DDL statements that will execute this trigger. */
  @Override
  protected WrappedSQLStatement[] getDDLStatements(Upgrader upgrader) {
    // SWITCH moves the rows by reassigning storage, not by copying. The temp table must already
    // exist, be empty and match the source structure.
    return new WrappedSQLStatement[] {
      new WrappedSQLStatement(
          "alter table " + _table.getName() + " switch to " + _table.getTempTableName(),
          "Swtich data from table "
              + _table.getName()
              + " to "
              + _table.getTempTableName(),
          SQLStatementType.TC_OTHER,
          _table.getName())
    };
  }

  /**
   * Get a String describing this trigger.
   */
  @Override
  public String getDescription() {
    return "Swtich data from table "
        + _table.getName()
        + " to "
        + _table.getTempTableName();
  }
}
