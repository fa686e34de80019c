package com.elnovio.pl.metadata.datatype;

/**
 * A value that does not match the pattern of its field validator. The reason is the validator's
 * localized message, and the display key is the validator's description key.
 */
public class FieldValidatorException extends PLFieldFormatException {

  public FieldValidatorException(String fieldName, Object badValue, String reason, String displayKeyName) {
    super(fieldName, badValue, reason, displayKeyName, null);
  }
}
