/*
 * Builds the predicate tree for one group of a before-upgrade query's restriction and renders it
 * as SQL text. Each public builder method resolves its column, function or column name to a term,
 * wraps the term in a predicate object, appends it to this group and returns the group so calls
 * can be chained. The and, or and not methods create a child group that shares this group's
 * queryable table and run the caller's expression against that child. The child is kept only if
 * the expression added something to it. Rendering walks the predicates in the order they were
 * added and joins them with getOperator(). Because a group is itself a predicate, nested groups
 * render recursively.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.api.database.InOperation;
import gw.api.database.Range;
import gw.api.database.Relop;
import gw.api.database.upgrade.before.IBeforeUpgradeBooleanExpression;
import gw.api.database.upgrade.before.IBeforeUpgradeColumnRef;
import gw.api.database.upgrade.before.IBeforeUpgradeDBFunction;
import gw.api.database.upgrade.before.IBeforeUpgradeQueryableTable;
import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeRestriction;
import gw.datatype.GWJdbcType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The predicates of one group of a before-upgrade query's WHERE (or HAVING) clause, joined by the
 * group's operator. Columns are resolved against the query the group belongs to; and, or and not
 * add nested groups, which are themselves predicates of this group.
 */
abstract class BeforeUpgradeRestriction implements IBeforeUpgradeRestriction, IBeforeUpgradePredicate {

  /**
   * The query that column names, read-only columns and single-column functions are resolved
   * against. Every child group created by and, or and not receives the same instance.
   */
  private final IQueryableTable _queryableTable;
  /**
   * Insertion order is rendering order. getPredicates hands out this same list, so changes made
   * through it change this group's SQL.
   */
  private final List<IBeforeUpgradePredicate> _predicates = new ArrayList<IBeforeUpgradePredicate>();

  BeforeUpgradeRestriction(IQueryableTable queryableTable) {
    _queryableTable = queryableTable;
  }

  /**
   * The SQL operator that joins the predicates of this group, "AND" or "OR".
   */
  abstract String getOperator();

  /**
   * Used by addGroup and not to drop a child group whose expression added nothing.
   */
  boolean hasPredicates() {
    return !_predicates.isEmpty();
  }

  /**
   * Returns the live list, not a copy.
   */
  List<IBeforeUpgradePredicate> getPredicates() {
    return _predicates;
  }

  /**
   * Returns this group so each public builder method can return the result directly for chaining.
   */
  private BeforeUpgradeRestriction add(IBeforeUpgradePredicate predicate) {
    _predicates.add(predicate);
    return this;
  }

  /**
   * Appends the predicates joined by the operator, each in parentheses, e.g. "(A = ?) AND (B IS NULL)".
   */
  static void appendSQLString(List<IBeforeUpgradePredicate> predicates, String operator, StringBuilder stringBuilder,
                              List<ADTValuePair> list, boolean useBindVariables) {
    // The first flag puts the operator only between predicates, so n predicates get n-1 operators.
    // An empty list appends nothing at all, not even parentheses.
    boolean first = true;
    for (IBeforeUpgradePredicate predicate : predicates) {
      if (!first) {
        stringBuilder.append(" ").append(operator).append(" ");
      }
      first = false;
      // The parentheses keep precedence for nested groups. For example, an AND group holding A = ?
      // and an OR group of B = ? and C = ? renders as "(A = ?) AND ((B = ?) OR (C = ?))".
      stringBuilder.append("(");
      // The same list and flag pass down to every predicate in order, including nested groups.
      predicate.appendSQLString(stringBuilder, list, useBindVariables);
      stringBuilder.append(")");
    }
  }

  /**
   * Renders this group's own predicates with its own operator. The static form takes both
   * explicitly, so any predicate list can be rendered the same way.
   */
  @Override
  public void appendSQLString(StringBuilder stringBuilder, List<ADTValuePair> list, boolean useBindVariables) {
    appendSQLString(_predicates, getOperator(), stringBuilder, list, useBindVariables);
  }

  /**
   * Counts direct predicates only; a nested group counts as one. For example, an OR group holding
   * two comparisons and one child group gives "OR group of 3 predicates".
   */
  @Override
  public String getDisplayName() {
    return getOperator() + " group of " + _predicates.size() + " predicates";
  }

