/*
 * Decides whether Oracle queries get parallel DML optimizers. A per-instance flag set by
 * setParallelDml is honoured unless the upgrader configuration's parallel DML type is disable.
 * When parallel DML is used, both optimizers receive the same configured degree of parallelism.
 */
package com.elnovio.pl.system.database.query.optimizer.oracle;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.server.config.database.OraParallelDmlType;

import gw.entity.IEntityType;

public class ParallelDmlSetting {

  private boolean _parallelDml = false;

  public void setParallelDml(boolean parallelDml) {
    _parallelDml = parallelDml;
  }

  private boolean useParallelDml() {
    OraParallelDmlType oraParallelDmlType = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getOraParallelDmlType();
    // The disable setting overrides the flag. Any other configured type defers to setParallelDml's
    // value, which starts as false.
    switch (oraParallelDmlType) {
      case disable:
        return false;
      default:
        return _parallelDml;
    }
  }

  private static int getDegreeOfParallelism(){
    return DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getDegreeOfParallelism();
  }

  public void addParallelDmlOptimizersIfEnabled(Query query, IEntityType entityType) {
    if (useParallelDml()) {
      int degreeOfParallelism = getDegreeOfParallelism();
      query.addOptimizer(new SetDegreeOfParallelism(degreeOfParallelism, entityType));
      query.addOptimizer(new AlterSessionParallelDml(degreeOfParallelism));
    }
  }
}
