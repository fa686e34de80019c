package gw.api.rest;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import entity.User;

import gw.api.exception.ErrorInfo;

import org.jetbrains.annotations.NotNull;

/**
 * When implementing this plugin you should be careful about any RestErrorExceptions that may be thrown from the
 * handler methods.  There are times when implementors may want to rewrite the error response to provide more
 * vendor specific info or data.  Implementors should consider the type of exception that might be generated as well
 * as what type of HTTP status code should be returned from the command.
 */
public interface IRestDispatchPlugin extends InternalPlugin {

  /**
   * Intercepts an incoming request and modifies it in place before processing.
   *
   * @param requestContext fully populated request context: path may be rewritten but swagger has not been determined.
   */
  void handleReceiveRequest(@NotNull RequestContext requestContext);

  /**
   * Executes as soon as the user has been resolved.
   */
  void handlePreExecute(@NotNull RequestContext requestContext, User user);

  /**
   * Allows plugin to rewrite or add to the response before it is serialized.
   *
   * @param requestContext The context of the request.
   * @param response       The pending response.
   * @return A rewritten response, or response as given.
   */
  @NotNull
  Response rewriteResponse(@NotNull RequestContext requestContext, @NotNull Response response);

  /**
   * Allows plugin to rewrite or add to the error response before it is serialized.
   *
   * @param requestContext The context of the request.
   * @param response       The pending error response.
   * @return A rewritten error response, or response as given.
   */
  @NotNull
  Response rewriteErrorResponse(@NotNull RequestContext requestContext, @NotNull Response response);


  /**
   * Allows plugin to modify the error to be returned by the rest API
   *
   * @param requestContext The context of the request.
   * @param errorInfo The ErrorInfo object that will be returned by the REST API.
   * @return A rewritten copy of errorInfo, or errorInfo as given, but will not be null
   */
  @NotNull
  ErrorInfo rewriteErrorInfo(@NotNull RequestContext requestContext, @NotNull ErrorInfo errorInfo);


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
  void handleRequestProcessed(@NotNull RequestContext requestContext,
                              long elapsedMillis,
                              Response handlerResponse,
                              ErrorInfo operationError,
                              Response serializedResponse,
                              ErrorInfo serializationError,
                              Throwable writeException);
}
