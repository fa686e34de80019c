package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance per typelist table. It changes the length of that table's type code column to the
 * length the data model now declares.
 */
public class ExpandTypelistCodeColumnVersionTrigger extends AbstractDMLVersionTrigger {
  private DBTypeListTable _table;

  public ExpandTypelistCodeColumnVersionTrigger(DBTypeListTable table, int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    _table = table;
  }

  /**
   * The DML runs only when both the table and its type code column already exist in the database.
   * Otherwise there is nothing to widen.
   */
  protected boolean isDMLNecessary(Upgrader upgrader, SQLInstrumentor sqlInstrumentor) {
    SourceColumn sourceColumn = _table.getTypeCodeColumn();
    if (!tableExists(_table.getName())) {
      return false;
    }
    else {
      return columnExists(_table.getName(), sourceColumn.getName());
    }
  }

  /**
   * Returns the statement that alters the length of the type code column,
   * or no statement if the table is not in the database schema.
   */
  protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
    List<WrappedSQLStatement> ret = new ArrayList<WrappedSQLStatement>();
    SourceColumn sourceColumn = _table.getTypeCodeColumn();
    // This second guard checks the upgrader's schema metadata. If the table is absent there, an
    // empty array is returned instead of a statement.
    if (upgrader.getUpgraderContext().getDatabaseSchema().getTable(_table.getName()) != null) {
      // The table needed must exists in the metadata
      String[] alterLengthSQL = DatabaseDependencies.getDatabase().getDBCatalogSupport().alterColumnSQL(sourceColumn.getTable(), sourceColumn).withLength().getSql();
      // Only element 0 is wrapped, so this relies on the catalog support producing exactly one
      // statement for a length change.
      assert(alterLengthSQL.length == 1);
      ret.add(new WrappedSQLStatement(alterLengthSQL[0], getDescription(), SQLStatementType.TC_DELETE, _table.getName()));
    }
    return ret.toArray(new WrappedSQLStatement[ret.size()]);
  }

  /**
   * Description of the version trigger.
   *
   * @return the description of this version trigger.
   */
  public String getDescription() {
    return "Expands the size of the type code column in all type list tables from 22 to 50";
  }
}
