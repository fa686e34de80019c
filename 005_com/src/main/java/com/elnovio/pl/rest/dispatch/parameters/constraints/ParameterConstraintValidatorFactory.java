/*
 * Builds the constraint validators for one REST operation parameter, using the construction and
 * validation logic of ConstraintValidatorFactoryBase and supplying the parameter-specific parts.
 * The static entry point creates a factory bound to the operation, the parameter and the
 * validation result, then builds validators from the parameter's type fields. When the base asks
 * for item validators, the same field-to-validator mapping is applied to the parameter's items
 * definition. Error locations and the message prefix both come from the bound parameter, so every
 * reported problem points at that parameter and names its operation.
 */
package com.elnovio.pl.rest.dispatch.parameters.constraints;

import com.elnovio.pl.json.converters.JsonDataConverter;
import com.elnovio.pl.rest.swagger.model.SwaggerOperationImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerParameterImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerTypeFields;

import gw.api.json.JsonLocation;
import gw.api.json.JsonValidationResult;
import gw.api.json.schema.FormattedJsonType;
import gw.api.json.schema.NativeJsonType;
import gw.api.locale.DisplayKey;
import gw.lang.reflect.IType;

import java.util.Collections;
import java.util.List;

public class ParameterConstraintValidatorFactory extends ConstraintValidatorFactoryBase {
  private SwaggerOperationImpl _operation;
  private SwaggerParameterImpl _parameter;

  public static List<? extends ConstraintValidator> buildConstraintValidators(
          SwaggerOperationImpl operation,
          SwaggerParameterImpl parameter,
          IType elementType,
          FormattedJsonType formattedJsonType,
          JsonDataConverter dataConverter,
          JsonValidationResult validationResult) {
    // A new factory is created per call, so the operation and parameter fields are never shared
    // between parameters.
    ParameterConstraintValidatorFactory factory = new ParameterConstraintValidatorFactory(operation, parameter, validationResult);
    return factory.buildConstraintValidators(parameter, elementType, formattedJsonType, dataConverter);
  }

  private ParameterConstraintValidatorFactory(SwaggerOperationImpl operation, SwaggerParameterImpl parameter, JsonValidationResult validationResult) {
    super(validationResult);
    _operation = operation;
    _parameter = parameter;
  }

  @Override
  protected List<? extends ConstraintValidator> buildItemValidators(IType elementType, FormattedJsonType formattedJsonType, JsonDataConverter dataConverter) {
    // A parameter without an items definition gets no item validators, rather than failing.
    if (_parameter.getItems() == null) {
      return Collections.emptyList();
    }
    return buildConstraintValidators(_parameter.getItems(), elementType, formattedJsonType, dataConverter);
  }

  private List<? extends ConstraintValidator> buildConstraintValidators(SwaggerTypeFields typeFields, IType elementType, FormattedJsonType formattedJsonType, JsonDataConverter dataConverter) {
    // The declared type name is resolved to a NativeJsonType so the base can tell which
    // constraints apply to that kind of value.
    NativeJsonType jsonType = NativeJsonType.byName(typeFields.getType());
    return buildConstraintValidators(
            typeFields.getExclusiveMaximum(),
            typeFields.getExclusiveMinimum(),
            typeFields.getMaxItems(),
            typeFields.getMaxLength(),
            typeFields.getMaximum(),
            typeFields.getMinItems(),
            typeFields.getMinLength(),
            typeFields.getMinimum(),
            typeFields.getMultipleOf(),
            typeFields.getPattern(),
            typeFields.getUniqueItems(),
            typeFields.getEnum(),
            jsonType,
            elementType,
            formattedJsonType,
            dataConverter
            );
  }

  @Override
  protected List<JsonLocation> errorLocations(String propertyName) {
    // Locations are looked up under the parameter's own location, so a failing constraint such as
    // maxLength is reported at that property of the parameter.
    return _parameter.getLocation().getPropertyLocations(propertyName);
  }

  @Override
  protected String messagePrefix() {
    // The parameter and operation names are filled into the display key, so messages for
    // parameters with the same name can still be told apart by operation.
    return DisplayKey.get("Java.REST.Configuration.Validation.ParameterName", _parameter.getName(), _operation.getOperationName());
  }
}
