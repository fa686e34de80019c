package com.elnovio.pl.system.database.query2.impl;

import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.query.impl.DBQuerySupport;
import com.elnovio.pl.system.database.sql.BooleanExpression;
import com.elnovio.pl.system.database.sql.CombinedSelectQuery;
import com.elnovio.pl.system.database.sql.ComparisonPredicate;
import com.elnovio.pl.system.database.sql.CompoundPredicate;
import com.elnovio.pl.system.database.sql.GroupedBooleanExpressions;
import com.elnovio.pl.system.database.sql.HavingClause;
import com.elnovio.pl.system.database.sql.InPredicate;
import com.elnovio.pl.system.database.sql.LikeClauseStringValue;
import com.elnovio.pl.system.database.sql.LikeClauseValue;
import com.elnovio.pl.system.database.sql.LikePredicate;
import com.elnovio.pl.system.database.sql.MultiaryPredicate;
import com.elnovio.pl.system.database.sql.NotInPredicate;
import com.elnovio.pl.system.database.sql.QueryExpression;
import com.elnovio.pl.system.database.sql.SQLLikeClauseStringValue;
import com.elnovio.pl.system.database.sql.SearchDenormFunction;
import com.elnovio.pl.system.database.sql.SelectQuery;
import com.elnovio.pl.system.database.sql.ValueExpression;
import com.elnovio.pl.system.database.sql.WhereClause;
import com.elnovio.pl.system.database.sql.builder.Predicates;
import com.elnovio.pl.system.database.sql.impl.AND;
import com.elnovio.pl.system.database.sql.impl.AbstractQueryExpression;
import com.elnovio.pl.system.database.sql.impl.DelegateBasedSelectQueryImpl;
import com.elnovio.pl.system.database.sql.impl.LikeClauseStringValueImpl;

import java.util.List;
import java.util.ListIterator;

/**
 * Rewrites a query tree in place for the database behind the given DBQuerySupport: drops limit and
 * offset when chunking is unsupported, splits over-long IN and NOT IN lists, adds IS NOT NULL to
 * flagged comparisons and prepares LIKE patterns. A predicate visit requests its own replacement
 * by setting the transformed expression; the enclosing list loop swaps it in.
 */
public class DBSpecificQueryTransformVisitor extends AbstractSelectQueryItemTreeVisitor
{

    private final DBQuerySupport _dbQuerySupport;
    /**
     * Mutable per-traversal slot between a predicate visit and visitBooleanExpressionLists, so one
     * instance should not traverse two trees at once.
     */
    private BooleanExpression _booleanExpressionTransformed;
    
    /**
     * Constructor
     * @param dbQuerySupport is a dbQuerySupport implementation to assist generation 
     * depending on which database is in use.
     */
    public DBSpecificQueryTransformVisitor(DBQuerySupport dbQuerySupport)
    {
        _dbQuerySupport = dbQuerySupport;
        setBooleanExpressionTransformed(null);
    }

    /**
     * @return the boolean expression transformed from the original one. 
     */
    public BooleanExpression getBooleanExpressionTransformed()
    {
        return _booleanExpressionTransformed;
    }
    
    private void setBooleanExpressionTransformed(BooleanExpression booleanExpressionTransformed)
    {
        _booleanExpressionTransformed = booleanExpressionTransformed;
    }

    /**
     * If database doesn't support chunking, then turn off the limit and offset clauses
     * @param selectQuery
     */
    public void visit(SelectQuery selectQuery)
    {
        // Because the base visitor descends into subqueries, this also strips limit and offset
        // from nested queries.
        turnOffStartRowAndChuckingIfNotSupported(_dbQuerySupport, selectQuery);
        super.visit(selectQuery);
    }

    /**
     * If database doesn't support chunking, then turn off the limit and offset clauses
     * @param combinedSelectQuery
     */
    public void visit(CombinedSelectQuery combinedSelectQuery)
    {
        turnOffStartRowAndChuckingIfNotSupported(_dbQuerySupport, combinedSelectQuery);
        super.visit(combinedSelectQuery);
    }

    /**
     * If database doesn't support chunking, then turn off the limit and offset clauses
     * @param delegateBasedSelectQuery is the query
     */
    public void visit(DelegateBasedSelectQueryImpl delegateBasedSelectQuery)
    {
        turnOffStartRowAndChuckingIfNotSupported(_dbQuerySupport, delegateBasedSelectQuery);
        super.visit(delegateBasedSelectQuery);
    }

