/*
 * Holds the parts of one SQL select query while they are built: column maps keyed by bean path,
 * the FROM relations, WHERE and HAVING predicates, select, order-by and group-by expressions, a
 * row window, hints and comments. Builders fill it through add, prepend and set methods, and
 * getters return the stored lists and maps themselves, so a caller that changes them changes this
 * object. The relations and hints getters give an empty list while those fields are unset, but the
 * WHERE and HAVING getters can return null.
 */
package com.elnovio.pl.system.database.query.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.impl.SelectColumn;
import com.elnovio.pl.system.database.sql.BooleanExpression;
import com.elnovio.pl.system.database.sql.OrderExpression;
import com.elnovio.pl.system.database.sql.Relation;
import com.elnovio.pl.system.database.sql.SelectExpression;
import com.elnovio.pl.system.database.sql.builder.BooleanExpressions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stores data for select query
 *
 */
public class SelectQueryData {
    // query metadata
    private Map<QueryColumnBeanPath, SelectColumn> _selectColumnMap;
    /**
     * Kept apart from the select map so an order-by column can be looked up even when it is not
     * selected.
     */
    private Map<QueryColumnBeanPath, SelectColumn> _orderByColumnMap;
    /**
     * Null until setQueryRelations is called; the getter then returns an empty list instead.
     */
    private List<Relation> _queryRelations;
    /**
     * Null until the first add or prepend call, so getQueryWhere may return null.
     */
    private List<BooleanExpression> _queryWhere;
    /**
     * Taken from the constructor and may be null; later addQueryHaving calls combine into it.
     */
    private List<BooleanExpression> _queryHaving;
    private boolean _distinctSelect;

    private List<SelectExpression> _querySelectList;
    private List<OrderExpression> _queryOrderByList;
    private List<SelectExpression> _queryGroupByList;

    // starting row
    private int _startRow;
    /**
     * Both row-window values stay 0 until their setters are called.
     */
    private int _chunkSize;

    /**
     * Null until setHints runs; getHints then yields an empty list.
     */
    private List<QueryHintBase> _hints;

    private String _comments;
    
    /**
     * The two maps and the having list are stored as given, not copied, while the three expression
     * lists start empty.
     */
    SelectQueryData(Map<QueryColumnBeanPath, SelectColumn> selectColumnMap, Map<QueryColumnBeanPath, SelectColumn> orderByColumnMap, List<BooleanExpression> queryHaving) {
        _selectColumnMap = selectColumnMap;
        _orderByColumnMap = orderByColumnMap;
        _queryHaving = queryHaving;
        _querySelectList = new ArrayList<SelectExpression>();
        _queryOrderByList = new ArrayList<OrderExpression>();
        _queryGroupByList = new ArrayList<SelectExpression>();
    }

    public Map<QueryColumnBeanPath, SelectColumn> getSelectColumnMap() {
        return _selectColumnMap;
    }

    public Map<QueryColumnBeanPath, SelectColumn> getOrderByColumnMap() {
        return _orderByColumnMap;
    }

    public boolean isDistinctSelect() {
        return _distinctSelect;
    }

    public List<SelectExpression> getQuerySelectList() {
        return _querySelectList;
    }

    public List<Relation> getQueryRelations() {
        return _queryRelations != null ? _queryRelations : Collections.<Relation> emptyList();
    }

    public List<BooleanExpression> getQueryWhere() {
        return _queryWhere;
    }

    public List<SelectExpression> getQueryGroupByList() {
        return _queryGroupByList;
    }

    public List<BooleanExpression> getQueryHaving() {
        return _queryHaving;
    }

    public List<OrderExpression> getQueryOrderByList() {
        return _queryOrderByList;
    }

    public List<QueryHintBase> getHints() {
        return _hints == null ? Collections.<QueryHintBase> emptyList() : _hints;
    }

    public String getComments() {
        return _comments;
    }

    public int getStartRow() {
        return _startRow;
    }

    public void setStartRow(int startRow) {
        _startRow = startRow;
    }

    public int getChunkSize() {
        return _chunkSize;
    }

    public void setChunkSize(int chunkSize) {
        _chunkSize = chunkSize;
    }

    public void setDistinctSelect(boolean distinctSelect) {
        _distinctSelect = distinctSelect;
    }

    public void addQuerySelect(List<SelectExpression> selectExpressions) {
        _querySelectList.addAll(selectExpressions);
    }

    public void setQueryRelations(List<Relation> queryRelations) {
        _queryRelations = queryRelations;
    }

    public void addQueryWhere(List<BooleanExpression> queryWhere) {
        // New expressions are passed second, so they follow the ones already held.
        _queryWhere = BooleanExpressions.appendBooleanExpression(_queryWhere, queryWhere);
    }

    /**
     * prepend specified query where expressions to beginning of current query where expressions
     * This is used to add parent restrictions after child restrictions are processed
     */
    public void prependQueryWhere(List<BooleanExpression> queryWhere) {
        // Arguments are swapped relative to addQueryWhere, so the given expressions come before
        // those already held.
        _queryWhere = BooleanExpressions.appendBooleanExpression(queryWhere, _queryWhere);
    }

    public void addQueryGroupBy(SelectExpression groupByExpression) {
        // No duplicate check, so the same expression added twice appears twice.
        _queryGroupByList.add(groupByExpression);
    }

    public void addQueryGroupBy(List<SelectExpression> groupByExpressions) {
        _queryGroupByList.addAll(groupByExpressions);
    }

    public void addQueryHaving(List<BooleanExpression> queryHaving) {
        _queryHaving = BooleanExpressions.appendBooleanExpression(_queryHaving, queryHaving);
    }

    public void addQueryOrderBy(OrderExpression orderExpression) {
        _queryOrderByList.add(orderExpression);
    }

    protected void setHints(List<QueryHintBase> hints) {
        // Replaces any earlier hint list, and a null argument throws NullPointerException at
        // size().
        _hints = new ArrayList<QueryHintBase>(hints.size());
        for (QueryHintBase hint : hints) {
            // Only hints reporting themselves applicable are kept, so the stored list can be
            // shorter than the input.
            if (hint.isApplicable()) {
                _hints.add(hint);
            }
        }
    }

    public void setComments(String comments) {
        _comments = comments;
    }
}
