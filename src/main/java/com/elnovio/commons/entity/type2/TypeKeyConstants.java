/*
 * Holds the TC_ prefix string as a shared constant.
 */
package com.elnovio.commons.entity.type2;

public final class TypeKeyConstants {

  public static final String PREFIX = "TC_";

  private TypeKeyConstants() {
  }

}
