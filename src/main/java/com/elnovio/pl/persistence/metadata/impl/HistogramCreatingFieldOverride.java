/*
 * Lets a field override carry an optional histogram flag: implementers store the raw value and
 * return it parsed, and createHistogram turns that into a boolean through get().
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.MetadataObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HistogramCreatingFieldOverride extends MetadataObject {
  void setCreateHistogramAttributeValue(@Nullable String value);

  default boolean createHistogram() {
    return getCreateHistogram().get();
  }

  @NotNull
  OptionalBooleanAttributeValue getCreateHistogram();
}
