package gw.api.database.upgrade.before;

import gw.lang.PublishInGosu;

import java.util.List;

/**
 * This is a class for select statements.
 */
@PublishInGosu
public interface IBeforeUpgradeSelectBuilder
        extends IBeforeUpgradeJoinableRestriction, IBeforeUpgradeQueryableTable {
    /**
     * Defines description for the current SQL query
     *
     * @param description SQL query description
     * @return IBeforeUpgradeSelectBuilder
     */
    IBeforeUpgradeSelectBuilder withDescription(String description);

    /**
     * Defines whether the current SQL query will be logged
     *
     * @param logSQL boolean. If true it will be logged. If false it won't.
     * @return IBeforeUpgradeSelectBuilder
     */
    IBeforeUpgradeSelectBuilder withLogSQL(boolean logSQL);

    /**
     * It takes a flag rather than no argument, so DISTINCT can be switched either way within a
     * chain.
     */
    IBeforeUpgradeSelectBuilder withDistinct(boolean distinct);

    boolean rowFound();

    /**
     * Executes the query and returns a list of arrays.
     *
     * @param queryProfilerTag A GosuTag
     *
     * @return A List of Object arrays
     */
    List<Object[]> read(Object... queryProfilerTag);

    /**
     * This method returns just a String of the SQL. It doesn't actually run the query on the database.
     *
     * @param queryProfilerTag A GosuTag
     *
     * @return String
     */
    String generateQueryButDontExecute(Object... queryProfilerTag);

    /**
     * Ordering needs BeforeUpgradeOrderBy values, while groupBy below accepts any objects.
     */
    IBeforeUpgradeSelectBuilder orderBy(BeforeUpgradeOrderBy ... column);

    IBeforeUpgradeSelectBuilder groupBy(Object... column);
    
    /**
     * This returns a restriction, not this builder, so calls chained after it apply to the HAVING
     * restriction.
     */
    IBeforeUpgradeRestriction having();

    /**
     * Re-create the full query as a sub-query of another query.
     *
     * @param derivedTableColumns The columns of the derived table, in the order this query returns them.
     *
     * @return IBeforeUpgradeSelectBuilder
     */
    IBeforeUpgradeSelectBuilder createQueryOnDerivedTable(BeforeUpgradeDerivedTableColumn... derivedTableColumns);

    /**
     * Insert all the rows this returns into a particular table. The row must have the same column layout as the table being inserted into.
     *
     * @param intoTable BeforeUpgradeTable which we're inserting into
     * @return IBeforeUpgradeInsertSelectBuilder
     */
    IBeforeUpgradeInsertSelectBuilder insertInto(IBeforeUpgradeTable intoTable);

    /**
     * The set operations take another select builder and return one, so they can be chained with
     * further set operations.
     */
    IBeforeUpgradeSelectBuilder union(IBeforeUpgradeSelectBuilder other);

    IBeforeUpgradeSelectBuilder unionAll(IBeforeUpgradeSelectBuilder other);

    IBeforeUpgradeSelectBuilder intersect(IBeforeUpgradeSelectBuilder other);

    /**
     * Indicates the columns whose values need to be fetched.
     *
     * @param columnsToFetch Objects
     */
    void columnsToFetch(Object... columnsToFetch);
}
