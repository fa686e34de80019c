/*
 * Builds the handler for one Swagger operation. It turns the operation's declaration and its x-gw
 * extensions into a dispatchable SwaggerOperationHandler or, when the configuration is invalid,
 * into an ErrantOperationHandler that carries the problems. The static entry point stops early on
 * errors that were already found. Otherwise it creates a single-use instance whose private steps
 * each read the operation and record problems in one shared validation result instead of throwing.
 * Steps run in dependency order, and their null results flow into later steps, which then skip
 * work. The accumulated result is checked only once, at the end, so one build can report several
 * independent problems.
 */
package com.elnovio.pl.rest.dispatch.handler;

import com.google.common.collect.ImmutableList;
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

public class OperationHandlerFactory {
  /**
   * Lazily supplies the IType for Response, which validateResponseConfiguration compares against
   * the API method's return type.
   */
  private Supplier<IType> RESPONSE_TYPE = Suppliers.memoize(() -> TypeSystem.get(Response.class));
  private SwaggerOperationImpl _operation;
  /**
   * Shared by every step and passed on to the parameter and schema helpers. Any issue in it at the
   * end of the build makes the build return an ErrantOperationHandler.
   */
  private JsonValidationResult _validationResult;
  /**
   * Passed through unchanged to ParameterDeserializerFactory and SchemaResolver.
   */
  private Function<String, ? extends JsonSchemaWithValidation> _schemaLoader;

  /**
   * Returns an errant handler without building anything when the earlier validation already holds
   * an Error. Otherwise the factory's own issues are appended to factoryValidationResult, which
   * the caller owns, even when the returned handler is itself errant.
   */
  public static OperationHandler buildOperationHandler(SwaggerOperationImpl swaggerOperation, JsonValidationResult originalValidationResult, JsonValidationResult factoryValidationResult,
                                                       Function<String, ? extends JsonSchemaWithValidation> schemaLoader) {
    // Only Error severity blocks the build; warnings in the earlier result let it continue.
    if (originalValidationResult.getIssues().stream().anyMatch(i -> i.getSeverity() == JsonValidationIssueSeverity.Error)) {
      return new ErrantOperationHandler(originalValidationResult);
    }

    OperationHandlerFactory factory = new OperationHandlerFactory(swaggerOperation, schemaLoader);
    OperationHandler operationHandler = factory.buildOperationHandler();

    // Copied after building so the caller sees every issue the steps recorded; an empty result
    // adds nothing.
    factoryValidationResult.addAll(factory._validationResult);
    return operationHandler;
  }

  private OperationHandlerFactory(SwaggerOperationImpl operation, Function<String, ? extends JsonSchemaWithValidation> schemaLoader) {
    _operation = operation;
    _schemaLoader = schemaLoader;
    _validationResult = new JsonValidationResult();
  }

