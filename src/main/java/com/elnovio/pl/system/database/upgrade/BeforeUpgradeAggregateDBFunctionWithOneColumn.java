/*
 * Declares an aggregate form of a one-operand database function used in before-upgrade queries.
 * Each of its twelve constructors passes its arguments unchanged to the matching
 * BeforeUpgradeDBFunctionWithOneColumn constructor, so all state and SQL rendering stay in the
 * superclass. The only behaviour added is that isAggregate reports true.
 */
package com.elnovio.pl.system.database.upgrade;

import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyColumn;
import gw.datatype.GWJdbcType;

class BeforeUpgradeAggregateDBFunctionWithOneColumn extends BeforeUpgradeDBFunctionWithOneColumn {
  /**
   * The operand comes in four forms: a column name, a read-only column, a column reference or a
   * nested function maker. Each form has three overloads: operand only, operand plus a JDBC type,
   * and withDistinct plus operand and type.
   */
  public BeforeUpgradeAggregateDBFunctionWithOneColumn(String functionName,  String columnName          ) { super(functionName, columnName  ); }
  public BeforeUpgradeAggregateDBFunctionWithOneColumn(String functionName,  String columnName, GWJdbcType jdbcType) { super(functionName, columnName, jdbcType); }
  /**
   * withDistinct is offered only together with an explicit JDBC type, and it is passed straight to
   * the superclass.
   */
  public BeforeUpgradeAggregateDBFunctionWithOneColumn(boolean withDistinct, String functionName, String columnName, GWJdbcType jdbcType) { super(withDistinct, functionName, columnName, jdbcType); }
  public BeforeUpgradeAggregateDBFunctionWithOneColumn(String functionName, IBeforeUpgradeReadOnlyColumn col                   ) { super(functionName, col         ); }
  public BeforeUpgradeAggregateDBFunctionWithOneColumn(String functionName, IBeforeUpgradeReadOnlyColumn col, GWJdbcType jdbcType) { super(functionName, col, jdbcType); }
  public BeforeUpgradeAggregateDBFunctionWithOneColumn(boolean withDistinct, String functionName, IBeforeUpgradeReadOnlyColumn col, GWJdbcType jdbcType) { super(withDistinct, functionName, col, jdbcType); }
  public BeforeUpgradeAggregateDBFunctionWithOneColumn(String functionName, IBeforeUpgradeColumnRefInternal rhs                   ) { super(functionName, rhs         ); }
  public BeforeUpgradeAggregateDBFunctionWithOneColumn(String functionName, IBeforeUpgradeColumnRefInternal rhs, GWJdbcType jdbcType) { super(functionName, rhs, jdbcType); }
  public BeforeUpgradeAggregateDBFunctionWithOneColumn(boolean withDistinct, String functionName, IBeforeUpgradeColumnRefInternal rhs, GWJdbcType jdbcType) { super(withDistinct, functionName, rhs, jdbcType); }
  public BeforeUpgradeAggregateDBFunctionWithOneColumn(String functionName, BeforeUpgradeDBFunctionMaker rhsFunction                   ) { super(functionName, rhsFunction); }
  public BeforeUpgradeAggregateDBFunctionWithOneColumn(String functionName, BeforeUpgradeDBFunctionMaker rhsFunction, GWJdbcType jdbcType) { super(functionName, rhsFunction, jdbcType); }
  public BeforeUpgradeAggregateDBFunctionWithOneColumn(boolean withDistinct, String functionName, BeforeUpgradeDBFunctionMaker rhsFunction, GWJdbcType jdbcType) { super(withDistinct, functionName, rhsFunction, jdbcType); }

  /**
   * This always returns true, whatever the constructor arguments, so every instance counts as an
   * aggregate to callers that check isAggregate.
   */
  @Override
  public boolean isAggregate() { return true; }
}
