/*
 * Plugs the platform's concluding DDL into the upgrade. During an upgrade, addUpgradeSteps queues
 * one step ordered by ExecOrderKey.CONCLUDING_DDL, while create runs the same DDL at once. Both
 * first ask the catalog support whether the platform requires it, and both take the SQL from the
 * DDL support.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.upgrade.IUpgradeSupport;
import com.elnovio.pl.system.database.datamodel.upgrade.IUpgradeableDatabaseObject;
import com.elnovio.pl.system.database.schema.ExecOrderKey;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.upgrade.UpgradeOperationUtil;
import com.elnovio.pl.system.database.upgrade.step.UpgradeStep;

/**
 * The DDL a platform runs at the end of every upgrade, after all other DDL steps. Platforms that need none
 * add no step.
 */
public class DBFinalUpgradeSQL implements IUpgradeableDatabaseObject {

  public IUpgradeSupport getUpgradeSupport() {
    return new IUpgradeSupport() {
      public void addUpgradeSteps(UpgraderContext upgraderContext) {
        if (DatabaseDependencies.getDatabase().getDBCatalogSupport().requiresConcludingDDL()) {
          upgraderContext.addStep(new ConcludingDDLStep());
        }
      }

      public void create() {
        if (DatabaseDependencies.getDatabase().getDBCatalogSupport().requiresConcludingDDL()) {
          UpgradeOperationUtil.executeSQL(DatabaseDependencies.getDatabase().getDBDdlSupport().getUpgradeConcludingDDL());
        }
      }

      public void drop() {
        // Drop always throws UnsupportedOperationException, so callers must not try to drop this
        // object.
        throw new UnsupportedOperationException("Concluding upgrade DDL cannot be dropped");
      }
    };
  }

  public boolean isTemporary() {
    return false;
  }

  private static class ConcludingDDLStep extends UpgradeStep {

    ConcludingDDLStep() {
      super(ExecOrderKey.CONCLUDING_DDL, "Running the platform's concluding upgrade DDL.");
    }

    /**
     * The step touches no single table or column, so both getters return null.
     */
    public String getTableName() {
      return null;
    }

    public String getColumnName() {
      return null;
    }

    /**
     * Takes the DDL through the step's own getDBDdlSupport and runs it without checking
     * requiresConcludingDDL again, because that check was made when the step was queued.
     */
    public void execute() {
      UpgradeOperationUtil.executeSQL(getDBDdlSupport().getUpgradeConcludingDDL());
    }
  }
}
