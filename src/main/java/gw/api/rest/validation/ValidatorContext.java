package gw.api.rest.validation;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Context object that allows a validator to both add custom errors to the validation result being computed for
 * a JSON document, and also retrieve additional schema context in terms of the actual definition object or property
 * being validated.
 */
public interface ValidatorContext
{
  @NonNls String BUNDLE = "locale.display";

  /**
   * Add a particular issue/error message to the JSON validation result being computed for a target JSON document.
   *
   * @param message_key   The string key indicating the message to place in the JSON validation result
   * @param message_args  Arguments separate from the message key, which represent the values to interpolate into the resolved error message.
   */
  public void addError( @NotNull @PropertyKey( resourceBundle = BUNDLE ) String message_key, @NotNull Object... message_args );
}