  /**
   * Order matters: handler types feed method lookup, and the API method feeds the body type, the
   * parameter sources and the response handler. When a lookup fails, its null result makes the
   * later steps return null or empty values without adding duplicate errors, and the final check
   * turns the whole build into an errant handler.
   */
  private OperationHandler buildOperationHandler() {
    Runlevel requiredRunLevel = determineRequiredRunLevel();
    List<String> consumes = determineConsumes();
    List<String> produces = determineProduces();
    ContentNegotiator contentNegotiator = new ContentNegotiator(produces, consumes);
    // A missing x-gw-authenticated means the operation requires authentication; a missing
    // x-gw-reserve-db-connection means no connection is reserved.
    boolean authenticated = _operation.getXGwAuthenticated() == null ? true : _operation.getXGwAuthenticated();
    boolean reserveDBConnection = _operation.getXGwReserveDbConnection() == null ? false : _operation.getXGwReserveDbConnection();
    // Needs the authentication flag, because declaring permissions on an unauthenticated operation
    // is an error.
    List<SystemPermissionType> requiredPermissions = determinedRequiredPermissions(authenticated);
    List<IType> apiHandlerTypes = loadApiHandlerTypes();
    Pair<IType, IMethodInfo> apiHandlerTypeAndMethod = loadApiMethod(apiHandlerTypes);
    IType apiHandlerType = apiHandlerTypeAndMethod == null ? null : apiHandlerTypeAndMethod.getFirst();
    IMethodInfo apiMethod = apiHandlerTypeAndMethod == null ? null : apiHandlerTypeAndMethod.getSecond();
    IConstructorHandler apiHandlerConstructor = loadApiHandlerConstructor(apiHandlerType);
    List<SwaggerParameterImpl> allParameters = assembleAllParameters();
    List<ParameterDeserializer> parameterDeserializers = buildParameterDeserializers(allParameters, consumes, determineBodyParameterType(apiMethod));
    List<ParameterSource> parameterSources = buildParameterSources(parameterDeserializers, allParameters, apiMethod, apiHandlerType);
    // No response handler is built when no API method was found; that case already carries an
    // error.
    ResponseHandler responseHandler = apiMethod == null ? null : buildResponseHandler(apiMethod.getReturnType());
    SwaggerJsonSerializationOptions jsonSerializationOptions = determineSerializationOptions();

    // Checked only after every step has run, so all problems found in this build are reported
    // together.
    if (_validationResult.hasIssues()) {
      return new ErrantOperationHandler(_validationResult);
    }

    return new SwaggerOperationHandler(requiredRunLevel, contentNegotiator, authenticated, requiredPermissions, apiHandlerConstructor, apiMethod, parameterDeserializers, parameterSources, responseHandler, jsonSerializationOptions, reserveDBConnection, _operation);
  }

  private SwaggerJsonSerializationOptions determineSerializationOptions() {
    // Returned as-is, so the value is null when the operation declares no serialization options.
    SwaggerJsonSerializationOptions swaggerJsonSerializationOptions = _operation.getXGwSerialization();
    return swaggerJsonSerializationOptions;
  }

  private Runlevel determineRequiredRunLevel() {
    String runLevel = _operation.getXGwRunlevel();
    // An operation without x-gw-runlevel requires the maintenance availability level.
    if (runLevel == null) {
      runLevel = "maintenance";
    }

    // Upper-cased with Locale.ROOT, so "maintenance" maps to the constant MAINTENANCE whatever the
    // default locale is. A name that matches no constant makes valueOf throw.
    return AvailabilityLevel.valueOf(runLevel.toUpperCase(Locale.ROOT)).getRunlevel();
  }

  /**
   * A missing consumes list becomes an empty list, so ContentNegotiator never receives null;
   * determineProduces does the same for produces.
   */
  private List<String> determineConsumes() {
    if (_operation.getConsumes() != null) {
      return _operation.getConsumes();
    }

    return Collections.emptyList();
  }

  private List<String> determineProduces() {
    if (_operation.getProduces() != null) {
      return _operation.getProduces();
    }

    return Collections.emptyList();
  }

  /**
   * On an unauthenticated operation, any non-empty permission list is an error, and the result is
   * always empty. On an authenticated operation, each configured name is mapped through
   * SystemPermissionType.get, keeping the configured order.
   */
  private List<SystemPermissionType> determinedRequiredPermissions(boolean authenticated) {
    List<String> requiredPermissions = _operation.getXGwPermissions();
    if (!authenticated) {
      if (requiredPermissions != null && !requiredPermissions.isEmpty()) {
        addPropertyError(_operation, "x-gw-permissions", "Java.REST.Configuration.Validation.PermissionsOnUnauthenticatedOperation", _operation.getOperationName());
      }

      return Collections.emptyList();
    }

    if (requiredPermissions == null) {
      return Collections.emptyList();
    }

    return requiredPermissions.stream().map(SystemPermissionType::get).collect(Collectors.toList());
  }

