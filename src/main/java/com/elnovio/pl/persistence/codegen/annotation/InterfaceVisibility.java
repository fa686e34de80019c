package com.elnovio.pl.persistence.codegen.annotation;

public enum InterfaceVisibility
{
  PUBLIC, DOMAIN, INTERNAL;

  /**
   * Returns the more visible of the two; constants declared earlier are more visible.
   */
  public static InterfaceVisibility getHigherVisibility(InterfaceVisibility v1, InterfaceVisibility v2) {
    // Ordinal comparison: reordering constants changes results; null throws NullPointerException.
    return v1.compareTo(v2) < 0 ? v1 : v2;
  }
}
