package com.elnovio.codegen.declarations;

/**
 * Modifiers of declarations, written in the order of this enum.
 */
public enum CGModifier {
  PUBLIC, PROTECTED, PRIVATE, ABSTRACT, STATIC, FINAL;

  public String keyword() {
    return name().toLowerCase();
  }
}
