/*
 * Declares the condition methods shared by before-upgrade restrictions, which the joinable
 * restriction and queryable table interfaces build on. Most conditions come as overloads that
 * differ only in how the left side is given, so callers use whichever form they hold. Groups go
 * through and, or and not, which accept any boolean expression; the nested OrRestrictionBuilder
 * lets Java code supply that expression as a lambda. Subqueries come through subselect, which
 * compares this side with a column or function of another queryable table.
 */
package gw.api.database.upgrade.before;

import gw.api.database.InOperation;
import gw.api.database.Range;
import gw.api.database.Relop;
import gw.lang.PublishInGosu;

import java.util.Collection;

/**
 * The conditions of a before-upgrade query, update or delete. Each method adds a condition
 * (joined with AND, unless in an or group) and returns the restriction, so calls can be chained.
 * Columns can be given by name, as columns, as column references of a joined table, or as
 * database functions.
 */
@PublishInGosu
public interface IBeforeUpgradeRestriction {

  /**
   * Builds the predicates of an OR group from Java code; each predicate it adds to the given
   * restriction is one alternative of the group.
   */
  interface OrRestrictionBuilder extends IBeforeUpgradeBooleanExpression {

    /**
     * build is the only abstract method, so this is a functional interface and a lambda such as r
     * -> r.compare("A", op, 1) can be passed where a builder is expected.
     */
    void build(IBeforeUpgradeRestriction restriction);

    @Override
    default void execute(IBeforeUpgradeRestriction restriction) {
      // The default execute forwards to build, so a builder can be handed to and, or or not like
      // any other expression without implementing execute itself.
      build(restriction);
    }
  }

  IBeforeUpgradeRestriction and(IBeforeUpgradeBooleanExpression exp);

  /**
   * Start and end values are passed as Object; unlike compareIn, the between and compare methods
   * also accept a database function as the left side.
   */
  IBeforeUpgradeRestriction between(IBeforeUpgradeColumnRef column, Object startValue, Object endValue);

  IBeforeUpgradeRestriction between(IBeforeUpgradeDBFunction function, Object startValue, Object endValue);

  IBeforeUpgradeRestriction between(IBeforeUpgradeReadOnlyColumn column, Object startValue, Object endValue);

  IBeforeUpgradeRestriction between(String column, Object startValue, Object endValue);

  /**
   * The Range forms take both bounds in one Range object; the Relop forms compare against a single
   * value with the given operator.
   */
  IBeforeUpgradeRestriction compare(IBeforeUpgradeColumnRef column, Range range);

  IBeforeUpgradeRestriction compare(IBeforeUpgradeColumnRef column, Relop op, Object value);

  IBeforeUpgradeRestriction compare(IBeforeUpgradeDBFunction function, Range range);

  IBeforeUpgradeRestriction compare(IBeforeUpgradeDBFunction function, Relop op, Object value);

  IBeforeUpgradeRestriction compare(IBeforeUpgradeReadOnlyColumn column, Range range);

  IBeforeUpgradeRestriction compare(IBeforeUpgradeReadOnlyColumn column, Relop op, Object value);

  IBeforeUpgradeRestriction compare(String column, Range range);

  IBeforeUpgradeRestriction compare(String column, Relop op, Object value);

  /**
   * Java tries non-varargs overloads first, so passing a List or Set picks the Collection form;
   * separate arguments or an Object array go to the varargs form.
   */
  IBeforeUpgradeRestriction compareIn(IBeforeUpgradeColumnRef column, Collection<?> values);

  IBeforeUpgradeRestriction compareIn(IBeforeUpgradeColumnRef column, Object... values);

  IBeforeUpgradeRestriction compareIn(IBeforeUpgradeReadOnlyColumn column, Collection<?> values);

  IBeforeUpgradeRestriction compareIn(IBeforeUpgradeReadOnlyColumn column, Object... values);

  IBeforeUpgradeRestriction compareIn(String column, Collection<?> values);

  IBeforeUpgradeRestriction compareIn(String column, Object... values);

  /**
   * compareNotIn has the same six overloads as compareIn; neither offers a database function form.
   */
  IBeforeUpgradeRestriction compareNotIn(IBeforeUpgradeColumnRef column, Collection<?> values);

  IBeforeUpgradeRestriction compareNotIn(IBeforeUpgradeColumnRef column, Object... values);

  IBeforeUpgradeRestriction compareNotIn(IBeforeUpgradeReadOnlyColumn column, Collection<?> values);

  IBeforeUpgradeRestriction compareNotIn(IBeforeUpgradeReadOnlyColumn column, Object... values);

  IBeforeUpgradeRestriction compareNotIn(String column, Collection<?> values);

  IBeforeUpgradeRestriction compareNotIn(String column, Object... values);

  /**
   * contains and startsWith take only a String value and have no database function form, so they
   * always test a column directly.
   */
  IBeforeUpgradeRestriction contains(IBeforeUpgradeColumnRef column, String value);

  IBeforeUpgradeRestriction contains(IBeforeUpgradeReadOnlyColumn column, String value);

  IBeforeUpgradeRestriction contains(String column, String value);

  IBeforeUpgradeRestriction not(IBeforeUpgradeBooleanExpression exp);

  /**
   * With an OrRestrictionBuilder, r -> { r.compare("A", op, 1); r.compare("B", op, 2); } makes the
   * two conditions alternatives, so a row passes if either holds.
   */
  IBeforeUpgradeRestriction or(IBeforeUpgradeBooleanExpression exp);

  IBeforeUpgradeRestriction startsWith(IBeforeUpgradeColumnRef column, String value);

  IBeforeUpgradeRestriction startsWith(IBeforeUpgradeReadOnlyColumn column, String value);

  IBeforeUpgradeRestriction startsWith(String column, String value);

  /**
   * subselect has twenty-four overloads: four ways to give this side (column ref, function, column
   * object, name), an InOperation or a Relop operator, and three ways to give the query's column
   * or function.
   */
  IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery);

  IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery);

  IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery);

  IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery);

  IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery);

  IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery);

  IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery);

  IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery);

  /**
   * A database function may stand on both sides, for example comparing a count on this table with
   * a count taken in the query.
   */
  IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction functionInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery);

  IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction functionInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery);

  IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction functionInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery);

  IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction functionInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery);

  IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery);

  IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery);

  IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery);

  IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery);

  IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery);

  IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery);

  IBeforeUpgradeRestriction subselect(String columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery);

  IBeforeUpgradeRestriction subselect(String columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery);

  IBeforeUpgradeRestriction subselect(String columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery);

  IBeforeUpgradeRestriction subselect(String columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery);

  IBeforeUpgradeRestriction subselect(String columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery);

  IBeforeUpgradeRestriction subselect(String columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery);
}
