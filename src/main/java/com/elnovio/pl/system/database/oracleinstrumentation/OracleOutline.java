/*
 * Holds an outline name, which both getName and toString return.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

class OracleOutline {
  protected final String _name;

  public OracleOutline(String outline) {
    this._name = outline;
  }

  public String getName() {
    return this._name;
  }

  public String toString() {
    return this._name;
  }
}
