/*
 * Reports HTTP 415 when the request's Content-Type is not among the types the operation consumes.
 */
package gw.api.rest.exceptions;

import gw.api.locale.DisplayKey;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class UnsupportedContentTypeException extends RestExceptionWithErrorInfo {
  /**
   * Both messages are formatted from the same arguments, so they are equal and RequestErrorInfo
   * stores no separate developer message.
   */
  public UnsupportedContentTypeException(String requestContentType, List<String> consumedContentTypes) {
    super(415,
        formatMessage(requestContentType, consumedContentTypes),
        formatMessage(requestContentType, consumedContentTypes),
        Collections.emptyList());
  }

  /**
   * Accepted types are joined with ", ", so ["application/json", "application/xml"] appears as
   * "application/json, application/xml" next to the request's type.
   */
  private static String formatMessage(String requestContentType, List<String> consumedContentTypes) {
    String contentTypeString = consumedContentTypes.stream().collect(Collectors.joining(", "));
    return DisplayKey.get("Java.REST.Runtime.Error.UnsupportedContentTypeMessage", requestContentType, contentTypeString);
  }
}
