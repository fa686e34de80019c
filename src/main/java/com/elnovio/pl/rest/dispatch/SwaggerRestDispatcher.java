/*
 * Dispatches servlet HTTP requests to Swagger-defined operation handlers by matching the request
 * path against a tree built from the published APIs. handleRequest opens a RequestContextImpl, and
 * each setup step that changes per-thread state registers a closeable on it, so that state is
 * reset when the context closes. handleRequestImpl runs the operation and then serialization, each
 * capturing its failure as an ErrorInfo instead of throwing. Any error becomes an error response
 * that the dispatch plugin may rewrite. No-cache, correlation-ID and CORS headers are then added,
 * the response is written, and the timing and every intermediate result are handed to the plugin.
 */
package com.elnovio.pl.rest.dispatch;

import com.google.common.base.Stopwatch;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.json.base.LoadedJsonDocument;
import com.elnovio.pl.json.schema.JsonSchemaCacheImpl;
import com.elnovio.pl.json.util.JsonUtils;
import com.elnovio.pl.logging.PLTraceabilityUtils;
import com.elnovio.pl.rest.dispatch.handler.OperationHandler;
import com.elnovio.pl.rest.dispatch.handler.PathTreeFactory;
import com.elnovio.pl.rest.dispatch.serializers.RestSerializable;
import com.elnovio.pl.rest.dispatch.serializers.RestSerializer;
import com.elnovio.pl.rest.profiler.RestOperationProfiler;
import com.elnovio.pl.rest.publish.PublishedAPIsConfigCache;
import com.elnovio.pl.rest.swagger.SwaggerSchemaCacheImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerDocument;
import com.elnovio.pl.rest.swagger.model.SwaggerPathItem;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.CommitOptions;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;
import com.elnovio.util.Suppliers;

import entity.User;

import gw.api.exception.ErrorInfo;
import gw.api.exception.HasErrorInfo;
import gw.api.locale.DisplayKey;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.rest.DefaultRestDispatchPlugin;
import gw.api.rest.IRestDispatchPlugin;
import gw.api.rest.RequestContext;
import gw.api.rest.Response;
import gw.api.rest.auth.RestAuthenticationUtil;
import gw.api.rest.exceptions.NotFoundException;
import gw.api.rest.exceptions.OperationNotSupportedException;
import gw.api.rest.exceptions.RequestErrorInfo;
import gw.logging.MDCContextUpdater;
import gw.logging.TraceabilityIDCreationPoint;
import gw.plugin.Plugins;
import gw.util.Pair;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jetbrains.annotations.NotNull;

public class SwaggerRestDispatcher {

  /**
   * Holds hashPaths behind a supplier rather than calling it here: field initializers run before
   * the constructor body, so an eager call would read the three fields while they are still null.
   */
  private Supplier<PathTree<PathHandlers>> _pathTree = Suppliers.memoize(this::hashPaths);

  private final Supplier<Set<String>> _publishedAPIsSupplier;
  private final Function<String, LoadedJsonDocument<SwaggerDocument>> _swaggerSchemaLoader;
  private final JsonSchemaCacheImpl _jsonSchemaCache;
  private LocaleSetter _localeSetter = new LocaleSetter();

  /**
   * Static, so it is shared by every dispatcher instance but holds one value per thread. It is set
   * in setupGosuScopedVars and removed when the context closes, so a pooled thread does not keep a
   * stale request.
   */
  private static final ThreadLocal<HttpServletRequest> _request = new ThreadLocal<>();

  /**
   * The casts require the registered schema caches to be these implementation classes; any other
   * class fails here with a ClassCastException.
   */
  public SwaggerRestDispatcher() {
    this(
        () -> PublishedAPIsConfigCache.getPublishedAPIs().getPublishedAPINames(),
        s -> ((SwaggerSchemaCacheImpl) PLDependencies.getSwaggerSchemaCache()).getValidatedSchema(s),
        (JsonSchemaCacheImpl) PLDependencies.getJsonSchemaCache());
    RestMBean.resetIfCreated();
  }

