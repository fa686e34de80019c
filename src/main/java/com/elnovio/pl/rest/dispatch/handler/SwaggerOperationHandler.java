/*
 * Runs one REST operation described by Swagger, in a fixed order. First it builds a fresh API
 * handler instance. Next come the request checks: run level, content negotiation, permissions,
 * then unknown query and form-data parameters. After that it deserializes parameters and builds
 * the arguments, invokes the API method, and wraps the result into a response. Each phase's
 * failure bumps a counter on the request context before being rethrown unchecked. Failures in
 * construction and execution count as operation failures, while failures in the checks and
 * deserialization count as bad requests. All configuration is fixed at construction.
 */
package com.elnovio.pl.rest.dispatch.handler;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.rest.dispatch.ContentNegotiator;
import com.elnovio.pl.rest.dispatch.RequestContextImpl;
import com.elnovio.pl.rest.dispatch.parameters.ParameterDeserializer;
import com.elnovio.pl.rest.dispatch.parameters.ParameterSource;
import com.elnovio.pl.rest.dispatch.validation.RequestValidationResult;
import com.elnovio.pl.rest.swagger.model.SwaggerJsonSerializationOptions;
import com.elnovio.pl.rest.swagger.model.SwaggerOperationImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerPathItem;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.server.InitTab;

import entity.User;

import gw.api.locale.DisplayKey;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.rest.Response;
import gw.api.rest.exceptions.BadInputException;
import gw.api.rest.exceptions.NotAuthorizedException;
import gw.api.rest.exceptions.RequestErrorDetails;
import gw.api.rest.exceptions.ServiceUnavailableException;
import gw.api.rest.swagger.SwaggerOperation;
import gw.api.system.server.Runlevel;
import gw.lang.reflect.IConstructorHandler;
import gw.lang.reflect.IMethodInfo;
import gw.pl.util.ExceptionUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import typekey.SystemPermissionType;

public class SwaggerOperationHandler implements OperationHandler {

  private final Runlevel _requiredRunLevel;
  private final ContentNegotiator _contentNegotiator;
  private final boolean _authenticated;
  private final List<SystemPermissionType> _requiredPermissions;
  private final IConstructorHandler _constructorHandler;
  private final IMethodInfo _apiMethod;
  private final List<? extends ParameterDeserializer> _parameterDeserializers;
  /**
   * One source per API method parameter, in declaration order: entry i supplies argument i.
   */
  private final List<? extends ParameterSource> _methodParameters;
  /**
   * Declared query names; any query name in a request outside this set is treated as unknown.
   */
  private final Set<String> _queryParamNames;
  /**
   * Declared form-data names; when empty, form-data names are not checked at all.
   */
  private final Set<String> _formDataParamNames;
  private final ResponseHandler _responseHandler;
  private final SwaggerJsonSerializationOptions _jsonSerializationOptions;
  private final boolean _reserveDBConnection;
  private final SwaggerOperationImpl _operation;

  public SwaggerOperationHandler(
      Runlevel requiredRunLevel,
      ContentNegotiator contentNegotiator,
      boolean authenticated,
      List<SystemPermissionType> requiredPermissions,
      IConstructorHandler constructorHandler,
      IMethodInfo apiMethod,
      List<? extends ParameterDeserializer> parameterDeserializers,
      List<? extends ParameterSource> methodParameters,
      ResponseHandler responseHandler,
      SwaggerJsonSerializationOptions jsonSerializationOptions,
      boolean reserveDBConnection,
      SwaggerOperationImpl operation,
      Set<String> queryParamNames,
      Set<String> formDataParamNames) {
    _requiredRunLevel = requiredRunLevel;
    _contentNegotiator = contentNegotiator;
    _authenticated = authenticated;
    _requiredPermissions = requiredPermissions;
    _constructorHandler = constructorHandler;
    _apiMethod = apiMethod;
    _parameterDeserializers = parameterDeserializers;
    _methodParameters = methodParameters;
    _responseHandler = responseHandler;
    _jsonSerializationOptions = jsonSerializationOptions;
    _reserveDBConnection = reserveDBConnection;
    _operation = operation;
    _queryParamNames = queryParamNames;
    _formDataParamNames = formDataParamNames;
  }

  @Override
  public SwaggerOperation getOperation() {
    return _operation;
  }

  @Override
  public SwaggerPathItem getPathItem() {
    // The operation's parent is cast to SwaggerPathItem, so any other parent type raises
    // ClassCastException.
    return (SwaggerPathItem)_operation.getParent();
  }

