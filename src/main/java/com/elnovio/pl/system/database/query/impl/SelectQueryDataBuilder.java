package com.elnovio.pl.system.database.query.impl;

import com.google.common.base.Preconditions;
import com.elnovio.commons.system.database.ConstantFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.impl.DBColumnData;
import com.elnovio.pl.system.database.impl.InlineViewTableObjectImpl;
import com.elnovio.pl.system.database.impl.JoinCondition;
import com.elnovio.pl.system.database.impl.RestrictionBuilder;
import com.elnovio.pl.system.database.impl.SQLFunctionColumn;
import com.elnovio.pl.system.database.impl.SelectColumn;
import com.elnovio.pl.system.database.impl.TableAliasGenerator;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.impl.TypeListJoinCondition;
import com.elnovio.pl.system.database.impl.TypelistOrderbySelectColumn;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.sql.BooleanExpression;
import com.elnovio.pl.system.database.sql.GroupedJoinTable;
import com.elnovio.pl.system.database.sql.JoinTableReference;
import com.elnovio.pl.system.database.sql.JoinType;
import com.elnovio.pl.system.database.sql.Relation;
import com.elnovio.pl.system.database.sql.SelectExpression;
import com.elnovio.pl.system.database.sql.impl.AbstractJoinTableReference;
import com.elnovio.pl.system.database.sql.impl.BaseTableImpl;
import com.elnovio.pl.system.database.sql.impl.ColumnReferenceByName;
import com.elnovio.pl.system.database.sql.impl.DerivedColumnImpl;
import com.elnovio.pl.system.database.sql.impl.GroupJoinedTableImpl;
import com.elnovio.pl.system.database.sql.impl.InlineViewImpl;
import com.elnovio.pl.system.database.sql.impl.JoinedTableImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Generates query data from unordered collection of typed properties and SQL functions ( i.e. an SQLColumn)
 * 
 */
public class SelectQueryDataBuilder {

    /**
     * The steps must run in this order. Step 1 merges every joined table's select columns into the
     * data, and step 2 needs that full map to assign aliases.
     */
    public static SelectQueryData generateData(SelectAndSortingData selectAndSortingData) {
        Preconditions.checkArgument(selectAndSortingData != null, "selectAndSortingData cannot be null");
        // The table object must be a TableObjectImpl, or the cast throws ClassCastException.
        TableObjectImpl tableObject = (TableObjectImpl) selectAndSortingData.getTableObject();
        
        // step 1: generate from and having clause
        SelectQueryData data = collectAllSelectColumnsAndGenerateFromWhereAndHavingClause(tableObject);

        // step 2: generate column alias ( e.g. "c1 as a" ). Need the select columns first to know which ones are picked
        SelectColumnAliasGenerator.generate(data.getSelectColumnMap(), selectAndSortingData.getSelectColumns());
        
        // step3: generate select, order by and group by expressions
        generateSelectOrderByAndGroupByClause(selectAndSortingData, data);
        
        // set query hint
        data.setHints(tableObject.getHints());
        // set starting row and chunk size
        data.setStartRow(selectAndSortingData.getStartRow());
        data.setChunkSize(selectAndSortingData.getChunkSize());
        return data;
    }


    /*************************************** step 1: generate from and having clause ****************************************/

    /**
     * Generate from and having clauses for the query
     */
    private static SelectQueryData collectAllSelectColumnsAndGenerateFromWhereAndHavingClause(TableObjectImpl tableObject) {
        // The having list is null, not empty, when the root table has no having restriction.
        SelectQueryData data = new SelectQueryData(tableObject.getSelectOrderBy().getSelectList(), tableObject.getSelectOrderBy().getOrderByList(), getHavingExpressions(tableObject));
        Relation primaryTable = getBaseTable(tableObject);
        // True at the root, so inner-join predicates may be hoisted into WHERE until an outer join
        // is crossed.
        data.setQueryRelations(getGroupedQueryRelations(tableObject, data, primaryTable, true).getRelations());
        // This runs after the recursive join walk has appended child restrictions. Prepending
        // keeps the root restriction first: root R with children C1 and C2 gives WHERE R, C1, C2.
        data.prependQueryWhere(RestrictionBuilder.getBooleanExpressions(tableObject._restriction));
        return data;
    }
    
