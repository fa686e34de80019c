package com.elnovio.commons.metadata.internal.fieldvalidators;

/**
 * A field value that does not match the format its field validator requires. It keeps the field,
 * the value and the reason, and the display key that shows the reason to the user.
 */
public class FieldFormatException extends RuntimeException {
  private final String _fieldName;
  private final Object _badValue;
  private final String _reason;
  private final String _displayKeyName;
  private final String _displayKeyInfo;

  public FieldFormatException(String fieldName, Object badValue, String reason, String message, String displayKeyName, String displayKeyInfo) {
    super(message);
    _fieldName = fieldName;
    _badValue = badValue;
    _reason = reason;
    _displayKeyName = displayKeyName;
    _displayKeyInfo = displayKeyInfo;
  }

  public String getFieldName() {
    return _fieldName;
  }

  public Object getBadValue() {
    return _badValue;
  }

  /**
   * Why the value does not fit, or null if no reason was given.
   */
  public String getReason() {
    return _reason;
  }

  public String getDisplayKeyName() {
    return _displayKeyName;
  }

  public String getDisplayKeyInfo() {
    return _displayKeyInfo;
  }
}
