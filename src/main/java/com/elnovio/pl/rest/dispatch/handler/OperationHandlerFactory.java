/*
 * Turns one Swagger operation into an OperationHandler. Any error already recorded against the
 * whole spec short-circuits to an ErrantOperationHandler. Otherwise a private instance reads the
 * operation's x-gw settings, finds the handler type, method and constructor, merges operation- and
 * path-level parameters, builds deserializers, parameter sources and a response handler, and
 * gathers every problem in its own JsonValidationResult. The steps must run in order, because each
 * takes the previous results: handler types feed method lookup, the method feeds constructor and
 * parameter work, and deserializers feed parameter sources. Any recorded issue yields an
 * ErrantOperationHandler instead of a SwaggerOperationHandler.
 */
package com.elnovio.pl.rest.dispatch.handler;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;
import com.elnovio.pl.rest.dispatch.ContentNegotiator;
import com.elnovio.pl.rest.dispatch.SchemaResolver;
import com.elnovio.pl.rest.dispatch.parameters.ParameterDeserializer;
import com.elnovio.pl.rest.dispatch.parameters.ParameterDeserializerFactory;
import com.elnovio.pl.rest.dispatch.parameters.ParameterSource;
import com.elnovio.pl.rest.dispatch.parameters.ParameterSourceFactory;
import com.elnovio.pl.rest.swagger.SwaggerReferenceResolver;
import com.elnovio.pl.rest.swagger.model.BaseSwaggerObject;
import com.elnovio.pl.rest.swagger.model.SwaggerDocument;
import com.elnovio.pl.rest.swagger.model.SwaggerJsonSerializationOptions;
import com.elnovio.pl.rest.swagger.model.SwaggerOperationImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerParameterImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerPathItem;
import com.elnovio.pl.rest.swagger.model.SwaggerResponse;
import com.elnovio.pl.rest.swagger.model.SwaggerSchemaItems;
import com.elnovio.util.Suppliers;

import gw.api.json.JsonValidationIssue;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;
import gw.api.json.schema.FormattedJsonType;
import gw.api.json.schema.NativeJsonType;
import gw.api.locale.DisplayKey;
import gw.api.rest.Response;
import gw.api.rest.swagger.SwaggerParameter;
import gw.api.server.AvailabilityLevel;
import gw.api.system.server.Runlevel;
import gw.lang.reflect.IAttributedFeatureInfo;
import gw.lang.reflect.IConstructorHandler;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IRelativeTypeInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;
import gw.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

import typekey.SystemPermissionType;

/**
 * Factory object for building an OperationHandler for the specified operation
 */
public class OperationHandlerFactory
{
  /**
   * Memoized per factory instance, so the Response type is looked up on first use in
   * validateResponseConfiguration and reused after that.
   */
  private Supplier<IType> RESPONSE_TYPE = Suppliers.memoize(()->TypeSystem.get(Response.class));

  /**
   * The single operation this instance builds a handler for; it is fixed at construction and every
   * step reads it.
   */
  private SwaggerOperationImpl _operation;
  /**
   * Collects issues for this build only. It is also passed to ParameterDeserializerFactory,
   * ParameterSourceFactory and SchemaResolver, so their issues land here too and count toward the
   * errant check.
   */
  private JsonValidationResult _validationResult;
  private Function<String, ? extends JsonSchemaWithValidation> _schemaLoader;

  /**
   * Build an OperationHandler that handles the specified operation
   *
   * @param os                       The Swagger operation
   * @param originalValidationResult The validation result associated with the full original API spec.
   *                                 Used to check for global errors (such as a structurally invalid spec).
   * @param validationResult         The validation result associated with the operation's parent
   *                                 SwaggerDocument. Used to populate the result with validation errors
   *                                 found while processing the specified operation.
   * @param schemaLoader             A function that, given a namespace, loads a schema definition
   */
  public static OperationHandler buildOperationHandler(SwaggerOperationImpl os,
                                                       JsonValidationResult originalValidationResult,
                                                       JsonValidationResult validationResult,
                                                       Function<String, ? extends JsonSchemaWithValidation> schemaLoader)
  {
    // Only Error-severity issues stop the build; warnings in the original spec let it go ahead. In
    // this case the per-document validationResult gets nothing added.
    if (originalValidationResult.getIssues().stream()
      .anyMatch(i -> i.getSeverity() == JsonValidationIssueSeverity.Error))
    {
      return new ErrantOperationHandler(originalValidationResult);
    }
    OperationHandlerFactory factory = new OperationHandlerFactory(os, schemaLoader);
    OperationHandler operationHandler = factory.buildOperationHandler();
    // The factory's issues are copied into the caller's document-level result whether or not a
    // usable handler was built.
    validationResult.addAll(factory._validationResult);
    return operationHandler;
  }

