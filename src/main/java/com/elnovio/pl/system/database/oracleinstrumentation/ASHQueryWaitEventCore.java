package com.elnovio.pl.system.database.oracleinstrumentation;

/**
 *   Contains an ASHWaitEvent, the object name and the object type: an ASHQueryWaitEvent without
 *   its query, so events on the same object are counted together whatever query waited.
 *
 */
public class ASHQueryWaitEventCore {
  private final ASHWaitEvent _ashWaitEvent;
  private final String _objectName;
  private final String _objectType;


  public ASHQueryWaitEventCore( ASHWaitEvent ashWaitEvent, String objectName, String objectType ) {
    this._ashWaitEvent = ashWaitEvent;
    this._objectName = objectName;
    this._objectType = objectType;
  }

  public ASHWaitEvent getAshWaitEvent() {
    return _ashWaitEvent;
  }

  public String getObjectName() {
    return _objectName;
  }

  public String getObjectType() {
    return _objectType;
  }

  /**
   * Two cores are equal only when all three fields match; fields that are null on both sides count
   * as equal.
   */
  @Override
  public boolean equals(Object o) {
    if ( this == o ) return true;
    if ( o == null || getClass() != o.getClass() ) return false;

    ASHQueryWaitEventCore that = (ASHQueryWaitEventCore) o;

    if ( _ashWaitEvent != null ? !_ashWaitEvent.equals( that._ashWaitEvent ) : that._ashWaitEvent != null )
      return false;
    if ( _objectName != null ? !_objectName.equals( that._objectName ) : that._objectName != null ) return false;
    if ( _objectType != null ? !_objectType.equals( that._objectType ) : that._objectType != null ) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = _ashWaitEvent != null ? _ashWaitEvent.hashCode() : 0;
    result = 31 * result + ( _objectType != null ? _objectType.hashCode() : 0 );
    result = 31 * result + ( _objectName != null ? _objectName.hashCode() : 0 );
    return result;
  }
}
