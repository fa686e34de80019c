package com.elnovio.pl.persistence.metadata.validator.entity.extension;

/**
 * Holds only a static entry point; the private constructor below keeps it from being instantiated.
 */
final class ArrayOverrideValidator
{
  private ArrayOverrideValidator() {} // no instantiation of this class

  /**
   * Takes no arguments and performs no checks, so a call never adds to any error list.
   */
  static void validate()
  {

  }
}
