/*
 * Deserializes one path parameter from the raw path values and stores the result in the request
 * context under the parameter's name. A null collection format means the parameter is not an
 * array, so the value is read as a single element. Otherwise the raw string is split and read as a
 * list. The shared parsing and validation come from BaseParameterDeserializer.
 */
package com.elnovio.pl.rest.dispatch.parameters;

import com.elnovio.pl.json.converters.JsonDataConverter;
import com.elnovio.pl.rest.dispatch.RequestContextImpl;
import com.elnovio.pl.rest.dispatch.parameters.constraints.ConstraintValidator;
import com.elnovio.pl.rest.dispatch.validation.RequestValidationResult;
import com.elnovio.pl.rest.swagger.model.SwaggerOperationImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerParameterImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerTypeFields;

import gw.api.json.schema.FormattedJsonType;
import gw.api.rest.validation.SwaggerParameterValidator;

import java.util.List;

public class PathParameterDeserializer extends BaseParameterDeserializer {
  public PathParameterDeserializer(
      SwaggerOperationImpl operation,
      SwaggerParameterImpl parameter,
      SwaggerTypeFields.CollectionFormat collectionFormat,
      FormattedJsonType formattedJsonType,
      JsonDataConverter dataConverter,
      List<? extends ConstraintValidator> constraintValidators,
      List<? extends SwaggerParameterValidator> customValidators) {
    super(
        operation,
        parameter,
        collectionFormat,
        formattedJsonType,
        dataConverter,
        constraintValidators,
        customValidators);
  }

  @Override
  public void deserializeAndValidate(
      RequestContextImpl requestContext,
      RequestValidationResult validationResult) {
    // Problems with the value are expected to go into validationResult; whatever value comes back
    // is stored, so later reads by name find an entry.
    Object value = deserializeValue(requestContext, validationResult);
    requestContext.putDeserializedPathParameter(_parameter.getName(), value);
  }

  private Object deserializeValue(
      RequestContextImpl requestContext,
      RequestValidationResult validationResult) {
    String stringValue = requestContext.getRawPathParameters().get(_parameter.getName());
    // A null format comes only from non-array parameters, as set up by the factory when it
    // resolves the collection format.
    if (_collectionFormat == null) {
      return deserializeSingleValue(stringValue, validationResult);
    }
    // Both the raw string and its split parts are passed on.
    return deserializeListOfValues(stringValue, splitQueryString(stringValue), validationResult);
  }
}
