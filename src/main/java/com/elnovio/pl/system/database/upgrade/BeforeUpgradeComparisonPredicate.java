/*
 * Builds one SQL comparison between a queryable term and a value for a before-upgrade predicate.
 * The constructor checks the term, the relational operator and the value. appendSQLString writes
 * the term, then the operator, then the right-hand side into a shared StringBuilder, adding bind
 * entries to the ADTValuePair list as it goes. A null value is accepted only for Equals and
 * NotEquals, and it becomes an IS NULL or IS NOT NULL test. The JDBC type and database
 * representation both come from the term.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.api.database.Relop;
import gw.datatype.GWJdbcType;
import gw.pl.util.ArgCheck;

import java.util.List;

class BeforeUpgradeComparisonPredicate implements IBeforeUpgradePredicate
{
  private final IQueryableTermRHS _term;
  private final Relop _relop;
  private final Object _value;

  public BeforeUpgradeComparisonPredicate(
    final IQueryableTermRHS term,
    final Relop relop,
    final Object value)
  {
    ArgCheck.nonNull(term, "term");
    ArgCheck.nonNull(relop, "relop");

    _term = term;
    _relop = relop;

    // _relop must be assigned before this check, because isNullValueAllowed reads it; any other
    // operator with a null value fails here instead of producing invalid SQL later.
    if (value == null && ! isNullValueAllowed())
    {
      throw new IllegalArgumentException("Value cannot be null for relation " + relop);
    }
    _value = value;
  }

  IQueryableTermRHS getTerm()
  {
    return _term;
  }

  Relop getRelop()
  {
    return _relop;
  }

  Object getValue()
  {
    return _value;
  }

  private boolean isNullValueAllowed()
  {
    return _relop.equals(Relop.Equals) || _relop.equals(Relop.NotEquals);
  }

  @Override
  public String getDisplayName()
  {
    return "Comparison predicate on " + _term.getDisplayName() + " " + _relop + " " + _value;
  }

  @Override
  public void appendSQLString(
    final StringBuilder stringBuilder,
    final List<ADTValuePair> adtValuePairs,
    final boolean useBindVariables)
  {
    _term.appendSQLString(stringBuilder, adtValuePairs, useBindVariables);

    if (_value == null) // Expecting to be comparing null, so generate a slightly different comparison
    {
      // Example: NotEquals with a null value gives " IS NOT NULL ", and Equals gives " IS NULL ";
      // no bind value is added in either case.
      stringBuilder.append(" IS ").append(_relop == Relop.NotEquals ? "NOT " : "").append("NULL ");
    }
    else
    {
      stringBuilder.append(" ").append(getRelopString()).append(" ");

      // A right-hand term, such as another column, renders itself. Any other value goes through
      // TermSQLStringUtil with the left term's JDBC type, so its bind or literal type follows the
      // column rather than the value's own class.
      if (_value instanceof IQueryableTermRHS)
      {
        ((IQueryableTermRHS)_value).appendSQLString(stringBuilder, adtValuePairs, useBindVariables);
      }
      else
      {
        TermSQLStringUtil.appendQueryString(stringBuilder, _value, _term.getJdbcType(), adtValuePairs, useBindVariables);
      }
    }
  }

  @Override
  public GWJdbcType getJdbcType()
  {
    return _term.getJdbcType();
  }

  @Override
  public BeforeUpgradePersistentTypeRepresentation getTypeRepresentationInDatabase()
  {
    return _term.getTypeRepresentationInDatabase();
  }

  private String getRelopString()
  {
    switch (_relop)
    {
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

      // Reached for any Relop constant not listed above with a non-null value; the constructor
      // does not reject it, so it fails only when SQL is generated.
      default:
        throw new IllegalStateException("Unknown relation: " + _relop);
    }
  }
}
