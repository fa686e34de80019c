package gw.api.validation;

/**
 * Formats a field's value for display, for fields whose presentation type is GOSU.
 */
public interface IPresentationHandler {

  /**
   * The value as shown in an editable input.
   */
  String formatInput(Object value, Object options);

  /**
   * The value as shown read-only.
   */
  String formatReadOnly(Object value, Object options);

  String getPrefix(Object value, Object options);

  String getSuffix(Object value, Object options);
}
