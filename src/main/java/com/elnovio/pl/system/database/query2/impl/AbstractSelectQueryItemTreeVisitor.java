/*
 * Walks every node of a select-query object tree depth-first by calling accept(this) on each
 * child, so each node's accept dispatches back into the matching visit method here. Leaf nodes
 * such as literals, column references, base tables and sort columns end the descent and do
 * nothing. A subclass overrides the visit methods for the nodes it cares about and calls super to
 * keep descending. All lists of boolean expressions are walked through the two protected helpers
 * at the end, so overriding them changes how every where, having, join, search-condition and
 * AND/OR list is traversed. The class keeps no state of its own.
 */
package com.elnovio.pl.system.database.query2.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.BaseTable;
import com.elnovio.pl.system.database.sql.BetweenPredicate;
import com.elnovio.pl.system.database.sql.BooleanExpression;
import com.elnovio.pl.system.database.sql.BooleanFunction;
import com.elnovio.pl.system.database.sql.ColumnReference;
import com.elnovio.pl.system.database.sql.CombinedSelectQuery;
import com.elnovio.pl.system.database.sql.ComparisonPredicate;
import com.elnovio.pl.system.database.sql.CompoundPredicate;
import com.elnovio.pl.system.database.sql.CompoundSearchCondition;
import com.elnovio.pl.system.database.sql.DeleteFromSelectQuery;
import com.elnovio.pl.system.database.sql.DerivedColumn;
import com.elnovio.pl.system.database.sql.ExistsPredicate;
import com.elnovio.pl.system.database.sql.FieldExpression;
import com.elnovio.pl.system.database.sql.FromClause;
import com.elnovio.pl.system.database.sql.FunctionLiteralValue;
import com.elnovio.pl.system.database.sql.GroupByClause;
import com.elnovio.pl.system.database.sql.GroupedBooleanExpressions;
import com.elnovio.pl.system.database.sql.GroupedJoinTable;
import com.elnovio.pl.system.database.sql.HavingClause;
import com.elnovio.pl.system.database.sql.InPredicate;
import com.elnovio.pl.system.database.sql.InSubqueryPredicate;
import com.elnovio.pl.system.database.sql.InlineView;
import com.elnovio.pl.system.database.sql.InsertBySelectQuery;
import com.elnovio.pl.system.database.sql.IntegerLiteralValue;
import com.elnovio.pl.system.database.sql.IsNotNullPredicate;
import com.elnovio.pl.system.database.sql.IsNullPredicate;
import com.elnovio.pl.system.database.sql.JoinCondition;
import com.elnovio.pl.system.database.sql.JoinedTable;
import com.elnovio.pl.system.database.sql.LikeClauseStringValue;
import com.elnovio.pl.system.database.sql.LikePredicate;
import com.elnovio.pl.system.database.sql.NegationBooleanExpression;
import com.elnovio.pl.system.database.sql.NotExistsPredicate;
import com.elnovio.pl.system.database.sql.NotInPredicate;
import com.elnovio.pl.system.database.sql.NotInSubqueryPredicate;
import com.elnovio.pl.system.database.sql.OrderByClause;
import com.elnovio.pl.system.database.sql.OrderExpression;
import com.elnovio.pl.system.database.sql.ParameterizedLikeClauseValue;
import com.elnovio.pl.system.database.sql.ParameterizedValue;
import com.elnovio.pl.system.database.sql.PolygonSearchPredicate;
import com.elnovio.pl.system.database.sql.ProximitySearchPredicate;
import com.elnovio.pl.system.database.sql.QueryExpression;
import com.elnovio.pl.system.database.sql.QueryFunction;
import com.elnovio.pl.system.database.sql.Relation;
import com.elnovio.pl.system.database.sql.SQLInlineStringValue;
import com.elnovio.pl.system.database.sql.SQLLikeClauseStringValue;
import com.elnovio.pl.system.database.sql.SQLLiteralValue;
import com.elnovio.pl.system.database.sql.SearchDenormFunction;
import com.elnovio.pl.system.database.sql.SelectAll;
import com.elnovio.pl.system.database.sql.SelectExpression;
import com.elnovio.pl.system.database.sql.SelectList;
import com.elnovio.pl.system.database.sql.SelectQuery;
import com.elnovio.pl.system.database.sql.SetClause;
import com.elnovio.pl.system.database.sql.SortColumn;
import com.elnovio.pl.system.database.sql.StringLiteralValue;
import com.elnovio.pl.system.database.sql.UpdateBySelectQuery;
import com.elnovio.pl.system.database.sql.ValueExpression;
import com.elnovio.pl.system.database.sql.WhereClause;
import com.elnovio.pl.system.database.sql.impl.AND;
import com.elnovio.pl.system.database.sql.impl.BooleanExpressionFalse;
import com.elnovio.pl.system.database.sql.impl.BooleanExpressionTrue;
import com.elnovio.pl.system.database.sql.impl.DelegateBasedSelectQueryImpl;
import com.elnovio.pl.system.database.sql.impl.OR;
import com.elnovio.pl.system.database.sql.impl.ObjectQueryFunctionImpl;