  /**
   * Unlike the no-argument constructor, this one does not call RestMBean.resetIfCreated.
   */
  public SwaggerRestDispatcher(
      Supplier<Set<String>> publishedAPIsSupplier,
      Function<String, LoadedJsonDocument<SwaggerDocument>> swaggerSchemaLoader,
      JsonSchemaCacheImpl jsonSchemaCache) {
    _publishedAPIsSupplier = publishedAPIsSupplier;
    _swaggerSchemaLoader = swaggerSchemaLoader;
    _jsonSchemaCache = jsonSchemaCache;
  }

  /**
   * Reads the published API names at the moment the tree is built, not when the dispatcher is
   * constructed.
   */
  private PathTree<PathHandlers> hashPaths() {
    return PathTreeFactory.createPathTree(_publishedAPIsSupplier.get(), _swaggerSchemaLoader, _jsonSchemaCache);
  }

  /**
   * Try-with-resources closes the context even if handleRequestImpl throws. The three closeables
   * clear the service token, language and locale that this request may set, so they do not carry
   * over to the next request on the same thread.
   */
  public void handleRequest(@NotNull HttpServletRequest servletRequest, @NotNull HttpServletResponse servletResponse) {
    try(RequestContextImpl requestContext = new RequestContextImpl(servletRequest, servletResponse)) {

      requestContext.pushCloseable(() -> PLDependencies.getCommonDependencies().setServiceToken(null));
      requestContext.pushCloseable(() -> MetadataDependencies.getCurrentLocaleProvider().setCurrentLanguage(null));
      requestContext.pushCloseable(() -> MetadataDependencies.getCurrentLocaleProvider().setCurrentLocale(null));

      handleRequestImpl(requestContext, servletResponse);
    }
  }

  /**
   * Catches Throwable in each of its three phases (process, write, report), so failures are logged
   * or passed to the plugin rather than propagated to the servlet container.
   */
  private void handleRequestImpl(RequestContextImpl requestContext, HttpServletResponse servletResponse) {
    Stopwatch stopwatch = Stopwatch.createStarted();

    // Starting as (null, null) lets the final plugin call read both pairs even when an earlier
    // step throws before they are reassigned.
    Pair<Response, ErrorInfo> opHandlerRtn = new Pair<>(null, null);
    Pair<Response, ErrorInfo> serHandlerRtn = new Pair<>(null, null);
    Throwable writeError = null;
    boolean successful = false;
    Response rtn;
    CorsHandler corsHandler = new CorsHandler();
    try {
      setupGosuScopedVars(requestContext);
      setupTraceabilityContext(requestContext);

      _plugin.get().handleReceiveRequest(requestContext);

      RestMBean.getInstance().incRequests();

      // On an operation error, the plugin may rewrite the ErrorInfo before it is serialized and
      // may then rewrite the built error response.
      opHandlerRtn = handleOperationWithErrorHandling(requestContext, corsHandler);
      if (opHandlerRtn.getSecond() != null) {
        rtn = RestSerializer.createErrorResponse(requestContext, _plugin.get().rewriteErrorInfo(requestContext, opHandlerRtn.getSecond()));
        rtn = _plugin.get().rewriteErrorResponse(requestContext, rtn);
      } else {
        // The plugin rewrites the successful response before serialization. successful becomes
        // true only when both the operation and serialization produced no ErrorInfo.
        serHandlerRtn = serializeResponseWithErrorHandling(requestContext, _plugin.get().rewriteResponse(requestContext, opHandlerRtn.getFirst()));
        if (serHandlerRtn.getSecond() != null) {
          rtn = RestSerializer.createErrorResponse(requestContext, _plugin.get().rewriteErrorInfo(requestContext, serHandlerRtn.getSecond()));
          rtn = _plugin.get().rewriteErrorResponse(requestContext, rtn);
        } else {
          rtn = serHandlerRtn.getFirst();
          successful = true;
        }
      }
    } catch (Throwable t) {
      successful = false;
      // Reached for failures outside the two error-capturing helpers, such as setup steps or
      // plugin hooks. The 500 response uses the exception class name as its error code and, unlike
      // getErrorInfo, attaches no cause.
      PLLoggerCategory.REST_REQUEST.error("Unhandled exception caught while processing request", t);
      rtn = RestSerializer.createErrorResponse(requestContext,
          new RequestErrorInfo("Java.REST.Runtime.Error.InternalServerError")
              .withHttpStatus(500)
              .withErrorCode(t.getClass().getName())
      );
    }

    try {
      // Set by setupTraceabilityContext. It stays null if no MDC updater was produced or its value
      // could not be read, and then no correlation header is echoed.
      String id = (String) requestContext.getProperty("X-Correlation-ID");
      // Copies the response, adds no-cache headers only where none are already set, and adds CORS
      // headers from corsHandler.
      rtn = Response.fromResponse(rtn).withNoCacheHeadersIfNotAlreadySet().visit(b -> {
        if (id != null) {
          b.header("X-Correlation-ID", id);
        }
        corsHandler.addResponseHeaders(b);
      }).build();
      writeResponse(rtn, servletResponse);
    } catch (Throwable t) {
      // A write failure marks the request unsuccessful even if the operation succeeded. The error
      // goes to the plugin instead of being thrown.
      successful = false;
      requestContext.incSendFailures();
      writeError = t;
    }
    try {
      stopwatch.stop();
      // Successful time is accumulated in nanoseconds only when the operation, serialization and
      // write all succeeded, while the plugin receives milliseconds for every request.
      if (successful) {
        requestContext.accSuccessfulTime(stopwatch.elapsed(TimeUnit.NANOSECONDS));
      }
      _plugin.get().handleRequestProcessed(requestContext, stopwatch.elapsed(TimeUnit.MILLISECONDS), opHandlerRtn.getFirst(), opHandlerRtn.getSecond(), serHandlerRtn.getFirst(), serHandlerRtn.getSecond(), writeError);
    } catch (Throwable t) {
      PLLoggerCategory.REST_REQUEST.error("Exception thrown from cleanup", t);
    }
  }

