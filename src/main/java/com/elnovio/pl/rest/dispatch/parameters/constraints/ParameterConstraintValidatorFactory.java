/*
 * Builds the constraint validators for one Swagger parameter of an operation. The static entry
 * point creates a short-lived factory that holds the operation and the parameter. It then passes
 * that parameter's type fields to the base class's builder. The overrides below supply the base
 * class with validators for array items, with the locations where issues are placed, and with a
 * message prefix naming the parameter and operation. Issues go into the validation result handed
 * to the base constructor.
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

/**
 * A type constraint factory for basic Swagger types.  Builds a list of constraints from {@link SwaggerTypeFields}, from
 * the parameter itself, and from any contained array fields (i.e. 'items').
 */
public class ParameterConstraintValidatorFactory extends ConstraintValidatorFactoryBase
{
  private SwaggerOperationImpl _operation;
  private SwaggerParameterImpl _parameter;

  /**
   * The factory is built per call, so its operation and parameter fields are never shared between
   * parameters.
   */
  public static List<? extends ConstraintValidator> buildConstraintValidators(
    SwaggerOperationImpl operation, SwaggerParameterImpl parameter,
    IType elementType, FormattedJsonType formattedJsonType, JsonDataConverter dataConverter, JsonValidationResult validationResult )
  {
    ParameterConstraintValidatorFactory factory = new ParameterConstraintValidatorFactory( operation, parameter, validationResult );
    return factory.buildConstraintValidators( parameter, elementType, formattedJsonType, dataConverter );
  }

  private ParameterConstraintValidatorFactory(SwaggerOperationImpl operation, SwaggerParameterImpl parameter, JsonValidationResult validationResult )
  {
    super( validationResult );
    _operation = operation;
    _parameter = parameter;
  }

  @Override
  protected List<? extends ConstraintValidator> buildItemValidators( IType elementType, FormattedJsonType formattedJsonType, JsonDataConverter dataConverter)
  {
    // Items are read from the parameter held by this factory, not from type fields passed down.
    // With no items field, no element validators are built.
    if( _parameter.getItems() == null )
    {
      return Collections.emptyList();
    }
    else
    {
      return buildConstraintValidators( _parameter.getItems(), elementType, formattedJsonType, dataConverter );
    }
  }

  private List<? extends ConstraintValidator> buildConstraintValidators(SwaggerTypeFields typeFields, IType elementType, FormattedJsonType formattedJsonType, JsonDataConverter dataConverter)
  {
    // The swagger type string, for example "integer" or "string", is converted to a native JSON
    // type so that the base class can decide which constraints apply.
    NativeJsonType jsonType = NativeJsonType.byName( typeFields.getType() );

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
      elementType, formattedJsonType, dataConverter
    );
  }

  @Override
  protected List<JsonLocation> errorLocations( String propertyName )
  {
    // The property name narrows the location within the parameter's definition, so an issue about,
    // for example, maxLength points at that field.
    return _parameter.getLocation().getLocations(propertyName);
  }

  @Override
  protected String messagePrefix()
  {
    // The prefix is localized and names both the parameter and the operation, so messages from
    // different parameters can be told apart.
    return DisplayKey.get( "Java.REST.Configuration.Validation.ParameterName", _parameter.getName(), _operation.getOperationName() );
  }
}