  private OperationHandlerFactory(SwaggerOperationImpl operation,
                                  Function<String, ? extends JsonSchemaWithValidation> schemaLoader)
  {
    _operation = operation;
    _schemaLoader = schemaLoader;
    _validationResult = new JsonValidationResult();
  }

  private OperationHandler buildOperationHandler()
  {
    Runlevel requiredRunLevel = determineRequiredRunLevel();
    List<String> consumes = determineConsumes();
    List<String> produces = determineProduces();

    ContentNegotiator contentNegotiator = new ContentNegotiator(produces, consumes);
    // A missing x-gw-authenticated means authenticated; a missing x-gw-reserve-db-connection means
    // no reserved connection.
    boolean authenticated = _operation.getXGwAuthenticated() == null ? true : _operation.getXGwAuthenticated();
    boolean reserveDBConnection = _operation.getXGwReserveDbConnection() == null ? false : _operation.getXGwReserveDbConnection();

    // The authentication flag must be known first, because permissions on an unauthenticated
    // operation are reported and dropped.
    List<SystemPermissionType> requiredPermissions = determinedRequiredPermissions(authenticated);
    List<IType> apiHandlerTypes = loadApiHandlerTypes();
    Pair<IType, IMethodInfo> apiHandlerTypeAndMethod = loadApiMethod(apiHandlerTypes);
    // loadApiMethod returns null when no handler or method was found; the null is passed on, so
    // constructor lookup and response handling are skipped instead of failing.
    IType apiHandlerType = apiHandlerTypeAndMethod == null ? null : apiHandlerTypeAndMethod.getFirst();
    IMethodInfo apiMethod = apiHandlerTypeAndMethod == null ? null : apiHandlerTypeAndMethod.getSecond();
    IConstructorHandler apiHandlerConstructor = loadApiHandlerConstructor(apiHandlerType);

    List<SwaggerParameterImpl> allParameters = assembleAllParameters();
    Set<String> queryParamNames = buildQueryParamNames(allParameters);
    Set<String> formDataParamNames = buildFormDataParamNames(allParameters);
    List<ParameterDeserializer> parameterDeserializers = buildParameterDeserializers(allParameters, consumes, apiMethod, apiHandlerType);
    List<ParameterSource> parameterSources = buildParameterSources(parameterDeserializers, allParameters, apiMethod, apiHandlerType);
    // The response handler needs the method's return type to validate success codes, so it is
    // built only when a method was resolved.
    ResponseHandler responseHandler = apiMethod == null ? null : buildResponseHandler(apiMethod.getReturnType());
    SwaggerJsonSerializationOptions jsonSerializationOptions = determineSerializationOptions();

    // Every step runs even after an earlier one has failed, so a single pass records all of this
    // operation's issues. Any recorded issue, of any severity, makes the operation errant.
    if (_validationResult.hasIssues())
    {
      return new ErrantOperationHandler(_validationResult);
    }
    else
    {
      return new SwaggerOperationHandler(requiredRunLevel, contentNegotiator, authenticated, requiredPermissions, apiHandlerConstructor,
        apiMethod, parameterDeserializers, parameterSources, responseHandler, jsonSerializationOptions,
        reserveDBConnection, _operation, queryParamNames, formDataParamNames);
    }
  }

  private SwaggerJsonSerializationOptions determineSerializationOptions() {
    return _operation.getXGwSerialization();
  }

