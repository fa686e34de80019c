package com.elnovio.pl.system.database.oracleinstrumentation;

/**
 *   Contains an OracleQuery and the ASHQueryWaitEventCore (ASHWaitEvent, object name, object type)
 *   it waited on.
 *
 */
public class ASHQueryWaitEvent {
  private final OracleQuery _oracleQuery;
  private final ASHQueryWaitEventCore _ashQueryWaitEventCore;


  /**
   * As with ASHObjectWaitEvent, callers pass objectName before objectType.
   */
  public ASHQueryWaitEvent( OracleQuery oracleQuery, ASHWaitEvent ashWaitEvent, String objectName, String objectType ) {
    this._oracleQuery = oracleQuery;
    this._ashQueryWaitEventCore = new ASHQueryWaitEventCore( ashWaitEvent, objectName, objectType );
  }

  public OracleQuery getOracleQuery() {
    return _oracleQuery;
  }

  public ASHQueryWaitEventCore getASHQueryWaitEventCore() {
    return _ashQueryWaitEventCore;
  }

  public ASHWaitEvent getAshWaitEvent() {
    return _ashQueryWaitEventCore.getAshWaitEvent();
  }

  public String getObjectName() {
    return _ashQueryWaitEventCore.getObjectName();
  }

  public String getObjectType() {
    return _ashQueryWaitEventCore.getObjectType();
  }

  /**
   * Two events are equal when the query and the core match; a null query on both sides counts as
   * equal.
   */
  @Override
  public boolean equals(Object o) {
    if ( this == o ) return true;
    if ( o == null || getClass() != o.getClass() ) return false;

    ASHQueryWaitEvent that = (ASHQueryWaitEvent) o;

    if ( _oracleQuery != null ? !_oracleQuery.equals( that._oracleQuery ) : that._oracleQuery != null ) return false;
    return _ashQueryWaitEventCore.equals( that._ashQueryWaitEventCore );
  }

  @Override
  public int hashCode() {
    int result = _oracleQuery != null ? _oracleQuery.hashCode() : 0;
    result = 31 * result + _ashQueryWaitEventCore.hashCode();
    return result;
  }
}