  /**
   * A group is a boolean condition; it has no column type of its own.
   */
  @Override
  public GWJdbcType getJdbcType() {
    return null;
  }

  /**
   * A group has no database type representation either, just as it has no JDBC type.
   */
  @Override
  public BeforeUpgradePersistentTypeRepresentation getTypeRepresentationInDatabase() {
    return null;
  }

  // ----- terms

  private IQueryableTermRHS term(IBeforeUpgradeColumnRef column) {
    // Column refs are cast rather than resolved against _queryableTable. A ref that does not
    // implement IBeforeUpgradeColumnRefInternal fails here with a ClassCastException.
    return (IBeforeUpgradeColumnRefInternal) column;
  }

  private IQueryableTermRHS term(IBeforeUpgradeReadOnlyColumn column) {
    // Read-only columns and, below, column names are looked up through this group's query.
    return _queryableTable.getColumnRef(column);
  }

  private IQueryableTermRHS term(String column) {
    return _queryableTable.getColumnRef(column);
  }

  /**
   * The function is cast to IQueryableTermRHS, so any function that does not implement it fails
   * with a ClassCastException. For the single-column kind, setColumnRef is called on the function
   * object itself each time it passes through here.
   */
  private IQueryableTermRHS term(IBeforeUpgradeDBFunction function) {
    // A function over a column named only by its name resolves the column on this query.
    if (function instanceof BeforeUpgradeDBFunctionWithOneColumn) {
      ((BeforeUpgradeDBFunctionWithOneColumn) function).setColumnRef(_queryableTable);
    }
    return (IQueryableTermRHS) function;
  }

  // ----- predicates on one term

  private IBeforeUpgradeRestriction compareTerm(IQueryableTermRHS term, Relop op, Object value) {
    // Each call adds exactly one comparison predicate, holding the Relop and value unchanged.
    return add(new BeforeUpgradeComparisonPredicate(term, op, value));
  }

  /**
   * A range bounded on both sides gives a BETWEEN when both bounds are inclusive; otherwise each
   * bound gives its own comparison.
   */
  private IBeforeUpgradeRestriction compareTerm(IQueryableTermRHS term, Range range) {
    // Only a range bounded on both sides with both bounds inclusive becomes one BETWEEN predicate.
    // For example, an inclusive 1..10 gives a single BETWEEN. A range exclusive at 1 and inclusive
    // at 10 gives "> 1" and "<= 10".
    if (range.isRange() && range.isLowerBoundInclusive() && range.isUpperBoundInclusive()) {
      return add(new BeforeUpgradeBetweenPredicate(term, range));
    }
    // The one or two comparisons are added as separate predicates of this group, so they are
    // joined by this group's operator. A range with neither bound adds nothing and leaves the
    // group unchanged.
    if (range.isLowerBounded()) {
      compareTerm(term, range.isLowerBoundInclusive() ? Relop.GreaterThanOrEquals : Relop.GreaterThan, range.getFirst());
    }
    if (range.isUpperBounded()) {
      compareTerm(term, range.isUpperBoundInclusive() ? Relop.LessThanOrEquals : Relop.LessThan, range.getLast());
    }
    return this;
  }

  /**
   * One predicate holds the whole collection. The notIn flag is the only difference between the
   * compareIn and compareNotIn families.
   */
  private IBeforeUpgradeRestriction inList(IQueryableTermRHS term, Collection<?> values, boolean notIn) {
    return add(new BeforeUpgradeInListPredicate(term, values, notIn));
  }

  private IBeforeUpgradeRestriction subselectTerm(IQueryableTermRHS term, String operator, IBeforeUpgradeQueryableTable queryToJoinTo, Object columnInQuery) {
    // The subquery is cast to BeforeUpgradeSelectBuilder, so other IBeforeUpgradeQueryableTable
    // implementations fail with a ClassCastException. columnInQuery is a function, read-only
    // column or name, passed on unresolved.
    return add(new BeforeUpgradeSubselectPredicate(term, operator, (BeforeUpgradeSelectBuilder) queryToJoinTo, columnInQuery));
  }

