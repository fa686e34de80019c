/*
 * Runs one REST operation. The API handler object is built first. The request is then checked for
 * run level, response and request content type, and permissions. Its parameters are deserialized
 * and validated, and an argument array is built from them. The API method is called, and its
 * result is turned into a Response by the ResponseHandler. Failures while building the handler,
 * calling the method or wrapping the result raise the operation-failure count. Failures during the
 * checks raise the bad-request count. In both cases the Throwable is rethrown unchecked. Content
 * negotiation runs before the call because the ResponseHandler later reads the response content
 * type from the same request context.
 */
package com.elnovio.pl.rest.dispatch.handler;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.rest.dispatch.ContentNegotiator;
import com.elnovio.pl.rest.dispatch.RequestContextImpl;
import com.elnovio.pl.rest.dispatch.parameters.ParameterDeserializer;
import com.elnovio.pl.rest.dispatch.parameters.ParameterSource;
import com.elnovio.pl.rest.dispatch.validation.RequestValidationResult;
import com.elnovio.pl.rest.swagger.model.SwaggerJsonSerializationOptions;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.server.InitTab;

import entity.User;

import gw.api.locale.DisplayKey;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.rest.Response;
import gw.api.rest.exceptions.NotAuthorizedException;
import gw.api.rest.exceptions.ServiceUnavailableException;
import gw.api.rest.swagger.SwaggerOperation;
import gw.api.system.server.Runlevel;
import gw.lang.reflect.IConstructorHandler;
import gw.lang.reflect.IMethodInfo;
import gw.pl.util.ExceptionUtil;

import java.util.List;

import typekey.SystemPermissionType;

/**
 * Called to handle an operation described by the {@link SwaggerOperation}
 */
public class SwaggerOperationHandler implements OperationHandler
{
  /**
   * Minimum server run level; checkRunLevel rejects requests only while the current level is
   * earlier than this one.
   */
  private final Runlevel _requiredRunLevel;
  private final ContentNegotiator _contentNegotiator;
  /**
   * Only reported through requiresAuthentication; handleOperation never reads it.
   */
  private final boolean _authenticated;
  /**
   * The current user must hold every entry; an empty list lets authorizeUser pass for any user.
   */
  private final List<SystemPermissionType> _requiredPermissions;
  private final IConstructorHandler _constructorHandler;
  private final IMethodInfo _apiMethod;
  private final List<? extends ParameterDeserializer> _parameterDeserializers;
  /**
   * One source per argument of the API method, in argument order; its size fixes the length of the
   * array built by prepareArguments.
   */
  private final List<? extends ParameterSource> _methodParameters;
  private final ResponseHandler _responseHandler;
  private final SwaggerJsonSerializationOptions _jsonSerializationOptions;
  private final boolean _reserveDBConnection;
  private final SwaggerOperation _operation;

  /**
   * Stores each reference as given, with no copying or null checks.
   */
  public SwaggerOperationHandler(Runlevel requiredRunLevel, ContentNegotiator contentNegotiator, boolean authenticated,
    List<SystemPermissionType> requiredPermissions, IConstructorHandler constructorHandler, IMethodInfo apiMethod,
    List<? extends ParameterDeserializer> parameterDeserializers, List<? extends ParameterSource> methodParameters,
    ResponseHandler responseHandler, SwaggerJsonSerializationOptions jsonSerializationOptions,
    boolean reserveDBConnection, SwaggerOperation operation) {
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
  }

  @Override
  public SwaggerOperation getOperation()
  {
    return _operation;
  }

  @Override
  public Response handleOperation(RequestContextImpl requestContext)
  {
    // Failures while constructing the handler or executing the operation count as operation failures;
    // failures while checking the request count as bad requests.

    Object apiHandlerInstance;
    try {
      // Construction comes before any request check, so a constructor that throws is counted as an
      // operation failure even for a request the checks would have rejected.
      apiHandlerInstance = constructApiHandler();
    } catch (Throwable e) {
      requestContext.incOperationFailures();
      ExceptionUtil.throwUnchecked(e);
      // This assignment exists only so the variable is definitely assigned for the compiler after
      // the catch block.
      apiHandlerInstance = null;
    }

    Object[] arguments;
    try {
      // These will all throw an exception and thus a non-2xx if something is wrong, so if we've reached this point we know there were
      // no errors checking these things.
      checkRunLevel();
      _contentNegotiator.determineResponseType(requestContext);
      _contentNegotiator.validateContentType(requestContext);
      authorizeUser();
      // Deserialization and argument preparation are timed together under one profiler frame, and
      // they run only after all the earlier checks have passed.
      try (ProfilerFrame ignored = Profiler.push(ProfilerTag.REST_DESERIALIZATION)) {
        deserializeAndValidateParameters(requestContext);
        arguments = prepareArguments(requestContext);
      }
    } catch (Throwable e) {
      requestContext.incBadRequests();
      ExceptionUtil.throwUnchecked(e);
      arguments = null;
    }
      
    try {
      Object handlerReturnValue;
      try (ProfilerFrame ignored = Profiler.push(ProfilerTag.REST_OPERATION_EXECUTION)) {
        // Argument i comes from the i-th method parameter source, so the order of that list must
        // match the method signature.
        handlerReturnValue = _apiMethod.getCallHandler().handleCall(apiHandlerInstance, arguments);
        // Assume that, if the return value of an Operation was AutoCloseable, the caller is done with that resource when the Response
        // object is closed.
        maybeAddAutoCloseable(handlerReturnValue, requestContext);
      }

      try (ProfilerFrame ignored = Profiler.push(ProfilerTag.REST_WRAP_RESULT)) {
        // A null or non-Response result gets the default status code; a -1 default makes the
        // ResponseHandler throw, which is counted below as an operation failure.
        return _responseHandler.wrapHandlerReturnValue(handlerReturnValue, requestContext);
      }
    } catch (Throwable e) {
      requestContext.incOperationFailures();
      ExceptionUtil.throwUnchecked(e);
      return null;
    }
  }

