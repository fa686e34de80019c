package com.elnovio.external.entity;

/**
 * The key of an entity as the external API sees it: its id value with the names of its entity type
 * and root type.
 */
public class Key {
  private final int _value;
  private final String _typeName;
  private final String _rootTypeName;

  public Key(int value, String typeName, String rootTypeName) {
    _value = value;
    _typeName = typeName;
    _rootTypeName = rootTypeName;
  }

  public int getValue() {
    return _value;
  }

  public String getTypeName() {
    return _typeName;
  }

  public String getRootTypeName() {
    return _rootTypeName;
  }
}