  /**
   * Any value other than CompareNotIn, null included, yields "IN".
   */
  private static String operator(InOperation op) {
    return op == InOperation.CompareNotIn ? "NOT IN" : "IN";
  }

  /**
   * Maps the gw Relop to the operator text of the commons Relop. Switching on a null enum throws a
   * NullPointerException, and any constant not listed throws IllegalArgumentException.
   */
  private static String operator(Relop op) {
    switch (op) {
      case Equals:
        return com.elnovio.commons.util.Relop.EQ_RELOP.getOperator();
      case NotEquals:
        return com.elnovio.commons.util.Relop.NE_RELOP.getOperator();
      case LessThan:
        return com.elnovio.commons.util.Relop.LT_RELOP.getOperator();
      case GreaterThan:
        return com.elnovio.commons.util.Relop.GT_RELOP.getOperator();
      case LessThanOrEquals:
        return com.elnovio.commons.util.Relop.LE_RELOP.getOperator();
      case GreaterThanOrEquals:
        return com.elnovio.commons.util.Relop.GE_RELOP.getOperator();
      default:
        throw new IllegalArgumentException("Unknown relop " + op);
    }
  }

  // ----- nested groups

  @Override
  public IBeforeUpgradeRestriction and(IBeforeUpgradeBooleanExpression exp) {
    // The child group shares this query, so column names inside the expression resolve the same
    // way as in this group.
    return addGroup(new BeforeUpgradeAndRestriction(_queryableTable), exp);
  }

  @Override
  public IBeforeUpgradeRestriction or(IBeforeUpgradeBooleanExpression exp) {
    // Same as and, but the child joins its predicates with the OR group's operator.
    return addGroup(new BeforeUpgradeOrRestriction(_queryableTable), exp);
  }

  /**
   * The expression's predicates are ANDed together and the group negated.
   */
  @Override
  public IBeforeUpgradeRestriction not(IBeforeUpgradeBooleanExpression exp) {
    // An AND group is used whatever this group's own operator is.
    final BeforeUpgradeRestriction group = new BeforeUpgradeAndRestriction(_queryableTable);
    // The expression's calls land in the child group, not in this one.
    exp.execute(group);
    // If the expression added nothing, no NOT predicate is added and this group is unchanged.
    if (group.hasPredicates()) {
      // The group is captured and rendered only when SQL is built, so predicates added to it later
      // still appear. With one predicate A = ?, the outer loop wraps the result again, giving
      // "(NOT ((A = ?)))".
      add(new IBeforeUpgradePredicate() {
        public void appendSQLString(StringBuilder stringBuilder, List<ADTValuePair> list, boolean useBindVariables) {
          stringBuilder.append("NOT (");
          group.appendSQLString(stringBuilder, list, useBindVariables);
          stringBuilder.append(")");
        }

        public String getDisplayName() {
          // The name is the child group's own display name prefixed with "NOT ".
          return "NOT " + group.getDisplayName();
        }

        public GWJdbcType getJdbcType() {
          return null;
        }

        public BeforeUpgradePersistentTypeRepresentation getTypeRepresentationInDatabase() {
          return null;
        }
      });
    }
    // Returns this outer group, not the child, so chained calls continue at this level.
    return this;
  }

  /**
   * An expression that adds nothing adds no group.
   */
  private IBeforeUpgradeRestriction addGroup(BeforeUpgradeRestriction group, IBeforeUpgradeBooleanExpression exp) {
    // The expression runs before the child is added. The child therefore takes its place in
    // _predicates after everything added before this call.
    exp.execute(group);
    if (group.hasPredicates()) {
      add(group);
    }
    return this;
  }

  // ----- IBeforeUpgradeRestriction

  public IBeforeUpgradeRestriction between(IBeforeUpgradeColumnRef column, Object startValue, Object endValue) {
    // The start and end values go straight into one BETWEEN predicate without Range handling. The
    // four between overloads differ only in how the term is resolved.
    return add(new BeforeUpgradeBetweenPredicate(term(column), startValue, endValue));
  }

  public IBeforeUpgradeRestriction between(IBeforeUpgradeDBFunction function, Object startValue, Object endValue) {
    return add(new BeforeUpgradeBetweenPredicate(term(function), startValue, endValue));
  }

