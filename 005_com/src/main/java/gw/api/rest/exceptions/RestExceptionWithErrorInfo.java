/*
 * An abstract REST request exception that builds its error description once, at construction, and
 * derives both its message and its HTTP response from it. Each constructor creates a
 * RequestErrorInfo, tags it with the concrete subclass's class name as the error code, and, when
 * asked, attaches the exception itself as the cause. createResponse serializes that error info to
 * a JSON body with the status it carries.
 */
package gw.api.rest.exceptions;

import com.elnovio.pl.system.exception.ErrorInfoSerializer;

import gw.api.exception.ErrorInfo;
import gw.api.exception.HasErrorInfo;
import gw.api.rest.Response;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Represents exceptions that hold an ErrorInfo
 * and produce a response based on this ErrorInfo
 */
public abstract class RestExceptionWithErrorInfo extends RestRequestException implements HasErrorInfo {

  private final ErrorInfo _errorInfo;

  protected RestExceptionWithErrorInfo(int statusCode, String userMessage, String developerMessage, List<RequestErrorDetails> details) {
    // Delegates with includeCause false, so no cause is attached to the error info.
    this(statusCode, userMessage, developerMessage, details, false);
  }

  protected RestExceptionWithErrorInfo(int statusCode, String userMessage, String developerMessage, List<RequestErrorDetails> details, boolean includeCause) {
    // getClass() yields the runtime subclass, so each concrete exception reports its own class
    // name as the error code.
    this._errorInfo = new RequestErrorInfo(statusCode, userMessage, developerMessage, details).withErrorCode(getClass().getName());
    if (includeCause) {
      this._errorInfo.withCause(this);
    }
  }

  public RestExceptionWithErrorInfo(@PropertyKey(resourceBundle = "locale.display") @NotNull String displayKey, boolean includeCause) {
    this._errorInfo = new RequestErrorInfo(displayKey).withErrorCode(getClass().getName());
    if (includeCause) {
      this._errorInfo.withCause(this);
    }
  }

  @Override
  public Response createResponse() {
    return buildResponse().build();
  }

  @Override
  public ErrorInfo getErrorInfo() {
    return this._errorInfo;
  }

  @Override
  public String getMessage() {
    // The message is read from the error info, not from anything passed to the superclass.
    return getErrorInfo().getMessage();
  }

  /**
   * Protected and returning the unbuilt builder, so subclasses can add to the response before
   * createResponse calls build.
   */
  protected Response.ResponseBuilder buildResponse() {
    return Response
        .status(this._errorInfo.getHttpStatus())
        .entity(ErrorInfoSerializer.toJsonObject(this._errorInfo))
        .type("application/json");
  }
}
