/*
 * Error info for REST requests, built either from a display key or from a status code, a user
 * message, an optional developer message and a list of details.
 */
package gw.api.rest.exceptions;

import gw.api.exception.ErrorInfo;
import gw.api.exception.MessageFragment;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class RequestErrorInfo extends ErrorInfo {
  public RequestErrorInfo(@PropertyKey(resourceBundle = "locale.display") @NotNull String displayKey) {
    super(displayKey);
  }

  public RequestErrorInfo(int statusCode, @NotNull String userMessage, String developerMessage, List<RequestErrorDetails> details) {
    withHttpStatus(statusCode);
    withMessage(userMessage);

    // A developer message is added only when it is non-null and differs from the user message, so
    // passing the same text twice yields one message; userMessage itself must be non-null.
    if (!userMessage.equals(developerMessage) && developerMessage != null) {
      withDevMessage(new MessageFragment().withMessage(developerMessage));
    }

    details.forEach(this::withDetail);
  }
}