    private static Relation getBaseTable(TableObjectImpl tableObject) {
        return new BaseTableImpl(TableAliasGenerator.getTableName(tableObject, true), tableObject.getAlias());
    }

    /**
     * Create the inline view relation that corresponds to an inline view object
     * @param tableObject inline view table object
     * @return relation corresponding to inline view table object
     */
    private static Relation getInlineViewQuery(InlineViewTableObjectImpl tableObject) {
        // Only inline-view table objects may pass. Anything else fails with
        // IllegalArgumentException.
        Preconditions.checkArgument(tableObject.isInlineView(), "tableObject must be inline view");
        List<QueryColumnBeanPath> path = new ArrayList<QueryColumnBeanPath>();

        for (DBColumnData dbColumnData: tableObject.getAllReferencedColumns()) {
            path.add(dbColumnData.makeQueryPath());
        }
        // The subquery selects every column the view references, so the outer query can refer to
        // each one through the view alias.
        return new InlineViewImpl(
                QueryExpressions.createSubqueryExpression((TableObjectImpl)tableObject.getPrimaryTableObject(), false, path, Collections.emptyList()),
                tableObject.getAlias()
        );
    }

    /**
     * The recursive relation group lists the primary table first, then its joins with inner ones
     * before outer ones, then typelist joins. The same root data is passed all the way down.
     */
    private static GroupedJoinTable getGroupedQueryRelations(TableObjectImpl tableObject, SelectQueryData data, Relation primaryTable, boolean mayMovePredicateToAncestor) {
        List<JoinCondition> reorderedJoins = getReorderedConditions(tableObject);

        GroupJoinedTableImpl groupJoinedTable = new GroupJoinedTableImpl();
        groupJoinedTable.addRelation(primaryTable);
        for (JoinCondition join : reorderedJoins) {
            groupJoinedTable.addRelation(getJoinedRelation(data, primaryTable, join, mayMovePredicateToAncestor));
        }
        for(Iterator it=tableObject.getTypeListAllJoinConditionIterator(); it.hasNext();) {
            groupJoinedTable.addRelation(getTypelistJoinedRelation(primaryTable, (TypeListJoinCondition) it.next()));
        }
        return groupJoinedTable;
    }

    private static JoinTableReference getJoinedRelation(SelectQueryData data, Relation primaryTable, JoinCondition join, boolean mayMovePredicateToAncestor) {
        TableObjectImpl childTableObject = join.getChildTableObject();
        Relation childTable = !childTableObject.isInlineView() ? getBaseTable(childTableObject) : getInlineViewQuery((InlineViewTableObjectImpl) childTableObject);

        SelectQueryData childData = new SelectQueryData(childTableObject.getSelectOrderBy().getSelectList(), childTableObject.getSelectOrderBy().getOrderByList(), getHavingExpressions(childTableObject));
        // A child's select columns, order-by columns and having expressions are merged into the
        // root data. childData itself is discarded after this.
        addSelectOrderListAndQueryHaving(data, childData);

        // Once an outer join is crossed, predicates below it must stay in the ON clause. Moving
        // them to WHERE would filter out the null-extended rows the outer join keeps.
        boolean mayMoveOnPredicates = mayMovePredicateToAncestor && !join.isOuter();
        GroupedJoinTable childGroupJoinTables = getGroupedQueryRelations(childTableObject, data, childTable, mayMoveOnPredicates);

        JoinTableReference joinedRelation;
        // A child with its own joins becomes a nested group carrying this join's type. A lone
        // child is joined directly to the primary table.
        if (childGroupJoinTables.getRelations().size() > 1) {
            joinedRelation = childGroupJoinTables;
            ((GroupJoinedTableImpl) childGroupJoinTables).setJoinType(join.getJoinType());
        } else {
            joinedRelation = new JoinedTableImpl(primaryTable, join.getJoinType(), childTable);
        }
        ((AbstractJoinTableReference)joinedRelation).appendJoinCondition(join.getJoinCondition());

        StringBuffer tableHint = new StringBuffer();
        // The child's table hints are rendered into a string, which may be empty when no hints
        // apply.
        QueryHintUtil.applyHint(join.getChildTableObject().getHints(), QueryHintUtil.AFTER_TABLE_HINT_OPERATOR, tableHint);
        ((AbstractJoinTableReference)joinedRelation).setTableHint(tableHint.toString());

        String joinHintsIfAny = join.getJoinHintsIfAny();
        // A join hint is set only when non-empty. getJoinHintsIfAny must not return null.
        if (!joinHintsIfAny.isEmpty()) {
            ((AbstractJoinTableReference) joinedRelation).setJoinHint(joinHintsIfAny);
        }

        List<BooleanExpression> kidWhereClause = RestrictionBuilder.getBooleanExpressions(childTableObject._restriction);
        // On an all-inner path, the child's restriction goes to the shared WHERE. Otherwise it is
        // appended to this join's ON condition.
        if (mayMoveOnPredicates) {
            data.addQueryWhere(kidWhereClause);
        } else {
            ((AbstractJoinTableReference)joinedRelation).appendJoinCondition(kidWhereClause);
        }
        return joinedRelation;
    }

