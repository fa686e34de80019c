/*
 * Connects each parameter of the Java handler method to a source that reads its value from the
 * request context when the method is called. A parameter of exactly the RequestContext type
 * receives the context itself. Any other parameter must match, by name, exactly one Swagger
 * parameter whose deserializer's runtime type it can accept. When a check fails, an issue is
 * recorded against the operation and the returned source throws UnsupportedOperationException if
 * it is ever called, so building can go on and report every problem.
 */
package com.elnovio.pl.rest.dispatch.parameters;

import com.elnovio.pl.rest.dispatch.RequestContextImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerOperationImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerParameterImpl;
import com.elnovio.util.Suppliers;

import gw.api.json.JsonValidationIssue;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;
import gw.api.rest.RequestContext;
import gw.api.util.TypeUtil;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class ParameterSourceFactory {
  /**
   * Memoized so that the type lookup runs once, on first use.
   */
  private static final Supplier<IType> REQUEST_CONTEXT_TYPE =
      Suppliers.memoize(() -> TypeSystem.get(RequestContext.class));

  private String _fqMethodName;
  private SwaggerOperationImpl _operation;
  /**
   * Expected to hold one deserializer for every entry in _allParameters, matched by identity.
   */
  private List<ParameterDeserializer> _parameterDeserializers;
  private List<SwaggerParameterImpl> _allParameters;
  private JsonValidationResult _validationResult;

  public ParameterSourceFactory(
      String fqMethodName,
      SwaggerOperationImpl operation,
      List<ParameterDeserializer> parameterDeserializers,
      List<SwaggerParameterImpl> allParameters,
      JsonValidationResult validationResult) {

    _fqMethodName = fqMethodName;
    _operation = operation;
    _parameterDeserializers = parameterDeserializers;
    _allParameters = allParameters;
    _validationResult = validationResult;
  }

  public ParameterSource createParameterSource(IParameterInfo parameter) {
    String name = parameter.getName();
    IType parameterType = parameter.getFeatureType();
    // The check uses equals, so only the exact RequestContext type is matched.
    if (REQUEST_CONTEXT_TYPE.get().equals(parameterType)) {
      return context -> context;
    }
    // Names are compared across all locations. For example, a path parameter and a query parameter
    // both named "id" cause a MultipleMatchingParameters error.
    List<SwaggerParameterImpl> matchingParameters =
        _allParameters
            .stream()
            .filter(p -> p.getName().equals(name))
            .collect(Collectors.toList());
    if (matchingParameters.isEmpty()) {
      validationError(
          "Java.REST.Configuration.Validation.BadMethodParameterName",
          _fqMethodName, name, _operation.getOperationName());
      return context -> {
        throw new UnsupportedOperationException();
      };
    }
    if (matchingParameters.size() > 1) {
      validationError(
          "Java.REST.Configuration.Validation.MultipleMatchingParameters",
          _fqMethodName, name, _operation.getOperationName());
      return context -> {
        throw new UnsupportedOperationException();
      };
    }
    SwaggerParameterImpl swaggerParameter = matchingParameters.get(0);
    // The identity comparison finds the deserializer built for this exact parameter object. get()
    // throws NoSuchElementException if none exists, so every listed parameter must have a
    // deserializer.
    ParameterDeserializer parameterDeserializer =
        _parameterDeserializers
            .stream()
            .filter(p -> p.getParameter() == swaggerParameter)
            .findFirst()
            .get();
    IType runtimeType = parameterDeserializer.getRuntimeType();
    // The method's declared type must accept the deserializer's runtime type; for an array
    // parameter that runtime type is a List of the element type.
    if (!TypeUtil.isNominallyOrStructurallyAssignable(parameterType, runtimeType)) {
      validationError(
          "Java.REST.Configuration.Validation.WrongMethodParameterType",
          _fqMethodName, name, parameterType, runtimeType);
      return context -> {
        throw new UnsupportedOperationException();
      };
    }
    // Values are read by name at call time from what the deserializers stored earlier. The method
    // parameter's name equals the Swagger name because of the filter above.
    switch (swaggerParameter.getIn()) {
      case body:
        return RequestContextImpl::getDeserializedBody;
      case path:
        return context -> context.getPathParameterValue(parameter.getName());
      case query:
        return context -> context.getQueryParameterValue(parameter.getName());
      case header:
        return context -> context.getHeaderParameterValue(parameter.getName());
      case formData:
        return context -> {
          throw new UnsupportedOperationException("formData parameters are not currently " +
                                                      "supported");
        };
      default:
        throw new IllegalArgumentException(
            "Unexpected parameter location " + swaggerParameter.getIn());
    }
  }

  /**
   * Every issue is attached to the operation as a whole, since a method parameter has no location
   * in the document.
   */
  private void validationError(
      @PropertyKey(resourceBundle = BUNDLE) @NotNull String messageKey,
      Object... messageArgs) {
    _validationResult.addIssue(
        new JsonValidationIssue(
            _operation.getLocation().getObjectLocations(),
            JsonValidationIssueSeverity.Error, messageKey, messageArgs));
  }

  @NonNls
  public static final String BUNDLE = "locale.display";
}
