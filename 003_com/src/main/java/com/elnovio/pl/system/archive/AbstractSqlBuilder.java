package com.elnovio.pl.system.archive;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.sqlhandler.AbstractPreparedStatementHandler;
import com.elnovio.pl.system.database.sqlhandler.PreparedStatementHandler;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.transaction.ConnectionHandler;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import gw.pl.util.ArgCheck;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract class for constructing various types of prepared sql statements.
 */

abstract class AbstractSqlBuilder implements SqlBuilder{

    /**
     * Execute the batch action.
     * @return the number of rows modified.
     */
    public final int execute() {
        // A fresh handler is built on every call, so constructSql runs again and the SQL and bound
        // values reflect the builder's state at execution time.
        ConnectionHandler handler = ConnectionHandlerFactory.getActiveConnection();
        PreparedStatementHandler statementHandler = createPreparedUpdateStatementHandler();
        return handler.executeUpdate(statementHandler);
    }

    protected PreparedStatementHandler createPreparedUpdateStatementHandler() {
        return new PreparedUpdateStatementHandlerImpl();
    }

    /**
     * Concrete sub-types must provide an implementation of this method
     * @return an SQL string with "?"'s in place of bound values.
     * @param adtValuePairs receives the values bound to the "?" placeholders.
     */
    protected abstract String constructSql(List<ADTValuePair> adtValuePairs);

    /**
     * Statement handler that prepares the constructed SQL and binds all collected values.
     */
    protected final class PreparedUpdateStatementHandlerImpl extends AbstractPreparedStatementHandler implements PreparedStatementHandler {
        private final List<ADTValuePair> _adtValuePairs;

        /**
         * Calls the outer builder's abstract constructSql from this constructor, so the SQL text
         * and the bound values are fixed when the handler is created, not when prepare runs.
         */
        protected PreparedUpdateStatementHandlerImpl() {
            List<ADTValuePair> adtValuePairs = new ArrayList<ADTValuePair>();
            // Subclasses must add one pair to this list for each "?" they write, in the same
            // order; a missing or extra pair shifts every later binding.
            String sql = constructSql(adtValuePairs);
            setSqlStatementText(sql);
            Profiler.peek().setPropertyValue("Sql", sql);
            // Frozen here so the values handed to prepare and getSqlParameterValues cannot change
            // after the SQL is fixed.
            _adtValuePairs = Collections.unmodifiableList(adtValuePairs);
        }

        /**
         * Prepares the statement and binds the collected values.
         * @param conn - associate this statement with this connection.
         * @return the PreparedStatement
         */
        public PreparedStatement prepare(Connection conn) {
            PreparedStatement stmt = null;
            try {
                stmt = conn.prepareStatement(getSqlStatementText());

                // JDBC parameter indexes start at 1, so the first pair binds to the first "?", the
                // second to the second, and so on.
                int paramIndex = 1;
                for (ADTValuePair adtValuePair : _adtValuePairs) {
                    setValue(stmt, paramIndex, adtValuePair.getGWJdbcType(), adtValuePair.getGWJdbcValue());
                    paramIndex++;
                }
                return stmt;
            } catch (SQLException sqle) {
                // the statement will not be registered, so try to clean up.
                if (stmt != null) {
                    // The statement is never returned to the caller on failure, so it is closed
                    // here; errors from close are dropped so the original SQLException is the one
                    // reported.
                    try {
                        stmt.close();
                    } catch (Throwable e) {
                        // eat it
                    }
                }
                throw new DBException("Error preparing statement " + getSqlStatementText(), sqle);
            }
        }

        /**
         * @return the collection of values that are used as parameters to replace "?" in the SQL statement.
         */
        @NotNull
        public List<?> getSqlParameterValues() {
            return _adtValuePairs;
        }
    }

    /**
     * Determines whether to put a value in SQL inline or as a bind variable.
     * Always inlines for Oracle, or once the maximum number of bind variables is reached.
     * @param buffer the SqlStringBuilder buffer, to which raw SQL is to be appended
     * @param adtValuePairs the applicable bind values (modified when a bind variable is used)
     * @param column the applicable column
     * @param value the value to inline or bind
     */
    @Deprecated
    protected static void maybeUseBindVariable(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs, QueryTableColumn column, Object value) {
        int maxNumberOfBindVariables = DatabaseDependencies.getDatabase().getDBSupport().getQuerySupport().getMaxNumberOfBindVariables();
        // The limit counts every value already in the list, including those added by other
        // expressions. With a limit of 3, the first three values become "?" and the fourth is
        // written as a literal; on Oracle every value is a literal.
        if (!DBType.getCurrentType().isOracle() && adtValuePairs.size() < maxNumberOfBindVariables) {
            buffer.append("?");
            adtValuePairs.add(createADTValuePair(column, value));
        } else {
            buffer.append(column.toSqlLiteral(value));
        }
    }

