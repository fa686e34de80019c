/*
 * Accumulates SQL text alongside an ordered list of typed bind values, one per '?' placeholder
 * added by the appendAsBindVariable overloads, and turns both into a prepared select handler for
 * the dictionary read methods.
 */
package com.elnovio.pl.system.database.directaccess;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.sqlhandler.PreparedSelectStatementHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DictionaryQueryBuilder {
  public DictionaryQueryBuilder() {
    _sql = new StringBuilder();
    _bindVariables = new ArrayList<>();
  }

  public DictionaryQueryBuilder append(String sqlPart) {
    _sql.append(sqlPart);
    return this;
  }

  /**
   * The varchar length is the string's own length, e.g. "abc" binds as varchar(3), and the
   * argument must not be null because length() is called on it.
   */
  public DictionaryQueryBuilder appendAsBindVariable(String variable) {
    _sql.append("?");
    _bindVariables.add(new ADTValuePair(PLDataTypes.varchar(variable.length()), variable));
    return this;
  }

  public DictionaryQueryBuilder appendAsBindVariable(Date variable) {
    _sql.append("?");
    _bindVariables.add(new ADTValuePair(PLDataTypes.datetime(), variable));
    return this;
  }

  public DictionaryQueryBuilder appendAsBindVariable(Integer variable) {
    _sql.append("?");
    _bindVariables.add(new ADTValuePair(PLDataTypes.integer(), variable));
    return this;
  }

  public DictionaryQueryBuilder appendAsBindVariable(Long variable) {
    _sql.append("?");
    _bindVariables.add(new ADTValuePair(PLDataTypes.longint(), variable));
    return this;
  }

  public DictionaryQueryBuilder appendAsBindVariable(Boolean variable) {
    _sql.append("?");
    _bindVariables.add(new ADTValuePair(PLDataTypes.bit(), variable));
    return this;
  }

  /**
   * Tacks on another query as a union, wrapping both queries in parentheses. The other query's bind variables are
   * appended after this query's, matching their order in the sql.
   * @param other A DictionaryQueryBuilder whose query is being tacked on.
   * @return this.
   */
  public DictionaryQueryBuilder union(DictionaryQueryBuilder other) {
    // Parentheses wrap everything accumulated so far, so a.union(b).union(c) produces ((a UNION b)
    // UNION c), with bind values in a, b, c order.
    _sql.insert(0, "(");
    _sql.append(" UNION ").append(other._sql).append(")");
    _bindVariables.addAll(other._bindVariables);

    return this;
  }

  public String getSql() {
    return _sql.toString();
  }

  public PreparedSelectStatementHandler buildPreparedSelectStatementHandler() {
    // The SQL is turned into a string here, so later appends do not change this handler's text.
    return new PreparedSelectByADTValuePairListHandler(_sql.toString(), _bindVariables);
  }

  /**
   * Kept in step: the n-th '?' in _sql must match the n-th bind value, so text given to append
   * should contain no '?'.
   */
  private final StringBuilder _sql;
  private final List<ADTValuePair> _bindVariables;
}
