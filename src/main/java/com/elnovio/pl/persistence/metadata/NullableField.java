/*
 * Nullable flag settable from a boolean or a string; null, or any string other than "true" in any
 * case, gives false.
 */
package com.elnovio.pl.persistence.metadata;

import org.jetbrains.annotations.Nullable;

public interface NullableField {
  default void setNullable(@Nullable String nullable) {
    setNullable(Boolean.valueOf(nullable));
  }
  void setNullable(boolean nullable);
  boolean isNullable();
}
