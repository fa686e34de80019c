package gw.api.database.upgrade.before;

import gw.lang.PublishInGosu;

/**
 * A database function over columns or values (sum, count, literal...), made by
 * {@link BeforeUpgradeDBFunction}, to select, compare or group by.
 */
@PublishInGosu
public interface IBeforeUpgradeDBFunction {

  /**
   * Whether the function aggregates rows (sum, max, count...).
   */
  boolean isAggregate();
}