  private Pair<Response, ErrorInfo> handleOperationWithErrorHandling(RequestContextImpl requestContext, CorsHandler corsHandler) {
    Response originalResponse = null;
    ErrorInfo errorInfo = null;
    try {
      // Sits inside the try, so a failure while reading locale headers also becomes an ErrorInfo.
      _localeSetter.setLanguageAndLocaleFromHeaders(requestContext);
      originalResponse = handleOperation(requestContext, corsHandler);
    } catch (Throwable t) {
      errorInfo = getErrorInfo(t);
    }
    return new Pair<>(originalResponse, errorInfo);
  }

  private ErrorInfo getErrorInfo(Throwable t) {
    if (PLLoggerCategory.REST_REQUEST.isDebugEnabled()) {
      PLLoggerCategory.REST_REQUEST.debug("Caught", t);
    }
    // An exception that carries its own ErrorInfo keeps its status and code. Any other becomes a
    // 500; for example, an IllegalStateException gets the error code
    // "java.lang.IllegalStateException".
    return t instanceof HasErrorInfo ? ((HasErrorInfo) t).getErrorInfo() : new RequestErrorInfo("Java.REST.Runtime.Error.InternalServerError")
        .withHttpStatus(500)
        .withCause(t)
        .withErrorCode(t.getClass().getName());
  }

