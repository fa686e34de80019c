/*
 * Builds an HTTP 405 error for an unsupported request method, exposing the allowed methods in an
 * error detail, as error-info properties and as a real Allow response header.
 */
package gw.api.rest.exceptions;

import gw.api.exception.ErrorDetail;
import gw.api.exception.Property;
import gw.api.rest.Response;

import java.util.Set;
import java.util.stream.Collectors;

/**
 * Generic 405 error.
 */
public class OperationNotSupportedException extends RestExceptionWithErrorInfo {
  private Set<String> _allowedMethods;

  /**
   * Starts from the display key with no cause, then sets status 405 and records the requested
   * method; the method list is formatted once and reused for the detail and the property.
   */
  public OperationNotSupportedException(String specifiedMethod, Set<String> allowedMethods) {
    super("Java.REST.Runtime.Error.OperationNotSupportedMessage", false);
    String formattedAllowed = formatMethods(allowedMethods);
    getErrorInfo()
        .withHttpStatus(405)
        .withDetail(new ErrorDetail("Java.REST.Runtime.Error.OperationNotSupportedDetails").with("Allow", formattedAllowed))
        .with("method" , specifiedMethod)
        .with("Allow", formattedAllowed, Property.SpecialHandling.header); // Record the "Allow" header as a property as well
    _allowedMethods = allowedMethods;
  }

  /**
   * Adds the Allow header on top of the base JSON response.
   */
  @Override
  protected Response.ResponseBuilder buildResponse() {
    return super.buildResponse()
        .header("Allow", formatMethods(_allowedMethods));
  }

  /**
   * Sorts before joining, so {POST, GET} becomes "GET, POST" and the header text does not depend
   * on set iteration order.
   */
  private static String formatMethods(Set<String> allowedMethods) {
    return allowedMethods
          .stream()
          .sorted()
          .collect(Collectors.joining(", "));
  }
}
