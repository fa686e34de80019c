/*
 * Keeps a module's actions and queries in hash sets and its DB time figures in BigDecimal fields
 * that start out null. Adding a query also merges in the actions that executed it, so the action
 * set covers both directly added and query-derived actions. Hashing and equality rest on the name
 * alone.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

public class OracleModuleImpl implements OracleModule {

  private String _name;
  private Set<OracleAction> _actions = new HashSet<OracleAction>();
  private Set<OracleQuery> _queries = new HashSet<OracleQuery>();
  private BigDecimal _nonActionDBTime;
  private BigDecimal _nonSQLIDDBTime;
  private BigDecimal _nonSQLIDNonActionDBTime;
  private BigDecimal _totalDBTime;

  public OracleModuleImpl(String name) {
    _name = name;
  }

  public String getName() {
    return _name;
  }

  public Set<OracleAction> getActions() {
    return _actions;
  }

  public void addAction(OracleAction oracleAction) {
    // A null argument is ignored rather than stored.
    if (oracleAction != null) {
      _actions.add(oracleAction);
    }
  }

  public void addQuery(OracleQuery oracleQuery) {
    _queries.add(oracleQuery);

    // Pulls in the query's executing actions; addActions skips the step when that set is null.
    addActions(oracleQuery.getExecutingActions());
  }

  public Set<OracleQuery> getQueries() {
    return _queries;
  }

  public void incrementNonActionDBTime(BigDecimal dbTime) {
    // While no time has been recorded the field is null, so the first call adopts dbTime as is,
    // and later calls add to it, e.g. 2.5 then 1.5 gives 4.0; the getter returns null until then.
    if (_nonActionDBTime == null) {
      _nonActionDBTime = dbTime;
    } else {
      _nonActionDBTime = _nonActionDBTime.add(dbTime);
    }
  }

  public BigDecimal getNonActionDBTime() {
    return _nonActionDBTime;
  }

  public void setNonSQLIDDBTime(BigDecimal nonSQLIDDBTime) {
    _nonSQLIDDBTime = nonSQLIDDBTime;
  }

  public BigDecimal getNonSQLIDDBTime() {
    return _nonSQLIDDBTime;
  }

  public void setNonSQLIDNonActionDBTime(BigDecimal nonSQLIDNonActionDBTime) {
    _nonSQLIDNonActionDBTime = nonSQLIDNonActionDBTime;
  }

  public BigDecimal getNonSQLIDNonActionDBTime() {
    return _nonSQLIDNonActionDBTime;
  }

  public void setTotalDBTime(BigDecimal totalDBTime) {
    _totalDBTime = totalDBTime;
  }

  private void addActions(Set<OracleAction> actions) {
    if (actions != null) {
      _actions.addAll(actions);
    }
  }

  /**
   * Only the name is hashed, so two module objects with the same name fall into one entry of a
   * hash set.
   */
  public int hashCode() {
    return _name.hashCode();
  }

  public boolean equals(Object obj) {
    // Works against any OracleModule implementation, comparing by name rather than by concrete
    // class.
    assert (obj instanceof OracleModule);
    String otherName = ((OracleModule) obj).getName();
    return _name.equals(otherName);
  }
}