  @Override
  public Response handleOperation(RequestContextImpl requestContext) {
    Object apiHandlerInstance;
    try {
      apiHandlerInstance = constructApiHandler(); // construct this early
    } catch (Throwable t) {
      // Construction happens before any request check, so a failure here counts as an operation
      // failure, not a bad request.
      requestContext.incOperationFailures();
      ExceptionUtil.throwUnchecked(t);
      // Java's definite-assignment rule needs apiHandlerInstance assigned on this path, since the
      // compiler treats throwUnchecked as an ordinary call.
      apiHandlerInstance = null;
    }
    Object[] arguments;
    try {
      // Run level is checked first, so a server not yet at the required level rejects the request
      // before content or permission checks.
      checkRunLevel();

      // The response type is determined before the content type is validated.
      _contentNegotiator.determineResponseType(requestContext);
      _contentNegotiator.validateContentType(requestContext);
      // Authorization comes before the parameter checks, so a caller lacking permissions gets
      // NotAuthorized rather than a bad-input error.
      authorizeUser();
      verifyUnknownQueryParameters(requestContext);
      verifyUnknownFormDataParameters(requestContext);

      // The try-with-resources closes the profiler frame even when deserialization throws.
      try (ProfilerFrame ignore = Profiler.push(ProfilerTag.REST_DESERIALIZATION)) {
        deserializeAndValidateParameters(requestContext);
        arguments = prepareArguments(requestContext);
      }
    } catch (Throwable t) {
      requestContext.incBadRequests();
      ExceptionUtil.throwUnchecked(t);
      arguments = null;
    }
    try {
      Object result;
      try (ProfilerFrame ignore = Profiler.push(ProfilerTag.REST_OPERATION_EXECUTION)) {
        // The same instance built at the start is the receiver, with arguments in the order set by
        // _methodParameters.
        result = _apiMethod.getCallHandler().handleCall(apiHandlerInstance, arguments);
        // Closeables are registered inside the execution frame, before wrapping, so the request
        // context holds them even if wrapping fails.
        maybeAddAutoCloseable(result, requestContext);
      }
      try (ProfilerFrame ignore = Profiler.push(ProfilerTag.REST_WRAP_RESULT)) {
        return _responseHandler.wrapHandlerReturnValue(result, requestContext);
      }
    } catch (Throwable e) {
      requestContext.incOperationFailures();
      ExceptionUtil.throwUnchecked(e);
      return null;
    }
  }

  /**
   * Registers the result itself if it is AutoCloseable, or else the entity of a returned Response.
   * Only the first match is pushed.
   */
  private void maybeAddAutoCloseable(Object result, RequestContextImpl requestContext) {
    if (result instanceof AutoCloseable) {
      requestContext.pushCloseable((AutoCloseable)result);
    } else if (result instanceof Response && ((Response)result).getEntity() instanceof AutoCloseable) {
      requestContext.pushCloseable((AutoCloseable)((Response)result).getEntity());
    }
  }

  @Override
  public boolean requiresAuthentication() {
    return _authenticated;
  }

  @Override
  public SwaggerJsonSerializationOptions getJsonSerializationOptions() {
    return _jsonSerializationOptions;
  }

  private void checkRunLevel() {
    // The run level is read without taking a lock. The request is refused only when the current
    // level is earlier than the required one.
    Runlevel currentRunLevel = InitTab.getInstance().getRunLevelNoLock();
    if (currentRunLevel.isEarlier(_requiredRunLevel)) {
      throw new ServiceUnavailableException(DisplayKey.get("Java.REST.Runtime.Error.ServiceUnavailableUserMessage"), DisplayKey.get("Java.REST.Runtime.Error.ServiceUnavailableDeveloperMessage", _requiredRunLevel, currentRunLevel));
    }

  }

  @Override
  public String getProfilerKey() {
    // Owner type name and operation id joined by '#'. For example, type "my.ClaimApi" with id
    // "getClaim" gives "my.ClaimApi#getClaim".
    return _apiMethod.getOwnersType().getName() + "#" + getOperation().getOperationId();
  }

  @Override
  public boolean reserveDBConnection() {
    return _reserveDBConnection;
  }

  private void authorizeUser() {
    User currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
    // Every listed permission must be held. The first missing one throws, naming that permission,
    // and an empty list lets every user through.
    for (SystemPermissionType permission : _requiredPermissions) {
      if (!InternalMethods.asUserInternal(currentUser).hasCustomPermission(null, permission)) {
          throw new NotAuthorizedException(DisplayKey.get("Java.REST.Runtime.Error.NotAuthorizedUserMessage"),
          DisplayKey.get("Java.REST.Runtime.Error.NotAuthorizedDeveloperMessage", permission.getDisplayName()));
      }
    }
  }

