/*
 * A private static helper queues a DropStoredProcedureStep on the upgrader context, using the
 * catalog support to generate the drop SQL for the given procedure name and recording the table
 * name on the step.
 */
package com.elnovio.pl.system.database.schema;

import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.schema.step.DropStoredProcedureStep;

public class StoredProcedureBuilder {
  private static void dropProcedureStep(
      UpgraderContext upgraderContext,
      DBCatalogSupport dbCatalogSupport,
      String tableName,
      String procedureName) {
    upgraderContext.addStep(
        new DropStoredProcedureStep(
            tableName,
            procedureName,
            dbCatalogSupport.getDropProcedureSQL(procedureName)));
  }
}