    private static void addSelectOrderListAndQueryHaving(SelectQueryData target, SelectQueryData data) {
        // putAll lets a later child's column replace an earlier entry under the same path.
        target.getSelectColumnMap().putAll(data.getSelectColumnMap());
        target.getOrderByColumnMap().putAll(data.getOrderByColumnMap());
        target.addQueryHaving(data.getQueryHaving());
    }

    private static JoinedTableImpl getTypelistJoinedRelation(Relation primaryTable, TypeListJoinCondition joinCondition) {
        // Outer typelist joins become LEFT JOIN and all others INNER JOIN.
        JoinType joinType = joinCondition.isOuterJoin() ? JoinType.LEFT_JOIN : JoinType.INNER_JOIN;
        BaseTableImpl typelistTable = new BaseTableImpl(joinCondition.getTableName(), joinCondition.getAlias());
        JoinedTableImpl typelistJoinedTable = new JoinedTableImpl(primaryTable, joinType, typelistTable);
        typelistJoinedTable.appendJoinCondition(joinCondition.getJoinCondition());
        return typelistJoinedTable;
    }

    private static List<JoinCondition> getReorderedConditions(TableObjectImpl tableObject) {
        List<JoinCondition> reorderedJoins = new ArrayList<JoinCondition>();
        int innerJoinCount = 0;
        // This is a stable partition: inner joins keep their order at the front and outer joins
        // keep theirs at the back. For example, O1, I1, O2, I2 becomes I1, I2, O1, O2.
        for (Iterator i = tableObject.getAllJoinConditionsIterator(); i.hasNext();) {
            JoinCondition join = (JoinCondition) i.next();
            if (join.isOuter()) {
                reorderedJoins.add(join);
            } else {
                reorderedJoins.add(innerJoinCount, join);
                innerJoinCount++;
            }
        }
        return reorderedJoins;
    }