  public IBeforeUpgradeRestriction between(IBeforeUpgradeReadOnlyColumn column, Object startValue, Object endValue) {
    return add(new BeforeUpgradeBetweenPredicate(term(column), startValue, endValue));
  }

  public IBeforeUpgradeRestriction between(String column, Object startValue, Object endValue) {
    return add(new BeforeUpgradeBetweenPredicate(term(column), startValue, endValue));
  }

  public IBeforeUpgradeRestriction compare(IBeforeUpgradeColumnRef column, Range range) {
    // The compare overloads all funnel into the two compareTerm helpers: Range arguments may split
    // into two comparisons, while a Relop and value always give exactly one.
    return compareTerm(term(column), range);
  }

  public IBeforeUpgradeRestriction compare(IBeforeUpgradeColumnRef column, Relop op, Object value) {
    return compareTerm(term(column), op, value);
  }

  public IBeforeUpgradeRestriction compare(IBeforeUpgradeDBFunction function, Range range) {
    return compareTerm(term(function), range);
  }

  public IBeforeUpgradeRestriction compare(IBeforeUpgradeDBFunction function, Relop op, Object value) {
    return compareTerm(term(function), op, value);
  }

  public IBeforeUpgradeRestriction compare(IBeforeUpgradeReadOnlyColumn column, Range range) {
    return compareTerm(term(column), range);
  }

  public IBeforeUpgradeRestriction compare(IBeforeUpgradeReadOnlyColumn column, Relop op, Object value) {
    return compareTerm(term(column), op, value);
  }

  public IBeforeUpgradeRestriction compare(String column, Range range) {
    return compareTerm(term(column), range);
  }

  public IBeforeUpgradeRestriction compare(String column, Relop op, Object value) {
    return compareTerm(term(column), op, value);
  }

  public IBeforeUpgradeRestriction compareIn(IBeforeUpgradeColumnRef column, Collection<?> values) {
    // Each collection form passes the collection as given. The varargs form below wraps the array
    // with Arrays.asList, a fixed-size list backed by that array.
    return inList(term(column), values, false);
  }

  public IBeforeUpgradeRestriction compareIn(IBeforeUpgradeColumnRef column, Object... values) {
    return inList(term(column), Arrays.asList(values), false);
  }

  public IBeforeUpgradeRestriction compareIn(IBeforeUpgradeReadOnlyColumn column, Collection<?> values) {
    return inList(term(column), values, false);
  }

  public IBeforeUpgradeRestriction compareIn(IBeforeUpgradeReadOnlyColumn column, Object... values) {
    return inList(term(column), Arrays.asList(values), false);
  }

  public IBeforeUpgradeRestriction compareIn(String column, Collection<?> values) {
    return inList(term(column), values, false);
  }

  public IBeforeUpgradeRestriction compareIn(String column, Object... values) {
    return inList(term(column), Arrays.asList(values), false);
  }

  public IBeforeUpgradeRestriction compareNotIn(IBeforeUpgradeColumnRef column, Collection<?> values) {
    return inList(term(column), values, true);
  }

  public IBeforeUpgradeRestriction compareNotIn(IBeforeUpgradeColumnRef column, Object... values) {
    return inList(term(column), Arrays.asList(values), true);
  }

  public IBeforeUpgradeRestriction compareNotIn(IBeforeUpgradeReadOnlyColumn column, Collection<?> values) {
    return inList(term(column), values, true);
  }

  public IBeforeUpgradeRestriction compareNotIn(IBeforeUpgradeReadOnlyColumn column, Object... values) {
    return inList(term(column), Arrays.asList(values), true);
  }

  public IBeforeUpgradeRestriction compareNotIn(String column, Collection<?> values) {
    return inList(term(column), values, true);
  }

  public IBeforeUpgradeRestriction compareNotIn(String column, Object... values) {
    return inList(term(column), Arrays.asList(values), true);
  }

  public IBeforeUpgradeRestriction contains(IBeforeUpgradeColumnRef column, String value) {
    // The boolean passed to the like predicate is the only difference between contains (true) and
    // startsWith (false).
    return add(new BeforeUpgradeLikePredicate(term(column), value, true));
  }

