package gw.api.rest;

import com.elnovio.pl.logging.PLLoggingMarker;
import com.elnovio.pl.system.dependency.CommonDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.User;

import gw.api.exception.ErrorDetail;
import gw.api.exception.ErrorInfo;
import gw.pl.logging.ElapsedTime;
import gw.pl.logging.LogMessageParams;

import java.util.Optional;

import javax.servlet.ServletRequest;

import org.jetbrains.annotations.NotNull;

/**
 * The default dispatch plugin used by the REST API
 */
public class DefaultRestDispatchPlugin implements IRestDispatchPlugin {

  /**
   * Intercepts an incoming request and modifies it in place before processing.
   *
   * @param requestContext fully populated request context: path may be rewritten but swagger has not been determined.
   */
  @Override
  public void handleReceiveRequest(@NotNull RequestContext requestContext) {
    // Do nothing
  }

  /**
   * @param requestContext fully populated request context for target API
   * @param user the user that will be used to run the request
   */
  @Override
  public void handlePreExecute(@NotNull RequestContext requestContext, User user) {
    // Do nothing
  }

  /**
   * Allows plugin to rewrite or add to the response before it is serialized.
   *
   * @param requestContext The context of the request.
   * @param response       The pending response.
   * @return A rewritten response, or response as given.
   */
  @Override
  @NotNull
  public Response rewriteResponse(@NotNull RequestContext requestContext, @NotNull Response response) {
    return response; //Do nothing
  }

  /**
   * Allows plugin to rewrite or add to the error response before it is serialized.
   *
   * @param requestContext The context of the request.
   * @param response       The pending error response.
   * @return A rewritten error response, or response as given.
   */
  @Override
  @NotNull
  public Response rewriteErrorResponse(@NotNull RequestContext requestContext, @NotNull Response response) {
    return response; //Do nothing
  }

  /**
   * Allows plugin to modify the error to be returned by the rest API
   *
   * @param requestContext The context of the request.
   * @param errorInfo      The ErrorInfo object that will be returned by the REST API.
   * @return A rewritten copy of errorInfo, or errorInfo as given, but will not be null
   */
  @Override
  @NotNull
  public ErrorInfo rewriteErrorInfo(@NotNull RequestContext requestContext, @NotNull ErrorInfo errorInfo) {
    // Switching on a null String throws NullPointerException, so a missing error code is mapped to
    // "" and falls to the default case.
    switch (errorInfo.getErrorCode() == null ? "" : errorInfo.getErrorCode()) {
      case "gw.api.rest.exceptions.NotAuthorizedException":
        // A fresh ErrorInfo is returned, so the original developer message, details and cause are
        // not carried over; only display key and status are set.
        return new ErrorInfo()
            .withDisplayKey("Java.REST.Runtime.Error.NotAuthorizedUserMessage")
            .withHttpStatus(403);
      // Failed authentication gets 401, while a failed authorization above gets 403.
      case "gw.api.rest.exceptions.RestAuthenticationException":
        return new ErrorInfo()
            .withDisplayKey("Java.Login.CommonMessage")
            .withHttpStatus(401);
      default:
        return errorInfo;
    }
  }


  /**
   * Provides information about a handled request, including its elapsed time in milliseconds.
   *
   * @param requestContext    The context of the request.
   * @param elapsedMillis     Time in milliseconds elapsed during request processing.
   * @param handlerResponse   The response returned by the handler.
   * @param operationError    If an atomic operation error occurred, the error returned by the operation; otherwise null if successful.
   * @param serializedResponse    The response returned after serialization.
   * @param serializationError    If an unhandled bug occurred during serialization, the error returned to the client; otherwise null.
   * @param writeException    If a client communication error occurred, the exception thrown; otherwise null.
   */
  @Override
  public void handleRequestProcessed(@NotNull RequestContext requestContext,
                                     long elapsedMillis,
                                     Response handlerResponse,
                                     ErrorInfo operationError,
                                     Response serializedResponse,
                                     ErrorInfo serializationError,
                                     Throwable writeException) {

    // Only one log method runs per request, in this order of precedence: write exception, then
    // serialization error, then operation outcome.
    if (writeException != null) {
      logWriteException(requestContext, elapsedMillis, handlerResponse, operationError, serializedResponse, serializationError, writeException);
    } else if (serializationError != null) {
      logSerializationError(requestContext, elapsedMillis, handlerResponse, serializedResponse, serializationError);
    } else if (operationError == null) {
      logSuccessfulResponse(requestContext, elapsedMillis, handlerResponse, serializedResponse);
    } else if (operationError.getHttpStatus() >= 400 && operationError.getHttpStatus() < 500) {
      logClientError(requestContext, elapsedMillis, operationError, serializedResponse);
    } else {
      logServerError(requestContext, elapsedMillis, operationError, serializedResponse);
    }

  }