  private Runlevel determineRequiredRunLevel()
  {
    String runLevel = _operation.getXGwRunlevel();
    if (runLevel == null)
    {
      // With no x-gw-runlevel the operation is available from the maintenance level up.
      runLevel = "maintenance";
    }
    // The value is upper-cased with Locale.ROOT to match the enum constant names, e.g. "multiuser"
    // becomes MULTIUSER; a name that matches no constant makes valueOf throw
    // IllegalArgumentException instead of adding a validation issue.
    return AvailabilityLevel.valueOf(runLevel.toUpperCase(Locale.ROOT)).getRunlevel();
  }

  private List<String> determineConsumes()
  {
    // The operation's own list is returned as is; null becomes an empty list, so ContentNegotiator
    // never receives null.
    if (_operation.getConsumes() != null)
    {
      return _operation.getConsumes();
    }
    else
    {
      return Collections.emptyList();
    }
  }

  private List<String> determineProduces()
  {
    // Same null-to-empty rule as determineConsumes, applied to response media types.
    if (_operation.getProduces() != null)
    {
      return _operation.getProduces();
    }
    else
    {
      return Collections.emptyList();
    }
  }

  private List<SystemPermissionType> determinedRequiredPermissions(boolean authenticated)
  {
    // Permission names are mapped with SystemPermissionType.get only for authenticated operations.
    // If the operation is unauthenticated, a non-empty list is an error and an empty list is
    // returned either way.
    List<String> requiredPermissions = _operation.getXGwPermissions();
    if (!authenticated)
    {
      if (requiredPermissions != null && !requiredPermissions.isEmpty())
      {
        addPropertyError(_operation, "x-gw-permissions", "Java.REST.Configuration.Validation.PermissionsOnUnauthenticatedOperation", _operation.getOperationName());
      }
      return Collections.emptyList();
    }
    else
    {
      if (requiredPermissions == null)
      {
        return Collections.emptyList();
      }
      else
      {
        return requiredPermissions.stream()
          .map(SystemPermissionType::get)
          .collect(Collectors.toList());
      }
    }
  }

  private List<IType> loadApiHandlerTypes()
  {
    List<String> apiHandlerNames;

    // An operation-level x-gw-apihandler takes precedence over the document's x-gw-apihandlers
    // list and names exactly one type.
    if (_operation.getXGwApihandler() != null)
    {
      apiHandlerNames = Collections.singletonList(_operation.getXGwApihandler());
    }
    else
    {
      apiHandlerNames = getRootDocument().getXGwApihandlers();
    }

    // Returns null, not an empty list, when no handler is configured; loadApiMethod treats both
    // alike.
    if (apiHandlerNames == null || apiHandlerNames.isEmpty())
    {
      addPropertyError(_operation, "x-gw-apihandler", "Java.REST.Configuration.Validation.NoApiHandler", _operation.getOperationName());
      return null;
    }

    List<IType> apiHandlerTypes = new ArrayList<>(apiHandlerNames.size());
    for (String apiHandlerName : apiHandlerNames)
    {

      // Stops at the first name that does not resolve to a type and returns null, so one bad entry
      // discards the whole list. Otherwise list order sets the search priority in loadApiMethod.
      IType apiHandlerType = TypeSystem.getByFullNameIfValid(apiHandlerName);
      if (apiHandlerType == null)
      {
        addPropertyError(_operation, "x-gw-apihandler", "Java.REST.Configuration.Validation.InvalidApiHandler", _operation.getOperationName(), apiHandlerName);
        return null;
      }
      apiHandlerTypes.add(apiHandlerType);
    }

    return apiHandlerTypes;
  }

  private IConstructorHandler loadApiHandlerConstructor(IType apiHandlerType)
  {
    if (apiHandlerType == null) return null;

    // When getCallableConstructor returns null, the error is reported under the no-arg-constructor
    // message key.
    IConstructorInfo callableConstructor = apiHandlerType.getTypeInfo().getCallableConstructor();
    if (callableConstructor == null)
    {
      addPropertyError(_operation, "x-gw-apihandler",
        "Java.REST.Configuration.Validation.NoNoArgConstructorForApiHandler", _operation.getOperationName(), apiHandlerType.getName());
      return null;
    }
    else
    {
      return callableConstructor.getConstructor();
    }
  }

