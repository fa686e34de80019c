/*
 * Renders a LIKE predicate that tests a queryable term against a fixed text value, for prefix or
 * substring matching in pre-upgrade SQL; the JDBC type and database type representation are taken
 * from the term.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.datatype.GWJdbcType;
import gw.pl.util.ArgCheck;

import java.util.List;

class BeforeUpgradeLikePredicate implements IBeforeUpgradePredicate {
  private final IQueryableTermRHS _term;
  private final String _value;
  private final boolean _containsSearch;

  public BeforeUpgradeLikePredicate(IQueryableTermRHS term, String value, boolean containsSearch) {
    ArgCheck.nonNull(term, "term");
    ArgCheck.nonNull(value, "value");

    _term = term;
    _value = value;
    _containsSearch = containsSearch;
  }

  IQueryableTermRHS getTerm() {
    return _term;
  }

  public String getValue() {
    return _value;
  }

  public boolean isContainsSearch() {
    return _containsSearch;
  }

  @Override
  public String getDisplayName() {
    return "Like predicate (" + (_containsSearch ? "contains" : "startsWith") + ")"
        + "on " + _term.getDisplayName() + " with value " + _value;
  }

  @Override
  public void appendSQLString(StringBuilder stringBuilder, List<ADTValuePair> list, boolean useBindVariables) {
    // The term is written with the caller's list and bind flag, but the search value below is
    // always written inline as a string literal and adds nothing to the list.
    _term.appendSQLString(stringBuilder, list, useBindVariables);
    stringBuilder.append(" LIKE '");
    // The trailing % is always written, so only the leading % differs: value "ab" gives LIKE
    // '%ab%' ESCAPE '\' for a contains search and LIKE 'ab%' ESCAPE '\' otherwise.
    if (_containsSearch) {
      stringBuilder.append("%");
    }
    // Quotes are doubled so the value cannot end the SQL string literal
    stringBuilder.append(_value.replace("'", "''"))
        .append("%' ESCAPE '").append("\\").append("'");
  }

  @Override
  public GWJdbcType getJdbcType() {
    return _term.getJdbcType();
  }

  @Override
  public BeforeUpgradePersistentTypeRepresentation getTypeRepresentationInDatabase() {
    return _term.getTypeRepresentationInDatabase();
  }
}
