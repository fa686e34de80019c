/*
 * Fixes SQL Server query-level hints to the after-query position, with final overrides that keep
 * every other position off. The group is wrapped in " OPTION(" and ")" with ", " between hints, so
 * a subclass supplies only appendHintAfterQuery.
 */
package com.elnovio.pl.system.database.query.impl;

public abstract class SQLServerQueryLevelQueryHintBase extends SQLServerQueryHintBase {
    /**
     * Begins with a space so the clause can follow the query text directly.
     */
    public static final String OPTION_CLAUSE_PREFIX = " OPTION(";

    @Override
    public final boolean shouldAppendComment() {
        return super.shouldAppendComment();
    }

    @Override
    public final boolean shouldAppendAfterSelect() {
        return super.shouldAppendAfterSelect();
    }

    @Override
    public final boolean shouldAppendInJoin() {
        return super.shouldAppendInJoin();
    }

    @Override
    public final boolean shouldAppendAfterTable() {
        return super.shouldAppendAfterTable();
    }

    @Override
    public final boolean shouldAppendAfterQuery() {
        return true;
    }

    @Override
    public final String getPreText() {
        return OPTION_CLAUSE_PREFIX;
    }

    @Override
    public final String getPostText() {
        return ")";
    }

    @Override
    public final String getSeparator() {
        return ", ";
    }

}