    public void visit(WhereClause whereClause)
    {
        super.visit(whereClause);
    }

    public void visit(HavingClause havingClause)
    {
        super.visit(havingClause);
    }

    /**
     * Reduce in list predicate if it exceed database limit
     * @param inPredicate 
     */
    public void visit(InPredicate inPredicate)
    {
        // Operands are visited first, so nested items are handled before the list is split.
        super.visit(inPredicate);
        transformMultiaryPredicate(inPredicate);
    }

    /**
     * Reduce not in list predicate if it exceed database limit
     * @param notInPredicate
     */
    public void visit(NotInPredicate notInPredicate)
    {
        super.visit(notInPredicate);
        transformMultiaryPredicate(notInPredicate);
    }

    /**
     * Add IS NOT NULL condition on the left side if the predicate allows it and the
     * database requires it for comparisons on nullable columns
     * @param comparisonPredicate is the predicate
     */
    public void visit(ComparisonPredicate comparisonPredicate)
    {
        // Operands are not traversed here, unlike the base visit. The replacement is the
        // comparison AND its left side IS NOT NULL, e.g. a > 5 becomes (a > 5 AND a IS NOT NULL).
        if(comparisonPredicate.isMayAddIsNotNull()) {
            if(_dbQuerySupport.addIsNotNullForComparisonOnNullableColumns())
            {
                AND groupedExpression = Predicates.createAND(true);
                groupedExpression.addBooleanExpression(comparisonPredicate);
                ValueExpression leftValue = comparisonPredicate.getLeft();
                if(leftValue instanceof SearchDenormFunction) {
                    leftValue = ((SearchDenormFunction) leftValue).getExpression(); // test the unwrapped column for null
                }
                groupedExpression.addBooleanExpression(Predicates.createIsNotNullPredicate(leftValue));
                setBooleanExpressionTransformed(groupedExpression);
            }
       }
    }

    /**
     * Handles ESCAPE clause for LIKE operator
     * @param likePredicate is the predicate
     */
    public void visit(LikePredicate likePredicate)
    {
        LikeClauseValue rightValue = likePredicate.getRight();
        LikeClauseStringValue likeClauseStringValue = rightValue.getValue();
        String originalValue = likeClauseStringValue.getOriginalValue();
        // A value equal to its original has not been processed yet; once wildcards are added the
        // two differ, so a second visit leaves the pattern alone. Example: begins-with "abc"
        // becomes "abc%", contains becomes "%abc%".
        if (likeClauseStringValue.getValue().equals(originalValue)) {
            // Backslash escaping changes the string only if it holds characters that need
            // escaping, and only then is an ESCAPE clause requested. The escaped string is what
            // receives the wildcards.
            String likeClauseValue = _dbQuerySupport.escapeForLikeClause(originalValue, "\\");
            if (!likeClauseValue.equals(originalValue)) {
                rightValue.setNeedEscape(true);
            }

            // A case-insensitive value is either denormalized here when the database prefetches
            // denorm values, or otherwise flagged below for a denorm search function in SQL; never
            // both.
            if (likeClauseStringValue.isIgnoreCase() && _dbQuerySupport.prefetchDenormSearchValues()) {
                likeClauseValue = getDBSupport().getDenormOfSingleValue(likeClauseValue);
            }

            // Add % at both ends (contains) and the end (begins with)
            likeClauseValue = (likeClauseStringValue.isContainsSearch() ? "%" : "") + likeClauseValue + '%';
            ((LikeClauseStringValueImpl) likeClauseStringValue).setValue(likeClauseValue);

            // SQL literal values get the database's SQL string form right away
            if (rightValue instanceof SQLLikeClauseStringValue) {
                ((LikeClauseStringValueImpl) rightValue.getValue()).setValue(getDBSupport().getSQLStringValue(likeClauseValue, ((SQLLikeClauseStringValue) rightValue).getJdbcType()));
            }

            // This might need to be wrapped in a denorm search function
            if (likeClauseStringValue.isIgnoreCase() && ! _dbQuerySupport.prefetchDenormSearchValues()) {
                rightValue.setSearchDenorm(true);
            }
        }
    }

