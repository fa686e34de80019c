/*
 * Turns a tree of SQL query items into SQL text by visiting each node and appending to one shared
 * SQLStringBuilder. Each "?" placeholder is recorded together with its bound value. A select query
 * visits its select list and from clause, then its where, group by, having and order by clauses.
 * Each clause visits its children through visitAndJoinOn, which puts a separator between items.
 * The topClause field is shared state: it is written right after SELECT (and DISTINCT) by the
 * first select that reaches it, then cleared so nested queries do not repeat it. DELETE, INSERT
 * and UPDATE statements are built from a select query whose shape is checked first.
 */
package com.elnovio.pl.system.database.query2.impl;

import com.google.common.base.Joiner;
import com.elnovio.commons.system.database.AbstractSQLFunction;
import com.elnovio.commons.system.database.ExpressionBasedSQLFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SQLFunction;
import com.elnovio.commons.system.database.TypeMarkerForQuery;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.impl.QueryExpressionToSQLData;
import com.elnovio.pl.system.database.query.impl.QueryHintUtil;
import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.query2.SQLStringBuilder;
import com.elnovio.pl.system.database.sql.BaseTable;
import com.elnovio.pl.system.database.sql.BetweenPredicate;
import com.elnovio.pl.system.database.sql.BooleanFunction;
import com.elnovio.pl.system.database.sql.ColumnReference;
import com.elnovio.pl.system.database.sql.CombineOperator;
import com.elnovio.pl.system.database.sql.CombinedSelectQuery;
import com.elnovio.pl.system.database.sql.ComparisonPredicate;
import com.elnovio.pl.system.database.sql.CompoundSearchCondition;
import com.elnovio.pl.system.database.sql.DeleteFromSelectQuery;
import com.elnovio.pl.system.database.sql.DerivedColumn;
import com.elnovio.pl.system.database.sql.ExistsPredicate;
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
import com.elnovio.pl.system.database.sql.JoinTableReference;
import com.elnovio.pl.system.database.sql.JoinedTable;
import com.elnovio.pl.system.database.sql.LikeClauseStringValue;
import com.elnovio.pl.system.database.sql.LikePredicate;
import com.elnovio.pl.system.database.sql.LimitClause;
import com.elnovio.pl.system.database.sql.NegationBooleanExpression;
import com.elnovio.pl.system.database.sql.NotExistsPredicate;
import com.elnovio.pl.system.database.sql.NotInPredicate;
import com.elnovio.pl.system.database.sql.NotInSubqueryPredicate;
import com.elnovio.pl.system.database.sql.OffsetClause;
import com.elnovio.pl.system.database.sql.OrderByClause;
import com.elnovio.pl.system.database.sql.OrderExpression;
import com.elnovio.pl.system.database.sql.ParameterizedLikeClauseValue;
import com.elnovio.pl.system.database.sql.ParameterizedValue;
import com.elnovio.pl.system.database.sql.QueryExpression;
import com.elnovio.pl.system.database.sql.QueryFunction;
import com.elnovio.pl.system.database.sql.SQLInlineStringValue;
import com.elnovio.pl.system.database.sql.SQLLikeClauseStringValue;
import com.elnovio.pl.system.database.sql.SQLLiteralValue;
import com.elnovio.pl.system.database.sql.SearchDenormFunction;
import com.elnovio.pl.system.database.sql.SelectAll;
import com.elnovio.pl.system.database.sql.SelectExpression;
import com.elnovio.pl.system.database.sql.SelectList;
import com.elnovio.pl.system.database.sql.SelectQuery;
import com.elnovio.pl.system.database.sql.SelectQueryItem;
import com.elnovio.pl.system.database.sql.SetClause;
import com.elnovio.pl.system.database.sql.SortColumn;
import com.elnovio.pl.system.database.sql.StringLiteralValue;
import com.elnovio.pl.system.database.sql.TableReference;
import com.elnovio.pl.system.database.sql.UpdateBySelectQuery;
import com.elnovio.pl.system.database.sql.WhereClause;
import com.elnovio.pl.system.database.sql.impl.AND;
import com.elnovio.pl.system.database.sql.impl.BooleanExpressionFalse;
import com.elnovio.pl.system.database.sql.impl.BooleanExpressionTrue;
import com.elnovio.pl.system.database.sql.impl.ColumnReferenceByName;
import com.elnovio.pl.system.database.sql.impl.DelegateBasedSelectQueryImpl;
import com.elnovio.pl.system.database.sql.impl.OR;
import com.elnovio.pl.system.database.sql.impl.ObjectQueryFunctionImpl;
import com.elnovio.pl.system.database.sql.impl.ParameterizedFunctionLiteralValueImpl;
import com.elnovio.pl.system.database.sql.impl.SelectListImpl;
import com.elnovio.pl.system.database.sql.impl.SelectQueryImpl;

import gw.api.database.QueryHint;
import gw.datatype.GWJdbcType;
import gw.pl.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Abstract base for the SQL renderers. Each instance owns one builder that is never reset, so a
 * visitor accumulates exactly one statement. The protected hooks such as
 * deferApplyingAfterQueryHints let subclasses change where parts are placed.
 */
