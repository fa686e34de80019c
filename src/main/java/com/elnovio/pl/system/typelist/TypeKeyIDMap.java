/*
 * Keeps a two-way map between typekey codes and integer IDs. add holds the pairing one-to-one by
 * rejecting any code or ID already present, and remove deletes both directions together. The maps
 * are public fields, so writes that go around add and remove can break the pairing.
 */
package com.elnovio.pl.system.typelist;

import gw.util.CaseInsensitiveHashMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TypeKeyIDMap
{
  public Map _typeKeyIDByCode = new CaseInsensitiveHashMap();
  public Map _typeKeyCodeByID = new HashMap();

  public TypeKeyIDMap() {
  }

  public void add( String code, Integer id ) {

    if( contains( code ) )
      throw new IllegalArgumentException( "Bad id " + id + ", code " + code + " already exists in the map with id " + getId( code ) );

    if( contains( id ) ) {
      throw new IllegalArgumentException( "Bad code " + code + ", id " + id + " already exists in the map with code " + getCode( id ) );
    }

    _typeKeyIDByCode.put( code, id );
    _typeKeyCodeByID.put( id, code );
  }

  /**
   * Returns false when the code is absent; the reverse entry is found through the ID stored for
   * the code.
   */
  public boolean remove( String code ) {
    Integer id = (Integer)_typeKeyIDByCode.get( code );
    if( id != null ) {
      _typeKeyIDByCode.remove( code );
      _typeKeyCodeByID.remove( id );
      return true;
    }
    return false;
  }

  public Integer getId( String code ) {
    return (Integer)_typeKeyIDByCode.get( code );
  }

  public String getCode( Integer id ) {
    return (String)_typeKeyCodeByID.get( id );
  }

  public Set getCodes() {
    return _typeKeyIDByCode.keySet();
  }

  /**
   * A key set of a HashMap is a live view, so later adds and removes show through it.
   */
  public Set getIds() {
    return _typeKeyCodeByID.keySet();
  }

  /**
   * A code stored with a null value counts as absent here.
   */
  public boolean contains( String code ) {
    return _typeKeyIDByCode.get( code ) != null;
  }

  public boolean contains( Integer id ) {
    return _typeKeyCodeByID.get( id ) != null;
  }
}
