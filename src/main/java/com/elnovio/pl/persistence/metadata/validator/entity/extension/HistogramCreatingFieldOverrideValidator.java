/*
 * Provides the no-argument validate hook that FieldOverrideValidator calls for histogram-creating
 * field overrides; its body adds no errors.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.extension;

final class HistogramCreatingFieldOverrideValidator {
  private HistogramCreatingFieldOverrideValidator() {}
  static void validate() {}
}