  /**
   * An operation-level x-gw-apihandler replaces the document-wide x-gw-apihandlers list. Returns
   * null, not an empty list, after recording an error: either when no names are configured or at
   * the first name that does not resolve to a type, leaving the remaining names unchecked.
   */
  private List<IType> loadApiHandlerTypes() {
    List<String> apiHandlerNames;
    if (_operation.getXGwApihandler() != null) {
      apiHandlerNames = Collections.singletonList(_operation.getXGwApihandler());
    } else {
      apiHandlerNames = getRootDocument().getXGwApihandlers();
    }

    if (apiHandlerNames == null || apiHandlerNames.isEmpty()) {
      addPropertyError(_operation, "x-gw-apihandler", "Java.REST.Configuration.Validation.NoApiHandler", _operation.getOperationName());
      return null;
    }

    List<IType> apiHandlerTypes = new ArrayList<>(apiHandlerNames.size());
    for (String apiHandlerName : apiHandlerNames) {
      IType apiHandlerType = TypeSystem.getByFullNameIfValid(apiHandlerName);
      if (apiHandlerType == null) {
        addPropertyError(_operation, "x-gw-apihandler", "Java.REST.Configuration.Validation.InvalidApiHandler", _operation.getOperationName(), apiHandlerName);
        return null;
      }

      apiHandlerTypes.add(apiHandlerType);
    }

    return apiHandlerTypes;
  }

  /**
   * A null type means an error was already recorded upstream, so this returns null without adding
   * another.
   */
  private IConstructorHandler loadApiHandlerConstructor(IType apiHandlerType) {
    if (apiHandlerType == null) {
      return null;
    }

    IConstructorInfo callableConstructor = apiHandlerType.getTypeInfo().getCallableConstructor();
    // A type with no callable constructor is reported as lacking a no-arg constructor.
    if (callableConstructor == null) {
      addPropertyError(_operation, "x-gw-apihandler", "Java.REST.Configuration.Validation.NoNoArgConstructorForApiHandler", _operation.getOperationName(), apiHandlerType.getName());
      return null;
    }

    return callableConstructor.getConstructor();
  }

  /**
   * Searches the handler types in list order and returns the first type that has exactly one
   * matching public method. If a type checked before any match has several candidates, that is an
   * error and later types are not searched. Example: handlers [A, B] and operationId "get-user"
   * give the method name "get_user"; if A has no such method and B has one, the result is (B, that
   * method).
   */
  private Pair<IType, IMethodInfo> loadApiMethod(List<IType> apiHandlerTypes) {
    if (apiHandlerTypes == null || apiHandlerTypes.isEmpty()) {
      return null;
    }

    String expectedMethodName = determineMethodName();
    for (IType apiHandlerType : apiHandlerTypes) {
      List<? extends IMethodInfo> possibleMethods = findApiMethodsForType(apiHandlerType, expectedMethodName);
      if (possibleMethods.size() > 1) {
        addObjectError(_operation, "Java.REST.Configuration.Validation.MultipleMatchingMethods", apiHandlerType.getName(), expectedMethodName);
        return null;
      }

      if (possibleMethods.size() == 1) {
        return new Pair<>(apiHandlerType, possibleMethods.get(0));
      }
    }

    // When nothing matches, the message names the single type or, for several types, their
    // comma-joined names.
    if (apiHandlerTypes.size() == 1) {
      addObjectError(_operation, "Java.REST.Configuration.Validation.NoHandlerMethod", apiHandlerTypes.get(0).getName(), expectedMethodName, _operation.getOperationId());
    } else {
      String handlerTypes = apiHandlerTypes.stream().map(IType::getName).collect(Collectors.joining(","));
      addObjectError(_operation, "Java.REST.Configuration.Validation.NoHandlerMethodMultipleTypes", handlerTypes, expectedMethodName, _operation.getOperationId());
    }
    return null;
  }

