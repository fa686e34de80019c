/*
 * Copies a table's rows into its temp table during upgrade, using one INSERT ... SELECT built by
 * the table's upgrade support from target/source column mappings. getDMLStatements does nothing if
 * the temp table already has rows or the base table does not exist. When the table has a physical
 * identity column, it brackets the insert with identity-insert on and off statements wherever the
 * dialect supplies that SQL.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.TargetSourcePair;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;
import com.elnovio.util.Assert;

import java.util.ArrayList;
import java.util.List;

public class PopulateTempTableFromBaseTableVersionTrigger extends AbstractDMLVersionTrigger {
  private AbstractDBTable _table;
  private String _baseTableName;
  private TargetSourcePair[] _targetSourcePairs;

  /**
   * @param schemaMajorVersion
   * @param platformDataModelSchemaVersion
   * @param dataModelSchemaVersion
   * @param table                          the table that the temp table holds data for.
   * @param targetSourcePairs              a list of column name values used by the constructed SQL to map
   */
  public PopulateTempTableFromBaseTableVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, AbstractDBTable table, TargetSourcePair[] targetSourcePairs) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    _table = table;
    _baseTableName = _table.getName();
    _targetSourcePairs = targetSourcePairs;
  }

  /**
   * Reports the base table and its temp table as the tables this trigger works on, or none when
   * the base table is absent.
   */
  protected String[] getParallelTables() {
    if (!_table.exists()) {
      return new String[0];
    }
    return new String[]{_baseTableName, _table.getUpgradeSupport().getTempTableName()};
  }

  /**
   * The mapping list is appended only when pairs exist; e.g. one pair (A, B) on table T gives
   * "Copy contents of T to its temp table using the following mappings:\ntarget: A, source: B".
   */
  public String getDescription() {
    StringBuffer sb = new StringBuffer();
    if (_targetSourcePairs.length > 0) {
      sb.append(" using the following mappings:");
      for (int ctr = 0; ctr < _targetSourcePairs.length; ctr++) {
        sb.append("\ntarget: ").append(_targetSourcePairs[ctr].getTargetColumnName()).append(", source: ").append(_targetSourcePairs[ctr].getSourceExpression());
      }
    }
    return "Copy contents of " + _baseTableName + " to its temp table" + sb.toString();
  }

  protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
    String tempTableName = _table.getTempTableName();
    Integer count = getDatabase().selectInteger("select count(*) from " + tempTableName);
    if (count == null) {
      Assert.check("Expected to get non-null count from " + tempTableName);
    }

    // A non-empty temp table is taken as already populated, so the copy is skipped rather than
    // duplicating rows on a rerun.
    if (count != 0) {
      return new WrappedSQLStatement[0];
    }

    if (!_table.exists()) {
      return new WrappedSQLStatement[0];
    }

    List sqls = new ArrayList();
    // The enable and disable statements surround the insert so that explicit ID values can be
    // written into an identity column. A null from the dialect adds no statement.
    if (_table.getUpgradeSupport().hasPhysicalIdentityColumn()) {
      String sql = getDBSupport().getEnableIdentityInsertSQL(tempTableName, true);
      if (sql != null) sqls.add(new WrappedSQLStatement(sql, "Enable identity insert", SQLStatementType.TC_ENABLEIDENTITYINSERT, _table.getName()));
    }
    String insertSelect = _table.getUpgradeSupport().getInsertSelectIntoTempTableSql(_targetSourcePairs);
    sqls.add(new WrappedSQLStatement(insertSelect, getDescription(), SQLStatementType.TC_INSERT, _table.getName()));
    if (_table.getUpgradeSupport().hasPhysicalIdentityColumn()) {
      String sql = getDBSupport().getEnableIdentityInsertSQL(tempTableName, false);
      if (sql != null) sqls.add(new WrappedSQLStatement(sql, "Disable identity insert", SQLStatementType.TC_DISABLEIDENTITYINSERT, _table.getName()));
    }
    return (WrappedSQLStatement[]) sqls.toArray(new WrappedSQLStatement[sqls.size()]);
  }
}