    private void turnOffStartRowAndChuckingIfNotSupported(DBQuerySupport dbQuerySupport,
            QueryExpression queryExpression)
    {
        // When a clause has to be removed, the query expression must extend
        // AbstractQueryExpression or the cast throws ClassCastException. A limit counts as set
        // only when its record count is positive, an offset only when it is not -1.
        if(!dbQuerySupport.doesDBSupportQueryChunking())
        {
            //don't set row number 
            if(queryExpression.getLimitClause() != null && 
                    queryExpression.getLimitClause().getNumberOfRecords() > 0) 
            {
                ((AbstractQueryExpression) queryExpression).setLimitClause(null);
            }
            
            //don't set row offset
            if(queryExpression.getOffsetClause() != null && 
                    queryExpression.getOffsetClause().getRowOffset() != -1) 
            {
                ((AbstractQueryExpression) queryExpression).setOffsetClause(null);
            }
        }
    }

    /**
     * The expression list must be non-null and modifiable, since items are replaced in place.
     */
    protected void visitBooleanGroupedExpressions(GroupedBooleanExpressions groupedBooleanExpressions)
    {
        visitBooleanExpressionLists(groupedBooleanExpressions.getExpressions());
    }
    
    protected void visitCompoundPredicate( CompoundPredicate compound )
    {
        // Don't transform autogenerated boolean expressions
        if (!compound.isAutoGenerated()) {
            visitBooleanExpressionLists( compound.getExpressions() );
        }
    }
    
    protected void visitBooleanExpressionLists( List<BooleanExpression> booleanExpressions)
    {
        ListIterator<BooleanExpression> restrictionsIt = booleanExpressions.listIterator();
        while(restrictionsIt.hasNext())
        {
            BooleanExpression restriction = restrictionsIt.next();
            // Cleared before each item so a value left by an earlier item is not applied to this
            // one.
            setBooleanExpressionTransformed(null);
            restriction.accept(this);
            if(getBooleanExpressionTransformed() != null)
            {
                restrictionsIt.remove();
                // add inserts at the removed item's position, before the cursor, so the
                // replacement is not visited in this loop.
                restrictionsIt.add(getBooleanExpressionTransformed());
            }
            // Cleared again so an enclosing list's loop does not replace its own item with a value
            // meant for this level.
            setBooleanExpressionTransformed(null);
        }
    }
    
    /**
     * Splits an IN or NOT IN list that is longer than the database's maximum list size
     * into OR(IN(...),IN(...)) or AND(NOT IN(...),NOT IN(...)).
     * @param predicate - the predicate to transform
     */
    private void transformMultiaryPredicate(MultiaryPredicate predicate)
    {
        int maxInListSize = _dbQuerySupport.getMaxInListSize();
        List<ValueExpression> listPredicands = predicate.getRights();
        // Lists are split only when strictly longer than the limit, which must be positive since
        // the loop advances by it. Example: limit 1000 and 2500 values give sublists 0-1000,
        // 1000-2000 and 2000-2500, three predicates in one group.
        boolean needMultipleLists = listPredicands.size() > maxInListSize;
        //  create multiple lists
        if(needMultipleLists)
        {
            CompoundPredicate groupedExpression;
            boolean isNotIn;
            if(predicate instanceof InPredicate)
            {
                isNotIn = false;
                //  put predicates in OR because any IN predicate may match
                groupedExpression = Predicates.createOR(true);
            }
            else if(predicate instanceof NotInPredicate)
            {
                isNotIn = true;
                //  put predicates in AND because all NOT IN predicates must be fulfilled
                groupedExpression = Predicates.createAND(true);
            }
            else
            {
                // Only IN and NOT IN predicates can be split.
                throw new IllegalStateException("unknown ListPredicate " + predicate);
            }
            
            int startPosition = 0;
            int endPosition = maxInListSize;
            while(startPosition < listPredicands.size())
            {
                // toArray copies the sublist view into the new predicate's own array.
                List<ValueExpression> values = listPredicands.subList(startPosition, endPosition);
                MultiaryPredicate listPredicate = !isNotIn
                        ? Predicates.createInPredicate(predicate.getLeft(), values.toArray(new ValueExpression[values.size()]))
                        : Predicates.createNotInPredicate(predicate.getLeft(), values.toArray(new ValueExpression[values.size()]));
                
                //prepare end and start for next sublist
                startPosition = startPosition + maxInListSize;
                endPosition = endPosition + maxInListSize;
                // Clamp so the final sublist ends at the list size.
                if(endPosition > listPredicands.size())
                {
                    endPosition = listPredicands.size();
                }
                groupedExpression.addBooleanExpression(listPredicate);
            }
            setBooleanExpressionTransformed(groupedExpression);
        }
    }

    /**
     * Looked up from the current database on every call.
     */
    public static DBSupport getDBSupport()
    {
        return DatabaseDependencies.getDatabase().getDBSupport();
    }
}
