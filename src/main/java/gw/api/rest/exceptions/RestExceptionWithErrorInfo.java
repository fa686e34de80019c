/*
 * Base for REST exceptions whose state lives in an ErrorInfo. Constructors build it with the
 * status, messages and details, set the error code to the concrete subclass's full class name, and
 * optionally record the exception itself as the cause. createResponse turns it into a JSON
 * response with that status through buildResponse, which subclasses may extend with headers;
 * getMessage reads the message back from the error info.
 */
package gw.api.rest.exceptions;

import com.elnovio.pl.system.exception.ErrorInfoSerializer;

import gw.api.exception.ErrorInfo;
import gw.api.exception.HasErrorInfo;
import gw.api.rest.Response;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public abstract class RestExceptionWithErrorInfo extends RestRequestException implements HasErrorInfo {
  private final ErrorInfo _errorInfo;

  protected RestExceptionWithErrorInfo(int statusCode, String userMessage, String developerMessage, List<RequestErrorDetails> details) {
    this(statusCode, userMessage, developerMessage, details, false);
  }

  protected RestExceptionWithErrorInfo(int statusCode, String userMessage, String developerMessage, List<RequestErrorDetails> details, boolean includeCause) {
    // getClass runs on the subclass instance, so a NotFoundException gets the error code
    // gw.api.rest.exceptions.NotFoundException.
    _errorInfo = new RequestErrorInfo(statusCode, userMessage, developerMessage, details)
      .withErrorCode(this.getClass().getName());
    // The cause is attached only on request; among the shown subclasses only
    // InternalServerErrorException asks for it.
    if(includeCause) {
      _errorInfo.withCause(this);
    }
  }

  public RestExceptionWithErrorInfo(@PropertyKey(resourceBundle = "locale.display") @NotNull String displayKey, boolean includeCause) {
    _errorInfo = new RequestErrorInfo(displayKey).withErrorCode(this.getClass().getName());
    if(includeCause) {
      _errorInfo.withCause(this);
    }
  }

  /**
   * Add other API-specific properties to the {@link ErrorInfo} instance.
   */
  public void with(@NotNull String propertyName, Object value) {
    // Properties added after construction still reach the response, because buildResponse
    // serializes the error info each time it is called.
    _errorInfo.with(propertyName, value);
  }

  @Override
  public Response createResponse() {
    return buildResponse().build();
  }

  @Override
  public ErrorInfo getErrorInfo() {
    return _errorInfo;
  }

  @Override
  public String getMessage() {
    // The error info is the only place the constructors store a message, so the message is read
    // from there.
    return getErrorInfo().getMessage();
  }

  @SuppressWarnings("WeakerAccess")
  protected Response.ResponseBuilder buildResponse() {
    return Response.status(_errorInfo.getHttpStatus())
        .entity(ErrorInfoSerializer.toJsonObject(_errorInfo))
        .type("application/json");
  }

  /**
   * Returns a debug-oriented {@link String} representation of this object that includes the
   * properties and details of its {@link ErrorInfo}.
   */
  @Override
  public String toString() {
    // Each level adds a tab: a property method=PATCH prints under "properties:" as two tabs then
    // method=PATCH, and each detail prints its developer message with its own properties one level
    // deeper.
    StringBuilder sb = new StringBuilder(super.toString());

    // include properties set on the ErrorInfo itself
    if (!_errorInfo.getProperties().isEmpty()) {
      sb.append("\n\tproperties:");
      _errorInfo.getProperties().forEach(p -> sb.append("\n\t\t").append(p.getName()).append("=").append(p.getValue()));
    }

    if (!_errorInfo.getDetails().isEmpty()) {
      sb.append("\n\tdetails:");
      _errorInfo.getDetails().forEach(d -> {
        sb.append("\n\t\t" + d.getDevMessage());
        if (!d.getProperties().isEmpty()) {
          sb.append("\n\t\t\tproperties:");
          d.getProperties().forEach(p -> sb.append("\n\t\t\t\t").append(p.getName()).append("=").append(p.getValue()));
        }
      });
    }

    return sb.toString();
  }
}
