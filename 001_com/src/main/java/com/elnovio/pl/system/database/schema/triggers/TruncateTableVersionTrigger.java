package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.DBForeignKey;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

import java.util.ArrayList;
import java.util.List;

/**
 * Trigger that truncates a table, dropping incoming foreign keys if necessary.
 */
public class TruncateTableVersionTrigger extends AbstractDDLVersionTrigger {
  private AbstractDBTable _table;
  private boolean _alwaysTruncate;

  /**
   * Constructor.
   *
   * @param schemaMajorVersion the major version ID from the platform XML file
   * @param platformDataModelSchemaVersion the version ID from the platform XML schema file
   * @param dataModelSchemaVersion the version ID of the whole data model from the final schema
   *     upgrade XML file for the entire data model
   * @param table the table to truncate
   * @param alwaysTruncate true to truncate the table even if it is empty
   */
  public TruncateTableVersionTrigger(
      int schemaMajorVersion,
      int platformDataModelSchemaVersion,
      int dataModelSchemaVersion,
      AbstractDBTable table,
      boolean alwaysTruncate) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);

    _table = table;
    _alwaysTruncate = alwaysTruncate;
  }

  /** {@inheritDoc} */
  @Override
  public String getDescription() {
    return "Truncate table "
        + _table.getName()
        + (_alwaysTruncate ? " if it exists" : " if it exists and is populated");
  }

  /**
   * @param upgrader the upgrader
   * @return true if DDL needs to be executed, false if it can be skipped.
   */
  @Override
  protected boolean isDDLNecessary(final Upgrader upgrader) {
    // A missing table is skipped rather than treated as an error.
    if (!tableExists(_table.getName())) {
      return false;
    }

    if (_alwaysTruncate) {
      return true;
    }

    // Unless alwaysTruncate is set, an empty table is left alone, and its incoming foreign keys
    // stay in place.
    return (DatabaseDependencies.getDatabase().selectInteger("SELECT COUNT(*) FROM " + _table.getName()).intValue() > 0);
  }

  /** Returns the DDL statements that will execute this trigger. */
  @Override
  protected WrappedSQLStatement[] getDDLStatements(Upgrader upgrader) {
    final DBPrimaryKey primaryKey = _table.getPrimaryKey();
    if (primaryKey == null) {
      // Without a primary key no foreign keys can reference the table, so just truncate it
      return new WrappedSQLStatement[] {
          getTruncateTableStatement()
      };
    }

    // Only include foreign key constraints that actually exist in the db.
    List activeReferencingFKs = new ArrayList();
    DBForeignKey[] referencingFKs = primaryKey.getReferencingFKs();
    for (int i = 0; i < referencingFKs.length; i++) {
      DBForeignKey foreignKey = referencingFKs[i];
      final AbstractDBTable referencingTable = foreignKey.getReferencingColumn().getTable();
      // A referencing table or column may already be absent from the database. Updating it would
      // fail, so such keys are skipped.
      if (tableExists(referencingTable.getName())
          && columnExists(
              referencingTable.getName(), foreignKey.getReferencingColumn().getName())) {
        activeReferencingFKs.add(foreignKey);
      }
    }

    List stmts = new ArrayList();

    for (int i = 0; i < activeReferencingFKs.size(); i++) {
      DBForeignKey foreignKey = (DBForeignKey) activeReferencingFKs.get(i);
      final SourceColumn referencingColumn = foreignKey.getReferencingColumn();
      // Nulling each referencing column first leaves no rows pointing at this table before the
      // keys are dropped and the table is truncated.
      String sql =
          "UPDATE "
              + referencingColumn.getTable().getName()
              + " SET "
              + referencingColumn.getName()
              + " = NULL";
      stmts.add(
          new WrappedSQLStatement(
              sql,
              "Set all values of "
                  + getQualifiedName(
                      referencingColumn.getTable().getName(), referencingColumn.getName())
                  + " to NULL",
              SQLStatementType.TC_UPDATE,
              referencingColumn.getTable().getName()));
    }

    // The drop list comes from the live catalog. It can cover keys that are not in
    // activeReferencingFKs.
    String[] sqls = getDatabase().getDBCatalogSupport().getDropReferencingForeignKeysSQL(_table.getName());
    for (int i = 0; i < sqls.length; i++) {
      stmts.add(
          new WrappedSQLStatement(
              sqls[i], "Drop foreign key", SQLStatementType.TC_DROPFK, null));
    }

    // Truncation comes last, after every referencing key has been dropped.
    stmts.add(getTruncateTableStatement());

    return (WrappedSQLStatement[]) stmts.toArray(new WrappedSQLStatement[stmts.size()]);
  }

  private WrappedSQLStatement getTruncateTableStatement() {
    return new WrappedSQLStatement(
        getDBSupport().getTruncateTableSQL(_table.getName()),
        getDescription(),
        SQLStatementType.TC_TRUNCATETABLE,
        _table.getName());
  }
}