/**
 * 
 * Visitor for traversing the whole object tree of the select query
 */
public abstract class AbstractSelectQueryItemTreeVisitor 
implements ISelectQueryItemVisitor
{
    
    /**
     * Clauses are visited in SQL order: select, from, where, group by, having, order by. The four
     * optional clauses are visited only when present and non-empty, so a subclass's visit method
     * for an empty clause is never reached from here.
     */
    public void visit( SelectQuery selectQuery )
    {
        // Select and from clauses are dereferenced without a null check, so a query reaching this
        // method must have both or a NullPointerException follows.
        selectQuery.getSelectClause().accept(this);
        selectQuery.getFromClause().accept(this);
        WhereClause whereClause = selectQuery.getWhereClause();
        // Null-safe on both the clause and its expression list; a where clause with zero
        // expressions is skipped entirely rather than visited as empty.
        if( (whereClause != null)
                && (whereClause.getExpressions() != null)
                && !whereClause.getExpressions().isEmpty() )
        {
            whereClause.accept(this);
        }
        GroupByClause groupByClause = selectQuery.getGroupByClause();
        // Unlike the where and having checks, getColumns() is not null-checked here, so a group by
        // clause must return a list, even an empty one.
        if( (groupByClause != null) && !groupByClause.getColumns().isEmpty() )
        {
            groupByClause.accept( this );
        }
        HavingClause havingClause = selectQuery.getHavingClause();
        if( (havingClause != null)
                && (havingClause.getExpressions() != null)
                && !havingClause.getExpressions().isEmpty() )
        {
            havingClause.accept(this);
        }
        OrderByClause orderByClause = selectQuery.getOrderByClause();
        // As with group by, getOrderExpressions() must be non-null whenever the clause itself is
        // non-null.
        if (orderByClause != null && !orderByClause.getOrderExpressions().isEmpty() ) {
            orderByClause.accept(this);
        }
    }

    /**
     * Left component is fully walked before the right one, so any state a subclass builds up sees
     * the left query's nodes first.
     */
    public void visit( CombinedSelectQuery combinedSelectQuery )
    {
        combinedSelectQuery.getLeftComponentQuery().accept(this);
        combinedSelectQuery.getRightComponentQuery().accept(this);
    }
    
    /**
     * Each concrete query expression is visited in the order the delegate returns them.
     */
    public void visit( DelegateBasedSelectQueryImpl delegateBasedSelectQuery )
    {
        for( QueryExpression queryExpression : delegateBasedSelectQuery.getConcreteTypeQueryExpressions() )
        {
            queryExpression.accept(this);
        }
    }
    
    public void visit( SelectAll selectAll )
    {
        //do nothing
    }
    /**
     * Visits each select expression in list order; a SelectAll has no such list and stops at its
     * own empty visit.
     */
    public void visit( SelectList selectList )
    {
        for(SelectExpression selectExpression : selectList.getSelectExpressions())
        {
            selectExpression.accept(this);
        }
    }
    /**
     * A derived column only forwards to its inner expression.
     */
    public void visit( DerivedColumn derivedColumn )
    {
        derivedColumn.getColumnExpression().accept(this);
    }
    public void visit( ColumnReference columnReference )
    {
        //do nothing
    }
    
    public void visit( FromClause fromClause )
    {
        for( Relation relation : fromClause.getRelations() )
        {
            relation.accept( this );
        }
    }
    
    /**
     * Where, having, compound search conditions and join conditions all share
     * visitBooleanGroupedExpressions, so one override of that helper affects all four.
     */
    public void visit( WhereClause whereClause )
    {
        visitBooleanGroupedExpressions( whereClause );
    }
    
    public void visit( HavingClause havingClause )
    {
        visitBooleanGroupedExpressions( havingClause );
    }  
    
    public void visit(CompoundSearchCondition compoundSearchCondition)
    {
        visitBooleanGroupedExpressions( compoundSearchCondition );
    }
    
    public void visit(JoinCondition joinCondition)
    {
        visitBooleanGroupedExpressions( joinCondition );
    }
    
    public void visit( BaseTable baseTable )
    {
        //do nothing
    }
    
    public void visit( JoinedTable joinedTable )
    {            
        //there should be no left table for joins
        //  FROM ... RIGHT JOIN ... ON ... LEFT JOIN ...
        joinedTable.getRight().accept(this);            
        // The join condition is walked after the joined relation, so nodes of the right-hand
        // relation are seen before the ON expressions.
        joinedTable.getJoinCondition().accept(this);
    }
    
    /**
     * Every relation in the group is visited first, then the group's single join condition.
     */
    public void visit( GroupedJoinTable groupedJoinTable )
    {
        for( Relation relation : groupedJoinTable.getRelations() )
        {
            relation.accept( this );
        }
        groupedJoinTable.getJoinCondition().accept( this );
    }
    
    /**
     * Subqueries are walked by this same visitor instance, so nested queries pass through the same
     * overridden methods as the outer one.
     */
    public void visit(InlineView inlineView) 
    {
        inlineView.getQuery().accept( this );
    }

    public void visit( ExistsPredicate existsPredicate )
    {
        existsPredicate.getQuery().accept( this );
    }
        
    public void visit( NotExistsPredicate notExistsPredicate )
    {
        notExistsPredicate.getQuery().accept( this );
    }
        
    public void visit( IsNotNullPredicate isNotNullPredicate )
    {
        isNotNullPredicate.getValueExpression().accept(this);
    }
        
    public void visit( IsNullPredicate isNullPredicate )
    {
        isNullPredicate.getValueExpression().accept(this);
    }
    
    /**
     * Left operand first, then each list value in order; getRights() is iterated without a null
     * check.
     */
    public void visit( InPredicate inPredicate )
    {
        inPredicate.getLeft().accept(this);
        for(ValueExpression valueExpression : inPredicate.getRights() )
        {
            valueExpression.accept( this );
        }
    }
    
    /**
     * Same order as the IN predicate: left operand, then each list value.
     */
    public void visit( NotInPredicate notInPredicate )
    {
        notInPredicate.getLeft().accept(this);
        for(ValueExpression valueExpression : notInPredicate.getRights() )
        {
            valueExpression.accept( this );
        }
    }

    public void visit( ComparisonPredicate comparisonPredicate )
    {
        comparisonPredicate.getLeft().accept(this);
        comparisonPredicate.getRight().accept(this);
    }
    
    public void visit( LikePredicate likePredicate )
    {
        likePredicate.getLeft().accept(this);
        likePredicate.getRight().accept(this);
    }
    
    /**
     * Visit order is operand, lower bound, upper bound.
     */
    public void visit( BetweenPredicate betweenPredicate )
    {
        betweenPredicate.getLeft().accept(this);
        betweenPredicate.getStart().accept(this);
        betweenPredicate.getEnd().accept(this);
    }    
    
    /**
     * The left operand is visited before the subquery, so nested query nodes come after the outer
     * column.
     */
    public void visit( NotInSubqueryPredicate notInSubqueryPredicate )
    {
        notInSubqueryPredicate.getLeft().accept(this);
        notInSubqueryPredicate.getQuery().accept(this);
    }
    
    public void visit( InSubqueryPredicate inSubqueryPredicate )
    {
        inSubqueryPredicate.getLeft().accept(this);
        inSubqueryPredicate.getQuery().accept(this);
    }
    
    /**
     * Only the column expression is descended into; nothing else the predicate holds is visited
     * here.
     */
    public void visit( PolygonSearchPredicate polygonSearchPredicate )
    {
        polygonSearchPredicate.getColumnExpression().accept(this);
    }
    
    /**
     * Only the spatial point expression is descended into.
     */
    public void visit( ProximitySearchPredicate proximitySearchPredicate )
    {
        proximitySearchPredicate.getSpatialPointExpression().accept(this);
    }

    /**
     * AND and OR both route through visitCompoundPredicate, so a subclass can change traversal of
     * both connectives in one place.
     */
    public void visit(AND and)
    {
        visitCompoundPredicate(and);
    }
    
    public void visit(OR or)
    {
        visitCompoundPredicate(or);
    }
    
    /**
     * Literal and parameter values have no children, so the walk ends at each of them.
     */
    public void visit( IntegerLiteralValue integerLiteralValue )
    {
        //do nothing
    }
    
    public void visit( StringLiteralValue stringLiteralValue )
    {
        //do nothing
    }
    
    public void visit( ParameterizedValue parameterizedValueExpression )
    {
        //do nothing
    }
    
    public void visit(SQLLiteralValue sqlLiteralValue)
    {
        //do nothing
    }
    
    public void visit(SQLInlineStringValue sqlInlineStringValue)
    {
        //do nothing
    }
    
    public void visit(SQLLikeClauseStringValue sqlLikeClauseStringValue)
    {
        //do nothing        
    }
    
    public void visit(LikeClauseStringValue likeClauseStringValue)
    {
        //do nothing
    }
    
    public void visit(ParameterizedLikeClauseValue parameterizedLikeClauseValue)
    {
        //do nothing
    }
    
    /**
     * For an ObjectQueryFunctionImpl the target object is visited before any parameter; for
     * example, a function on an object with two parameters visits the object, then parameter one,
     * then parameter two. Other query functions visit only their parameters.
     */
    public void visit( QueryFunction queryFunction )
    {
        if( queryFunction instanceof ObjectQueryFunctionImpl )
        {
            ObjectQueryFunctionImpl objectQueryFunction = (ObjectQueryFunctionImpl)queryFunction;
            objectQueryFunction.getObject().accept(this);
        }
        for(ValueExpression parameter : queryFunction.getParameters())
        {
            parameter.accept( this );
        }
    }
    
    /**
     * Dispatches through accept rather than calling visit(QueryFunction) directly, so any subclass
     * override for the wrapped function's type is honoured.
     */
    public void visit( BooleanFunction booleanFunction )
    {
        QueryFunction queryFunction = booleanFunction.getQueryFunction();
        queryFunction.accept(this);
    }
    
    public void visit( FunctionLiteralValue functionExpression )
    {
        //do nothing
    }
    
    /**
     * Only the wrapped expression is visited, not the function wrapper's own settings.
     */
    public void visit( SearchDenormFunction function )
    {
        function.getExpression().accept(this);
    }
    
    /**
     * Each group-by column is visited in list order.
     */
    public void visit( GroupByClause groupByClause )
    {
        for(FieldExpression column : groupByClause.getColumns())
        {
            column.accept( this );
        }
    }

    public void visit( OrderByClause orderByClause )
    {
        for(OrderExpression orderExpression : orderByClause.getOrderExpressions())
        {
            orderExpression.accept( this );
        }
    }
    
    /**
     * An order expression forwards to its column, which for a SortColumn is a leaf.
     */
    public void visit( OrderExpression orderExpression )
    {
        orderExpression.getColumn().accept( this );
    }
    
    public void visit( SortColumn sortColumn )
    {
        //do nothing
    }
    
    /**
     * A negation has one inner expression, visited as-is.
     */
    public void visit( NegationBooleanExpression negation )
    {
        negation.getBooleanExpression().accept(this);
    }

    public void visit( BooleanExpressionTrue booleanExpressionTrue )
    {
        //do nothing
    }
    
    public void visit( BooleanExpressionFalse booleanExpressionFalse )
    {
        //do nothing
    }
    
    /**
     * Delete and insert wrappers contribute nothing of their own; only their select query is
     * walked.
     */
    public void visit( DeleteFromSelectQuery deleteFromSelectQuery )
    {
        deleteFromSelectQuery.getSelectQuery().accept(this);
    }
    
    public void visit(InsertBySelectQuery insertBySelectQuery)
    {
        insertBySelectQuery.getSelectQuery().accept(this);
    }
    
    /**
     * All set clauses are visited before the select query, each one target first and then source.
     */
    public void visit(UpdateBySelectQuery updateBySelectQuery) 
    {
        for(SetClause setClause : updateBySelectQuery.getSetClauses())
        {
            setClause.accept(this);    
        }
        updateBySelectQuery.getSelectQuery().accept(this);
    }
    
    public void visit(SetClause setClause)
    {
        setClause.getTarget().accept(this);
        setClause.getSource().accept(this);
    }
    
    /**
     * A null expression list is tolerated here and simply produces no visits.
     */
    protected void visitBooleanGroupedExpressions( GroupedBooleanExpressions groupedBooleanExpressions )
    {
        if ( groupedBooleanExpressions.getExpressions() != null) {
            for( BooleanExpression boolExpr : groupedBooleanExpressions.getExpressions() )
            {
                boolExpr.accept(this);
            }
        }
    }
    
    /**
     * Unlike the grouped helper, the expression list is iterated without a null check, so AND and
     * OR nodes must always return a list.
     */
    protected void visitCompoundPredicate( CompoundPredicate compound )
    {
        for( BooleanExpression boolExpr : compound.getExpressions() )
        {
            boolExpr.accept(this);
        }
    }
}