  /**
   * Public methods declared directly on the type are preferred. Only when there are none does the
   * lookup fall back to the full method list, which includes inherited methods. Overloads that
   * share the name all match, which loadApiMethod reports as ambiguous.
   */
  private List<? extends IMethodInfo> findApiMethodsForType(IType apiHandlerType, String expectedMethodName) {
    ITypeInfo typeInfo = apiHandlerType.getTypeInfo();

    if (typeInfo instanceof IRelativeTypeInfo) {
      // Relative type info includes information about privately declared methods
      IRelativeTypeInfo relativeTypeInfo = (IRelativeTypeInfo) typeInfo;
      // Matches on the display name, filtered to public methods only.
      List<? extends IMethodInfo> declaredMethods = relativeTypeInfo.getDeclaredMethods().stream().filter(m -> m.isPublic() && m.getDisplayName().equals(expectedMethodName)).collect(Collectors.toList());
      if (!declaredMethods.isEmpty()) {
        return declaredMethods;
      }
    }

    // fall back to method lookup, which also finds inherited methods
    return apiHandlerType.getTypeInfo().getMethods().getMethods(expectedMethodName).stream().filter(IAttributedFeatureInfo::isPublic).collect(Collectors.toList());
  }

  private String determineMethodName() {
    return translateToJavaIdentifier(_operation.getOperationId());
  }

  /**
   * The body type comes from the API method's parameter literally named "body". It is null when
   * there is no such parameter, and the parameter deserializers then receive null.
   */
  private IType determineBodyParameterType(IMethodInfo apiMethod) {
    if (apiMethod == null) {
      // operation is invalid so no body parameter can be determined
      return null;
    }

    for (IParameterInfo parameter : apiMethod.getParameters()) {
      if (parameter.getName().equals("body")) {
        return parameter.getFeatureType();
      }
    }

    return null;
  }

  /**
   * Creates one deserializer for each assembled parameter, in the same order as allParameters,
   * sharing this build's validation result.
   */
  private List<ParameterDeserializer> buildParameterDeserializers(List<SwaggerParameterImpl> allParameters, List<String> consumes, IType bodyParameterType) {
    ParameterDeserializerFactory parameterDeserializerFactory = new ParameterDeserializerFactory(_operation, consumes, _schemaLoader, _validationResult);
    return allParameters.stream().map(p -> parameterDeserializerFactory.createParameterDeserializer(p, bodyParameterType)).collect(Collectors.toList());
  }

  /**
   * Creates one source for each parameter of the Java method, in the method's declared order.
   * moduleClass is non-null whenever apiMethod is, because both come from the same Pair.
   */
  private List<ParameterSource> buildParameterSources(List<ParameterDeserializer> parameterDeserializers, List<SwaggerParameterImpl> allParameters, IMethodInfo apiMethod,
                                                      IType moduleClass) {
    if (apiMethod == null) {
      // operation is invalid so no parameters can be linked to passed parameters
      return Collections.emptyList();
    }

    // The label takes the form "TypeName.methodName".
    ParameterSourceFactory parameterSourceFactory = new ParameterSourceFactory(moduleClass.getName() + '.' + apiMethod.getName(), _operation, parameterDeserializers, allParameters, _validationResult);

    ImmutableList.Builder<ParameterSource> listBuilder = ImmutableList.builder();
    for (IParameterInfo parameter : apiMethod.getParameters()) {
      listBuilder.add(parameterSourceFactory.createParameterSource(parameter));
    }

    return listBuilder.build();
  }

  /**
   * Puts operation parameters first, then adds path-item parameters whose key the operation does
   * not already use. Keys are taken after resolving any $ref, so referenced parameters are
   * compared by their resolved location and name. Example: operation [query::id] and path item
   * [query::id, path::x] give [operation's query::id, path::x].
   */
  private List<SwaggerParameterImpl> assembleAllParameters() {
    List<SwaggerParameterImpl> parameters = new ArrayList<>();

    // consolidate operation parameters with those defined at the pathItem level, giving precedence to the operation level
    Set<String> operationParameterKeys = new HashSet<>();
    if (_operation.getParameters() != null) {
      for (SwaggerParameterImpl parameter : _operation.getParameters()) {
        if (parameter.get$ref() != null) {
          parameter = SwaggerReferenceResolver.resolveParameterReference(parameter, null);
        }

        operationParameterKeys.add(parameterKey(parameter));
        parameters.add(parameter);
      }
    }

    if (getPathItem().getParameters() != null) {
      for (SwaggerParameterImpl parameter : getPathItem().getParameters()) {
        if (parameter.get$ref() != null) {
          parameter = SwaggerReferenceResolver.resolveParameterReference(parameter, null);
        }

        if (!operationParameterKeys.contains(parameterKey(parameter))) {
          parameters.add(parameter);
        }
      }
    }

    return parameters;
  }

