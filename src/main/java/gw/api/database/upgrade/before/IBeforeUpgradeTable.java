package gw.api.database.upgrade.before;

import gw.datatype.IDataType;
import gw.lang.PublishInGosu;
import gw.util.Pair;

/**
 * Everything you want to do with the table.
 *
 * @see IBeforeUpgradeQueryableTable
 */
@PublishInGosu
public interface IBeforeUpgradeTable
        extends IBeforeUpgradeReadOnlyTable {
    /**
     * This overrides only to narrow the return type to a writable column.
     */
    @Override
    IBeforeUpgradeColumn getColumn(String name);

    IBeforeUpgradeInsertBuilder insert();

    IBeforeUpgradeInsertSelectBuilder insertSelect(IBeforeUpgradeTable from);

    IBeforeUpgradeInsertSelectBuilder insertSelect(IBeforeUpgradeSelectBuilder from);

    IBeforeUpgradeDeleteBuilder delete();

    IBeforeUpgradeUpdateBuilder update();

    /**
     * Drop, create and the other structural operations return a table, so calls can be chained.
     */
    IBeforeUpgradeTable drop();

    IBeforeUpgradeTable create();

    /**
     * Creates a new temporary table with the structure of this table.
     *
     * @return IBeforeUpgradeTable
     */
    IBeforeUpgradeTable createNewTempTableBasedOnThis();

    IBeforeUpgradeTable createNewTempTableBasedOnCurrentSchema();

    /**
     * This uses generic varargs, so each call creates an array of Pair and callers get an
     * unchecked generic array creation warning.
     */
    IBeforeUpgradeTable createAsNewTempTable(Pair<String, IDataType>... newColumnNamesAndTypes);

    IBeforeUpgradeTable rename(String newTableName);

    IBeforeUpgradeTable truncate();

    IBeforeUpgradeTable dropAllIndexes();

    IBeforeUpgradeTable createAllIndexes();

    /**
     * The unique flag comes first because the columns are varargs. The index columns follow in the
     * order given.
     */
    IBeforeUpgradeTable createIndex(boolean unique, String... columns);

    IBeforeUpgradeTable updateStatistics();

    IBeforeUpgradeTable dropPrimaryKey();

    IBeforeUpgradeTable createPrimaryKey();

    IBeforeUpgradeTable dropAllFKsToMe();

    IBeforeUpgradeTable dropAllFKs();

    /**
     * Drops the given columns.
     *
     * @param columns Array of columns to drop.
     *
     * @return The table with necessary columns dropped.
     */
    IBeforeUpgradeTable dropColumns(IBeforeUpgradeColumn... columns);

    /**
     * For the given columns, adjust their types to match the new version of the datamodel.
     *
     * @param columns Columns to adjust.
     *
     * @return The table with the columns adjusted.
     */
    IBeforeUpgradeTable alterMultipleColumnsToMatchDatamodel(IBeforeUpgradeColumn... columns);

    /**
     * Create a temporary column with the given name and datatype.
     *
     * @param name Name of the column to create
     * @param dataType Datatype of the new column
     *
     * @return BeforeUpgradeColumn that's been created
     */
    IBeforeUpgradeColumn createTempColumn(String name, IDataType dataType);
}