  private void deserializeAndValidateParameters(RequestContextImpl requestContext) {
    RequestValidationResult validationResult = new RequestValidationResult();
    // All deserializers run into one shared result before it is checked, so issues from every
    // parameter are gathered together.
    _parameterDeserializers.forEach(pd -> pd.deserializeAndValidate(requestContext, validationResult));
    validationResult.throwExceptionIfErrant();
  }

  private Object constructApiHandler() {
    return _constructorHandler.newInstance();
  }

  private Object[] prepareArguments(RequestContextImpl requestContext) {
    // An operation with no method parameters yields a zero-length array.
    Object[] args = new Object[_methodParameters.size()] ;
    for (int i = 0; i < _methodParameters.size(); i++) {
      args[i] = _methodParameters.get(i).parameterValue(requestContext);
    }
    return args;
  }

  private void verifyUnknownQueryParameters(RequestContextImpl requestContext) {
    Set<String> inRequest = requestContext.getRawQueryParameterNames();
    // A request with no query parameters skips the check entirely.
    if (inRequest.isEmpty()) {
      return;
    }
    Set<String> nf = new HashSet<>(inRequest);
    nf.removeAll(_queryParamNames);
    if (!nf.isEmpty()) {
      // The GW-UnknownQueryParamHandling value picks the behavior: "log" warns and continues, and
      // "ignore" continues silently. "reject", any other value, or no value throws. For example,
      // with declared {a}, a request ?a=1&x=2 leaves unknown {x} and is rejected by default.
      String handler = Optional.ofNullable(requestContext.getPropertyOrHeader("GW-UnknownQueryParamHandling")).orElse("reject");
      switch (handler) {
        case "log":
          requestContext.getLogger().warn(DisplayKey.get("Java.Rest.Request.UnknownQueryParameter", (Object) nf.stream().map(s -> "'" + s + "'").collect(Collectors.joining(","))));
          break;
        case "reject":
        default:
          // The exception carries one detail per unknown name, plus the declared names as
          // possibleHttpQueryKeys.
          final BadInputException exception = new BadInputException(DisplayKey.get("Java.Rest.Request.UnknownQueryParameters"), null, nf.stream().map(p -> new RequestErrorDetails(DisplayKey.get("Java.Rest.Request.UnknownQueryParameter", p))).collect(Collectors.toList()));
          exception.getErrorInfo().with("possibleHttpQueryKeys", _queryParamNames.stream().map(s -> "'" + s + "'").collect(Collectors.joining(",")));
          throw exception;
        case "ignore":
          break;
      }
    }
  }

  private void verifyUnknownFormDataParameters(RequestContextImpl requestContext) {
    // Form-data names have no per-request override, unlike query names: any unknown name is always
    // rejected once the operation declares form data.
    if (_formDataParamNames.isEmpty()) {
      return;
    }
    Set<String> inRequest = requestContext.getRawFormDataParameterNames();
    Set<String> parameters = new HashSet<>(inRequest);
    parameters.removeAll(_formDataParamNames);
    if (!parameters.isEmpty()) {
      final BadInputException exception = new BadInputException( DisplayKey.get("Java.Rest.Request.UnknownFormDataParameters"), null, parameters.stream().map(p -> new RequestErrorDetails(DisplayKey.get("Java.Rest.Request.UnknownFormDataParameter", p))).collect(Collectors.toList()) );
      exception.getErrorInfo().with("possibleFormDataParameters", _formDataParamNames.stream().map(s -> "'" + s + "'").collect(Collectors.joining(",")));
      throw exception;
    }
  }

  /**
   * The package-private getters below return the constructor's references directly.
   */
  Runlevel getRequiredRunLevel() {
    return _requiredRunLevel;
  }

  ContentNegotiator getContentNegotiator() {
    return _contentNegotiator;
  }

  List<SystemPermissionType> getRequiredPermissions() {
    return _requiredPermissions;
  }

  IConstructorHandler getConstructorHandler() {
    return _constructorHandler;
  }

  IMethodInfo getApiMethod() {
    return _apiMethod;
  }

  List<? extends ParameterDeserializer> getParameterDeserializers() {
    return _parameterDeserializers;
  }

  List<? extends ParameterSource> getMethodParameters() {
    return _methodParameters;
  }

  ResponseHandler getResponseHandler() {
    return _responseHandler;
  }
}