  /**
   * The location is part of the key, so a path "id" and a query "id" stay distinct: "path::id"
   * versus "query::id".
   */
  private String parameterKey(SwaggerParameterImpl parameter) {
    return parameter.getIn() + "::" + parameter.getName();
  }

  /**
   * Trims the identifier and turns every character that cannot appear in a Java identifier into
   * "_". When the first kept character can appear in an identifier but cannot start one, such as a
   * digit, "_" is prefixed. Example: "2fa-login" becomes "_2fa_login", and " get user " becomes
   * "get_user".
   */
  private String translateToJavaIdentifier(String identifier) {
    identifier = identifier.trim();

    StringBuilder javaIdentifier = new StringBuilder();
    for (int i = 0; i < identifier.length(); i++) {
      char c = identifier.charAt(i);

      // Applies only while the builder is empty. A first character that cannot appear in an
      // identifier at all becomes "_" below, which is already a valid start.
      if (javaIdentifier.length() == 0 && !Character.isJavaIdentifierStart(c) && Character.isJavaIdentifierPart(c)) {
        javaIdentifier.append("_");
      }

      if (Character.isJavaIdentifierPart(c)) {
        javaIdentifier.append(c);
      } else {
        javaIdentifier.append("_");
      }
    }

    return javaIdentifier.toString();
  }

  /**
   * Builds a schema entry for each response code; the entry is null when the response has no body.
   * The default status is the numerically lowest code starting with "2", or -1 when there is none.
   * Example: codes {"201", "200", "404"} give 200.
   */
  private ResponseHandler buildResponseHandler(IType handlerReturnType) {
    Map<@NonNls String, SwaggerResponse> resolvedResponses = resolveResponses();

    Map<String, ResponseSchema> schemaDefinitionsByResponseCode = new HashMap<>();
    resolvedResponses.forEach((key, response) -> schemaDefinitionsByResponseCode.put(key, resolveResponseSchema(key, response)));

    int defaultStatusCode = resolvedResponses.keySet().stream().filter(code -> code.startsWith("2")).map(Integer::parseInt).sorted().findFirst().orElse(-1);

    // Errors recorded here do not stop the handler from being built, but the final check in
    // buildOperationHandler still makes the build errant.
    validateResponseConfiguration(handlerReturnType, schemaDefinitionsByResponseCode);
    return new ResponseHandler(defaultStatusCode, schemaDefinitionsByResponseCode);
  }

  /**
   * For any other return type, exactly one 2xx response code must be declared. Example: {"200",
   * "201"} is an error, and so is {"404"} alone.
   */
  private void validateResponseConfiguration(IType handlerReturnType, Map<String, ? extends ResponseSchema> responseSchemas) {
    // if Object or Response is returned, then no validation of response codes is required
    if (JavaTypes.OBJECT().equals(handlerReturnType) || RESPONSE_TYPE.get().equals(handlerReturnType)) {
      return;
    }

    List<String> successCodes = responseSchemas.keySet().stream().filter(code -> code.startsWith("2")).collect(Collectors.toList());
    if (successCodes.size() > 1) {
      addPropertyError(_operation, "responses", "Java.REST.Configuration.Validation.MultipleSuccessResponseCodes", _operation.getOperationName());
    } else if (successCodes.isEmpty()) {
      addPropertyError(_operation, "responses", "Java.REST.Configuration.Validation.OperationLacksSuccessResponse", _operation.getOperationName());
    }
  }