public abstract class SQLStringBuilderVisitor
    implements ISelectQueryItemVisitor
{
  protected SQLStringBuilderVisitor()
  {
  }

  /**
   * Returns the builder that all visits on this instance have appended to. The search-denorm LIKE
   * rendering uses this on a fresh visitor to read back the text of a sub-expression.
   */
  public SQLStringBuilder getSQLStringBuilder()
  {
    return sqlStringBuilder;
  }

  @Override
  public void visit( SelectQuery selectQuery )
  {
    sqlStringBuilder.append( "SELECT" );
    sqlStringBuilder.append( " " ); // need blank between SELECT and any comments/hints
    // A second space is added only when hints were actually written, so SELECT without hints is
    // followed by a single space.
    boolean applied = appendApplicableHintsIfAny( selectQuery.getQueryHints(), QueryHintUtil.AFTER_SELECT_HINT_OPERATOR, sqlStringBuilder );
    if( applied )
    {
      sqlStringBuilder.append( " " );
    }
    applied = appendCommentAndCommentHintsIfAny( selectQuery.getQueryComments(), selectQuery.getQueryHints(), sqlStringBuilder );
    if( applied )
    {
      sqlStringBuilder.append( " " );
    }
    // The select list visit writes DISTINCT and the topClause before the columns, which is why
    // topClause can be cleared right after.
    selectQuery.getSelectClause().accept( this );
    this.topClause = null; // topClause has been applied at SelectClause
    sqlStringBuilder.append( " " ).append( "FROM" );
    sqlStringBuilder.append( " " );
    selectQuery.getFromClause().accept( this );
    visitWhereClause( selectQuery.getWhereClause() );
    visitGroupByClause( selectQuery.getGroupByClause() );
    visitHavingClause( selectQuery.getHavingClause() );

    // Operands of a combined query skip ORDER BY, because the combined query orders its outer
    // wrapper using the left-most component's clause.
    if( !selectQuery.isComponentQuery() )
    {
      visitOrderByClause( selectQuery.getOrderByClause() );
    }

    // By default the after-query hints close the statement; a subclass that returns true from the
    // hook must place them itself.
    if( !deferApplyingAfterQueryHints( selectQuery ) )
    {
      appendApplicableHintsIfAny( selectQuery.getQueryHints(), QueryHintUtil.AFTER_QUERY_HINT_OPERATOR, sqlStringBuilder );
    }
  }

  /**
   * Hook for subclasses; returning true suppresses the trailing after-query hints in
   * visit(SelectQuery).
   */
  protected boolean deferApplyingAfterQueryHints( SelectQuery selectQuery )
  {
    return false;
  }

  @Override
  public void visit( CombinedSelectQuery combinedSelectQuery )
  {
    // Renders as "SELECT [top] * FROM (left OP right) a", e.g. "SELECT * FROM (SELECT ... UNION
    // ALL SELECT ...) a", where OP is the combine operator's text.
    sqlStringBuilder.append( "SELECT" ).append( " " );
    if( topClause != null )
    {
      sqlStringBuilder.append( topClause ).append( " " );
    }
    this.topClause = null; // topClause is already applied, so component queries must not repeat it
    sqlStringBuilder.append( "*" ).append( " " ).append( "FROM" ).append( " " ).append( "(" );
    combinedSelectQuery.getLeftComponentQuery().accept( this );
    sqlStringBuilder.append( " " ).append( combinedSelectQuery.getCombineOperator().toString() ).append( " " );
    combinedSelectQuery.getRightComponentQuery().accept( this );
    sqlStringBuilder.append( ")" ).append( " " ).append( "a" );

    // Only the outermost combined query emits ORDER BY, and it takes that clause from the
    // left-most leaf select (see getOrderByClause). When that leaf has no ordering, nothing is
    // added.
    if( !combinedSelectQuery.isComponentQuery() )
    {
      OrderByClause firstOrderByClause = getOrderByClause( combinedSelectQuery );
      if( firstOrderByClause != null )
      {
        sqlStringBuilder.append( " " ).append( "ORDER BY" ).append( " " );
        firstOrderByClause.accept( this );
      }
    }
  }

  @Override
  public void visit( DelegateBasedSelectQueryImpl delegateBasedSelectQuery )
  {
    // Builds an outer select over the UNION ALL of the concrete type queries. The outer column
    // list refers to the aliases those inner queries give their columns.
    sqlStringBuilder.append( "SELECT" ).append( " " );
    if( delegateBasedSelectQuery.isDistinct() )
    {
      sqlStringBuilder.append( "DISTINCT" ).append( " " );
    }
    if( topClause != null )
    {
      sqlStringBuilder.append( topClause ).append( " " );
    }
    this.topClause = null; // topClause is already applied, so component queries must not repeat it

    // The first concrete query defines the aliases: it must be a SelectQueryImpl whose select
    // clause is a SelectListImpl. The list must not be empty, or get(0) throws.
    SelectQueryImpl concreteQuery = (SelectQueryImpl) delegateBasedSelectQuery.getConcreteTypeQueryExpressions().get( 0 );
    SelectListImpl selectListImpl = (SelectListImpl) concreteQuery.getSelectClause();
    List<String> groupByColumnAliases = new ArrayList<String>();
    Iterator<QueryColumnBeanPath> selectColumnsIterator = delegateBasedSelectQuery.getSelectColumns().iterator();
    while( selectColumnsIterator.hasNext() )
    {
      QueryColumnBeanPath columnToResolve = selectColumnsIterator.next();
      SQLFunction sqlFunction = columnToResolve.getSqlFunction();
      String querySegment = null;
      String groupByColumnAlias = null;
      // A type marker column becomes the literal TYPENAME, and that same name is used when it is
      // grouped.
      if( columnToResolve instanceof TypeMarkerForQuery )
      {
        querySegment = "TYPENAME";
        groupByColumnAlias = querySegment;
      }
      else if( sqlFunction != null )
      {
        // For an expression function, each numbered variable in the expression is replaced by the
        // alias of the concrete select column at that 1-based position. Variable "2" reads get(1),
        // the second select expression, and the result is wrapped as functionName(...).
        if( sqlFunction instanceof ExpressionBasedSQLFunction )
        {
          // numbered variables in the expression refer to the aliases of the concrete select columns (1-based)
          StringUtil.VariableMap variableMap = variableName ->
          {
            int i = Integer.parseInt( variableName );
            DerivedColumn column = (DerivedColumn) selectListImpl.getSelectExpressions().get( i - 1 );
            return column.getAlias();
          };
          StringBuilder segment = new StringBuilder();
          segment.append( sqlFunction.getFunctionName() );
          segment.append( "(" );
          String rawExpression = ((ExpressionBasedSQLFunction) sqlFunction).getExpression();
          segment.append( StringUtil.substitute( rawExpression, variableMap ) );
          segment.append( ")" );
          querySegment = segment.toString();
        }
        else
        {
          // Other functions wrap the alias of the column found by name in the concrete select
          // list. No group-by alias is set on this path.
          DerivedColumn concreteColumn = findDerivedColumn( selectListImpl, columnToResolve );
          querySegment = ((AbstractSQLFunction) sqlFunction).wrapInFunctionName( concreteColumn.getAlias() );
        }
      }
      else
      {
        // A plain column is written by its concrete alias, and that alias is what GROUP BY uses.
        DerivedColumn concreteColumn = findDerivedColumn( selectListImpl, columnToResolve );
        querySegment = concreteColumn.getAlias();
        groupByColumnAlias = querySegment;
      }
      sqlStringBuilder.append( querySegment );
      if( delegateBasedSelectQuery.getGroupByColumns().contains( columnToResolve ) )
      {
        groupByColumnAliases.add( groupByColumnAlias );
      }
      // Columns are separated by ", ". The last one gets a trailing space so that "FROM" follows
      // directly.
      if( selectColumnsIterator.hasNext() )
      {
        sqlStringBuilder.append( ", " );
      }
      else
      {
        sqlStringBuilder.append( " " );
      }
    }

    sqlStringBuilder.append( "FROM" ).append( " " ).append( "(" );
    // Concrete queries are joined with UNION ALL in list order; the separator goes only between
    // two queries.
    for( int cntr = 0; cntr < delegateBasedSelectQuery.getConcreteTypeQueryExpressions().size(); cntr++ )
    {
      QueryExpression queryExpression = delegateBasedSelectQuery.getConcreteTypeQueryExpressions().get( cntr );
      queryExpression.accept( this );
      if( cntr + 1 < delegateBasedSelectQuery.getConcreteTypeQueryExpressions().size() )
      {
        sqlStringBuilder.append( " " )
            .append( CombineOperator.UNION_ALL.toString() )
            .append( " " );
      }
    }
    sqlStringBuilder.append( ")" ).append( " " ).append( "a" );

    // GROUP BY is written only when at least one selected column is also one of the query's
    // group-by columns. The aliases are written in select-list order.
    if( groupByColumnAliases.size() > 0 )
    {
      sqlStringBuilder.append( " " ).append( "GROUP BY" ).append( " " );
      for( Iterator<String> aliases = groupByColumnAliases.iterator(); aliases.hasNext(); )
      {
        sqlStringBuilder.append( aliases.next() );
        if( aliases.hasNext() )
        {
          sqlStringBuilder.append( ", " );
        }
        else
        {
          sqlStringBuilder.append( " " );
        }
      }
    }
    // The orderByClause is applied at result-set level, not inside the subqueries.
    OrderByClause orderByClause = delegateBasedSelectQuery.getOrderByClause();
    // The ORDER BY is written only when the clause exists and has expressions.
    if( hasOrderByClause( orderByClause ) )
    {
      sqlStringBuilder.append( " " ).append( "ORDER BY" ).append( " " );
      orderByClause.accept( this );
    }
  }

  /**
   * Scans the select list in order and considers only DerivedColumns whose expression is a
   * ColumnReferenceByName. It returns the first whose column name equals the property's column
   * name ignoring case, so "NAME" matches "name". It returns null when nothing matches.
   */
  private DerivedColumn findDerivedColumn( SelectListImpl selectListImpl, QueryColumnBeanPath columnToResolve )
  {
    DerivedColumn retVal = null;
    for( SelectExpression selectExpression : selectListImpl.getSelectExpressions() )
    {
      if( !(selectExpression instanceof DerivedColumn) )
      {
        continue;
      }
      DerivedColumn maybeColumn = (DerivedColumn) selectExpression;
      if( !(maybeColumn.getColumnExpression() instanceof ColumnReferenceByName) )
      {
        continue;
      }
      String columnName = ((ColumnReferenceByName) maybeColumn.getColumnExpression()).getColumnName();
      if( columnToResolve.getDynamicProperty().getColumnName().equalsIgnoreCase( columnName ) )
      {
        retVal = maybeColumn;
        break;
      }
    }
    return retVal;
  }

  @Override
  public void visit( SelectAll selectAll )
  {
    sqlStringBuilder.append( "*" );
  }

  @Override
  public void visit( SelectList selectList )
  {
    // DISTINCT comes before topClause, giving "SELECT DISTINCT <top> col1, col2".
    if( selectList.isDistinct() )
    {
      sqlStringBuilder.append( "DISTINCT" ).append( " " );
    }
    if( topClause != null )
    {
      sqlStringBuilder.append( topClause ).append( " " );
    }
    // Only DerivedColumn entries are accepted; any other select expression stops rendering with
    // UnexpectedSelectQueryItemException.
    visitAndJoinOn( selectList.getSelectExpressions(), sqlStringBuilder, ", ", new SelectQueryItemProcessor()
    {
      public void process( SQLStringBuilder sqlStringBuilder, SelectQueryItem selectQueryItem )
      {
        if( selectQueryItem instanceof DerivedColumn )
        {
          selectQueryItem.accept( SQLStringBuilderVisitor.this );
        }
        else
        {
          throw new UnexpectedSelectQueryItemException( "Unexpected SelectExpression: " + selectQueryItem );
        }
      }
    } );
  }

  @Override
  public void visit( DerivedColumn derivedColumn )
  {
    // The alias follows the expression after one space, with no AS keyword, e.g. "t.ID a1".
    derivedColumn.getColumnExpression().accept( this );
    if( derivedColumn.getAlias() != null )
    {
      sqlStringBuilder.append( " " ).append( derivedColumn.getAlias() );
    }
  }

  @Override
  public void visit( ColumnReference columnReference )
  {
    sqlStringBuilder.append( columnReference.getColumnReference() );
  }

  @Override
  public void visit( FromClause fromClause )
  {
    // Relations are separated by a single space, so a base table followed by joined tables reads
    // "T t <join> JOIN ... ON ...".
    visitAndJoinOn( fromClause.getRelations(), sqlStringBuilder, " " );
  }

  @Override
  public void visit( WhereClause whereClause )
  {
    // Where, having, compound and join conditions all render their expressions joined with " AND "
    // and add no parentheses of their own.
    visitBooleanGroupedExpressions( whereClause );
  }

  @Override
  public void visit( HavingClause havingClause )
  {
    visitBooleanGroupedExpressions( havingClause );
  }

  @Override
  public void visit( CompoundSearchCondition compoundSearchCondition )
  {
    visitBooleanGroupedExpressions( compoundSearchCondition );
  }

  @Override
  public void visit( JoinCondition joinCondition )
  {
    visitBooleanGroupedExpressions( joinCondition );
  }

  @Override
  public void visit( BaseTable baseTable )
  {
    // Renders "name alias", followed by the table hint when one is set.
    sqlStringBuilder.append( baseTable.getName() ).append( " " ).append( baseTable.getAlias() );
    appendTableHintIfAny( baseTable );
  }

  @Override
  public void visit( JoinedTable joinedTable )
  {
    // Produces "<type> [joinHint] JOIN right [tableHint] ON condition"; the join condition's parts
    // are ANDed.
    sqlStringBuilder.append( getJoinTypeWithJoinHintIfAny( joinedTable ) ).append( " " );
    joinedTable.getRight().accept( this );
    appendTableHintIfAny( joinedTable );
    sqlStringBuilder.append( " " ).append( "ON" ).append( " " );
    joinedTable.getJoinCondition().accept( this );
  }

  @Override
  public void visit( GroupedJoinTable groupedJoinTable )
  {
    sqlStringBuilder.append( getJoinTypeWithJoinHintIfAny( groupedJoinTable ) ).append( " " );
    // A grouped join puts all its relations, separated by spaces, after a single join keyword,
    // then one ON condition for the group.
    visitAndJoinOn( groupedJoinTable.getRelations(), sqlStringBuilder, " " );
    appendTableHintIfAny( groupedJoinTable );
    sqlStringBuilder.append( " " ).append( "ON" ).append( " " );
    groupedJoinTable.getJoinCondition().accept( this );
  }

  @Override
  public void visit( InlineView inlineView )
  {
    // A subquery in FROM is parenthesized and followed by its alias: "(SELECT ...) v".
    sqlStringBuilder.append( "(" );
    inlineView.getQuery().accept( this );
    sqlStringBuilder.append( ")" ).append( " " ).append( inlineView.getAlias() );
  }

  @Override
  public void visit( ExistsPredicate existsPredicate )
  {
    sqlStringBuilder.append( "EXISTS" ).append( " " ).append( "(" );
    existsPredicate.getQuery().accept( this );
    sqlStringBuilder.append( ")" );
  }

  @Override
  public void visit( NotExistsPredicate notExistsPredicate )
  {
    sqlStringBuilder.append( "NOT EXISTS" ).append( " " ).append( "(" );
    notExistsPredicate.getQuery().accept( this );
    sqlStringBuilder.append( ")" );
  }

  @Override
  public void visit( IsNotNullPredicate isNotNullPredicate )
  {
    isNotNullPredicate.getValueExpression().accept( this );
    sqlStringBuilder.append( " " ).append( "IS NOT NULL" );
  }

  @Override
  public void visit( IsNullPredicate isNullPredicate )
  {
    isNullPredicate.getValueExpression().accept( this );
    sqlStringBuilder.append( " " ).append( "IS NULL" );
  }

  @Override
  public void visit( InPredicate inPredicate )
  {
    inPredicate.getLeft().accept( this );
    sqlStringBuilder.append( " " ).append( "IN" ).append( " " ).append( "(" );
    // Values are joined with "," and no space, e.g. "x IN (?,?,?)". An empty list yields "x IN
    // ()".
    visitAndJoinOn( inPredicate.getRights(), sqlStringBuilder, "," );
    sqlStringBuilder.append( ")" );
  }

  @Override
  public void visit( NotInPredicate notInPredicate )
  {
    notInPredicate.getLeft().accept( this );
    sqlStringBuilder.append( " " ).append( "NOT IN" ).append( " " ).append( "(" );
    visitAndJoinOn( notInPredicate.getRights(), sqlStringBuilder, "," );
    sqlStringBuilder.append( ")" );
  }

  @Override
  public void visit( ComparisonPredicate comparisonPredicate )
  {
    comparisonPredicate.getLeft().accept( this );
    // The operator text is appended with no spaces around it, so any spacing must come from
    // getOperatorText itself.
    sqlStringBuilder.append( comparisonPredicate.getComparisonOperator().getOperatorText() );
    comparisonPredicate.getRight().accept( this );
  }

  @Override
  public void visit( LikePredicate likePredicate )
  {
    likePredicate.getLeft().accept( this );
    sqlStringBuilder.append( " " ).append( "LIKE" ).append( " " );
    likePredicate.getRight().accept( this );
  }

  @Override
  public void visit( BetweenPredicate betweenPredicate )
  {
    betweenPredicate.getLeft().accept( this );
    sqlStringBuilder.append( " " ).append( "BETWEEN" ).append( " " );
    betweenPredicate.getStart().accept( this );
    sqlStringBuilder.append( " " ).append( "AND" ).append( " " );
    betweenPredicate.getEnd().accept( this );
  }

  @Override
  public void visit( NotInSubqueryPredicate notInSubqueryPredicate )
  {
    notInSubqueryPredicate.getLeft().accept( this );
    sqlStringBuilder.append( " " ).append( "NOT IN" ).append( " " ).append( "(" );
    notInSubqueryPredicate.getQuery().accept( this );
    sqlStringBuilder.append( ")" );
  }

  @Override
  public void visit( InSubqueryPredicate inSubqueryPredicate )
  {
    inSubqueryPredicate.getLeft().accept( this );
    sqlStringBuilder.append( " " ).append( "IN" ).append( " " ).append( "(" );
    inSubqueryPredicate.getQuery().accept( this );
    sqlStringBuilder.append( ")" );
  }

  @Override
  public void visit( final AND and )
  {
    sqlStringBuilder.append( "(" );
    visitAndJoinOn( and.getExpressions(), sqlStringBuilder, " AND ", new SelectQueryItemProcessor()
    {
      public void process( SQLStringBuilder sqlStringBuilder, SelectQueryItem selectQueryItem )
      {
        if( !and.isAutoGenerated() )
        {
          sqlStringBuilder.append( "(" );
        }
        selectQueryItem.accept( SQLStringBuilderVisitor.this );
        if( !and.isAutoGenerated() )
        {
          sqlStringBuilder.append( ")" );
        }
      }
    } );
    sqlStringBuilder.append( ")" );
  }

  @Override
  public void visit( final OR or )
  {
    // For operands a and b this yields "((a) OR (b))", whatever the operands are.
    sqlStringBuilder.append( "(" );
    visitAndJoinOn( or.getExpressions(), sqlStringBuilder, " OR ", new SelectQueryItemProcessor()
    {
      public void process( SQLStringBuilder sqlStringBuilder, SelectQueryItem selectQueryItem )
      {
        // Each OR operand always gets a pair of parentheses around it.
        sqlStringBuilder.append( "(" );
        selectQueryItem.accept( SQLStringBuilderVisitor.this );
        sqlStringBuilder.append( ")" );
      }
    } );
    sqlStringBuilder.append( ")" );
  }

  @Override
  public void visit( IntegerLiteralValue integerLiteralValue )
  {
    sqlStringBuilder.append( Integer.toString( integerLiteralValue.getIntValue() ) );
  }

  @Override
  public void visit( StringLiteralValue stringLiteralValue )
  {
    // The string value is appended as it stands; no quoting or escaping is done here.
    sqlStringBuilder.append( stringLiteralValue.getStringValue() );
  }

  @Override
  public void visit( ParameterizedValue parameterizedValue )
  {
    // The placeholder and its value pair are appended together, so bound values stay in the same
    // order as the "?" marks in the text.
    sqlStringBuilder.append( "?" );
    sqlStringBuilder.appendData( parameterizedValue.getValuePair() );
  }

  @Override
  public void visit( SQLLiteralValue sqlLiteralValue )
  {
    // The value is turned into SQL literal text by its persistent data type rather than bound as a
    // parameter.
    sqlStringBuilder.append( sqlLiteralValue.getDataType().asPersistentDataType().toSqlLiteral( sqlLiteralValue.getValue() ) );
  }

  @Override
  public void visit( SQLInlineStringValue sqlInlineStringValue )
  {
    // Inline string syntax is database specific and is delegated to the current database's query
    // support.
    sqlStringBuilder.append( getDBSupport().getQuerySupport().getSQLInlineString( sqlInlineStringValue.getValue(), sqlInlineStringValue.getDataType() ) );
  }

  @Override
  public void visit( SQLLikeClauseStringValue sqlLikeClauseStringValue )
  {
    // In search-denorm mode the value is rendered by a separate new visitor. The text of that
    // visitor's builder is then wrapped with the database's search-denorm function before being
    // appended here.
    if( sqlLikeClauseStringValue.isSearchDenorm() )
    {
      SQLStringBuilderVisitor sqlLikeCluaseVisitor = QueryExpressionToSQLData.createSQLStringBuilderVisitor();
      sqlLikeClauseStringValue.getValue().accept( sqlLikeCluaseVisitor );
      sqlStringBuilder.append( getDBSupport().wrapWithSearchDenormFunction( sqlLikeCluaseVisitor.getSQLStringBuilder().getSQLText().toString() ) );
    }
    else
    {
      sqlLikeClauseStringValue.getValue().accept( this );
    }
    if( sqlLikeClauseStringValue.isNeedEscape() )
    {
      // Appends " ESCAPE '\'", declaring backslash as the escape character in the pattern.
      sqlStringBuilder.append( " " ).append( "ESCAPE" ).append( " " ).append( "'" ).append( "\\" ).append( "'" );
    }
  }

  @Override
  public void visit( LikeClauseStringValue likeClauseStringValue )
  {
    sqlStringBuilder.append( likeClauseStringValue.getValue() );
  }

  @Override
  public void visit( ParameterizedLikeClauseValue parameterizedLikeClauseValue )
  {
    if( parameterizedLikeClauseValue.isSearchDenorm() )
    {
      // The placeholder itself is wrapped in search-denorm mode, so the database applies the
      // function to the bound value.
      sqlStringBuilder.append( getDBSupport().wrapWithSearchDenormFunction( "?" ) );
    }
    else
    {
      sqlStringBuilder.append( "?" );
    }

    String value = parameterizedLikeClauseValue.getValue().getValue();
    // The LIKE value is always bound as VARCHAR, paired with the value's own data type.
    sqlStringBuilder.appendData( new ADTValuePair( parameterizedLikeClauseValue.getDataType(), GWJdbcType.VARCHAR, value ) );
    if( parameterizedLikeClauseValue.isNeedEscape() )
    {
      sqlStringBuilder.append( " " ).append( "ESCAPE" ).append( " " ).append( "'" ).append( "\\" ).append( "'" );
    }
  }

  @Override
  public void visit( QueryFunction queryFunction )
  {
    // A function called on an object renders as "object.name(p1, p2)"; plain functions omit the
    // "object." prefix.
    if( queryFunction instanceof ObjectQueryFunctionImpl )
    {
      ((ObjectQueryFunctionImpl) queryFunction).getObject().accept( this );
      sqlStringBuilder.append( "." );
    }
    sqlStringBuilder.append( queryFunction.getName() ).append( "(" );
    visitAndJoinOn( queryFunction.getParameters(), sqlStringBuilder, ", " );
    sqlStringBuilder.append( ")" );
  }

  @Override
  public void visit( BooleanFunction booleanFunction )
  {
    booleanFunction.getQueryFunction().accept( this );
  }

  @Override
  public void visit( FunctionLiteralValue functionLiteralValue )
  {
    // The function text is written verbatim. For the parameterized form, all its value pairs are
    // then added to the bound data in list order.
    sqlStringBuilder.append( functionLiteralValue.getFunction() );
    if( functionLiteralValue instanceof ParameterizedFunctionLiteralValueImpl )
    {
      sqlStringBuilder.appendAllData( ((ParameterizedFunctionLiteralValueImpl) functionLiteralValue).getValuePairs() );
    }
  }

  @Override
  public void visit( SearchDenormFunction searchDenormFunction )
  {
    // Rendered here as LOWER(expression), without going through the database-specific wrapper used
    // for LIKE values.
    sqlStringBuilder.append( "LOWER" ).append( "(" );
    searchDenormFunction.getExpression().accept( this );
    sqlStringBuilder.append( ")" );
  }

  @Override
  public void visit( GroupByClause groupByClause )
  {
    visitAndJoinOn( groupByClause.getColumns(), sqlStringBuilder, ", " );
  }

  @Override
  public void visit( OrderByClause orderByClause )
  {
    visitAndJoinOn( orderByClause.getOrderExpressions(), sqlStringBuilder, ", " );
  }

  @Override
  public void visit( OrderExpression orderExpression )
  {
    orderExpression.getColumn().accept( this );
    // Each order expression renders as "column <direction>", where the direction comes from the
    // sort direction's toString.
    sqlStringBuilder.append( " " ).append( orderExpression.getSortDirection().toString() );
  }

  @Override
  public void visit( SortColumn sortColumn )
  {
    sqlStringBuilder.append( sortColumn.getColumnReference() );
  }

  @Override
  public void visit( NegationBooleanExpression negationBooleanExpression )
  {
    // No parentheses are added here; an AND or OR operand brings its own parentheses.
    sqlStringBuilder.append( "NOT" ).append( " " );
    negationBooleanExpression.getBooleanExpression().accept( this );
  }

  @Override
  public void visit( BooleanExpressionTrue booleanExpressionTrue )
  {
    // Constant truth is written as "1 = 1" so it can stand anywhere a condition is expected,
    // followed by the item's comment if any.
    sqlStringBuilder.append( "1 = 1" );
    visitSelectQueryItemComment( booleanExpressionTrue );
  }

  @Override
  public void visit( BooleanExpressionFalse booleanExpressionFalse )
  {
    // Constant falsehood is written as "1 = 0", which never matches, followed by the item's
    // comment if any.
    sqlStringBuilder.append( "1 = 0" );
    visitSelectQueryItemComment( booleanExpressionFalse );
  }

  @Override
  public void visit( DeleteFromSelectQuery deleteFromSelectQuery )
  {
    SelectQuery selectQuery = deleteFromSelectQuery.getSelectQuery();
    // The select query must be a single base table with no GROUP BY, HAVING or ORDER BY before
    // anything is written.
    checkSelectQueryAsSimpleQuery( selectQuery );

    sqlStringBuilder.append( "DELETE" ).append( " " ).append( "FROM" ).append( " " );
    final BaseTable baseTable = (BaseTable) selectQuery.getFromClause().getRelations().get( 0 );
    // Only the table name is written, not an alias. The shape check requires the alias to equal
    // the name, so conditions qualified with the alias still refer to this table.
    sqlStringBuilder.append( baseTable.getName() );

    visitWhereClause( selectQuery.getWhereClause() );
  }

  @Override
  public void visit( InsertBySelectQuery insertBySelectQuery )
  {
    SelectQuery selectQuery = insertBySelectQuery.getSelectQuery();

    // ORDER BY is rejected before any text is written, so a failure leaves the builder untouched.
    if( hasOrderByClause( selectQuery.getOrderByClause() ) )
    {
      throw new IllegalStateException( "Illegal Query created from InsertSelectBuilder: OrderByClause (must be empty)" );
    }

    sqlStringBuilder.append( "INSERT" ).append( " " ).append( "INTO" ).append( " " ).append( insertBySelectQuery.getTableName() ).append( " " );
    sqlStringBuilder.append( "(" );
    // Produces "INSERT INTO t (c1, c2) SELECT ...". Guava's Joiner throws on a null column name.
    sqlStringBuilder.append( Joiner.on( ", " ).join( insertBySelectQuery.getColumnNames() ) );
    sqlStringBuilder.append( ")" ).append( " " );

    selectQuery.accept( this );
  }


  @Override
  public void visit( UpdateBySelectQuery updateBySelectQuery )
  {
    SelectQuery selectQuery = updateBySelectQuery.getSelectQuery();

    // The same single-table shape check as DELETE applies; the table is then named by
    // updateBySelectQuery, not by the select query.
    checkSelectQueryAsSimpleQuery( selectQuery );

    sqlStringBuilder.append( "UPDATE" ).append( " " ).append( updateBySelectQuery.getTableName() ).append( " " ).append( "SET" ).append( " " );
    // Set clauses are separated by ", ", e.g. "UPDATE t SET a = ?, b = (SELECT ...)", and the
    // WHERE comes from the select query.
    visitAndJoinOn( updateBySelectQuery.getSetClauses(), sqlStringBuilder, ", " );

    sqlStringBuilder.append( " " );
    visitWhereClause( selectQuery.getWhereClause() );
  }

  @Override
  public void visit( SetClause setClause )
  {
    setClause.getTarget().accept( this );

    sqlStringBuilder.append( " " ).append( "=" ).append( " " );
    // A subquery source is parenthesized on both sides of its rendering; any other source is
    // written bare.
    if( setClause.getSource() instanceof SelectQuery )
    {
      sqlStringBuilder.append( "(" );
    }
    setClause.getSource().accept( this );
    if( setClause.getSource() instanceof SelectQuery )
    {
      sqlStringBuilder.append( ")" );
    }
  }

  /**
   * Filters the hints for the given operator and appends only those. It returns true when
   * something was written so callers can add spacing. A null or empty result writes nothing.
   */
  protected boolean appendApplicableHintsIfAny( List<QueryHint> hints, QueryHintUtil.HintOperator hintOperator, Appendable appendable )
  {
    List<QueryHint> applicableHints = QueryHintUtil.getApplicableHints( hints, hintOperator );
    if( applicableHints != null && !applicableHints.isEmpty() )
    {
      QueryHintUtil.appendHints( applicableHints, hintOperator, appendable );
      return true;
    }
    return false;
  }

  protected boolean appendCommentAndCommentHintsIfAny( String comment, List<QueryHint> hints, SQLStringBuilder sqlStringBuilder )
  {
    StringBuffer allComments = new StringBuffer();

    if( comment != null )
    {
      comment = stripActionNameAfterFirstHyphen( comment );
      allComments.append( comment ).append( "; " );
    }

    // The StringBuffer acts as the Appendable, so comment hints land inside the same comment block
    // rather than directly in the SQL.
    appendApplicableHintsIfAny( hints, QueryHintUtil.COMMENTS_HINT_OPERATOR, allComments );

    if( allComments.length() > 0 )
    {
      sqlStringBuilder.append( "/* " ).append( allComments ).append( "*/" );
      return true;
    }
    return false;
  }

  protected boolean appendTableHintIfAny( TableReference tableReference )
  {
    String tableHint = tableReference.getTableHint();
    // A null or empty hint is skipped; otherwise it follows the table after one space.
    if( tableHint != null && !tableHint.isEmpty() )
    {
      sqlStringBuilder.append( " " ).append( tableHint );
      return true;
    }
    return false;
  }

  /**
   * Returns "<joinType> JOIN", or "<joinType> <hint> JOIN" when a join hint is set.
   */
  protected String getJoinTypeWithJoinHintIfAny( JoinTableReference joinTableReference )
  {
    StringBuilder sb = new StringBuilder();
    sb.append( joinTableReference.getJoinType().getSQLText() );

    String joinHint = joinTableReference.getJoinHint();
    if( joinHint != null )
    {
      sb.append( " " ).append( joinHint );
    }

    sb.append( " " ).append( "JOIN" );
    return sb.toString();
  }

  protected static DBSupport getDBSupport()
  {
    // The current database is looked up on each call rather than stored in the visitor.
    return DatabaseDependencies.getDatabase().getDBSupport();
  }

  /**
   * Convenience overload whose processor just visits each item with this visitor.
   */
  protected void visitAndJoinOn( List<? extends SelectQueryItem> selectQueryItems, SQLStringBuilder sqlStringBuilder, String separator )
  {
    visitAndJoinOn( selectQueryItems, sqlStringBuilder, separator, new SelectQueryItemProcessor()
    {
      public void process( SQLStringBuilder sqlStringBuilder, SelectQueryItem selectQueryItem )
      {
        selectQueryItem.accept( SQLStringBuilderVisitor.this );
      }
    } );
  }

  /**
   * The separator is written before every item except the first, so n items give n-1 separators
   * and an empty list writes nothing.
   */
  protected void visitAndJoinOn( List<? extends SelectQueryItem> selectQueryItems, SQLStringBuilder sqlStringBuilder, String separator, SelectQueryItemProcessor processor )
  {
    // Becomes true once the first item has been seen; from then on each item is preceded by the
    // separator.
    boolean getFirst = false;
    for( SelectQueryItem selectQueryItem : selectQueryItems )
    {
      if( !getFirst )
      {
        getFirst = true;
      }
      else
      {
        sqlStringBuilder.append( separator );
      }
      processor.process( sqlStringBuilder, selectQueryItem );
    }
  }

  /**
   * Returns the row offset, or 0 when there is no offset clause or its offset is zero or negative.
   */
  protected static int getStartRow( QueryExpression selectQuery )
  {
    OffsetClause offsetClause = selectQuery.getOffsetClause();
    int startRow = 0;
    if( offsetClause != null && offsetClause.getRowOffset() > 0 )
    {
      startRow = offsetClause.getRowOffset();
    }
    return startRow;
  }

  /**
   * Returns the row limit, or -1 to mean no limit when there is no limit clause or the clause
   * itself holds -1.
   */
  protected static int getChunkSize( QueryExpression selectQuery )
  {
    LimitClause limitClause = selectQuery.getLimitClause();
    int chunkSize = -1;
    if( limitClause != null && limitClause.getNumberOfRecords() != -1 )
    {
      chunkSize = limitClause.getNumberOfRecords();
    }
    return chunkSize;
  }

  /**
   * A null expression list writes nothing. Otherwise the expressions are ANDed with no outer
   * parentheses, so an OR operand relies on its own brackets.
   */
  protected void visitBooleanGroupedExpressions( GroupedBooleanExpressions groupedBooleanExpressions )
  {
    if( groupedBooleanExpressions.getExpressions() != null )
    {
      visitAndJoinOn( groupedBooleanExpressions.getExpressions(), sqlStringBuilder, " AND " );
    }
  }

  protected void visitSelectQueryItemComment( SelectQueryItem selectQueryItem )
  {
    String comment = selectQueryItem.getComment();
    if( comment != null && !comment.isEmpty() )
    {
      sqlStringBuilder.append( " " ).append( "/* " ).append( comment ).append( "*/" );
    }
  }

  protected boolean hasWhereClause( WhereClause whereClause )
  {
    // A clause that is null, has a null list or has an empty list counts as absent.
    return whereClause != null && whereClause.getExpressions() != null && !whereClause.getExpressions().isEmpty();
  }

  protected void visitWhereClause( WhereClause whereClause )
  {
    // The keyword is written only when there is something to follow it, so an empty clause never
    // leaves a bare "WHERE".
    if( hasWhereClause( whereClause ) )
    {
      sqlStringBuilder.append( " " ).append( "WHERE" ).append( " " );
      whereClause.accept( this );
    }
  }

  protected boolean hasGroupByClause( GroupByClause groupByClause )
  {
    // A null clause or an empty column list counts as absent; the column list itself must not be
    // null.
    return groupByClause != null && !groupByClause.getColumns().isEmpty();
  }

  protected void visitGroupByClause( GroupByClause groupByClause )
  {
    // Adds " GROUP BY " and the columns separated by ", " only when the clause has columns.
    if( hasGroupByClause( groupByClause ) )
    {
      sqlStringBuilder.append( " " ).append( "GROUP BY" ).append( " " );
      groupByClause.accept( this );
    }
  }

  protected boolean hasHavingClause( HavingClause havingClause )
  {
    // A clause that is null, has a null list or has an empty list counts as absent.
    return havingClause != null && havingClause.getExpressions() != null && !havingClause.getExpressions().isEmpty();
  }

  protected void visitHavingClause( HavingClause havingClause )
  {
    // Adds " HAVING " and the ANDed conditions only when the clause has conditions.
    if( hasHavingClause( havingClause ) )
    {
      sqlStringBuilder.append( " " ).append( "HAVING" ).append( " " );
      havingClause.accept( this );
    }
  }

  protected boolean hasOrderByClause( OrderByClause orderByClause )
  {
    // A null clause or an empty expression list counts as absent.
    return orderByClause != null && !orderByClause.getOrderExpressions().isEmpty();
  }

  protected void visitOrderByClause( OrderByClause orderByClause )
  {
    // Adds " ORDER BY " and the expressions separated by ", " only when the clause has
    // expressions.
    if( hasOrderByClause( orderByClause ) )
    {
      sqlStringBuilder.append( " " ).append( "ORDER BY" ).append( " " );
      orderByClause.accept( this );
    }
  }

  /**
   * Follows left components down to the left-most leaf select and returns its ORDER BY, or null if
   * it has none. For ((A UNION B) UNION C) it returns A's clause. Any other kind of left component
   * throws.
   */
  protected OrderByClause getOrderByClause( CombinedSelectQuery combinedSelectQuery )
  {
    QueryExpression leftComponentQuery = combinedSelectQuery.getLeftComponentQuery();
    if( leftComponentQuery instanceof SelectQuery )
    {
      if( hasOrderByClause( ((SelectQuery) leftComponentQuery).getOrderByClause() ) )
      {
        return ((SelectQuery) leftComponentQuery).getOrderByClause();
      }
      return null;
    }
    if( leftComponentQuery instanceof CombinedSelectQuery )
    {
      return getOrderByClause( (CombinedSelectQuery) leftComponentQuery );
    }
    throw new UnexpectedSelectQueryItemException( "Unexpected QueryExpression " + combinedSelectQuery );
  }

  /**
   * Requires exactly one relation, which must be a BaseTable, with no GROUP BY, HAVING or ORDER
   * BY, and an alias equal to the table name. Objects.equals makes two nulls count as equal. Each
   * violation throws IllegalStateException.
   */
  private void checkSelectQueryAsSimpleQuery( SelectQuery selectQuery )
  {
    final FromClause fromClause = selectQuery.getFromClause();
    if( fromClause.getRelations().size() != 1 || !(fromClause.getRelations().get( 0 ) instanceof BaseTable) )
    {
      throw new IllegalStateException( "Illegal Query created from DeleteBuilder: FromClause (must only have one base table)" );
    }

    if( hasGroupByClause( selectQuery.getGroupByClause() ) )
    {
      throw new IllegalStateException( "Illegal Query created from DeleteBuilder: GroupByClause (must be empty)" );
    }

    if( hasHavingClause( selectQuery.getHavingClause() ) )
    {
      throw new IllegalStateException( "Illegal Query created from DeleteBuilder: HavingClause (must be empty)" );
    }

    if( hasOrderByClause( selectQuery.getOrderByClause() ) )
    {
      throw new IllegalStateException( "Illegal Query created from DeleteBuilder: OrderByClause (must be empty)" );
    }

    BaseTable baseTable = (BaseTable) fromClause.getRelations().get( 0 );
    if( !Objects.equals( baseTable.getName(), baseTable.getAlias() ) )
    {
      throw new IllegalStateException( "Illegal Query created from DeleteBuilder: BaseTable (table alias must be the same as table name)" );
    }
  }

  /**
   * Keeps the text before the first regex match, trimmed. "Load - detail" becomes "Load", "a->b"
   * stays as it is, and "abc-" becomes "abc".
   */
  private String stripActionNameAfterFirstHyphen( String comment )
  {
    Matcher matcher = COMMENT_MATCHER.matcher( comment );
    if( comment != null && matcher.find() )
    {
      comment = comment.substring( 0, matcher.start() ).trim();
    }
    return comment;
  }

  /**
   * Callback used by visitAndJoinOn to render each item, letting callers such as AND, OR and the
   * select list wrap or check items.
   */
  protected interface SelectQueryItemProcessor
  {
    public void process( SQLStringBuilder sqlStringBuilder, SelectQueryItem selectQueryItem );
  }

  /**
   * The single output buffer for this visitor; every visit appends to it and it is never replaced.
   */
  protected SQLStringBuilder sqlStringBuilder = new SQLStringBuilderImpl();
  /**
   * Text placed right after SELECT (and DISTINCT). It is only read and cleared in this class,
   * never set to a non-null value.
   */
  protected String topClause;

  /**
   * Matches the first hyphen that is not followed by ">" and has at least one character after it,
   * or a hyphen at the very end. DOTALL lets the tail run across line breaks.
   */
  private static final Pattern COMMENT_MATCHER = Pattern.compile( "(-(?!>)(.+))|-$", Pattern.DOTALL );
}
