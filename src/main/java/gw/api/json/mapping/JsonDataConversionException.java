/*
 * Unchecked exception that keeps a display key and its arguments and resolves the text anew on
 * each getMessage call.
 */
package gw.api.json.mapping;

import gw.api.locale.DisplayKey;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class JsonDataConversionException extends RuntimeException {

  @NonNls
  public static final String BUNDLE = "locale.display";

  private String _messageKey;
  private Object[] _messageArgs;

  /**
   * The key is declared to belong to the locale.display bundle; the arguments are stored as given.
   */
  public JsonDataConversionException(@NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, Object... messageArgs) {
    _messageKey = messageKey;
    _messageArgs = messageArgs;
  }

  public String getMessage() {
    return DisplayKey.get(_messageKey, _messageArgs);
  }
}
