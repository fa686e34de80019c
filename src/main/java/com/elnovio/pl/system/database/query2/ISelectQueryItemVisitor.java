/*
 * Declares one visit overload for each node type of the query model from the sql package and its
 * impl package, so a walker can handle every node type in its own method. The interface has no
 * state and sets no traversal order. Every visit returns void, so any result has to be kept in the
 * implementing class's own fields.
 */
package com.elnovio.pl.system.database.query2;

import com.elnovio.pl.system.database.sql.BaseTable;
import com.elnovio.pl.system.database.sql.BetweenPredicate;
import com.elnovio.pl.system.database.sql.BooleanFunction;
import com.elnovio.pl.system.database.sql.ColumnReference;
import com.elnovio.pl.system.database.sql.CombinedSelectQuery;
import com.elnovio.pl.system.database.sql.ComparisonPredicate;
import com.elnovio.pl.system.database.sql.CompoundSearchCondition;
import com.elnovio.pl.system.database.sql.DeleteFromSelectQuery;
import com.elnovio.pl.system.database.sql.DerivedColumn;
import com.elnovio.pl.system.database.sql.ExistsPredicate;
import com.elnovio.pl.system.database.sql.FromClause;
import com.elnovio.pl.system.database.sql.FunctionLiteralValue;
import com.elnovio.pl.system.database.sql.GroupByClause;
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
import com.elnovio.pl.system.database.sql.QueryFunction;
import com.elnovio.pl.system.database.sql.SQLInlineStringValue;
import com.elnovio.pl.system.database.sql.SQLLikeClauseStringValue;
import com.elnovio.pl.system.database.sql.SQLLiteralValue;
import com.elnovio.pl.system.database.sql.SearchDenormFunction;
import com.elnovio.pl.system.database.sql.SelectAll;
import com.elnovio.pl.system.database.sql.SelectList;
import com.elnovio.pl.system.database.sql.SelectQuery;
import com.elnovio.pl.system.database.sql.SetClause;
import com.elnovio.pl.system.database.sql.SortColumn;
import com.elnovio.pl.system.database.sql.StringLiteralValue;
import com.elnovio.pl.system.database.sql.UpdateBySelectQuery;
import com.elnovio.pl.system.database.sql.WhereClause;
import com.elnovio.pl.system.database.sql.impl.AND;
import com.elnovio.pl.system.database.sql.impl.BooleanExpressionFalse;
import com.elnovio.pl.system.database.sql.impl.BooleanExpressionTrue;
import com.elnovio.pl.system.database.sql.impl.DelegateBasedSelectQueryImpl;
import com.elnovio.pl.system.database.sql.impl.OR;

/**
 * A non-abstract implementing class must supply all 54 overloads. None has a default body, so
 * adding an overload here breaks every such class until it gets one.
 */
public interface ISelectQueryItemVisitor
{
  /**
   * Java picks an overload at compile time from the argument's declared type. A reference typed as
   * an interface reaches that interface's overload even when the object's class could match a more
   * specific overload here.
   */
  void visit( SelectQuery obj );

  void visit( CombinedSelectQuery obj );

  /**
   * Takes a class from the sql.impl package rather than the sql package, so visitors depend on
   * that class directly; AND, OR, BooleanExpressionTrue and BooleanExpressionFalse are taken the
   * same way.
   */
  void visit( DelegateBasedSelectQueryImpl obj );

  void visit( SelectAll obj );

  void visit( SelectList obj );

  void visit( DerivedColumn obj );

  void visit( ColumnReference obj );

  void visit( FromClause obj );

  void visit( WhereClause obj );

  void visit( HavingClause obj );

  void visit( CompoundSearchCondition obj );

  void visit( JoinCondition obj );

  void visit( BaseTable obj );

  void visit( JoinedTable obj );

  void visit( GroupedJoinTable obj );

  void visit( InlineView obj );

  void visit( ExistsPredicate obj );

  void visit( NotExistsPredicate obj );

  void visit( IsNotNullPredicate obj );

  void visit( IsNullPredicate obj );

  void visit( InPredicate obj );

  void visit( NotInPredicate obj );

  void visit( ComparisonPredicate obj );

  void visit( LikePredicate obj );

  void visit( BetweenPredicate obj );

  void visit( NotInSubqueryPredicate obj );

  void visit( InSubqueryPredicate obj );

  void visit( PolygonSearchPredicate obj );

  void visit( ProximitySearchPredicate obj );

  void visit( AND obj );

  void visit( OR obj );

  /**
   * Each value overload from here to ParameterizedLikeClauseValue takes its own type, so a visitor
   * that treats them alike still needs one method per type, for example each delegating to a
   * shared helper.
   */
  void visit( IntegerLiteralValue obj );

  void visit( StringLiteralValue obj );

  void visit( ParameterizedValue obj );

  void visit( SQLLiteralValue obj );

  void visit( SQLInlineStringValue obj );

  void visit( SQLLikeClauseStringValue obj );

  void visit( LikeClauseStringValue obj );

  void visit( ParameterizedLikeClauseValue obj );

  void visit( QueryFunction obj );

  void visit( BooleanFunction obj );

  void visit( FunctionLiteralValue obj );

  void visit( SearchDenormFunction obj );

  void visit( GroupByClause obj );

  void visit( OrderByClause obj );

  void visit( OrderExpression obj );

  void visit( SortColumn obj );

  void visit( NegationBooleanExpression obj );

  void visit( BooleanExpressionTrue obj );

  void visit( BooleanExpressionFalse obj );

  /**
   * A visitor that only walks SelectQuery trees must still implement these last four overloads,
   * for example with empty bodies.
   */
  void visit( DeleteFromSelectQuery obj );

  void visit( InsertBySelectQuery obj );

  void visit( UpdateBySelectQuery obj );

  void visit( SetClause obj );
}
