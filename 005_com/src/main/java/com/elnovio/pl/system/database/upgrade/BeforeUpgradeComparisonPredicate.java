/*
 * Renders one comparison between a queryable term and either a constant or another queryable term
 * as SQL text for before-upgrade queries. The constructor fixes the term, operator and value, and
 * rejects a null value unless the operator is Equals or NotEquals. appendSQLString writes the term
 * first. It then writes IS [NOT] NULL, a nested right-hand term, or a constant formatted by
 * TermSQLStringUtil, and adds any bind variables to the caller's list. The JDBC type and the
 * database type representation both come from the left-hand term.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.api.database.Relop;
import gw.datatype.GWJdbcType;
import gw.pl.util.ArgCheck;

import java.util.List;

/**
 * Predicate expressing simple comparison of two terms.
 */
class BeforeUpgradeComparisonPredicate implements IBeforeUpgradePredicate
{
  private final IQueryableTermRHS _term;
  private final Relop _relop;
  private final Object _value; // The RHS of an equality condition can either be a constant value or another column. BeforeUpgradeDBFunction is a wrapper for another column.
  
  public BeforeUpgradeComparisonPredicate(IQueryableTermRHS term, Relop relop, Object value)
  {
    ArgCheck.nonNull(term, "term");
    ArgCheck.nonNull(relop, "relop");
    _term = term;
    _relop = relop;
    // _relop must already be assigned here because isNullValueAllowed reads it. For example,
    // LessThan with a null value throws, while Equals with null is kept and later rendered as IS
    // NULL.
    if ( value == null && !isNullValueAllowed() )
    {
      throw new IllegalArgumentException("Value cannot be null for relation " + relop);
    }
    _value = value;
  }

  IQueryableTermRHS getTerm() {
    return _term;
  }
  Relop getRelop () {
    return _relop;
  }
  Object getValue() {
    return _value;
  }
  
  private boolean isNullValueAllowed()
  {
    return _relop.equals(Relop.Equals) || _relop.equals(Relop.NotEquals);
  }
  
  @Override
  public String getDisplayName() {
    return "Comparison predicate on " + _term.getDisplayName() + " " + _relop + " " + String.valueOf(_value);
  }

  @Override
  public void appendSQLString(StringBuilder stringBuilder, List<ADTValuePair> bindVariablesOut,
      boolean useBindVariables) {
    // For oracle, we can not use negation(!, <>) operator with null value. 
    // For JDBC Statement, bind variable is not supported for null value. 
    _term.appendSQLString(stringBuilder, bindVariablesOut, useBindVariables);
    if (_value == null) {
      // Null comparisons are written as IS NULL or IS NOT NULL rather than through an operator;
      // any relop other than NotEquals that reaches this branch is Equals, since the constructor
      // rejects null otherwise. Example: term X, NotEquals and null give "X IS NOT NULL ".
      stringBuilder.append(" IS ").append((_relop == Relop.NotEquals) ? "NOT " : "").append("NULL ");
    }
    else {
      stringBuilder.append(" ").append(getRelopString()).append(" ");
      // A right-hand term, such as a column wrapper, renders itself and adds its own bind
      // variables.
      if (_value instanceof IQueryableTermRHS) {
        ((IQueryableTermRHS)_value).appendSQLString(stringBuilder, bindVariablesOut, useBindVariables);
      } else {
        GWJdbcType termJdbcType = _term.getJdbcType();
        // The constant is formatted with the left term's JDBC type so both sides agree; the type
        // is derived from the constant's Java class only when the term has none.
        if (termJdbcType == null) {
          termJdbcType = GWJdbcType.valueOf(_value.getClass());
        }
        TermSQLStringUtil.appendQueryString(stringBuilder, _value, termJdbcType, bindVariablesOut, useBindVariables);
      }
    }
  }

  @Override
  public GWJdbcType getJdbcType() {
    return _term.getJdbcType();
  }

  @Override
  public BeforeUpgradePersistentTypeRepresentation getTypeRepresentationInDatabase()
  {
    return _term.getTypeRepresentationInDatabase();
  }
  
  private String getRelopString()
  {
    // Each of the six supported gw Relop values maps to the operator text of the matching commons
    // Relop constant; any other value leaves the switch and raises IllegalStateException.
    switch (_relop)
    {
      case Equals:
      {
        return com.elnovio.commons.util.Relop.EQ_RELOP.getOperator();
      }
      case NotEquals:
      {
        return com.elnovio.commons.util.Relop.NE_RELOP.getOperator();
      }
      case LessThan:
      {
        return com.elnovio.commons.util.Relop.LT_RELOP.getOperator();
      }
      case GreaterThan:
      {
        return com.elnovio.commons.util.Relop.GT_RELOP.getOperator();
      }
      case LessThanOrEquals:
      {
        return com.elnovio.commons.util.Relop.LE_RELOP.getOperator();
      }
      case GreaterThanOrEquals:
      {
        return com.elnovio.commons.util.Relop.GE_RELOP.getOperator();
      }
    }
    // Unreachable unless there's a bug.
    throw new IllegalStateException("Unknown relation: " + _relop);
  }
}
