/*
 * Dispatches servlet HTTP requests to operations defined by the published Swagger APIs. A path
 * tree built from those APIs matches the request path and HTTP method to an OperationHandler; the
 * handler runs, then its Response is serialized and written to the servlet response. Each request
 * runs inside a RequestContextImpl on which per-thread settings register cleanup closeables, such
 * as the thread-local request, locale, commit options, connection reservation and profiler, to be
 * undone when the context is closed. A dispatch plugin is called when a request arrives, before
 * execution, to rewrite responses and errors, and once processing ends. Operation errors,
 * serialization errors and write errors are each caught separately, so a failure in one stage
 * still produces a response or a report.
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

public class SwaggerRestDispatcher
{
  /**
   * Wraps hashPaths; both handleOperation and getPathTree read the tree only through this
   * supplier, and nothing is loaded at construction time.
   */
  private Supplier<PathTree<PathHandlers>> _pathTree = Suppliers.memoize(this::hashPaths);

  private final Supplier<Set<String>> _publishedAPIsSupplier;
  private final Function<String, LoadedJsonDocument<SwaggerDocument>> _swaggerSchemaLoader;
  private final JsonSchemaCacheImpl _jsonSchemaCache;
  private LocaleSetter _localeSetter = new LocaleSetter();

  /**
   * Holds the raw request for the static getRequest while a request is being handled on this
   * thread; setupGosuScopedVars sets it and registers its removal on the context.
   */
  private static final ThreadLocal<HttpServletRequest> _request = new ThreadLocal<HttpServletRequest>();

  /**
   * Wires the production sources; the casts require the dependency caches to be these Impl
   * classes.
   */
  public SwaggerRestDispatcher()
  {
    this(
            () -> PublishedAPIsConfigCache.getPublishedAPIs().getPublishedAPINames(),
            s -> ((SwaggerSchemaCacheImpl) PLDependencies.getSwaggerSchemaCache()).getValidatedSchema(s),
            (JsonSchemaCacheImpl) PLDependencies.getJsonSchemaCache()
    );
    RestMBean.resetIfCreated();
  }

  /**
   * Only stores the three sources; hashPaths reads them when the path tree is first requested.
   */
  public SwaggerRestDispatcher(Supplier<Set<String>> publishedAPIsSupplier, Function<String, LoadedJsonDocument<SwaggerDocument>> swaggerSchemaLoader, JsonSchemaCacheImpl jsonSchemaCache)
  {
    _publishedAPIsSupplier = publishedAPIsSupplier;
    _swaggerSchemaLoader = swaggerSchemaLoader;
    _jsonSchemaCache = jsonSchemaCache;
  }

  private PathTree<PathHandlers> hashPaths()
  {
    return PathTreeFactory.createPathTree(_publishedAPIsSupplier.get(), _swaggerSchemaLoader, _jsonSchemaCache);
  }

  /**
   * The try-with-resources closes the context even if handleRequestImpl throws, so the service
   * token, language and locale, which later steps may set, are cleared along with every other
   * closeable registered during the request.
   */
  public void handleRequest(final HttpServletRequest servletRequest, HttpServletResponse servletResponse)
  {
    try(RequestContextImpl requestContext = new RequestContextImpl(servletRequest))
    {
      requestContext.pushCloseable(() -> PLDependencies.getCommonDependencies().setServiceToken(null));
      requestContext.pushCloseable(() -> MetadataDependencies.getCurrentLocaleProvider().setCurrentLanguage(null));
      requestContext.pushCloseable(() -> MetadataDependencies.getCurrentLocaleProvider().setCurrentLocale(null));

      handleRequestImpl(requestContext, servletResponse);
    }
  }

  /**
   * Runs three independent stages, each in its own try: build a response, write it, then report to
   * the plugin. The pairs start as (null, null), so a stage that never ran is reported as nulls;
   * for example, when the operation fails, serialization is skipped and serHandlerRtn stays (null,
   * null).
   */
  private void handleRequestImpl(@NotNull RequestContextImpl requestContext, HttpServletResponse servletResponse)
  {
    final Stopwatch stopwatch = Stopwatch.createStarted();
    Pair<Response, ErrorInfo> opHandlerRtn = new Pair<>(null, null);
    Pair<Response, ErrorInfo> serHandlerRtn = new Pair<>(null, null);

    Response rtn;
    Throwable writeError = null;
    boolean successful = false;
    try
    {
      setupGosuScopedVars(requestContext);
      setupTraceabilityContext(requestContext);
      _plugin.get().handleReceiveRequest(requestContext);
      RestMBean.getInstance().incRequests();

      // Run the operation
      opHandlerRtn = handleOperationWithErrorHandling(requestContext);
      // A non-null ErrorInfo means the operation failed; the plugin may rewrite it before it
      // becomes the error response, and serialization of the operation's result is skipped.
      if(opHandlerRtn.getSecond() != null)
      {
        rtn = RestSerializer.createErrorResponse(requestContext, _plugin.get().rewriteErrorInfo(requestContext, opHandlerRtn.getSecond()));
      }
      // Serialize the result
      else
      {
        // The plugin may replace the operation's response before it is serialized.
        serHandlerRtn = serializeResponseWithErrorHandling(requestContext, _plugin.get().rewriteResponse(requestContext, opHandlerRtn.getFirst()));
        if(serHandlerRtn.getSecond() != null)
        {
          rtn = RestSerializer.createErrorResponse(requestContext, _plugin.get().rewriteErrorInfo(requestContext, serHandlerRtn.getSecond()));
        }
        else
        {
          rtn = serHandlerRtn.getFirst();
          // Set only when both the operation and serialization produced no error; a later write
          // failure clears it again.
          successful = true;
        }
      }
    }
    catch(Throwable t)
    {
      // Reached for failures outside the two guarded stages, such as setup, plugin hooks or
      // error-response creation; the error code is the exception's class name, for example
      // java.lang.IllegalStateException.
      successful = false;
      PLLoggerCategory.REST_REQUEST.error("Unhandled exception caught while processing request", t);
      rtn = RestSerializer.createErrorResponse(requestContext, new RequestErrorInfo("Java.REST.Runtime.Error.InternalServerError").withHttpStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR).withErrorCode(t.getClass().getName()));
    }

    try
    {
      // The property is set by setupTraceabilityContext; when it is absent, id is null and no
      // correlation header is echoed back.
      String id = (String)requestContext.getProperty("X-Correlation-ID");
      // Rebuilds the response with no-cache headers unless it already has some, plus the
      // correlation ID, so error responses get them too.
      rtn = Response.fromResponse(rtn)
              .withNoCacheHeadersIfNotAlreadySet()
              .visit((b) -> {
                if (id != null) {
                  b.header("X-Correlation-ID", id);
                }

              })
              .build();
      writeResponse(rtn, servletResponse);
    }
    catch(Throwable t)
    {
      // A write failure marks the request unsuccessful even if the operation succeeded, so its
      // time is not accumulated, and the error is handed to the plugin rather than rethrown.
      successful = false;
      requestContext.incSendFailures();
      writeError = t;
    }

    try
    {
      // The measured time covers every stage, including writing; the successful-time counter takes
      // nanoseconds, while the plugin receives milliseconds.
      stopwatch.stop();
      if(successful)
      {
        requestContext.accSuccessfulTime(stopwatch.elapsed(TimeUnit.NANOSECONDS));
      }
      _plugin.get().handleRequestProcessed(requestContext, stopwatch.elapsed(TimeUnit.MILLISECONDS), opHandlerRtn.getFirst(), opHandlerRtn.getSecond(), serHandlerRtn.getFirst(), serHandlerRtn.getSecond(), writeError);
    }
    catch (Throwable t)
    {
      // Failures in reporting, including from the plugin, are only logged, so they never reach the
      // servlet container.
      PLLoggerCategory.REST_REQUEST.error("Exception thrown from cleanup", t);
    }
  }

  // Operation handling is kept separate from serialization so that each has its own error handling
  private Pair<Response, ErrorInfo> handleOperationWithErrorHandling(RequestContextImpl requestContext)
  {
    Response originalResponse = null;
    ErrorInfo errorInfo = null;
    try
    {
      // Runs inside the try, so a failure while reading language headers becomes an error response
      // like any operation failure.
      _localeSetter.setLanguageAndLocaleFromHeaders(requestContext);
      originalResponse = handleOperation(requestContext);
    }
    catch(Throwable t)
    {
      // An exception that carries its own ErrorInfo keeps its status and details; any other
      // becomes a 500 carrying the cause and the exception's class name as the error code.
      errorInfo = t instanceof HasErrorInfo ?
              ((HasErrorInfo)t).getErrorInfo() :
              new RequestErrorInfo("Java.REST.Runtime.Error.InternalServerError")
                      .withHttpStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR)
                      .withCause(t)
                      .withErrorCode(t.getClass().getName());
    }

    return new Pair<>(originalResponse, errorInfo);
  }

  private Response handleOperation(RequestContextImpl requestContext)
  {
    HttpServletRequest servletRequest = requestContext.getRawRequest();
    String pathInfo = servletRequest.getPathInfo();  //path without the context path, servlet path, or query string - aka the requested path
    if(pathInfo == null)
    {
      pathInfo = "/";  //requests with no path are fine and dealt with as if they hit root
    }

    // Null when no published path matches; otherwise the second element maps path parameter names
    // to the values taken from the request path.
    Pair<PathHandlers, Map<String, String>> pathMatch = _pathTree.get().matchPath(pathInfo);
    if(pathMatch == null)
    {
      requestContext.incBadRequests();
      throw new NotFoundException(DisplayKey.get("Java.REST.Runtime.Error.NotFoundException", pathInfo));
    }

    PathHandlers pathHandlers = pathMatch.getFirst();
    // The lookup uses the uppercased method, so a request sent as "get" reaches the same handler
    // as "GET".
    String httpMethod = servletRequest.getMethod().toUpperCase();
    OperationHandler handler = pathHandlers.getOperations().get(httpMethod);
    if(handler == null)
    {
      requestContext.incBadRequests();
      // The exception is given the methods this path does support.
      throw new OperationNotSupportedException(httpMethod, pathHandlers.getOperations().keySet());
    }

    // These must be set before setupProfiling, which reads the API name and path template from the
    // context.
    requestContext.setOperation(handler.getOperation());
    requestContext.setPathParameters(pathMatch.getSecond());
    requestContext.setPathTemplate(pathHandlers.getTemplatedPath());
    requestContext.setApiFqn(pathHandlers.getApiFqn());
    requestContext.setJsonSerializationOptions(JsonUtils.transformSwaggerToJsonSerializationOptions(handler.getJsonSerializationOptions()));

    User user = null;
    // User stays null for operations without authentication, and handlePreExecute then receives
    // null. Only RuntimeExceptions are counted as bad requests before being rethrown and turned
    // into an ErrorInfo.
    if(handler.requiresAuthentication())
    {
      try
      {
        user = RestAuthenticationUtil.authenticate(requestContext.getRawRequest());
        // Runs after the header-based locale setting, so the user's preferences take its place.
        _localeSetter.setLanguageAndLocaleFromUserPreferences(user, requestContext);
      }
      catch(RuntimeException e)
      {
        requestContext.incBadRequests();
        throw e;
      }
    }

    _plugin.get().handlePreExecute(requestContext, user);
    setupProfiling(requestContext, httpMethod, handler.getProfilerKey());
    requestContext.start(handler.getProfilerKey());

    // Applies a caller-supplied transaction ID, from a property or header, to this thread's commit
    // options, which are cleared when the context closes.
    setupDBTransactionID(requestContext);

    // Reserve a database connection for the rest of the request when the operation asks for it
    if(handler.reserveDBConnection())
    {
      setupDBConnectionReserve(requestContext);
    }

    // The profiler frame covers only the handler call and is closed even when the handler throws.
    try(ProfilerFrame ignore = Profiler.push(ProfilerTag.REST_OPERATION))
    {
      return handler.handleOperation(requestContext);
    }
  }

  /**
   * Mirrors handleOperationWithErrorHandling for serialization, also counting the failure on the
   * context.
   */
  private Pair<Response, ErrorInfo> serializeResponseWithErrorHandling(RequestContextImpl requestContext, Response response)
  {
    Response serializedResponse = null;
    ErrorInfo errorInfo = null;
    try
    {
      try(ProfilerFrame ignore = Profiler.push(ProfilerTag.REST_SERIALIZATION))
      {
        serializedResponse = RestSerializer.serializeResponse(requestContext, response);
      }
    }
    catch(Throwable t)
    {
      requestContext.incSerializationFailures();
      errorInfo = t instanceof HasErrorInfo ?
              ((HasErrorInfo)t).getErrorInfo() :
              new RequestErrorInfo("Java.REST.Runtime.Error.InternalServerError")
                      .withHttpStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR)
                      .withCause(t)
                      .withErrorCode(t.getClass().getName());
    }

    return new Pair<>(serializedResponse, errorInfo);
  }

  /**
   * Status and headers are set before the entity writes its body, because a servlet response can
   * no longer change them once the body is committed. A null entity gives a response with headers
   * only and no content type.
   */
  private void writeResponse(Response operationResponse, HttpServletResponse servletResponse) throws IOException
  {
    servletResponse.setStatus(operationResponse.getStatus());
    operationResponse.getHeaders().forEach((header, values) -> values.forEach(v -> servletResponse.addHeader(header, (String) v)));
    RestSerializable entity = (RestSerializable) operationResponse.getEntity();
    if(entity != null)
    {
      if(operationResponse.getMediaType() != null)
      {
        servletResponse.setContentType(operationResponse.getMediaType().toString());
      }
      entity.writeToServletResponse(servletResponse);
    }
    servletResponse.getOutputStream().flush();
    servletResponse.getOutputStream().close();
  }

  /**
   * Uses the configured dispatch plugin when one is enabled, otherwise the default; callers go
   * through _plugin rather than calling this directly.
   */
  @NotNull
  private IRestDispatchPlugin getPlugin()
  {
    return Plugins.isEnabled(IRestDispatchPlugin.class) ?
            Plugins.get(IRestDispatchPlugin.class) :
            new DefaultRestDispatchPlugin();
  }
  private final Supplier<IRestDispatchPlugin> _plugin = Suppliers.memoize(this::getPlugin);

  /**
   * A missing, empty or whitespace-only header counts as absent; otherwise the value is trimmed,
   * so " abc " becomes "abc".
   */
  private String getTraceabilityHeader(@NotNull RequestContext requestContext)
  {
    String header = requestContext.getRawHeaderValue("X-Correlation-ID");
    return header != null && !header.trim().isEmpty() ? header.trim() : null;
  }

  /**
   * Uses the caller's correlation ID, if one was given, as the REST traceability ID; the updater
   * is closed last with the context. Its MDC value is stored as the X-Correlation-ID property that
   * profiling and the response header read later, and a failure reading it is only logged, leaving
   * the property unset.
   */
  private void setupTraceabilityContext(@NotNull RequestContextImpl requestContext)
  {
    MDCContextUpdater contextUpdater = PLTraceabilityUtils.getTraceabilityIDMDCContextUpdater(PLTraceabilityUtils.getTraceabilityIDPluginWrapper().withTraceabilityID(TraceabilityIDCreationPoint.REST, Optional.ofNullable(getTraceabilityHeader(requestContext))));
    if (contextUpdater != null) {
      requestContext.addLastCloseable(contextUpdater);

      try {
        String contextId = contextUpdater.getMDCValue("traceabilityID");
        requestContext.putProperty("X-Correlation-ID", contextId);
      } catch (Throwable t) {
        requestContext.getLogger().error("Error getting traceability id", t);
      }
    }

  }

  private void setupGosuScopedVars(RequestContextImpl requestContext)
  {
    _request.set(requestContext.getRawRequest());
    requestContext.pushCloseable(_request::remove);
  }

  /**
   * Returns null on a thread that is not handling a request, or once the request's context has
   * been closed.
   */
  public static HttpServletRequest getRequest()
  {
    return _request.get();
  }

  private void setupDBTransactionID(RequestContextImpl requestContext)
  {
    String transId = requestContext.getPropertyOrHeader("GW-DBTransaction-ID");
    if(transId != null)
    {
      CommitOptions commitOptions = new CommitOptions();
      commitOptions.setTransactionId(transId);
      CommitOptions.setThreadCommitOptions(commitOptions);
      requestContext.pushCloseable(CommitOptions::clearThreadCommitOptions);
    }
  }

  /**
   * Reserves a connection for the rest of the request; it is released when the context closes.
   */
  private void setupDBConnectionReserve(RequestContextImpl requestContext)
  {
    ConnectionHandlerFactory.reserve();
    requestContext.pushCloseable(ConnectionHandlerFactory::release);
  }

  /**
   * The profiler is registered on the context before it may start profiling, so closing the
   * context also closes it.
   */
  private void setupProfiling(RequestContextImpl requestContext, String httpMethod, String profilerKey)
  {
    RestOperationProfiler profiler = new RestOperationProfiler(requestContext.getApiFqn(), profilerKey, requestContext.getPathTemplate(), (String)requestContext.getProperty("X-Correlation-ID"), httpMethod);
    requestContext.pushCloseable(profiler);
    profiler.maybeEnterProfiling();
  }

  /**
   * The first call builds the path tree from the published APIs.
   */
  public PathTree<PathHandlers> getPathTree()
  {
    return _pathTree.get();
  }

}
