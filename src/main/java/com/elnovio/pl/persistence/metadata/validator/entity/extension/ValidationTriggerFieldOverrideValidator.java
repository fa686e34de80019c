package com.elnovio.pl.persistence.metadata.validator.entity.extension;

/**
 * Kept so that this override kind has a validate entry point.
 */
final class ValidationTriggerFieldOverrideValidator {


  // Performs no checks at present.
  @SuppressWarnings("unused")
  static void validate(

  ) {

  }

}
