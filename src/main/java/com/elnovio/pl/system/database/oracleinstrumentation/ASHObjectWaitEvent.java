/*
 * Holds an ASH wait event together with an object name, an object type and a persisted table, all
 * fixed at construction. It defines equality and hashing over those four values, so instances can
 * serve as set elements or map keys. Any of the four may be null: equals treats two nulls as
 * matching, and hashCode folds a null field in as 0.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

/**
 *   Contains an ASHWaitEvent, the object name, the object type, and the OraclePersistedTable.
 *
 */
public class ASHObjectWaitEvent {
  private final ASHWaitEvent _ashWaitEvent;
  private final OraclePersistedTable _persistedTable;
  private final String _objectType;
  private final String _objectName;


  public ASHObjectWaitEvent( ASHWaitEvent ashWaitEvent, String objectName, String objectType, OraclePersistedTable persistedTable ) {
    this._ashWaitEvent = ashWaitEvent;
    this._objectName = objectName;
    this._persistedTable = persistedTable;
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

  public OraclePersistedTable getPersistedTable() {
    return _persistedTable;
  }

  /**
   * Two instances are equal only when they have the same class and each of the four fields matches
   * by its own equals or is null on both sides.
   */
  @Override
  public boolean equals(Object o) {
    if ( this == o ) return true;
    if ( o == null || getClass() != o.getClass() ) return false;

    ASHObjectWaitEvent that = (ASHObjectWaitEvent) o;

    if ( _ashWaitEvent != null ? !_ashWaitEvent.equals( that._ashWaitEvent ) : that._ashWaitEvent != null )
      return false;
    if ( _objectName != null ? !_objectName.equals( that._objectName ) : that._objectName != null ) return false;
    if ( _objectType != null ? !_objectType.equals( that._objectType ) : that._objectType != null ) return false;
    if ( _persistedTable!= null ? !_persistedTable.equals( that._persistedTable ) : that._persistedTable != null )
      return false;

    return true;
  }

  /**
   * Combines the four field hashes with the multiply-by-31 scheme over the same fields equals
   * uses, so equal instances always hash alike.
   */
  @Override
  public int hashCode() {
    int result = _ashWaitEvent != null ? _ashWaitEvent.hashCode() : 0;
    result = 31 * result + ( _persistedTable != null ? _persistedTable.hashCode() : 0 );
    result = 31 * result + ( _objectType != null ? _objectType.hashCode() : 0 );
    result = 31 * result + ( _objectName != null ? _objectName.hashCode() : 0 );
    return result;
  }
}
