package gw.api.database.upgrade.after;

import gw.api.database.IInsertSelectBuilder;
import gw.api.database.IUpdateBuilder;
import gw.api.database.Query;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bean;

/**
 * A table as an after-upgrade trigger sees it: its structure is changed as before the upgrade,
 * its rows are read and written through the entity queries of the upgraded data model.
 */
@PublishInGosu
public interface IAfterUpgradeTable<T extends Bean>
{
  String getName();

  /**
   * Whether the table exists in the database.
   */
  boolean exists();

  IAfterUpgradeTable<T> drop();

  IAfterUpgradeTable<T> rename(String newTableName);

  IAfterUpgradeColumn getColumn(String name);

  IAfterUpgradeTable<T> dropColumns(IAfterUpgradeColumn... columns);

  /**
   * A query over the rows of the table's entity type.
   */
  Query<T> query();

  IUpdateBuilder update();

  /**
   * Inserts into this table the rows selected from the given table.
   */
  IInsertSelectBuilder insertSelect(IAfterUpgradeTable<?> from);
}
