/*
 * Maps each parameter of a handler method to a ParameterSource, a function from the request
 * context to the value passed for that parameter. A parameter typed as RequestContext receives the
 * context itself. Any other parameter is matched by name against the operation's swagger
 * parameters, checked against the runtime type of its deserializer, and then read from the body,
 * path, query, header or form data according to the swagger parameter's location. Configuration
 * problems are added as error issues to the shared validation result, and the source returned in
 * that case throws UnsupportedOperationException if it is ever invoked.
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

public class ParameterSourceFactory
{
  /**
   * The type lookup is memoized, so the type system is asked only once and each later call reuses
   * that IType.
   */
  private static final Supplier<IType> REQUEST_CONTEXT_TYPE = Suppliers.memoize( ( ) -> TypeSystem.get( RequestContext.class ) );
  private String _fqMethodName;
  private SwaggerOperationImpl _operation;
  private List<ParameterDeserializer> _parameterDeserializers;
  private List<SwaggerParameterImpl> _allParameters;
  private JsonValidationResult _validationResult;
  @NonNls public static final String BUNDLE = "locale.display";

  public ParameterSourceFactory( String fqMethodName, SwaggerOperationImpl operation, List<ParameterDeserializer> parameterDeserializers, List<SwaggerParameterImpl> allParameters, JsonValidationResult validationResult )
  {
    _fqMethodName = fqMethodName;
    _operation = operation;
    _parameterDeserializers = parameterDeserializers;
    _allParameters = allParameters;
    _validationResult = validationResult;
  }

  /**
   * Each configuration error still returns a source that throws when invoked, so the factory can
   * go on processing further parameters while the error is recorded.
   */
  public ParameterSource createParameterSource( IParameterInfo parameter )
  {
    String name = parameter.getName();
    IType parameterType = parameter.getFeatureType();

    if( REQUEST_CONTEXT_TYPE.get().equals( parameterType ) )
    {
      return context -> context;
    }

    // Matching is by exact, case-sensitive name. The result decides the case: zero matches, more
    // than one match, or exactly one usable parameter.
    List<SwaggerParameterImpl> matchingParameters = _allParameters.stream().filter( p -> p.getName().equals( name ) ).collect( Collectors.toList() );

    if( matchingParameters.isEmpty() )
    {
      // Both conditions must hold: a parameter named "body" on any other method, or a differently
      // named parameter here, is reported as a bad name.
      if( name.equals( "body" ) && _fqMethodName.contains( ".defaultHandlerMethod(" ) )
      {
        // The default handler method's body parameter has no matching swagger parameter; it always gets null
        return ( context ) -> null;
      }
      validationError( "Java.REST.Configuration.Validation.BadMethodParameterName", _fqMethodName, name, _operation.getOperationName() );

      return context -> {throw new UnsupportedOperationException();};
    }

    if( matchingParameters.size() > 1 )
    {
      validationError( "Java.REST.Configuration.Validation.MultipleMatchingParameters", _fqMethodName, name, _operation.getOperationName() );
      return context -> {throw new UnsupportedOperationException();};
    }

    SwaggerParameterImpl swaggerParameter = matchingParameters.get( 0 );

    // Looks up by reference identity with the matched swagger parameter. This assumes the
    // deserializer list holds an entry for every parameter in _allParameters; if none is found,
    // get() throws NoSuchElementException.
    ParameterDeserializer parameterDeserializer =
      _parameterDeserializers.stream()
        .filter( p -> p.getParameter() == swaggerParameter )
        .findFirst()
        .get();

    IType runtimeType = parameterDeserializer.getRuntimeType();

    // The declared Java type must accept the deserializer's runtime type. For example, a parameter
    // declared as Object accepts a String runtime type, but a parameter declared as String does
    // not accept an Integer runtime type.
    if( !TypeUtil.isNominallyOrStructurallyAssignable( parameterType, runtimeType ) )
    {
      validationError( "Java.REST.Configuration.Validation.WrongMethodParameterType", _fqMethodName, name, parameterType, runtimeType );
      return ( context ) -> {throw new UnsupportedOperationException();};
    }

    // The parameter name equals the swagger name, since the match above is by name, so the context
    // lookups below use the same key.
    switch( swaggerParameter.getIn() )
    {
      case body:
        return RequestContextImpl::getDeserializedBody;

      case path:
        return ( context ) -> context.getPathParameterValue( parameter.getName() );

      case query:
        return ( context ) -> context.getQueryParameterValue( parameter.getName() );

      case header:
        return ( context ) -> context.getHeaderParameterValue( parameter.getName() );

      case formData:
        return ( context ) -> context.getFormDataParameterValue( parameter.getName() );

      default:
        throw new IllegalArgumentException( "Unexpected parameter location " + swaggerParameter.getIn() );
    }
  }

  /**
   * The key is checked at compile time against the locale.display bundle. The issue is placed at
   * the operation's location rather than at the parameter's.
   */
  private void validationError( @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, Object... messageArgs )
  {
    _validationResult.addIssue( new JsonValidationIssue( _operation.getLocation().getLocations(), JsonValidationIssueSeverity.Error, messageKey, messageArgs ) );
  }
}
