package com.elnovio.tools.codegen.javasourcegen;

/**
 * The datatype of a generated java element, held as the name written in the source, such as "int"
 * or "java.util.List".
 */
public class JType {

  private final String name;

  /**
   * @param name String the type as written in java source
   */
  public JType(final String name) {
    this.name = name;
  }

  /**
   * Returns the type as written in java source
   *
   * @return String
   */
  public String toString() {
    return name;
  }
}
