package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.util.Assert;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base class for triggers that execute DDL statements (createtable, addcolumn)
 */
public abstract class AbstractDDLVersionTrigger extends SpecifiedExecutionTimeTrigger {
  AbstractDDLVersionTrigger( int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion ) {
    super( schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion );
  }

  /**
   * The subclass's isDDLNecessary is asked only after the base version check passes.
   */
  @Override
  public boolean shouldExecute( Upgrader upgrader, SchemaVersion oldVersion, SchemaVersion upgradingToVersion ) {
    if ( super.shouldExecute(upgrader, oldVersion, upgradingToVersion) ) {
      return isDDLNecessary( upgrader );
    }

    return false;
  }

  /**
   * DDL triggers run before schema inspection unless a subclass overrides this.
   */
  protected ExecutionTime getExecuteTime() {
    return ExecutionTime.BEFORE_SCHEMA_INSPECTION;
  }

  /**
   * Statements run in array order, and instrumentation brackets each one, recording the row count
   * the database reports.
   */
  protected void execute( Upgrader upgrader ) {
    WrappedSQLStatement[] sql = getDDLStatements( upgrader );

    for ( int i = 0; i < sql.length; i++ ) {
      upgrader.getUpgraderContext().getInstrumentation().beginVersionTriggerStatement( sql[i] );
      int numRows = getDatabase().update( sql[i].getSql() );
      upgrader.getUpgraderContext().getInstrumentation().endVersionTriggerStatement( numRows );
    }
  }

  /*
   * A list which must NOT allow duplicates
   */
  private class NoDuplicatesArrayList extends ArrayList {
    /**
     * Strings are stored lower-cased. A string equal to an earlier one, ignoring case, is dropped
     * and the call returns false. A null string is never stored.
     */
    public boolean add( Object obj ) {
        Assert.check(obj instanceof String ? null : "NoDuplicatesArrayList needs a string");
        // since this is only being used as a list of sqls for dropping tables and removing constraints
        // we only care about unique strings, case-insensitive
        String str = (String) obj;
        if ( str == null || contains( str.toLowerCase() ) ) {
          return false;
        } else {
          return super.add( str.toLowerCase() );
        }
    }
  }

  /**
   * Returns the primary key name of the table as found in the database.
   *
   * @param tableName native or external table name
   * @return primary key name
   */
  String getPrimaryKeyName( Upgrader upgrader, String tableName ) {
    return getDBCatalogSupport().getPrimaryKeyNameFromDatabase( tableName );
  }

  /**
   * Collects lower-cased, de-duplicated drop statements in this order: this table's own foreign
   * keys, then, only if the table has a primary key, the foreign keys from other tables that point
   * at it, and last the primary key. The referencing keys come before the primary key because the
   * database will not drop a key that is still referenced.
   */
  List dropReferentialIntegrity( Upgrader upgrader, String tableName ) {
    List sqlList = new NoDuplicatesArrayList();
    String[] sqls = null;
    String sql = null;

    // drop all foreign keys on this tablename which are not EntityPK type (self-referencing Entities)
    sqls = getDBCatalogSupport().getDropNonSelfReferencingForeignKeysSQL(tableName);
    for (int i = 0; i < sqls.length; i++) {
        sqlList.add(sqls[i]);
    }

    // drop all foreign keys on this to the tablename from other tables (self-referencing Entities)
    // Only drop these if the table has a primary key.
    if ( getDBCatalogSupport().getPrimaryKeyNameFromDatabase( tableName ) != null ) {
      sqls = getDBCatalogSupport().getDropReferencingForeignKeysSQL(tableName);
      for (int i = 0; i < sqls.length; i++) {
          sqlList.add(sqls[i]);
      }

      // drop the primary key for this table
      sql = getDBCatalogSupport().getDropPrimaryKeySQL(tableName);
      sqlList.add(sql);
    }

    return sqlList;
  }

  /**
   * Get a drop table statement for this table.
   *
   */
  protected String getDropTableStatement( Upgrader upgrader, AbstractTable table ) {
    return getDBCatalogSupport().getDropTableSQL( table.getName() );
  }

  /**
   * Allows sub-classes to skip unnecessary DDL statements.
   */
  protected abstract boolean isDDLNecessary( Upgrader upgrader );

  /**
   * Generates the SQL statements to be executed.
   */
  protected abstract WrappedSQLStatement[] getDDLStatements( Upgrader upgrader );
}