    private static List<BooleanExpression> getHavingExpressions(TableObjectImpl tableObject) {
        // Returns null, not an empty list, when there is no having restriction. Later code checks
        // for null.
        return tableObject._havingRestriction != null ? RestrictionBuilder.getBooleanExpressions(tableObject._havingRestriction) : null;
    }

    
    /*************************** generate select, order by and group by expressions *******************************/
    private static void generateSelectOrderByAndGroupByClause(SelectAndSortingData selectAndSortingData, SelectQueryData data) {
        // set distinct flag 
        data.setDistinctSelect(selectAndSortingData.isSelectDistinct());

        // add columns to select list
        data.addQuerySelect(getSelectColumnReferences(selectAndSortingData, data, true, true));

        // SQLColumn search has different treatment
        // If there is aggregate function in select list, need to consider the group by and order by clause since cannot have non-aggregate select column
        // 1. cannot use select column in order by if it does not appear *exactly* in select list
        // 2. cannot use selected non-aggregate select columns not in order by clause
        boolean isAggregateFunction = selectAndSortingData.isAggregateSearch() | (data.getQueryHaving() != null && !data.getQueryHaving().isEmpty());
        
        // Every non-aggregate column in the select list goes to GROUP BY, covering both requested
        // columns and the extra ones left over from restrictions.
        if (isAggregateFunction) {
            // this adds ALL non aggregate column from the select list to the group by list.
            data.addQueryGroupBy(getSelectColumnReferences(selectAndSortingData, data, false, false));
        }
        
        // add order by columns
        if ( selectAndSortingData.getOrderByColumns().size() > 0 ) {
            addQueryOrderByGroupByFromOrderByColumns(data, selectAndSortingData.getOrderByColumns(), isAggregateFunction, false);
        }
        
        // add group by column if "having" refers to new columns that are not in "select" list, "order by" list or "group by" list
        addQueryGroupByFromHavingReferredColumns(selectAndSortingData, data, isAggregateFunction);
    }
    
    /**
     * Generate select columns from select column data
     * @param data the select column data
     * @param aggregate if true, include columns with aggregate functions. Else, skip aggregate columns.
     * @param includeAlias if true, include column alias in select list
     * @return list of select list expressions
     */
    private static List<SelectExpression> getSelectColumnReferences(SelectAndSortingData selectAndSortingData, SelectQueryData data, boolean aggregate, boolean includeAlias) {
        List<SelectExpression> lists = new ArrayList<SelectExpression>();
        // This copy keeps insertion order. Entries still left after the first loop are columns the
        // caller did not request, and they are appended as extra select expressions.
        Map<QueryColumnBeanPath, SelectColumn> map = new LinkedHashMap<QueryColumnBeanPath, SelectColumn>(data.getSelectColumnMap());
        Map<QueryColumnBeanPath, SelectColumn> removedColumns = new HashMap<QueryColumnBeanPath, SelectColumn>();

        for (QueryColumnBeanPath pathMetadata : selectAndSortingData.getSelectColumns()) {
            if (pathMetadata.includeInSelectStatement()) {
                SelectColumn column = map.remove(pathMetadata);
                // A typelist order-by column stays in the map, so the trailing loop still emits
                // its extra select expression.
                if (column instanceof TypelistOrderbySelectColumn) {
                    // need to put back TypelistOrderbySelectColumns into map as they should only be removed 
                    // from extra select columns below when they are in a select statement
                    map.put(pathMetadata, column);
                }
                boolean isDuplicate = false;
                // A path requested twice is found among already-removed columns. Its repeat is
                // emitted without an alias, so the alias appears only once.
                if (column == null) {
                    column = removedColumns.get(pathMetadata);
                    isDuplicate = true;
                }
                // Each requested path must be in the select map or have been seen earlier in this
                // loop.
                assert column != null: "Could not find field data for " + pathMetadata.getFullPath();

                // track all column data
                removedColumns.put(pathMetadata, column);

                // skip aggregate functions
                if (!aggregate && column.isAggregate()) {
                    continue;
                }
                // Both direction values 0 and 1 are tried, so a column sorted in either direction
                // counts as in the order-by.
                boolean inOrderBy = selectAndSortingData.getOrderByColumns().contains(new OrderByColumn(pathMetadata, 0)) ||
                    selectAndSortingData.getOrderByColumns().contains(new OrderByColumn(pathMetadata, 1));
                lists.add(column.getSelectExpression(includeAlias && !isDuplicate, inOrderBy));
            }
        }

        // Add any columns that are still left in the map. These are referred by restrictions
        for (SelectColumn column : map.values()) {
            // skip aggregate functions
            if (!aggregate && column.isAggregate()) {
                continue;
            }
            lists.add(column.getSelectExpressionForExtraOrderByColumnInSelectList(includeAlias));
        }

        return lists;
    }
    
