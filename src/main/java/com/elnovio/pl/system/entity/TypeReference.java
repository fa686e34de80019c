package com.elnovio.pl.system.entity;

/**
 * An edge of an entity graph: the referring node, the node referred to, and whether the reference
 * is made through an array.
 */
public class TypeReference {
  private final Type _from;
  private final Type _to;
  private boolean _array;

  public TypeReference(Type from, Type to, boolean array) {
    _from = from;
    _to = to;
    _array = array;
  }

  public Type getFrom() {
    return _from;
  }

  public Type getTo() {
    return _to;
  }

  public boolean isArray() {
    return _array;
  }

  void setArray(boolean array) {
    _array = array;
  }

  @Override
  public String toString() {
    return _from + (_array ? " =>> " : " -> ") + _to;
  }
}