  private Pair<IType, IMethodInfo> loadApiMethod(List<IType> apiHandlerTypes)
  {
    if (apiHandlerTypes == null || apiHandlerTypes.isEmpty()) return null;
    // Two passes run over the types in list order. The first looks for the method named after the
    // operationId on every type; only when no type has it does the second look for
    // DEFAULT_HANDLER_METHOD. For example, with types [A, B], where A has defaultHandlerMethod and
    // B has getClaim, operationId "getClaim" resolves to B.getClaim.
    String expectedMethodName = determineMethodName();

    // scan for methods with the expected name, preferring methods on the expected class
    for (IType apiHandlerType : apiHandlerTypes)
    {
      List<? extends IMethodInfo> possibleMethods = findApiMethodsForType(apiHandlerType, expectedMethodName);
      if (!possibleMethods.isEmpty())
      {
        // The first type with any method of that name wins. Several same-named methods on that
        // type are reported as ambiguous and do not fall through to later types.
        return matchingMethodOrError(apiHandlerType, expectedMethodName, possibleMethods);
      }

    }

    // if we got here, there are no methods with the expected name. Check for the default method name.
    for (IType apiHandlerType : apiHandlerTypes)
    {
      List<? extends IMethodInfo> possibleMethods = findApiMethodsForType(apiHandlerType, DEFAULT_HANDLER_METHOD);
      if (!possibleMethods.isEmpty())
      {
        return matchingMethodOrError(apiHandlerType, DEFAULT_HANDLER_METHOD, possibleMethods);
      }
    }

    // we didn't find anything; log an appropriate error.
    if (apiHandlerTypes.size() == 1)
    {
      addObjectError(_operation, "Java.REST.Configuration.Validation.NoHandlerMethod",
        apiHandlerTypes.get(0).getName(), expectedMethodName, _operation.getOperationId());
    }
    else
    {
      String handlerTypes = apiHandlerTypes.stream()
        .map(IType::getName)
        .collect(Collectors.joining(","));
      addObjectError(_operation, "Java.REST.Configuration.Validation.NoHandlerMethodMultipleTypes",
        handlerTypes, expectedMethodName, _operation.getOperationId());
    }
    return null;
  }

  private Pair<IType, IMethodInfo> matchingMethodOrError(IType apiHandlerType, String methodName, List<? extends IMethodInfo> possibleMethods)
  {
    // Overloads that share the name cannot be told apart here, so more than one match is an error
    // and returns null.
    if (possibleMethods.size() > 1)
    {
      addObjectError(_operation, "Java.REST.Configuration.Validation.MultipleMatchingMethods", apiHandlerType.getName(), methodName);
      return null;
    }
    else
    {
      return new Pair(apiHandlerType, possibleMethods.get(0));
    }
  }

  /**
   * Methods declared on the type itself are searched first, so a declared method shadows inherited
   * ones of the same name. Only if none match, or the type info is not relative, does the search
   * fall back to all public methods from getMethods, including inherited ones. Matching uses the
   * display name.
   */
  private List<? extends IMethodInfo> findApiMethodsForType(IType apiHandlerType, String expectedMethodName)
  {
    // first check for declared methods for the returnedType. Those are prioritized by this implementation.
    ITypeInfo typeInfo = apiHandlerType.getTypeInfo();
    if (typeInfo instanceof IRelativeTypeInfo)
    {
      IRelativeTypeInfo relativeTypeInfo = (IRelativeTypeInfo) typeInfo;
      List<? extends IMethodInfo> declaredMethods = relativeTypeInfo.getDeclaredMethods().stream()
        .filter(m -> m.isPublic() && m.getDisplayName().equals(expectedMethodName))
        .collect(Collectors.toList());
      if (!declaredMethods.isEmpty())
      {
        return declaredMethods;
      }
    }
    // No declared methods on the returned type; search the type info for public methods with the expected name
    return apiHandlerType.getTypeInfo().getMethods().stream().filter(m -> m.getDisplayName().equals(expectedMethodName))
      .filter(IAttributedFeatureInfo::isPublic)
      .collect(Collectors.toList());
  }

  private String determineMethodName()
  {
    // The operationId is made into a legal Java identifier before it is used as the method name to
    // look for.
    return translateToJavaIdentifier(_operation.getOperationId());
  }

