/*
 * Test hook: when ACTION is non-null, maybeAddStepForTesting adds an upgrade step ordered at
 * POPULATE_TABLE whose execute runs ACTION; when it is null, nothing is added.
 */
package com.elnovio.pl.system.database.upgrade.rolling;

import com.elnovio.pl.system.database.schema.ExecOrderKey;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.upgrade.step.UpgradeStep;

class RollingUpgradeStepForTesting {
  static Runnable ACTION = null;
  static void maybeAddStepForTesting(UpgraderContext upgraderContext){
    if (ACTION != null) {
      upgraderContext.addStep(new UpgradeStep(ExecOrderKey.POPULATE_TABLE, "For testing") {
        @Override
        public String getTableName() {
          return "TestingTable";
        }

        @Override
        public String getColumnName() {
          return "TestingColumn";
        }

        @Override
        public String getDescription() {
          return "Dummy step for testing";
        }

        @Override
        public void execute() {
          // ACTION is read when the step executes, not when it is added, so resetting it in
          // between changes or breaks what runs.
          RollingUpgradeStepForTesting.ACTION.run();
        }
      });
    }
  }
}