    private static ADTValuePair createADTValuePair(QueryTableColumn column, Object value) {
        // The bind type comes from the column's metadata, not from the runtime class of the value.
        return new ADTValuePair(column.getMetadata().getDataType(), value);
    }


    //----- inner classes ------------------------------------------------------------------------


    /**
     * A value for a target column.
     */
    protected static abstract class ColumnValue implements QueryCompareExpression {
        protected final QueryTableColumn _targetColumn;

        protected ColumnValue(QueryTableColumn column) {
            _targetColumn = column;
        }

        public final QueryTableColumn getTargetColumn() {
            return _targetColumn;
        }

        protected final void maybeUseBindVariable(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs, Object value) {
            // The value is typed by this value's target column, so a literal or bind uses that
            // column's data type.
            AbstractSqlBuilder.maybeUseBindVariable(buffer, adtValuePairs, getTargetColumn(), value);
        }
    }

    /**
     * An object/primitive type value.
     */
    protected static final class ObjectValue extends ColumnValue {

        private final Object _value;

        public ObjectValue(QueryTableColumn column, Object value) {
            super(column);
            this._value = value;
        }

        /**
         * {@inheritDoc}
         */
        public SqlStringBuilder appendSqlTo(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs) {
            maybeUseBindVariable(buffer, adtValuePairs, _value);
            return buffer;
        }
    }

    /**
     * A sub-query value, appended in parentheses.
     */
    protected static final class SubQuery extends ColumnValue {

        private final QueryBuilder _query;

        public SubQuery(QueryTableColumn column, QueryBuilder query) {
            super(column);
            this._query = query;
        }

        public QueryBuilder getQuery() { return _query; }

        /**
         * {@inheritDoc}
         */
        public SqlStringBuilder appendSqlTo(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs) {
            buffer.append("(");
            // The subquery writes into the same buffer and value list, so its placeholders stay in
            // order with the outer statement's.
            _query.appendSqlTo(buffer, adtValuePairs);
            buffer.append(")");
            return buffer;
        }
    }

    /**
     * Pair of columns: targetColumn=targetColumn + increment
     */
    protected static final class Addition extends ColumnValue {

        private final int _increment;

        public Addition(QueryTableColumn column, int increment) {
            super(column);
            this._increment = increment;
        }

        /**
         * {@inheritDoc}
         */
        public SqlStringBuilder appendSqlTo(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs) {
            // The increment goes through the same bind-or-inline choice as any other value. For
            // example, with increment 5 this writes "col + ?" and binds 5.
            buffer.append(getTargetColumn()).append(" + ");
            maybeUseBindVariable(buffer, adtValuePairs, _increment);
            return buffer;
        }
    }

    /**
     * Pair of columns: targetColumn=sourceColumn.
     */
    protected static final class MapColumnValue extends ColumnValue {

        private final QueryTableColumn _sourceColumn;

        public MapColumnValue(QueryTableColumn targetColumn, QueryTableColumn sourceColumn) {
            super(targetColumn);
            this._sourceColumn = sourceColumn;
        }

        /**
         * {@inheritDoc}
         */
        public SqlStringBuilder appendSqlTo(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs) {
            // Only a column reference is written, so no bound value is added.
            buffer.append(_sourceColumn.getReferenceName());
            return buffer;
        }
    }

    /**
     * An SQL expression.
     */
    protected static final class ExpressionValue extends ColumnValue {

        private final String _expression;

        public ExpressionValue(QueryTableColumn column, String expression) {
            super(column);
            ArgCheck.nonNull(expression, "expression");
            this._expression = expression;

            // The expression is appended verbatim and adds no bound value, so a placeholder in it
            // would have nothing bound to it and would shift later bindings.
            if(expression.contains(" ?")) {
                throw new IllegalArgumentException("Expression cannot contain a bind variable");
            }
        }

        /**
         * {@inheritDoc}
         */
        public SqlStringBuilder appendSqlTo(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs) {
            buffer.append(_expression);
            return buffer;
        }
    }
}