  /**
   * The order is: match the path, match the method, fill the context, handle CORS, authenticate,
   * call the plugin's pre-execute hook, set up profiling, the transaction ID and the connection
   * reservation, and only then run the handler.
   */
  private Response handleOperation(RequestContextImpl requestContext, CorsHandler corsHandler) {
    HttpServletRequest servletRequest = requestContext.getRawRequest();

    String pathInfo = servletRequest.getPathInfo();
    // Per the servlet API, getPathInfo is null when the URL has nothing after the servlet path, so
    // such requests are matched as the root.
    if (pathInfo == null) {
      pathInfo = "/";
    }
    // The match pairs the path's handlers with the parameter values taken from templated segments.
    // A null match is counted as a bad request and becomes a 404.
    Pair<PathHandlers, Map<String, String>> pathMatch = _pathTree.get().matchPath(pathInfo);
    if (pathMatch == null) {
      requestContext.incBadRequests();
      throw new NotFoundException(DisplayKey.get("Java.REST.Runtime.Error.NotFoundException", pathInfo));
    }
    PathHandlers pathHandlers = pathMatch.getFirst();

    // Upper-casing lets a method such as "get" match the key "GET". An unknown method raises an
    // exception listing the supported methods.
    String httpMethod = servletRequest.getMethod().toUpperCase();
    OperationHandler handler = pathHandlers.getOperations().get(httpMethod);
    if (handler == null) {
      requestContext.incBadRequests();
      throw new OperationNotSupportedException(httpMethod, pathHandlers.getOperations().keySet());
    }
    // Filled before authentication and profiling because setupProfiling reads the API name and
    // path template from the context.
    requestContext.setOperation(handler.getOperation());
    requestContext.setPathParameters(pathMatch.getSecond());
    requestContext.setPathTemplate(pathHandlers.getTemplatedPath());
    requestContext.setApiFqn(pathHandlers.getApiFqn());
    requestContext.setJsonSerializationOptions(JsonUtils.transformSwaggerToJsonSerializationOptions(handler.getJsonSerializationOptions()));

    SwaggerPathItem swaggerPathItem = handler.getPathItem();
    corsHandler.maybeHandleCors(requestContext, swaggerPathItem);
    User user = null;
    // Only handlers that require authentication authenticate; otherwise the user passed to the
    // plugin stays null. Failures are counted as bad requests and rethrown, and the caller turns
    // them into an ErrorInfo. User-preference locale is applied after the header-based one.
    if (handler.requiresAuthentication()) {
      try {
        user = RestAuthenticationUtil.authenticate(requestContext.getRawRequest());
        _localeSetter.setLanguageAndLocaleFromUserPreferences(user, requestContext);
      } catch (RuntimeException e) {
        requestContext.incBadRequests();
        throw e;
      }
    }

    _plugin.get().handlePreExecute(requestContext, user);

    // Profiling starts only after routing, authentication and the pre-execute hook have passed,
    // and the profiler is closed with the context.
    setupProfiling(requestContext, httpMethod, handler.getProfilerKey());
    requestContext.start(handler.getProfilerKey());

    setupDBTransactionID(requestContext);
    // The reservation is released by a closeable when the context closes.
    if (handler.reserveDBConnection()) {
      setupDBConnectionReserve(requestContext);
    }

    // The profiler frame is closed whether the handler returns or throws.
    try (ProfilerFrame ignore = Profiler.push(ProfilerTag.REST_OPERATION)) {
      return handler.handleOperation(requestContext);
    }
  }

  private Pair<Response, ErrorInfo> serializeResponseWithErrorHandling(RequestContextImpl requestContext, Response response) {
    Response serializedResponse = null;
    ErrorInfo errorInfo = null;
    try {
      try (ProfilerFrame ignore = Profiler.push(ProfilerTag.REST_SERIALIZATION)) {
        serializedResponse = RestSerializer.serializeResponse(requestContext, response);
      }
    } catch (Throwable t) {
      // Serialization failures are counted separately from bad requests before being converted to
      // an ErrorInfo.
      requestContext.incSerializationFailures();
      errorInfo = getErrorInfo(t);
    }
    return new Pair<>(serializedResponse, errorInfo);
  }

