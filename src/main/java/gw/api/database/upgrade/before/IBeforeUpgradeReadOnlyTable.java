package gw.api.database.upgrade.before;

import gw.lang.PublishInGosu;

/**
 * A table as it stands in the database before the upgrade, for reading and querying only.
 */
@PublishInGosu
public interface IBeforeUpgradeReadOnlyTable {

  String getName();

  /**
   * Whether the table exists in the database.
   */
  boolean exists();

  /**
   * Whether the table exists in the (new) data model.
   */
  boolean existsInDatamodel();

  IBeforeUpgradeReadOnlyColumn getColumn(String name);

  /**
   * A select on this table.
   */
  IBeforeUpgradeSelectBuilder query();
}
