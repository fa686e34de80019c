package gw.api.database.upgrade.before;

import gw.lang.PublishInGosu;

/**
 * A column to be modified in the database schema as part of an upgrade.
 * Each method returns this column so that calls can be chained.
 */
@PublishInGosu
public interface IBeforeUpgradeColumn
    extends IBeforeUpgradeReadOnlyColumn
{
  /**
   * Drops this column from the database schema.
   */
  public IBeforeUpgradeColumn drop();

  /**
   * Creates this column in the database schema.
   */
  public IBeforeUpgradeColumn create();

  /**
   * Creates this column as non-nullable, filled with the given initial value.
   */
  public IBeforeUpgradeColumn createNonNullableWithInitialValue(Object initialValue);

  /**
   * Creates this column as nullable, filled with the given initial value.
   */
  public IBeforeUpgradeColumn createNullableWithInitialValue(Object initialValue);

  /**
   * Drops the indexes associated with the column.
   */
  public IBeforeUpgradeColumn dropAllIndexes();

  /**
   * Creates the indexes associated with the column.
   */
  public IBeforeUpgradeColumn createAllIndexes();

  /**
   * Updates the statistics for the column.
   */
  public IBeforeUpgradeColumn updateStatistics();

  /**
   * Drops the statistics for the column if the DBMS requires it.
   */
  public IBeforeUpgradeColumn dropStatisticsIfRequiredByDBMS();

  /**
   * Drops the foreign key of the column, if there is one.
   */
  public IBeforeUpgradeColumn dropForeignKeyIfAny();

  /**
   * Renames the column.
   */
  public IBeforeUpgradeColumn rename(String newColumnName);

  /**
   * Alters the column type to match the data model.
   */
  public IBeforeUpgradeColumn alterColumnTypeToMatchDatamodel();

  /**
   * Alters the column to be nullable.
   */
  public IBeforeUpgradeColumn alterColumnToNullable();
}