  /**
   * Fallback method name, searched only when no handler type has a method named after the
   * operationId.
   */
  public static final String DEFAULT_HANDLER_METHOD = "defaultHandlerMethod";
  /**
   * Matches a spec parameter to a method parameter by exact name. Returns null when there is no
   * method or no parameter of that name, and the deserializer factory is then given a null type.
   */
  private IType determineParameterType(IMethodInfo apiMethod, String name)
  {
    if (apiMethod == null) return null;

    for (IParameterInfo parameter : apiMethod.getParameters())
    {
      if (parameter.getName().equals(name))
      {
        return parameter.getFeatureType();
      }
    }
    return null;
  }

  private List<ParameterDeserializer> buildParameterDeserializers(List<SwaggerParameterImpl> allParameters,
                                                                  List<String> consumes,
                                                                  IMethodInfo apiMethod,
                                                                  IType apiHandlerType)
  {
    // The qualified name stays null when no method was found.
    String fqMethodName = apiMethod == null ? null : apiHandlerType.getName() + "." + apiMethod.getName();
    ParameterDeserializerFactory parameterDeserializerFactory = new ParameterDeserializerFactory(_operation, consumes, fqMethodName,
      _schemaLoader, _validationResult);

    // One deserializer per spec parameter, in the same order as allParameters;
    // ParameterSourceFactory receives both lists, so their positions must stay aligned.
    return allParameters.stream()
      .map(p -> parameterDeserializerFactory.createParameterDeserializer(p, determineParameterType(apiMethod, p.getName())))
      .collect(Collectors.toList());
  }

  private List<ParameterSource> buildParameterSources(List<ParameterDeserializer> parameterDeserializers,
                                                      List<SwaggerParameterImpl> allParameters,
                                                      IMethodInfo apiMethod,
                                                      IType apiHandlerType)
  {
    // Without a resolved method there are no arguments to supply.
    if (apiMethod == null) return Collections.emptyList();

    ParameterSourceFactory parameterSourceFactory =
      new ParameterSourceFactory(apiHandlerType.getName() + "." + apiMethod.getName(),
        _operation, parameterDeserializers, allParameters, _validationResult);

    ImmutableList.Builder<ParameterSource> listBuilder = ImmutableList.builder();
    // One source per Java method parameter, in declaration order, so the sources line up with the
    // method's argument positions.
    for (IParameterInfo parameter : apiMethod.getParameters())
    {
      listBuilder.add(parameterSourceFactory.createParameterSource(parameter));
    }
    return listBuilder.build();
  }

  /**
   * Operation-level parameters come first. A path-level parameter is added only if no operation
   * parameter has the same location and name, so the operation overrides the path. For example, a
   * path with query "limit" and path "id", and an operation with query "limit", gives [operation
   * limit, path id].
   */
  private List<SwaggerParameterImpl> assembleAllParameters()
  {
    List<SwaggerParameterImpl> parameters = new ArrayList<>();
    Set<String> operationParameterKeys = new HashSet<>();

    List<SwaggerParameterImpl> operationParameters = _operation.getAllOperationParameters();
    if (operationParameters != null)
    {
      for (SwaggerParameterImpl parameter : operationParameters)
      {
        if (parameter.get$ref() != null)
        {
          parameter = SwaggerReferenceResolver.resolveParameterReference(parameter, null);
        }
        // This assert is checked only when assertions are enabled; otherwise a null reference
        // result would reach parameterKey.
        assert parameter != null;

        operationParameterKeys.add(parameterKey(parameter));
        parameters.add(parameter);
      }
    }

    if (getPathItem().getParameters() != null)
    {
      for (SwaggerParameterImpl parameter : getPathItem().getParameters())
      {
        if (parameter.get$ref() != null)
        {
          parameter = SwaggerReferenceResolver.resolveParameterReference(parameter, null);
        }
        assert parameter != null;

        if (!operationParameterKeys.contains(parameterKey(parameter)))
        {
          parameters.add(parameter);
        }
      }
    }

    return parameters;
  }