  /**
   * Responses given as $ref are replaced by their resolved definitions under the same code. A
   * missing responses map gives an empty map, not null.
   */
  private Map<@NonNls String, SwaggerResponse> resolveResponses() {
    Map<@NonNls String, SwaggerResponse> resolvedResponses = new HashMap<>();

    if (_operation.getResponses() != null) {
      _operation.getResponses().forEach((code, response) -> {
        if (response.get$ref() != null) {
          resolvedResponses.put(code, SwaggerReferenceResolver.resolveResponseRef(response, null));
        } else {
          resolvedResponses.put(code, response);
        }
      });
    }

    return resolvedResponses;
  }

  /**
   * Array items are checked first, and an item type takes precedence over an item $ref. Otherwise
   * the schema itself must have exactly one of $ref or type. Having neither or both records an
   * error, $ref resolves to a schema definition, and type becomes a formatted native JSON type.
   * Returns null in the error cases and when items has neither type nor $ref.
   */
  private ResponseSchema resolveResponseSchema(@NonNls String responseCode, SwaggerResponse response) {
    if (response.getSchema() == null) {
      // null response schema indicates no response body
      return null;
    }

    ResponseSchema responseSchema = null;
    SwaggerSchemaItems items = response.getSchema().getItems();
    if (items != null) {
      if (items.getType() != null) {
        responseSchema = new ResponseSchema(null, new FormattedJsonType(NativeJsonType.byName(items.getType()), items.getFormat(), items.getXGwType()));
      } else if (items.get$ref() != null) {
        // A localized label naming the response code and the operation, handed to the resolver
        // along with the shared validation result.
        String responseName = DisplayKey.get("Java.REST.Configuration.Validation.ResponseName", responseCode, _operation.getOperationName());

        JsonSchemaDefinitionImpl resultSchemaDefinition = SchemaResolver.resolveSchema(getRootDocument(), response.getSchema().getItems(), responseName, _schemaLoader, _validationResult);
        responseSchema = new ResponseSchema(resultSchemaDefinition, null);
      }
    } else if (response.getSchema().get$ref() == null && response.getSchema().getType() == null) {
      addObjectError(response.getSchema(), "Java.REST.Configuration.Validation.ResponseSpecifiesNoRefOrType", _operation.getOperationName(), responseCode);
    } else if (response.getSchema().get$ref() != null && response.getSchema().getType() != null) {
      addObjectError(response.getSchema(), "Java.REST.Configuration.Validation.ResponseSpecifiesBothRefAndType", _operation.getOperationName(), responseCode);
    } else if (response.getSchema().get$ref() != null) {
      String responseName = DisplayKey.get("Java.REST.Configuration.Validation.ResponseName", responseCode, _operation.getOperationName());

      JsonSchemaDefinitionImpl resultSchemaDefinition = SchemaResolver.resolveSchema(getRootDocument(), response.getSchema(), responseName, _schemaLoader, _validationResult);
      responseSchema = new ResponseSchema(resultSchemaDefinition, null);
    } else if (response.getSchema().getType() != null) {
      responseSchema = new ResponseSchema(null, new FormattedJsonType(NativeJsonType.byName(response.getSchema().getType()), response.getSchema().getFormat(), response.getSchema().getXGwType()));
    }

    return responseSchema;
  }

  private SwaggerPathItem getPathItem() {
    // Assumes the operation's parent is a path item; any other parent would make the cast fail.
    return (SwaggerPathItem) _operation.getParent();
  }

  private SwaggerDocument getRootDocument() {
    return _operation.getRoot();
  }

  /**
   * Locates the issue at the named property of the context object, whereas addObjectError locates
   * it at the object as a whole. Both always use Error severity.
   */
  private void addPropertyError(BaseSwaggerObject contextObject, String propertyName, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, Object... messageArgs) {
    _validationResult.addIssue(new JsonValidationIssue(contextObject.getLocation().getPropertyLocations(propertyName), JsonValidationIssueSeverity.Error, messageKey, messageArgs));
  }

  private void addObjectError(BaseSwaggerObject contextObject, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, Object... messageArgs) {
    _validationResult.addIssue(new JsonValidationIssue(contextObject.getLocation().getObjectLocations(), JsonValidationIssueSeverity.Error, messageKey, messageArgs));
  }

  @NonNls
  public static final String BUNDLE = "locale.display";

}
