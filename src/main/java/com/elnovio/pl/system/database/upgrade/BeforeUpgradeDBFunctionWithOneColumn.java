/*
 * Renders an SQL call that wraps exactly one input: a column named by string, a read-only column
 * (reduced to its name), a column ref, or another function. Inputs given by name are resolved
 * lazily, because verifyColumns calls setColumnRef to look the name up on the queried table. That
 * must happen before appendSQLString emits FUNC(arg) or FUNC(DISTINCT arg). The name "*" is a
 * wildcard that stays as text and is never resolved. The result type and type representation are
 * taken from the resolved input on first request, unless a type was given explicitly.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyColumn;
import gw.datatype.GWJdbcType;
import gw.pl.util.ArgCheck;

import java.util.List;

abstract class BeforeUpgradeDBFunctionWithOneColumn extends BeforeUpgradeDBFunctionMaker {

  private final boolean _withDistinct;
  private final String _function;
  private final String _columnName;
  /**
   * Null for name-based inputs until setColumnRef resolves them, and permanently null for the "*"
   * wildcard.
   */
  private IQueryableTermRHS _rhs;
  /**
   * Null means the type is taken from _rhs the first time getJdbcType is called.
   */
  private GWJdbcType _jdbcType;
  private BeforeUpgradePersistentTypeRepresentation _typeRepresentation;

  /**
   * Every constructor funnels here. Exactly one of columnName or rhs drives rendering: function
   * inputs pass a null name, and name or read-only column inputs pass a null rhs.
   */
  private BeforeUpgradeDBFunctionWithOneColumn(boolean withDistinct, String function,
                                 String columnName, IQueryableTermRHS rhs, GWJdbcType jdbcType) {
    ArgCheck.nonNull(function, "function");

    _withDistinct = withDistinct;
    _function = function;
    _columnName = columnName;
    _rhs = rhs;
    _jdbcType = jdbcType;
  }

  protected BeforeUpgradeDBFunctionWithOneColumn(String function, String columnName) {
    this(false, function, columnName, null, null);
  }

  protected BeforeUpgradeDBFunctionWithOneColumn(String function, String columnName,
                                                 GWJdbcType jdbcType) {
    this(false, function, columnName, null, jdbcType);
  }

  protected BeforeUpgradeDBFunctionWithOneColumn(boolean withDistinct, String function,
                                         String columnName,
                                         GWJdbcType jdbcType) {
    this(withDistinct, function, columnName, null, jdbcType);
  }

  protected BeforeUpgradeDBFunctionWithOneColumn(String function, IBeforeUpgradeReadOnlyColumn queryableColumn) {
    // Only the column's name is kept. The ref is looked up later on whichever table verifyColumns
    // is given.
    this(false, function, queryableColumn.getName(), null, null);
  }

  protected BeforeUpgradeDBFunctionWithOneColumn(String function, IBeforeUpgradeReadOnlyColumn queryableColumn,
                                                 GWJdbcType jdbcType) {
    this(false, function, queryableColumn.getName(), null, jdbcType);
  }

  protected BeforeUpgradeDBFunctionWithOneColumn(boolean withDistinct, String function,
                                         IBeforeUpgradeReadOnlyColumn queryableColumn,
                                         GWJdbcType jdbcType) {
    this(withDistinct, function, queryableColumn.getName(), null, jdbcType);
  }

  protected BeforeUpgradeDBFunctionWithOneColumn(String function, IBeforeUpgradeColumnRefInternal rhs) {
    // A column ref supplies both name and ref, so setColumnRef later leaves it unchanged.
    this(false, function, rhs.getColumnName(), rhs, null);
  }

  protected BeforeUpgradeDBFunctionWithOneColumn(String function, IBeforeUpgradeColumnRefInternal rhs,
                                                 GWJdbcType jdbcType) {
    this(false, function, rhs.getColumnName(), rhs, jdbcType);
  }

  protected BeforeUpgradeDBFunctionWithOneColumn(boolean withDistinct, String function,
                                         IBeforeUpgradeColumnRefInternal rhs,
                                         GWJdbcType jdbcType) {
    this(withDistinct, function, rhs.getColumnName(), rhs, jdbcType);
  }

  protected BeforeUpgradeDBFunctionWithOneColumn(String function, BeforeUpgradeDBFunctionMaker rhs) {
    // A nested function has no column name, so getDisplayName prints 'null' and isWildcardColumn
    // is false.
    this(false, function, null, rhs, null);
  }

  protected BeforeUpgradeDBFunctionWithOneColumn(String function, BeforeUpgradeDBFunctionMaker rhs,
                                                 GWJdbcType jdbcType) {
    this(false, function, null, rhs, jdbcType);
  }

  protected BeforeUpgradeDBFunctionWithOneColumn(boolean withDistinct, String function,
                                         BeforeUpgradeDBFunctionMaker rhs,
                                         GWJdbcType jdbcType) {
    this(withDistinct, function, null, rhs, jdbcType);
  }

  /**
   * @return The column name this function applies to, or null if it takes another db function as input.
   */
  public String getColumnName() {
    return _columnName;
  }

  public IQueryableTermRHS getRHSExpression() {
    return _rhs;
  }

  public void setColumnRef(IQueryableTable queryableTable) {
    // Count("*") is skipped as a wildcard. A name such as "AMOUNT" with no ref is looked up once,
    // and later calls do nothing because _rhs is then set.
    if(!isWildcardColumn() && _rhs == null && _columnName != null) {
      _rhs = queryableTable.getColumnRef(_columnName);
    }
  }

  public String getDisplayName() {
    return _function + " on column '" + _columnName + "'";
  }

  public GWJdbcType getJdbcType() {
    // If nothing is resolved yet, null is returned but not kept, so a later call after
    // setColumnRef still picks up the column's type.
    if(_jdbcType == null) {
      _jdbcType = (_rhs == null ? null : _rhs.getJdbcType());
    }
    return _jdbcType;
  }

  public BeforeUpgradePersistentTypeRepresentation getTypeRepresentationInDatabase() {
    // Cached the same way as the JDBC type: a null result is retried on the next call.
    if(_typeRepresentation == null) {
      _typeRepresentation = (_rhs == null ? null : _rhs.getTypeRepresentationInDatabase());
    }
    return _typeRepresentation;
  }

  public void appendSQLString(StringBuilder bsql, List<ADTValuePair> whereParamsList, boolean useBindVariables) {
    // If you hit this method before getting to
    // setColumnRef(), something is seriously wrong.
    assert(isWildcardColumn() || _rhs != null) : "Called appendSQLString() before computing column ref";

    // Count(false, "*") renders "COUNT(*)". Count(true, ref) renders "COUNT(DISTINCT " plus the
    // ref's SQL plus ")".
    bsql.append(_function).append("(").append(_withDistinct ? "DISTINCT " : "");
    if(isWildcardColumn()) {
      bsql.append(_columnName);
    } else {
      // The input renders itself, whether a column or a nested function, and may add its bind
      // values to whereParamsList.
      _rhs.appendSQLString(bsql, whereParamsList, useBindVariables);
    }
    bsql.append(")");
  }

  boolean isWildcardColumn() {
    // Only the exact string "*" counts; a qualified form such as "t.*" is treated as an ordinary
    // name.
    return _columnName != null && _columnName.equals("*");
  }

  void verifyColumns(IQueryableTable queryableTable) {
    // Resolution comes first, so the checks below see the looked-up ref rather than a bare name.
    setColumnRef(queryableTable);
    
    if( !isWildcardColumn() ) {
      IQueryableTermRHS rhs = getRHSExpression();
      if(rhs instanceof IBeforeUpgradeColumnRefInternal) {
        IBeforeUpgradeColumnRefInternal colRef = (IBeforeUpgradeColumnRefInternal)rhs;
        IBeforeUpgradeReadOnlyColumn column = colRef.getColumn();
        // Rejects a ref that carries no read-only column and was built on a different table from
        // the one being checked.
        if( column == null && colRef.getTable() != queryableTable ) {
          throw new IllegalStateException("Column " + colRef.getColumnName() + " is not on table " + queryableTable.getTable().getName() + "; it is on a derived table.");
        }
      } else {

        // Any input that is not a column ref is expected to be a nested function, which is
        // verified against the same table.
        assert(rhs instanceof BeforeUpgradeDBFunctionMaker): "rhs not of type BeforeUpgradeDBFunctionMaker, but is: " + rhs.getClass().getName();
        ((BeforeUpgradeDBFunctionMaker)rhs).verifyColumns(queryableTable);
      }
    }
  }
}