  private Set<String> buildQueryParamNames(List<SwaggerParameterImpl> allParameters)
  {
    // Query names are collected into an immutable set, so duplicate names collapse.
    return ImmutableSet.copyOf(
            allParameters.stream()
            .filter(p ->p.getIn() == SwaggerParameter.ParameterLocation.query)
            .map(SwaggerParameterImpl::getName)
            .collect(Collectors.toSet()));
  }

  private Set<String> buildFormDataParamNames(List<SwaggerParameterImpl> allParameters)
  {
    // Form-data names are collected the same way as buildQueryParamNames.
    return ImmutableSet.copyOf(
        allParameters.stream()
            .filter(p ->p.getIn() == SwaggerParameter.ParameterLocation.formData)
            .map(SwaggerParameterImpl::getName)
            .collect(Collectors.toSet()));
  }

  private String parameterKey(SwaggerParameterImpl parameter)
  {
    // The location is part of the key, so the same name in different locations stays distinct,
    // e.g. "query::id" and "path::id".
    return parameter.getIn() + "::" + parameter.getName();
  }

  /**
   * After trimming, each character that cannot appear in a Java identifier becomes "_". If the
   * first character may appear in an identifier but cannot start one, "_" is put in front. For
   * example, "2 get-claim" becomes "_2_get_claim", and "-x" becomes "_x".
   */
  private String translateToJavaIdentifier(String identifier)
  {
    identifier = identifier.trim();
    StringBuilder javaIdentifier = new StringBuilder();
    for (int i = 0; i < identifier.length(); i++)
    {
      char c = identifier.charAt(i);
      if (javaIdentifier.length() == 0 && !Character.isJavaIdentifierStart(c) && Character.isJavaIdentifierPart(c))
      {
        javaIdentifier.append("_");
      }
      if (Character.isJavaIdentifierPart(c))
      {
        javaIdentifier.append(c);
      }
      else
      {
        javaIdentifier.append("_");
      }
    }
    return javaIdentifier.toString();
  }

  private ResponseHandler buildResponseHandler(IType handlerReturnType)
  {
    // Each response code maps to its resolved schema; the value is null when the response declares
    // no schema.
    Map<String, SwaggerResponse> resolvedResponses = resolveResponses();

    Map<String, ResponseSchema> schemaDefinitionsByResponseCode = new HashMap<>();
    resolvedResponses.forEach((key, response) -> {
      ResponseSchema schema = schemaDefinitionsByResponseCode.put(key, resolveResponseSchema(key, response));
    });

    // The default status is the numerically smallest code starting with "2", e.g.
    // {"201","200","404"} gives 200, and -1 when there is none. Keys such as "default" are
    // excluded by the filter.
    int defaultStatusCode = resolvedResponses.keySet().stream()
      .filter(code -> code.startsWith("2"))
      .map(Integer::parseInt)
      .sorted()
      .findFirst()
      .orElse(-1);

    validateResponseConfiguration(handlerReturnType, schemaDefinitionsByResponseCode);

    return new ResponseHandler(defaultStatusCode, schemaDefinitionsByResponseCode);
  }

  private void validateResponseConfiguration(IType handlerReturnType,
                                             Map<String, ? extends ResponseSchema> responseSchemas)
  {
    // A handler returning Object or Response can produce any status, so the success-code check is
    // skipped.
    if (JavaTypes.OBJECT().equals(handlerReturnType) || RESPONSE_TYPE.get().equals(handlerReturnType))
    {
      // handler could return any response. Not much we can validate there
      return;
    }

    // Otherwise exactly one 2xx response must be declared; two or more, or none, is reported
    // against "responses".
    List<String> successCodes = responseSchemas.keySet().stream()
      .filter(code -> code.startsWith("2"))
      .collect(Collectors.toList());
    if (successCodes.size() > 1)
    {
      addPropertyError(_operation, "responses", "Java.REST.Configuration.Validation.MultipleSuccessResponseCodes", _operation.getOperationName());
    }
    else if (successCodes.isEmpty())
    {
      addPropertyError(_operation, "responses", "Java.REST.Configuration.Validation.OperationLacksSuccessResponse", _operation.getOperationName());
    }
  }

