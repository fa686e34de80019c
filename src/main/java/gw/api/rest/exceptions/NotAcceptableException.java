/*
 * Builds an HTTP 406 error for when no producible type matches the request's Accept header, using
 * localized user and developer messages plus one detail naming the header and the produced types.
 */
package gw.api.rest.exceptions;

import gw.api.locale.DisplayKey;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class NotAcceptableException extends RestExceptionWithErrorInfo {
  public NotAcceptableException(String acceptHeader, List<String> producedTypes) {
    super(406,
        DisplayKey.get("Java.REST.Runtime.Error.NotAcceptableUserMessage"),
        DisplayKey.get("Java.REST.Runtime.Error.NotAcceptableDeveloperMessage"),
        createErrorDetails(acceptHeader, producedTypes));
  }

  /**
   * Types are joined with ", ", so ["application/json", "text/plain"] becomes "application/json,
   * text/plain"; an empty list gives an empty string.
   */
  private static List<RequestErrorDetails> createErrorDetails(String acceptHeader, List<String> producedTypes) {
    String detailMessage = DisplayKey.get("Java.REST.Runtime.Error.NotAcceptableErrorDetails", acceptHeader, producedTypes.stream().collect(Collectors.joining(", ")));
    return Collections.singletonList(new RequestErrorDetails(detailMessage));
  }
}
