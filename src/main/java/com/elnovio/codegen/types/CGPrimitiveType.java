/*
 * Represents a primitive or void by its keyword. A fixed table checks the keyword and also maps it
 * to the wrapper class name that boxify returns.
 */
package com.elnovio.codegen.types;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * A primitive type or void.
 */
public class CGPrimitiveType extends CGType {
  /**
   * The keys are the only accepted names. The constructor and isPrimitive(String) both test
   * membership here.
   */
  private static final Map<String, String> BOXED = ImmutableMap.<String, String>builder()
      .put("boolean", "java.lang.Boolean").put("byte", "java.lang.Byte").put("char", "java.lang.Character")
      .put("short", "java.lang.Short").put("int", "java.lang.Integer").put("long", "java.lang.Long")
      .put("float", "java.lang.Float").put("double", "java.lang.Double").put("void", "java.lang.Void")
      .build();

  public static final CGPrimitiveType pVOID = new CGPrimitiveType("void");
  public static final CGPrimitiveType pBOOLEAN = new CGPrimitiveType("boolean");
  public static final CGPrimitiveType pINT = new CGPrimitiveType("int");

  private final String _name;

  public CGPrimitiveType(String name) {
    // Any other name, such as String, is rejected at construction, so BOXED.get in boxify always
    // finds a value.
    if (!BOXED.containsKey(name)) {
      throw new IllegalArgumentException("Not a primitive type: " + name);
    }
    _name = name;
  }

  public static boolean isPrimitive(String name) {
    return BOXED.containsKey(name);
  }

  @Override
  public String getName() {
    return _name;
  }

  @Override
  public boolean isPrimitive() {
    return true;
  }

  @Override
  public CGType boxify() {
    // For int this gives a simple type named java.lang.Integer, and void maps to java.lang.Void.
    return new CGSimpleType(BOXED.get(_name));
  }
}
