/*
 * Tracks one named module, the queries added to it and the actions linked to those queries.
 * Actions come in directly or as each added query's executing actions, with null values and null
 * sets skipped. Equality and hashing use the name alone.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.util.HashSet;
import java.util.Set;

class OracleModuleImpl implements OracleModule {
  private final String _name;
  private final Set<OracleAction> _actions = new HashSet();
  private final Set<OracleQuery> _queries = new HashSet();
  private int _nonActionWaitEventCount;

  public OracleModuleImpl(String name) {
    this._name = name;
  }

  public String getName() {
    return this._name;
  }

  public Set<OracleAction> getActions() {
    return this._actions;
  }

  public void addAction(OracleAction action) {
    // A null action is ignored rather than stored in the set.
    if (action != null) {
      this._actions.add(action);
    }

  }

  public void addQuery(OracleQuery query) {
    this._queries.add(query);
    // Merges the query's executing actions into this module too, so addQuery alone is enough to
    // register both.
    this.addActions(query.getExecutingActions());
  }

  public Set<OracleQuery> getQueries() {
    return this._queries;
  }

  public void incrementNonActionWaitEventCount() {
    ++this._nonActionWaitEventCount;
  }

  private void addActions(Set<OracleAction> actions) {
    if (actions != null) {
      this._actions.addAll(actions);
    }

  }

  public int hashCode() {
    return this._name.hashCode();
  }

  /**
   * Equality depends on the name alone, so this module equals any OracleModule with the same name.
   */
  public boolean equals(Object obj) {
    assert obj instanceof OracleModule;

    String otherName = ((OracleModule)obj).getName();
    return this._name.equals(otherName);
  }
}
