package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;
import com.elnovio.util.Assert;

import java.util.ArrayList;
import java.util.List;

/**
 * A version trigger that copies data from the old "temp table" to the new base table.  This version trigger
 * will do nothing if the destination base table is non-empty.
 */
public class PopulateBaseTableFromTempTableVersionTrigger extends AbstractDMLVersionTrigger {
  /**
   * The table to populate.
   */
  private AbstractDBTable _table;
  /**
   * The name of the table to populate.
   */
  private String _tableName;

  /**
   * Constructs a new PopulateBaseTableFromTempTableVersionTrigger.
   *
   * @param schemaMajorVersion          the product major version
   * @param platformDataModelSchemaVersion            the core schema version
   * @param dataModelSchemaVersion        the version applied to the schema
   * @param table                   the table to populate
   */
   public PopulateBaseTableFromTempTableVersionTrigger(int schemaMajorVersion,
                                                      int platformDataModelSchemaVersion,
                                                      int dataModelSchemaVersion,
                                                      AbstractDBTable table) {
    // The table name is read once here and reused for every statement and for the description.
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    
    _table = table;
    _tableName = _table.getName();
  }  
  
  // --- Overridables
  /**
   * Gets a human-readable description for this trigger.
   *
   * @return the human-readable description
   */
  @Override
  public String getDescription() {
    return "Populate " + _tableName + " with the contents of its temp table";
  }


  /**
   * Both the base table and its temp table are reported, because the copy reads one and writes the
   * other.
   */
  @Override
  protected String[] getParallelTables() {
    return new String[]{_tableName, _table.getUpgradeSupport().getTempTableName()};
  }

  // --- Protecteds

  protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
    List sqls = new ArrayList();

    // The copy runs only into an empty base table. Any existing row, including one left by an
    // earlier run, makes this trigger emit nothing, so rows are never duplicated.
    Integer count = getDatabase().selectInteger("select count(*) from " + _table.getName());
    if (count == null) {
      Assert.check("Expected to get non-null count from " + _table.getName());
    }

    if (count != 0) {
      return new WrappedSQLStatement[0];
    }
    
    // Identity insert is switched on before the copy and off after it, so the copy can write the
    // identity values held in the temp table. A null SQL string means the dialect needs no such
    // statement, and the step is skipped.
    if (_table.getUpgradeSupport().hasPhysicalIdentityColumn()) {
      {
        // Execute SQL to set identity insert on
        String sql = getDBSupport().getEnableIdentityInsertSQL(_table.getName(), true);
  
        if (sql != null) {
          sqls.add(new WrappedSQLStatement(sql, "Enable identity insert",
            SQLStatementType.TC_ENABLEIDENTITYINSERT, _table.getName()));
        }
      }
    }
    
    // Copy the temp table rows into the base table
    sqls.add(new WrappedSQLStatement(_table.getUpgradeSupport().getInsertSelectFromTempTableIntoSourceTableSql(), getDescription(),
                                      SQLStatementType.TC_INSERT, _table.getName()));

    if (_table.getUpgradeSupport().hasPhysicalIdentityColumn()) {
      {
        // Execute SQL to set identity insert off
        String sql = getDBSupport().getEnableIdentityInsertSQL(_table.getName(), false);
  
        if (sql != null) {
          sqls.add(new WrappedSQLStatement(sql, "Disable identity insert",
            SQLStatementType.TC_DROPFK, _table.getName()));
        }
      }
    }
 
    // Statements run in list order: enable identity insert, copy, disable identity insert.
    return (WrappedSQLStatement[]) sqls.toArray(new WrappedSQLStatement[sqls.size()]);
  }
}