  /**
   * Status and headers are set before the body is written. Header values must be Strings and any
   * entity must be a RestSerializable, or the casts throw. The stream is flushed and closed even
   * when there is no entity.
   */
  private void writeResponse(Response operationResponse, HttpServletResponse servletResponse) throws IOException {
    servletResponse.setStatus(operationResponse.getStatus());
    operationResponse.getHeaders().forEach((header, values) -> values.forEach(v -> servletResponse.addHeader(header, (String) v)));
    RestSerializable entity = (RestSerializable)operationResponse.getEntity();
    if (entity != null) {
      if (operationResponse.getMediaType() != null) {
        servletResponse.setContentType(operationResponse.getMediaType().toString());
      }
      entity.writeToServletResponse(servletResponse);
    }
    servletResponse.getOutputStream().flush();
    servletResponse.getOutputStream().close();
  }

  /**
   * Resolved on first use, falling back to DefaultRestDispatchPlugin when no IRestDispatchPlugin
   * is enabled.
   */
  private final Supplier<IRestDispatchPlugin> _plugin = Suppliers.memoize(this::getPlugin);

  @NotNull
  private IRestDispatchPlugin getPlugin() {
    return Plugins.isEnabled(IRestDispatchPlugin.class) ?
        Plugins.get(IRestDispatchPlugin.class) :
        new DefaultRestDispatchPlugin();
  }

  private String getTraceabilityHeader( @NotNull RequestContext requestContext ) {
    String header = requestContext.getRawHeaderValue("X-Correlation-ID");
    // A blank header counts as absent, and a present one is trimmed; for example, "  abc " becomes
    // "abc".
    return (header == null || header.trim().isEmpty()) ? null : header.trim();
  }

  private void setupTraceabilityContext(@NotNull RequestContextImpl requestContext) {
    MDCContextUpdater contextUpdater =
        PLTraceabilityUtils.getTraceabilityIDMDCContextUpdater(
            PLTraceabilityUtils.getTraceabilityIDPluginWrapper()
                .withTraceabilityID(TraceabilityIDCreationPoint.REST, Optional.ofNullable(getTraceabilityHeader(requestContext)))
        );
    if (contextUpdater != null) {
      // Registered as the last closeable. Failure to read the ID is only logged and leaves the
      // "X-Correlation-ID" property unset.
      requestContext.addLastCloseable(contextUpdater);
      try {
        String contextId = contextUpdater.getMDCValue("traceabilityID");
        requestContext.putProperty("X-Correlation-ID", contextId);
      } catch (Throwable t) {
        requestContext.getLogger().error("Error getting traceability id", t);
      }
    }
  }


  private void setupGosuScopedVars( RequestContextImpl requestContext) {
    _request.set(requestContext.getRawRequest());
    requestContext.pushCloseable(_request::remove);
  }

  /**
   * Returns null on a thread that is not currently inside handleRequest.
   */
  public static HttpServletRequest getRequest( ) {
    return _request.get();
  }

  private void setupDBTransactionID(RequestContextImpl requestContext) {
    // Taken from a context property or from the request header. The commit options hold this ID
    // for the current thread only and are cleared when the context closes.
    String transId = requestContext.getPropertyOrHeader("GW-DBTransaction-ID");
    if (transId != null) {
      CommitOptions commitOptions = new CommitOptions();
      commitOptions.setTransactionId(transId);
      CommitOptions.setThreadCommitOptions(commitOptions);
      requestContext.pushCloseable(CommitOptions::clearThreadCommitOptions);
    }
  }

  private void setupDBConnectionReserve(RequestContextImpl requestContext) {
    ConnectionHandlerFactory.reserve();
    requestContext.pushCloseable(ConnectionHandlerFactory::release);
  }

  private void setupProfiling(RequestContextImpl requestContext, String httpMethod, String profilerKey) {
    // The correlation ID passed here may be null if traceability setup did not store one.
    RestOperationProfiler profiler = new RestOperationProfiler(
        requestContext.getApiFqn(), profilerKey, requestContext.getPathTemplate(),
        (String) requestContext.getProperty("X-Correlation-ID"),
        httpMethod);
    requestContext.pushCloseable(profiler);
    profiler.maybeEnterProfiling();
  }

  /**
   * The first call builds the tree from the published APIs.
   */
  public PathTree<PathHandlers> getPathTree() {
    return _pathTree.get();
  }

}