    /**
     * Add columns to order by clause and group by clause
     * @param data query data
     * @param orderBy {@link OrderByColumn} list 
     * @param isAggregateFunction is aggregate function
     * @return true if a column is added to the "order by" clause in the sql; otherwise the passed addedOBColumn value.
     */
    private static boolean addQueryOrderByGroupByFromOrderByColumns(SelectQueryData data, List<OrderByColumn> orderBy, boolean isAggregateFunction, boolean addedOBColumn) {
        for (OrderByColumn column : orderBy) {
            if (column.isSortedByDisplayName()) {
                // Display-name sorting expands into its own sort columns recursively.
                // addedOBColumn is threaded through so a nested addition is reported too.
                addedOBColumn = addQueryOrderByGroupByFromOrderByColumns(data, column.getDisplayNameSortColumns(), isAggregateFunction, addedOBColumn);
            } else {           
                QueryColumnBeanPath columnName = column.getSortColumn();
                SelectColumn selectColumn = data.getSelectColumnMap().get(columnName);
                // The order-by map entry is used when the column was not selected, or when it has
                // a different leaf property than the selected one.
                if (selectColumn == null || (data.getOrderByColumnMap().get(columnName) != null && !data.getOrderByColumnMap().get(columnName).getLeafProperty().equals(selectColumn.getLeafProperty()))) {
                    selectColumn = data.getOrderByColumnMap().get(columnName);
                }
                if (selectColumn != null) {
                    addedOBColumn = true;
                    data.addQueryOrderBy(selectColumn.appendOrderExpression(column.getDirection()));
                    // Non-aggregate select-map columns were already grouped in step 3. Only
                    // typelist order-by columns, or columns absent from the select map, still need
                    // a GROUP BY entry here.
                    if (isAggregateFunction && !selectColumn.isAggregate()) {
                        // add the field to group by clause if it's not select by lookup or aggregate function
                        // This is especially needed for TypelistSelectColumn, without including it in group by clause, without order by from the
                        // select statement, it won't succeed
                        if (selectColumn instanceof TypelistOrderbySelectColumn ||
                                    // if the select column is not added to the select column map that means it was added only for the query plan,
                                    // so check the type and add it to the group by
                                    data.getSelectColumnMap().get(columnName) == null) {
                            data.addQueryGroupBy(selectColumn.getSelectExpression(false, true));
                        }
                    }
                }
            }
        }
        return addedOBColumn;
    }
    
    /**
     * Add group by columns to make Having reffered new columns (not in "select" list, "order by" list or "group by" list to
     * the Having clause
     * @param selectAndSortingData {@link SelectAndSortingData} instance
     * @param data query data
     * @param isAggregateFunction is aggregate function
     */
    private static void addQueryGroupByFromHavingReferredColumns(SelectAndSortingData selectAndSortingData, SelectQueryData data, boolean isAggregateFunction) {
        if ( selectAndSortingData.getTableObject().getHavingRestriction() != null ) {
            List<DBColumnData> havingColumns = new ArrayList<DBColumnData>();
            selectAndSortingData.getTableObject().getHavingRestriction().addReferencedColumns(havingColumns);

            for (DBColumnData havingColumn : havingColumns) {
                // Aggregates and constant functions are left out of GROUP BY. Any other column the
                // having clause references is grouped so the query stays valid under aggregation.
                if (isAggregateFunction && !havingColumn.isAggregate() &&
                    !(havingColumn instanceof SQLFunctionColumn && ((SQLFunctionColumn) havingColumn).getFunction() instanceof ConstantFunction)) {
                    DBColumnMetadata column = DatabaseDependencies.getTableMetadataFactory().getColumn(havingColumn.getProperty());
                    // A having column whose property has no database column metadata is rejected
                    // with IllegalArgumentException.
                    if (column == null) {
                        throw new IllegalArgumentException("Cannot find database column for property " + havingColumn.getProperty());
                    }
                    // The column is grouped by its table alias plus its database column name, not
                    // through the select alias.
                    data.addQueryGroupBy(new DerivedColumnImpl(new ColumnReferenceByName(havingColumn.getTableObject().getTableAliasStore().getAlias(), column.getColumnName())));
                }
            }
        }
    }
}
