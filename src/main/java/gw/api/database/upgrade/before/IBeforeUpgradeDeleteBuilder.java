package gw.api.database.upgrade.before;

import gw.lang.PublishInGosu;

/**
 * A DELETE on a table before the upgrade, of the rows meeting its conditions.
 */
@PublishInGosu
public interface IBeforeUpgradeDeleteBuilder extends IBeforeUpgradeQueryableTable {

  IBeforeUpgradeDeleteBuilder withDescription(String descriptionForTheQuery);

  IBeforeUpgradeDeleteBuilder withLogSQL(boolean isLogSQL);

  IBeforeUpgradeDeleteBuilder withParallelDml(boolean useParallelDml);

  IBeforeUpgradeRestriction getRestriction();

  IBeforeUpgradeQueryableTable getQueryableTable();

  /**
   * Runs the delete and returns the number of rows deleted.
   */
  int execute();
}
