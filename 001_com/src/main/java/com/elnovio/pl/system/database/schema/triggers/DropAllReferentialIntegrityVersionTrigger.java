/*
 * Produces statements that drop every foreign key and then every primary key in the schema the
 * upgrader builds. The SQL comes from the data model's upgrade support, grouped by table, and each
 * string is wrapped with its table name and statement type. Foreign keys come first in the array
 * because a primary key still referenced by a foreign key generally cannot be dropped.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DropAllReferentialIntegrityVersionTrigger extends AbstractDDLVersionTrigger {
  List _sqlList = new ArrayList();
  Set _sqlSet = new HashSet();

  public DropAllReferentialIntegrityVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
  }

  public String getDescription() {
    return "Drop all referential integrity";
  }

  /**
   * Always true here; the database-specific subclasses override this to limit the drop to one kind
   * of database.
   */
  protected boolean isDDLNecessary(Upgrader upgrader) {
    return true;
  }

  protected WrappedSQLStatement[] getDDLStatements(Upgrader upgrader)
  {
    // The upgrader's instrumentation table types are passed to both the foreign key lookup and the
    // primary key lookup.
    Set<IEntityType> instrumentationIETs =  upgrader.getUpgraderContext().getInstrumentation().getUpgradeInstrumentationTables();
    List stmts = new ArrayList();
    // The schema is built once and shared by both lookups, so foreign and primary key SQL reflect
    // the same snapshot.
    DatabaseSchema databaseSchema = upgrader.buildDatabaseSchema();

    Map<String,List<String>> fkSQLs =  getDatabase().getDataModel().getDataModelUpgradeSupport().getDropAllForeignKeySQLByTable(databaseSchema, instrumentationIETs);
    // Each returned SQL string is wrapped with the table it belongs to and typed as a foreign key
    // drop.
    for( String tableName : fkSQLs.keySet() )
    {
      List<String> riSQLs = fkSQLs.get(tableName);
      for( String riSQL : riSQLs ) {
        stmts.add(new WrappedSQLStatement(riSQL, "Drop foreign key", SQLStatementType.TC_DROPFK, tableName));
      }

    }

    // Primary key drops are appended only after all foreign key drops, which keeps them later in
    // the returned order.
    Map<String, List<String>> pkSQLs = getDatabase().getDataModel().getDataModelUpgradeSupport().getDropAllPrimaryKeySQLByTable(databaseSchema, instrumentationIETs);
      for (String tableName : pkSQLs.keySet()) 
      {
         List<String> riSQLs = pkSQLs.get(tableName);
        for (String riSQL : riSQLs) {
          stmts.add(new WrappedSQLStatement(riSQL, "Drop primary key", SQLStatementType.TC_DROPPK, tableName));
        }
       }

    return (WrappedSQLStatement[]) stmts.toArray(new WrappedSQLStatement[stmts.size()]);

  }

}
