package com.elnovio.codegen.types;

/**
 * A class or interface named by its fully qualified name.
 */
public class CGSimpleType extends CGType {
  private final String _name;

  public CGSimpleType(String name) {
    _name = name;
  }

  @Override
  public String getName() {
    return _name;
  }
}
