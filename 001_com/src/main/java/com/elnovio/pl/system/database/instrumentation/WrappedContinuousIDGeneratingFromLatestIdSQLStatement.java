/*
 * Wraps insert SQL that gives the inserted rows contiguous IDs, rewriting its placeholder tokens
 * into SQL expressions the first time the text is requested. The base ID comes from one key
 * generator call for the statement's entity type. The database's row-number function over the ID
 * column of the given table or alias offsets each row from that base. The rewritten text is
 * cached, so later calls neither redo the substitution nor ask the key generator again.
 */
package com.elnovio.pl.system.database.instrumentation;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.Keyable;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.typelist.tl.SQLStatementType;
import com.elnovio.util.ArgCheck;

import gw.api.system.PLConfigParameters;
import gw.entity.IEntityType;

/**
 * Holds insert SQL whose rows get contiguous IDs taken from the key generator.
 * Every match of ID_REPLACEMENT_TOKEN is replaced by an expression of the next ID minus one
 * plus the database-specific row number, and every match of PUBLIC_ID_REPLACEMENT_TOKEN by
 * the public id prefix concatenated with that expression.
 *
 */
public class WrappedContinuousIDGeneratingFromLatestIdSQLStatement extends WrappedContiguousIDGeneratingSQLStatement 
{

    /**
     * Null until getSql first runs; after that it holds the rewritten SQL returned by every later
     * call.
     */
    private String _transformedSQL = null;

    /**
     * Table name or alias that qualifies the ID column inside the row-number expression, so the
     * column reference is unambiguous.
     */
    private String _idDeambiguationPrefix;

    public static final String ID_REPLACEMENT_TOKEN = "<injectedIdExpression>";

    public static final String PUBLIC_ID_REPLACEMENT_TOKEN = "<injectedPublicIdExpression>";
    
    public WrappedContinuousIDGeneratingFromLatestIdSQLStatement(String sql, String description, IEntityType targetTableType, String queriedTableOrTableAlias) {
        super(sql, description, SQLStatementType.TC_INSERT.get(), targetTableType);
        // The ID token is required, while the public ID token is optional.
        ArgCheck.satisfiesCriteria(sql.contains( ID_REPLACEMENT_TOKEN), "The incoming SQL must contain at least one usage of the 'ID_REPLACEMENT_TOKEN'");
        ArgCheck.nonNull(queriedTableOrTableAlias, "queriedTableOrTableAlias");
        _idDeambiguationPrefix = queriedTableOrTableAlias;
    }

    @Override
    public String getSql()
    {
        if (null == _transformedSQL)
        {
	        String sql = super.getSql();
	        String idSQL = buildIdExpression();
	        // The public ID expression embeds the ID expression, so both tokens rest on the same
	        // key generator value.
	        if (sql.contains(PUBLIC_ID_REPLACEMENT_TOKEN))
	        {
	            sql = sql.replaceAll(PUBLIC_ID_REPLACEMENT_TOKEN, buildPublicIdExpression(idSQL));
	        }
	        _transformedSQL = sql.replaceAll(ID_REPLACEMENT_TOKEN, idSQL);
        }
        return _transformedSQL;
    }

    private String buildIdExpression()
    {
        Key nextID = DatabaseDependencies.getKeyGenerator().getNextID(getEntityIntrinsicType());
        String idColumn = _idDeambiguationPrefix + "." + Keyable.ID_DYNPROP.getColumnName();
        // Example: if the next ID is 5001 and the alias is t, the result is 5000 plus the
        // row-number function applied to t and the ID column.
        return (nextID.getValue() - 1) + " + " + DatabaseDependencies.getDatabase().getDBSupport().getRowNumFunction(idColumn);
    }

    private String buildPublicIdExpression(String idSQL)
    {
        DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();
        String publicIdPrefix = PLConfigParameters.PublicIDPrefix.getValue();
        // Joins the configured prefix and a colon, as a quoted SQL literal, to the ID expression
        // cast to a string; the expression is wrapped in parentheses before the cast.
        return dbSupport.getConcatenationSQL("'" + publicIdPrefix + ":'", dbSupport.getCastIntExpressionToStringSQL("(" + idSQL + ")"));
    }
}