  /**
   * Determine if the return value, or the entity of a returned {@link Response}, is {@link AutoCloseable} and, if so,
   * stash it in {@link RequestContextImpl} so that it can be closed later.
   *
   * @param handlerReturnValue The return value from the operation handler method to be checked
   */
  private void maybeAddAutoCloseable(Object handlerReturnValue, RequestContextImpl requestContext)
  {
    // A return value that is itself AutoCloseable is pushed whole and its entity is not examined;
    // only a non-closeable Response has its entity checked.
    if (handlerReturnValue instanceof AutoCloseable) {
      requestContext.pushCloseable((AutoCloseable) handlerReturnValue);
    } else if (handlerReturnValue instanceof Response && ((Response) handlerReturnValue).getEntity() instanceof AutoCloseable) {
      requestContext.pushCloseable((AutoCloseable) ((Response) handlerReturnValue).getEntity());
    }
  }

  @Override
  public boolean requiresAuthentication()
  {
    return _authenticated;
  }

  @Override
  public SwaggerJsonSerializationOptions getJsonSerializationOptions()
  {
    return _jsonSerializationOptions;
  }

  private void checkRunLevel() {
    // The current run level is read without taking the lock.
    Runlevel currentRunLevel = InitTab.getInstance().getRunLevelNoLock();
    // An equal or later current run level passes; only an earlier one produces the 503-style
    // ServiceUnavailableException, whose developer message names both levels.
    if (currentRunLevel.isEarlier(_requiredRunLevel)) {
      throw new ServiceUnavailableException(DisplayKey.get("Java.REST.Runtime.Error.ServiceUnavailableUserMessage"),
        DisplayKey.get("Java.REST.Runtime.Error.ServiceUnavailableDeveloperMessage", _requiredRunLevel, currentRunLevel));
    }
  }

  @Override
  public String getProfilerKey() {
    // Produces a key of the form owner type name, then "#", then the method's display name.
    return _apiMethod.getOwnersType().getName() + "#" + _apiMethod.getDisplayName();
  }

  @Override
  public boolean reserveDBConnection() {
    return _reserveDBConnection;
  }

  private void authorizeUser()
  {
    User currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
    for(SystemPermissionType permission: _requiredPermissions) {
      // Permission is checked with a null first argument to hasCustomPermission; the loop stops at
      // the first missing permission, and its display name goes into the developer message.
      if(!InternalMethods.asUserInternal(currentUser).hasCustomPermission(null, permission)) {
        throw new NotAuthorizedException(DisplayKey.get("Java.REST.Runtime.Error.NotAuthorizedUserMessage"),
          DisplayKey.get("Java.REST.Runtime.Error.NotAuthorizedDeveloperMessage", permission.getDisplayName()));
      }
    }
  }
  
  private void deserializeAndValidateParameters(RequestContextImpl requestContext)
  {
    var validationResult = new RequestValidationResult();
    // Every deserializer runs and adds to a single result before anything is thrown, so several
    // bad parameters are reported together rather than only the first.
    _parameterDeserializers.forEach(pd -> pd.deserializeAndValidate(requestContext, validationResult));
    validationResult.throwExceptionIfErrant();
  }
  
  private Object constructApiHandler()
  {
    return _constructorHandler.newInstance();
  }
  
  private Object[] prepareArguments(RequestContextImpl requestContext)
  {
    // With no parameter sources this yields an empty array, so the API method is called with no
    // arguments.
    Object[] args = new Object[_methodParameters.size()];
    for(int i = 0; i < _methodParameters.size(); i++) {
      args[i] = _methodParameters.get(i).parameterValue(requestContext);
    }
    return args;
  }
  
  /**
   * The package-private accessors below return the stored references themselves to code in this
   * package.
   */
  Runlevel getRequiredRunLevel()
  {
    return _requiredRunLevel;
  }
  
  ContentNegotiator getContentNegotiator()
  {
    return _contentNegotiator;
  }
  
  List<SystemPermissionType> getRequiredPermissions()
  {
    return _requiredPermissions;
  }
  
  IConstructorHandler getConstructorHandler()
  {
    return _constructorHandler;
  }
  
  IMethodInfo getApiMethod()
  {
    return _apiMethod;
  }
  
  List<? extends ParameterDeserializer> getParameterDeserializers()
  {
    return _parameterDeserializers;
  }
  
  List<? extends ParameterSource> getMethodParameters()
  {
    return _methodParameters;
  }
  
  ResponseHandler getResponseHandler()
  {
    return _responseHandler;
  }
}
