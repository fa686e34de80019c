/*
 * Defines a fixed set of five cardinality values. Each value registers itself by name in a
 * case-insensitive map as it is constructed, so getInstance can find it, and an unknown name gives
 * null.
 */
package com.elnovio.commons.metadata.arrayconstraint;

import gw.util.CaseInsensitiveHashMap;

import java.io.Serializable;
import java.util.Map;

public class Cardinality implements Serializable {

  private String _value;

  private Cardinality(String value) {
    _value = value;
    instances.put(value, this);
  }

  /**
   * Must stay declared above the constants: static fields initialize in order, and a constructor
   * that ran before this map existed would throw NullPointerException.
   */
  private static Map instances = new CaseInsensitiveHashMap();

  public static Cardinality getInstance(String value) {
    return (Cardinality) instances.get(value);
  }

  public static final Cardinality ZERO = new Cardinality("zero");
  public static final Cardinality ONE = new Cardinality("one");
  public static final Cardinality ZERO_OR_ONE = new Cardinality("zeroorone");
  public static final Cardinality ZERO_OR_MORE = new Cardinality("zeroormore");
  public static final Cardinality ONE_OR_MORE = new Cardinality("oneormore");



  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final Cardinality that = (Cardinality) o;

    // Compares by value, not identity, so a deserialized copy equals its constant.
    if (_value != null ? !_value.equals(that._value) : that._value != null) return false;

    return true;
  }

  public int hashCode()
  {
    return (_value != null ? _value.hashCode() : 0);
  }

}
