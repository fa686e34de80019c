/*
 * Builds a field-format exception whose message is made before the superclass constructor runs:
 * the constructor passes its arguments through the static generateErrorMessage, which localizes
 * the message and adds the reason.
 */
package com.elnovio.pl.metadata.datatype;

import com.elnovio.commons.metadata.internal.fieldvalidators.FieldFormatException;

import gw.api.locale.DisplayKey;

public class PLFieldFormatException extends FieldFormatException {

  public PLFieldFormatException(String fieldName, Object badValue, String reason, String displayKeyName, String displayKeyInfo) {
    super(fieldName, badValue, reason, generateErrorMessage(fieldName, badValue, reason), displayKeyName, displayKeyInfo);
  }

  protected static String generateErrorMessage(String fieldName, Object badValue, String reason) {
    // A null value is shown as "<null>", and a non-null reason is appended after a colon.
    String badValueString = badValue == null ? "<null>" : badValue.toString();
    String errMsg = DisplayKey.get("Java.Validation.Field.FieldFormatException", badValueString, fieldName);
    if (reason != null) {
      errMsg += ": " + reason;
    }
    return errMsg;
  }
}