  /////////////////////////////////////////////////////////////////////////////////////
  //
  // Helper methods for logging
  //
  /////////////////////////////////////////////////////////////////////////////////////

  /**
   * Default handling for write exception. Override to change behavior.
   */
  protected void logWriteException(@NotNull RequestContext requestContext, long elapsedMillis, Response handlerResponse, ErrorInfo operationError, Response serializedResponse, ErrorInfo serializationError, @NotNull Throwable writeException) {
    // Only this line is written; no standard request stats line is logged for this outcome.
    requestContext.getLogger().info("An exception was thrown during response writing", writeException);
  }

  /**
   * Default handling for serialization error. Override to change behavior.
   */
  protected void logSerializationError(@NotNull RequestContext requestContext, long elapsedMillis, @NotNull Response handlerResponse, Response serializedResponse, @NotNull ErrorInfo serializationError) {
    requestContext.getLogger().error("Serialization error occurred during request processing: " + serializationError.getDevMessageOrDefault(), serializationError.getCause());
    for (ErrorDetail ed : serializationError.getDetails()) {
      requestContext.getLogger().error("\t " + ed.getMessage(), ed.getCause());
    }
    // The stats line reports the serialization error's status and code, not the handler's.
    standardLogResponse(requestContext, elapsedMillis, serializedResponse, serializationError);
  }

  /**
   * Default handling for client error. Override to change behavior.
   */
  protected void logClientError(@NotNull RequestContext requestContext, long elapsedMillis, @NotNull ErrorInfo operationError, Response serializedResponse) {
    // Client errors get only the stats line, with no cause or details logged.
    standardLogResponse(requestContext, elapsedMillis, serializedResponse, operationError);
  }

  /**
   * Default handling for server error. Override to change behavior.
   */
  protected void logServerError(@NotNull RequestContext requestContext, long elapsedMillis, @NotNull ErrorInfo operationError, Response serializedResponse) {
    requestContext.getLogger().error("Server error during request processing: " + operationError.getDevMessageOrDefault(), operationError.getCause());
    for (ErrorDetail ed : operationError.getDetails()) {
      requestContext.getLogger().error("\t " + ed.getMessage(), ed.getCause());
    }
    standardLogResponse(requestContext, elapsedMillis, serializedResponse, operationError);
  }

  /**
   * Default handling for successful outcome. Override to change behavior.
   */
  protected void logSuccessfulResponse(@NotNull RequestContext requestContext, long elapsedMillis, @NotNull Response handlerResponse, @NotNull Response serializedResponse) {
    // With a null error, the status is read from serializedResponse, so it must be non-null here.
    standardLogResponse(requestContext, elapsedMillis, serializedResponse, null);
  }

  /**
   * Standard response handling is just quick stats logging based on success or failure.
   * Override to create a different representation in logs.
   */
  protected void standardLogResponse(@NotNull RequestContext requestContext,
                                          long elapsedMillis,
                                          Response serializedResponse,
                                          ErrorInfo error) {
    LogMessageParams logMessageParams = createLogMessageParams(requestContext, elapsedMillis, serializedResponse, error);
    requestContext.getLogger().info(PLLoggingMarker.REST_REQUEST, "REST API Request {}", logMessageParams);
  }

  /**
   * Utility method for creating {@link LogMessageParams} object based on outcome parameters.
   * Use this method to override {@link #standardLogResponse(RequestContext, long, Response, ErrorInfo)}.
   */
  protected LogMessageParams createLogMessageParams(@NotNull RequestContext requestContext,
                                                         long elapsedMillis,
                                                         Response serializedResponse,
                                                         ErrorInfo error) {

    // Falls back to "local" when the context has no raw servlet request.
    String userAddress = Optional.ofNullable(requestContext.getRawRequest())
                                 .map(ServletRequest::getRemoteAddr)
                                 .orElse("local");

    // The user name is null when there are no common dependencies or no current user.
    String userName = Optional.ofNullable(PLDependencies.getCommonDependencies())
                              .map(CommonDependencies::getCurrentUser)
                              .map(u -> u.getCredential().getUserName())
                              .orElse(null);

    return LogMessageParams.create()
        .put("path", Optional.ofNullable(requestContext.getRawRequest()).map(r -> r.getPathInfo()).orElse(null))
        .put("query", Optional.ofNullable(requestContext.getRawRequest()).map(r -> r.getQueryString()).orElse(null))
        .put("pathTemplate", requestContext.getPathTemplate())
        .put("apiFqn", requestContext.getApiFqn())
        .put("method", Optional.ofNullable(requestContext.getRawRequest()).map(r -> r.getMethod().toUpperCase()).orElse(null))
        .put("from", userAddress)
        .put("user", userName)
        .put("status", error != null ? error.getHttpStatus() : serializedResponse.getStatus())
        .put("error", error != null ? error.getErrorCode() : "")
        .put(ElapsedTime.ms(elapsedMillis));
  }
}
