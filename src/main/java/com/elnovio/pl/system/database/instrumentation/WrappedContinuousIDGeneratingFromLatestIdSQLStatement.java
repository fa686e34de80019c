/*
 * Builds an INSERT whose ID tokens are rewritten on the first getSql call. Each ID token becomes
 * the key generator's next ID minus one, plus a row-number function over the queried table's ID
 * column. Each public ID token becomes the configured prefix and a colon, concatenated with that
 * same expression cast to a string. The rewritten SQL is cached, so the key generator is asked
 * only once per instance.
 */
package com.elnovio.pl.system.database.instrumentation;

import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;

import entity.KeyableBean;

import gw.api.system.PLConfigParameters;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;
import gw.pl.util.ArgCheck;

import typekey.SQLStatementType;

/**
 * A WrappedContiguousIDGeneratingSQLStatement for inserts whose SQL uses <code>ID_REPLACEMENT_TOKEN</code> (and
 * optionally <code>PUBLIC_ID_REPLACEMENT_TOKEN</code>) in place of the ID (and public ID) of each inserted row.
 * The tokens are replaced by expressions that number the rows contiguously, starting at the next ID handed out by the
 * key generator for the target entity type.
 */
public class WrappedContinuousIDGeneratingFromLatestIdSQLStatement extends WrappedContiguousIDGeneratingSQLStatement {
    /**
     * Stays null until the first getSql call; after that, later calls return it without asking the
     * key generator again.
     */
    private String _transformedSQL = null;
    /**
     * Table name or alias placed before the ID column, so the row-number expression names the
     * column of the queried table.
     */
    private String _idDeambiguationPrefix;

    public static final String ID_REPLACEMENT_TOKEN = "<injectedIdExpression>";
    public static final String PUBLIC_ID_REPLACEMENT_TOKEN = "<injectedPublicIdExpression>";

    public WrappedContinuousIDGeneratingFromLatestIdSQLStatement(String sql, String description,
                                                                 IEntityType targetTableType, String queriedTableOrTableAlias) {
        super(sql, description, SQLStatementType.TC_INSERT.get(), targetTableType);
        // SQL without the ID token is rejected here; the public ID token is optional.
        ArgCheck.satisfiesCriteria(sql.contains(ID_REPLACEMENT_TOKEN),
                "The incoming SQL must contain at least one usage of the 'ID_REPLACEMENT_TOKEN'");
        ArgCheck.nonNull(queriedTableOrTableAlias, "queriedTableOrTableAlias");
        _idDeambiguationPrefix = queriedTableOrTableAlias;
    }

    @Override
    public String getSql() {
        if (null == _transformedSQL) {
            String sql = super.getSql();
            String idSQL = buildIdExpression();
            // Both replacements reuse the same idSQL, so each row's public ID carries the same
            // number as its ID.
            if (sql.contains(PUBLIC_ID_REPLACEMENT_TOKEN)) {
                sql = sql.replaceAll(PUBLIC_ID_REPLACEMENT_TOKEN, buildPublicIdExpression(idSQL));
            }
            _transformedSQL = sql.replaceAll(ID_REPLACEMENT_TOKEN, idSQL);
        }

        return _transformedSQL;
    }

    private String buildIdExpression() {
        Key nextID = DatabaseDependencies.getKeyGenerator().getNextID(getEntityIntrinsicType());
        String idColumn = _idDeambiguationPrefix + "." + KeyableBean.ID_DYNPROP.getColumnName();
        // With next ID 1000, this yields "999 + " followed by the row-number SQL; if rows are
        // numbered from 1, they receive IDs 1000, 1001 and so on.
        return ((nextID.getValue() - 1) + " + " +
                DatabaseDependencies.getDatabase().getDBSupport().getRowNumFunction(idColumn));
    }

    private String buildPublicIdExpression(String idSQL) {
        DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();

        final String publicIdPrefix = PLConfigParameters.PublicIDPrefix.getValue();
        // For a prefix P this yields the literal 'P:' joined to the parenthesised ID expression
        // cast to a string.
        return dbSupport.getConcatenationSQL(
                ("'" + publicIdPrefix + ":" + "'"),
                dbSupport.getCastIntExpressionToStringSQL("(" + idSQL + ")"));
    }
}
