/*
 * Provides the no-argument validate hook that FieldOverrideValidator calls for one-to-one
 * overrides; its body adds no errors.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.extension;

final class OneToOneOverrideValidator {
  private OneToOneOverrideValidator() {}

  static void validate() {}
}
