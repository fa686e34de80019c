/*
 * Converts raw request parameter strings into typed values with a JSON data converter, then runs
 * constraint and custom validators on them, adding each failure to a RequestValidationResult
 * instead of throwing. Subclasses call deserializeSingleValue for a plain value, or
 * splitQueryString and then deserializeListOfValues when a collection format is set. Both paths
 * end in validateConstraints, which sends CustomItemsValidator instances to executeItemValidators.
 * That step needs the raw and converted lists to stay index-aligned.
 */
package com.elnovio.pl.rest.dispatch.parameters;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.json.converters.JsonDataConverter;
import com.elnovio.pl.rest.dispatch.parameters.constraints.ConstraintValidationError;
import com.elnovio.pl.rest.dispatch.parameters.constraints.ConstraintValidator;
import com.elnovio.pl.rest.dispatch.validation.CustomItemsValidator;
import com.elnovio.pl.rest.dispatch.validation.ParameterValidationIssue;
import com.elnovio.pl.rest.dispatch.validation.ParameterValidatorContextImpl;
import com.elnovio.pl.rest.dispatch.validation.RequestValidationResult;
import com.elnovio.pl.rest.swagger.model.SwaggerOperationImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerParameterImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerTypeFields;

import gw.api.json.schema.FormattedJsonType;
import gw.api.rest.validation.SwaggerParameterValidator;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.JavaTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseParameterDeserializer implements ParameterDeserializer
{
  protected final SwaggerOperationImpl _operation;
  protected final SwaggerParameterImpl _parameter;
  protected final SwaggerTypeFields.CollectionFormat _collectionFormat;
  private final IType _runtimeType;
  private final FormattedJsonType _formattedJsonType;
  private final JsonDataConverter _dataConverter;
  private final List<? extends ConstraintValidator> _constraintValidators;
  private final List<? extends SwaggerParameterValidator> _customValidators;

  protected BaseParameterDeserializer( SwaggerOperationImpl operation, SwaggerParameterImpl param, SwaggerTypeFields.CollectionFormat collectionFormat, FormattedJsonType formattedJsonType, JsonDataConverter dataConverter, List<? extends ConstraintValidator> constraintValidators, List<? extends SwaggerParameterValidator> customValidators )
  {
    _operation = operation;
    _parameter = param;
    _collectionFormat = collectionFormat;
    _formattedJsonType = formattedJsonType;
    _dataConverter = dataConverter;
    _constraintValidators = constraintValidators;
    // An empty list becomes a shared empty ImmutableList; otherwise Guava takes an immutable copy,
    // so later changes to the caller's list do not reach this deserializer.
    _customValidators = customValidators.isEmpty() ? ImmutableList.of() : ImmutableList.copyOf( customValidators);
    // A collection format means the parameter holds a list of converted values
    if( _dataConverter != null )
    {
      // Example: a converter whose object type is T gives a runtime type of T with no collection
      // format, or List<T> with one. Without a converter the runtime type stays null.
      if( _collectionFormat == null )
      {
        _runtimeType = _dataConverter.getObjectType();
      }
      else
      {
        _runtimeType = JavaTypes.LIST().getParameterizedType( _dataConverter.getObjectType() );
      }
    }
    else
    {
      _runtimeType = null;
    }
  }

  @Override
  public SwaggerParameterImpl getParameter()
  {
    return _parameter;
  }

  @Override
  public IType getRuntimeType()
  {
    return _runtimeType;
  }

  SwaggerTypeFields.CollectionFormat getCollectionFormat()
  {
    return _collectionFormat;
  }

  public FormattedJsonType getFormattedJsonType()
  {
    return _formattedJsonType;
  }

  JsonDataConverter getDataConverter()
  {
    return _dataConverter;
  }

  List<? extends ConstraintValidator> getConstraintValidators()
  {
    return _constraintValidators;
  }

  List<? extends SwaggerParameterValidator> getCustomValidators()
  {
    return _customValidators;
  }

  protected Object deserializeSingleValue( String rawParameter, RequestValidationResult validationResult )
  {
    Object convertedValue;
    try
    {
      // A RuntimeException from the converter becomes a bad-value issue naming the raw string and
      // the display name from formatName. Null is returned and constraints are skipped for that
      // value.
      convertedValue = _dataConverter.stringToObject( rawParameter );
    }
    catch( RuntimeException e )
    {
      validationResult.addIssue( new ParameterValidationIssue( _parameter.getName(), _parameter.getIn(), "Java.REST.Runtime.Validation.BadStringParameterValue", rawParameter, formatName() ) );
      return null;
    }
    // A single value has no per-item raw strings, so the raw list is null.
    validateConstraints( rawParameter, null, convertedValue, validationResult );
    return convertedValue;
  }

  protected Object deserializeListOfValues( String rawParameter, List<String> parameterValues, RequestValidationResult validationResult )
  {
    List<Object> values = new ArrayList<>( parameterValues.size() );
    List<String> rawParameters = new ArrayList<>();
    for( String value : parameterValues )
    {
      // An item that fails conversion is reported and left out of both lists, so values.get(i)
      // always came from rawParameters.get(i). Example: ["1","x","3"] with a numeric converter
      // gives values [1,3], raw ["1","3"] and one issue for "x".
      try
      {
        values.add( _dataConverter.stringToObject( value ) );
        rawParameters.add( value );
      }
      catch( RuntimeException e )
      {
        validationResult.addIssue( new ParameterValidationIssue( _parameter.getName(), _parameter.getIn(), "Java.REST.Runtime.Validation.BadStringListParameterValue", value, formatName() ) );
      }
    }
    // Constraints still run after item failures, seeing the whole unsplit string and the surviving
    // converted items.
    validateConstraints( rawParameter, rawParameters, values, validationResult );
    return values;
  }

  protected List<String> splitQueryString( String queryParameterValue )
  {
    String delimiter;
    // Example: csv turns "a,b,c" into [a, b, c]. String.split drops trailing empty strings, so
    // "a,b," gives [a, b], and the Arrays.asList result cannot change size.
    switch( _collectionFormat )
    {
      case csv:
        delimiter = ",";
        break;
      case ssv:
        delimiter = " ";
        break;
      case tsv:
        delimiter = "\t";
        break;
      case pipes:
        // split takes a regex, so the pipe has to be escaped
        delimiter = "\\|";
        break;
      // Any other non-null format is rejected here.
      default:
          throw new IllegalArgumentException( "Unexpected format " + _collectionFormat );
    }
    return Arrays.asList( queryParameterValue.split( delimiter ) );
  }

  protected void validateConstraints( String rawParameter, List<String> rawParameterValues, Object convertedValue, RequestValidationResult validationResult )
  {
    for( ConstraintValidator cv : _constraintValidators )
    {
      List<ConstraintValidationError> errors = cv.validateValue( rawParameter, convertedValue );
      for( ConstraintValidationError error : errors )
      {
        validationResult.addIssue( new ParameterValidationIssue( _parameter.getName(), _parameter.getIn(), error ) );
      }
    }

    // The shared context is built only when a custom validator needs it, and unlike the one in
    // executeItemValidators it carries no items schema.
    if( !_customValidators.isEmpty() )
    {
      ParameterValidatorContextImpl validatorContext = new ParameterValidatorContextImpl( _operation, _parameter, null, validationResult );
      for( SwaggerParameterValidator parameterValidator : _customValidators )
      {
        if( parameterValidator instanceof CustomItemsValidator )
        {
          executeItemValidators( rawParameterValues, (List<Object>)convertedValue, (CustomItemsValidator)parameterValidator, validationResult );
        }
        else
        {
          parameterValidator.validate( rawParameter, convertedValue, validatorContext );
        }
      }
    }
  }

  private void executeItemValidators( List<String> rawParameterValues, List<Object> deserializedValue, CustomItemsValidator customItemsValidator, RequestValidationResult validationResult )
  {
    // For each index, every item validator runs before the next index is visited. Raw and
    // converted entries are read at the same index, so the raw list must be at least as long as
    // the converted one.
    ParameterValidatorContextImpl validatorContext = new ParameterValidatorContextImpl( _operation, _parameter, _parameter.getItems(), validationResult );
    for( int i = 0; i < deserializedValue.size(); i++ )
    {
      for( SwaggerParameterValidator itemValidator : customItemsValidator.getItemValidators() )
      {
        itemValidator.validate( rawParameterValues.get( i ), deserializedValue.get( i ), validatorContext );
      }
    }
  }

  /**
   * Name shown in conversion error messages. The Elnovio type takes precedence, then the format,
   * then the plain JSON type name.
   */
  private String formatName()
  {
    if( _formattedJsonType.getGwType() != null )
    {
      return _formattedJsonType.getGwType();
    }
    if( _formattedJsonType.getFormat() != null )
    {
      return _formattedJsonType.getFormat();
    }
    return _formattedJsonType.getJsonType().getName();
  }
}