  private Map<String, SwaggerResponse> resolveResponses()
  {
    Map<String, SwaggerResponse> resolvedResponses = new HashMap<>();

    if (_operation.getResponses() != null)
    {
      // References are replaced by the responses they resolve to. The HashMap keeps no order,
      // which is why buildResponseHandler sorts the codes.
      _operation.getResponses().forEach((code, response) -> {
        if (response.get$ref() != null)
        {
          resolvedResponses.put(code, SwaggerReferenceResolver.resolveResponseRef(response, null));
        }
        else
        {
          resolvedResponses.put(code, response);
        }
      });
    }

    return resolvedResponses;
  }

  private ResponseSchema resolveResponseSchema(String responseCode, SwaggerResponse response)
  {
    // A response with no schema maps to null.
    if (response.getSchema() == null)
    {
      return null;
    }

    ResponseSchema responseSchema = null;
    SwaggerSchemaItems items = response.getSchema().getItems();
    // When items are present, only the items decide the result and the top-level ref/type checks
    // are skipped. Items with neither a type nor a $ref give null without an error.
    if (items != null)
    {
      if (items.getType() != null)
      {
        // A ResponseSchema carries either a schema definition or a formatted JSON type; the other
        // side is null.
        responseSchema = new ResponseSchema(null, new FormattedJsonType(
          NativeJsonType.byName(items.getType()),
          items.getFormat(),
          items.getXGwType()));
      }
      else if (items.get$ref() != null)
      {
        // This localized label, built from the code and operation name, is passed to
        // SchemaResolver as the name of the schema being resolved.
        String responseName = DisplayKey.get("Java.REST.Configuration.Validation.ResponseName", responseCode, _operation.getOperationName());
        JsonSchemaDefinitionImpl resultSchemaDefinition =
          SchemaResolver.resolveSchema(getRootDocument(),
            response.getSchema().getItems(), responseName, _schemaLoader, _validationResult);

        responseSchema = new ResponseSchema(resultSchemaDefinition, null);
      }
    }
    else if ((response.getSchema().get$ref() == null) && (response.getSchema().getType() == null))
    {
      addObjectError(response.getSchema(),
        "Java.REST.Configuration.Validation.ResponseSpecifiesNoRefOrType", _operation.getOperationName(), responseCode);
    }
    else if (response.getSchema().get$ref() != null && response.getSchema().getType() != null)
    {
      addObjectError(response.getSchema(),
        "Java.REST.Configuration.Validation.ResponseSpecifiesBothRefAndType", _operation.getOperationName(), responseCode);
    }
    else if (response.getSchema().get$ref() != null)
    {
      String responseName = DisplayKey.get("Java.REST.Configuration.Validation.ResponseName", responseCode, _operation.getOperationName());
      JsonSchemaDefinitionImpl resultSchemaDefinition =
        SchemaResolver.resolveSchema(getRootDocument(),
          response.getSchema(), responseName, _schemaLoader, _validationResult);

      responseSchema = new ResponseSchema(resultSchemaDefinition, null);
    }
    else if (response.getSchema().getType() != null)
    {
      responseSchema = new ResponseSchema(null, new FormattedJsonType(
        NativeJsonType.byName(response.getSchema().getType()),
        response.getSchema().getFormat(),
        response.getSchema().getXGwType()));
    }
    return responseSchema;
  }

  private SwaggerPathItem getPathItem()
  {
    // The cast assumes the operation's parent is always a path item; any other parent would throw
    // ClassCastException.
    return (SwaggerPathItem)_operation.getParent();
  }

  private SwaggerDocument getRootDocument()
  {
    return _operation.getRoot();
  }

  /**
   * Points the issue at the named property inside the object, while addObjectError points at the
   * object as a whole. Both record Error severity.
   */
  private void addPropertyError(BaseSwaggerObject contextObject, String propertyName, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, Object... messageArgs)
  {
    _validationResult.addIssue(new JsonValidationIssue(
      contextObject.getLocation().getLocations(propertyName), JsonValidationIssueSeverity.Error,
      messageKey, messageArgs));
  }

  @NonNls public static final String BUNDLE = "locale.display";

  private void addObjectError(BaseSwaggerObject contextObject, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, Object... messageArgs)
  {
    _validationResult.addIssue(new JsonValidationIssue(contextObject.getLocation().getLocations(),
      JsonValidationIssueSeverity.Error, messageKey, messageArgs));
  }
}
