/*
 * Builds an upgrade step that creates a table's primary key. The catalog support generates the SQL
 * from the table name, the key and the tablespace, and the table and key column names are recorded
 * for reporting.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.schema.OrderKeys;

public class CreatePrimaryKeyStep extends UpdateDatabaseStatisticsAfterStep {
  public CreatePrimaryKeyStep(final AbstractTable abstractTable, final DBPrimaryKey primaryKey) {
    super(OrderKeys.CREATE_PRIMARY_KEY, abstractTable);
    final String sql = this.getDBCatalogSupport().getCreatePrimaryKeySQL(abstractTable.getName(), primaryKey, abstractTable.getTableSpaceName());
    String columnName = primaryKey.getKeyColumn().getName();
    setTblName(abstractTable.getName());
    setColName(columnName);
    setSql(sql);
  }
}
