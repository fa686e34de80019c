/*
 * Reads a header parameter by name, converts and validates it through the base class, and stores
 * the result in the request context under the parameter name. An absent header falls back to the
 * default value, and only when there is no default does a required header add an issue. A header
 * with a collection format is split with the same delimiters as a query string and converted
 * element by element.
 */
package com.elnovio.pl.rest.dispatch.parameters;

import com.elnovio.pl.json.converters.JsonDataConverter;
import com.elnovio.pl.rest.dispatch.RequestContextImpl;
import com.elnovio.pl.rest.dispatch.parameters.constraints.ConstraintValidator;
import com.elnovio.pl.rest.dispatch.validation.ParameterValidationIssue;
import com.elnovio.pl.rest.dispatch.validation.RequestValidationResult;
import com.elnovio.pl.rest.swagger.model.SwaggerOperationImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerParameterImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerTypeFields;

import gw.api.json.schema.FormattedJsonType;
import gw.api.rest.validation.SwaggerParameterValidator;

import java.util.List;

/**
 * {@link ParameterDeserializer} for an Operation parameter with location=header
 */
public class HeaderParameterDeserializer extends BaseParameterDeserializer {

  /**
   * Used only when the header is absent; it is returned as is, so no conversion or validation runs
   * on it.
   */
  private final Object _defaultValue;

  public HeaderParameterDeserializer(SwaggerOperationImpl operation,
                                     SwaggerParameterImpl parameter,
                                     SwaggerTypeFields.CollectionFormat collectionFormat,
                                     Object defaultValue,
                                     FormattedJsonType formattedJsonType,
                                     JsonDataConverter dataConverter,
                                     List<? extends ConstraintValidator> constraintValidators,
                                     List<? extends SwaggerParameterValidator> customValidators){
    super(operation, parameter, collectionFormat, formattedJsonType, dataConverter, constraintValidators, customValidators);
    _defaultValue = defaultValue;
  }

  Object getDefaultValue() {
    return _defaultValue;
  }

  @Override
  public void deserializeAndValidate(RequestContextImpl requestContext, RequestValidationResult validationResult) {
    Object value = deserializeValue(requestContext, validationResult);
    // The value is stored even when it is null, so the context holds an entry for every header
    // parameter.
    requestContext.putDeserializedHeaderParameter( _parameter.getName(), value );
  }

  private Object deserializeValue( RequestContextImpl context, RequestValidationResult validationResult ) {
    String headerValue = context.getRawHeaderValue( _parameter.getName() );
    // Only a null lookup counts as missing; an empty header string still goes through conversion.
    if ( headerValue == null ) {
      return handleNullHeaderValue(validationResult);
    }

    // With a collection format, for example csv, a header "1,2,3" is split into three strings and
    // converted one by one into a list.
    if ( _collectionFormat == null ) {
      return deserializeSingleValue( headerValue, validationResult );
    } else {
      return deserializeListOfValues( headerValue, splitQueryString( headerValue ), validationResult );
    }
  }

  /**
   * The default takes priority over the required check, so a required header that has a default
   * never adds a missing-header issue.
   */
  private Object handleNullHeaderValue(RequestValidationResult validationResult) {
    if ( _defaultValue != null ) {
      return _defaultValue;
    }

    if ( Boolean.TRUE.equals( _parameter.getRequired() ) ) {
      validationResult.addIssue( new ParameterValidationIssue(
          _parameter.getName(), _parameter.getIn(),
          "Java.REST.Runtime.Validation.MissingRequiredHeaderParameter",
              _parameter.getName()
      ) );
    }
    return null;
  }
}
