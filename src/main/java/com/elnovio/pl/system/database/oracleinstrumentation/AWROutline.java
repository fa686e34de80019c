/*
 * Pairs an outline, handled by OracleOutline, with an integer snapshot ID fixed at construction.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

public class AWROutline extends OracleOutline {
  private final int _snapID;

  public AWROutline( String outline, int snapID ) {
    super( outline );
    this._snapID = snapID;
  }

  public int getSnapID() {
    return _snapID;
  }
}
