/*
 * Holds a create-histogram flag settable from a boolean or a string; the string form is true only
 * for "true" in any case, and null gives false.
 */
package com.elnovio.pl.persistence.metadata;

import org.jetbrains.annotations.Nullable;

public interface HistogramCreatingField {
  default void setCreateHistogram(@Nullable String create) {
    setCreateHistogram(Boolean.valueOf(create));
  }
  void setCreateHistogram(boolean create);
  boolean createHistogram();
}
