/*
 * Base for functions built from a variable list of parts with a fixed JDBC result type. Parts are
 * checked in the constructor: text, numbers, column refs and nested functions are always allowed.
 * Subclasses can also allow Booleans and Dates by overriding acceptBoolean and acceptDate, then
 * render them with appendBoolean and appendDate.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.DatabaseDependencies;

import gw.api.database.upgrade.before.IBeforeUpgradeColumnRef;
import gw.api.database.upgrade.before.IBeforeUpgradeDBFunction;
import gw.datatype.GWJdbcType;
import gw.pl.util.ArgCheck;

import java.sql.Timestamp;
import java.util.Date;

abstract class BeforeUpgradeDBFunctionWithExpressionList extends BeforeUpgradeDBFunctionMaker {
  private final GWJdbcType _jdbcType;

  /**
   * Holds the caller's array as given, without copying, so later changes to a passed-in array show
   * up here.
   */
  protected final Object[] _expressionParts;

  public BeforeUpgradeDBFunctionWithExpressionList(GWJdbcType jdbcType, Object... expressionParts) {
    ArgCheck.nonNull(expressionParts, "expressionParts");

    _jdbcType = jdbcType;
    _expressionParts = expressionParts;

    // This runs inside the superclass constructor, before any subclass fields are set. Overrides
    // of acceptBoolean, acceptDate and getDisplayName must therefore not depend on subclass
    // instance state.
    verifyExpressionParts();
  }

  private void verifyExpressionParts() {
    if(_expressionParts.length == 0) {
      throw new IllegalArgumentException("The " + this.getDisplayName() + " db function cannot take an empty expression list.");
    }

    for(Object e: _expressionParts) {
      if(e == null) {
        throw new IllegalArgumentException("The " + this.getDisplayName() + " db function cannot take a null expression part.");
      }
      // For example, Boolean.TRUE is rejected unless acceptBoolean() is true. A java.sql.Timestamp
      // is a Date, so it passes whenever acceptDate() is true.
      if(   !(e instanceof CharSequence)            // Strings fall in this bucket.
         && !(e instanceof Number)
         && !(   acceptBoolean() && e instanceof Boolean)
         && !(   acceptDate()    && e instanceof Date)
         && !(e instanceof IBeforeUpgradeColumnRef)
         && !(e instanceof IBeforeUpgradeDBFunction)) {
        throw new IllegalArgumentException("The " + this.getDisplayName() + " db function has an illegal part to its expression. Only CharSequences, Numbers, IBeforeUpgradeColumnRef's and IBeforeUpgradeDBFunction's are accepted. Sometimes Dates and Booleans are accepted. Got: " + e.getClass().getName());
      }
    }
  }

  protected boolean acceptBoolean() {
    return false;
  }

  protected void appendBoolean(StringBuilder bsql, Boolean value) {
    bsql.append(DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(value, GWJdbcType.BIT));
  }

  protected boolean acceptDate() {
    return false;
  }

  protected void appendDate(StringBuilder bsql, Date value) {
    // Any Date, including java.sql.Date, is widened to a Timestamp, so the literal is always
    // rendered as a TIMESTAMP with a time part.
    bsql.append(DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(new Timestamp(value.getTime()), GWJdbcType.TIMESTAMP));
  }

  @Override
  public final GWJdbcType getJdbcType() {
    return _jdbcType;
  }

  public BeforeUpgradePersistentTypeRepresentation getTypeRepresentationInDatabase() {
    return new BeforeUpgradePersistentTypeRepresentation(getJdbcType(), -1, -1, -1);
  }

  @Override
  void verifyColumns(IQueryableTable queryableTable) {
    // Only nested functions are recursed into; strings, numbers and column refs in the list are
    // left as they are.
    for(Object e: _expressionParts) {
      if(e instanceof BeforeUpgradeDBFunctionMaker) {
        ((BeforeUpgradeDBFunctionMaker)e).verifyColumns(queryableTable);
      }
    }
  }
}