  public IBeforeUpgradeRestriction contains(IBeforeUpgradeReadOnlyColumn column, String value) {
    return add(new BeforeUpgradeLikePredicate(term(column), value, true));
  }

  public IBeforeUpgradeRestriction contains(String column, String value) {
    return add(new BeforeUpgradeLikePredicate(term(column), value, true));
  }

  public IBeforeUpgradeRestriction startsWith(IBeforeUpgradeColumnRef column, String value) {
    return add(new BeforeUpgradeLikePredicate(term(column), value, false));
  }

  public IBeforeUpgradeRestriction startsWith(IBeforeUpgradeReadOnlyColumn column, String value) {
    return add(new BeforeUpgradeLikePredicate(term(column), value, false));
  }

  public IBeforeUpgradeRestriction startsWith(String column, String value) {
    return add(new BeforeUpgradeLikePredicate(term(column), value, false));
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    // Each subselect overload converts its InOperation or Relop to SQL operator text before
    // building the predicate. Only the term on this side is resolved here.
    return subselectTerm(term(column), operator(op), queryToJoinTo, functionInQuery);
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    return subselectTerm(term(column), operator(op), queryToJoinTo, columnInQuery);
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    return subselectTerm(term(column), operator(op), queryToJoinTo, columnInQuery);
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    return subselectTerm(term(column), operator(op), queryToJoinTo, functionInQuery);
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    return subselectTerm(term(column), operator(op), queryToJoinTo, columnInQuery);
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    return subselectTerm(term(column), operator(op), queryToJoinTo, columnInQuery);
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    // Functions on this side go through term(IBeforeUpgradeDBFunction), so a single-column
    // function gets this query set on it before the subselect predicate is built.
    return subselectTerm(term(columnInThisTable), operator(op), queryToJoinTo, columnInQuery);
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    return subselectTerm(term(columnInThisTable), operator(op), queryToJoinTo, columnInQuery);
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction functionInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    return subselectTerm(term(functionInThisTable), operator(op), queryToJoinTo, functionInQuery);
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction functionInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    return subselectTerm(term(functionInThisTable), operator(op), queryToJoinTo, functionInQuery);
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction functionInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    return subselectTerm(term(functionInThisTable), operator(op), queryToJoinTo, columnInQuery);
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction functionInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    return subselectTerm(term(functionInThisTable), operator(op), queryToJoinTo, columnInQuery);
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    return subselectTerm(term(columnInThisTable), operator(op), queryToJoinTo, functionInQuery);
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    return subselectTerm(term(columnInThisTable), operator(op), queryToJoinTo, columnInQuery);
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    return subselectTerm(term(columnInThisTable), operator(op), queryToJoinTo, columnInQuery);
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    return subselectTerm(term(columnInThisTable), operator(op), queryToJoinTo, functionInQuery);
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    return subselectTerm(term(columnInThisTable), operator(op), queryToJoinTo, columnInQuery);
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    return subselectTerm(term(columnInThisTable), operator(op), queryToJoinTo, columnInQuery);
  }

  public IBeforeUpgradeRestriction subselect(String columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    // String names on this side are resolved on this group's query. Names for the subquery side
    // stay plain strings inside the predicate.
    return subselectTerm(term(columnInThisTable), operator(op), queryToJoinTo, functionInQuery);
  }

  public IBeforeUpgradeRestriction subselect(String columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    return subselectTerm(term(columnInThisTable), operator(op), queryToJoinTo, columnInQuery);
  }

  public IBeforeUpgradeRestriction subselect(String columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    return subselectTerm(term(columnInThisTable), operator(op), queryToJoinTo, columnInQuery);
  }

  public IBeforeUpgradeRestriction subselect(String columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    return subselectTerm(term(columnInThisTable), operator(op), queryToJoinTo, functionInQuery);
  }

  public IBeforeUpgradeRestriction subselect(String columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    return subselectTerm(term(columnInThisTable), operator(op), queryToJoinTo, columnInQuery);
  }

  public IBeforeUpgradeRestriction subselect(String columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    // Like every builder method, returns this group, so a query can chain compare, subselect and
    // nested and/or/not calls on one restriction.
    return subselectTerm(term(columnInThisTable), operator(op), queryToJoinTo, columnInQuery);
  }
}
