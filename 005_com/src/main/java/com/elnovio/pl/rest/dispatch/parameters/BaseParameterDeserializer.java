/*
 * Shared base for deserializers of string-valued request parameters: it turns a raw string, or a
 * list of strings already split from one, into typed objects through a JsonDataConverter, then
 * runs constraint validators and custom validators on the result. Every conversion or validation
 * problem is added to the RequestValidationResult instead of being thrown, so one request can
 * report many issues. Subclasses pick where the raw string comes from and call
 * deserializeSingleValue when no collection format is set, or splitQueryString followed by
 * deserializeListOfValues when one is.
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

/**
 * Holds the converter, validators and collection format fixed at construction; subclasses supply
 * only the lookup of the raw value.
 */
public abstract class BaseParameterDeserializer implements ParameterDeserializer {

  protected final SwaggerOperationImpl           _operation;
  protected final SwaggerParameterImpl           _parameter;
  protected final SwaggerTypeFields.CollectionFormat _collectionFormat;

  /**
   * Declared type of the deserialized value, computed once in the constructor and reported through
   * getRuntimeType.
   */
  private final IType              _runtimeType;
  private final FormattedJsonType  _formattedJsonType;
  private final JsonDataConverter  _dataConverter;
  private final List<? extends ConstraintValidator> _constraintValidators;
  private final List<? extends SwaggerParameterValidator> _customValidators;

  protected BaseParameterDeserializer(SwaggerOperationImpl operation,
                         SwaggerParameterImpl parameter,
                         SwaggerTypeFields.CollectionFormat collectionFormat,
                         FormattedJsonType formattedJsonType, JsonDataConverter dataConverter,
                         List<? extends ConstraintValidator> constraintValidators,
                         List<? extends SwaggerParameterValidator> customValidators) {
    _operation = operation;
    _parameter = parameter;
    _collectionFormat = collectionFormat;
    _formattedJsonType = formattedJsonType;
    _dataConverter = dataConverter;
    _constraintValidators = constraintValidators;
    // An empty validator list is replaced by the shared empty ImmutableList; otherwise a Guava
    // immutable copy is taken, so later changes to the caller's list do not affect this
    // deserializer.
    _customValidators = customValidators.isEmpty() ? ImmutableList.of() : ImmutableList.copyOf(customValidators);

    // With no collection format the runtime type is the converter's object type; with one it is a
    // List of it, for example a converter for Integer with csv gives List<Integer>.
    if ( _collectionFormat == null ) {
      _runtimeType = _dataConverter.getObjectType();
    } else {
      _runtimeType = JavaTypes.LIST().getParameterizedType( _dataConverter.getObjectType() );
    }
  }

  @Override
  public SwaggerParameterImpl getParameter() {
    return _parameter;
  }

  @Override
  public IType getRuntimeType() {
    return _runtimeType;
  }

  SwaggerTypeFields.CollectionFormat getCollectionFormat() {
    return _collectionFormat;
  }

  public FormattedJsonType getFormattedJsonType() {
    return _formattedJsonType;
  }

  JsonDataConverter getDataConverter() {
    return _dataConverter;
  }

  List<? extends ConstraintValidator> getConstraintValidators() {
    return _constraintValidators;
  }

  List<? extends SwaggerParameterValidator> getCustomValidators() {
    return _customValidators;
  }

  /**
   * Converts one raw string; a converter RuntimeException becomes a BadStringParameterValue issue
   * and null is returned, and validation then runs against the converted value.
   */
  protected Object deserializeSingleValue(String rawParameter, RequestValidationResult validationResult ) {
    Object convertedValue;
    try {
      convertedValue = _dataConverter.stringToObject( rawParameter );
    } catch ( RuntimeException e ) {
      validationResult.addIssue( new ParameterValidationIssue(
          _parameter.getName(), _parameter.getIn(),
          "Java.REST.Runtime.Validation.BadStringParameterValue",
          rawParameter,
          formatName()
          ) );
      // Returning here means constraint and custom validators never see a value that failed
      // conversion.
      return null;
    }

    validateConstraints(rawParameter, null, convertedValue, validationResult);

    return convertedValue;
  }

  /**
   * Converts each split string independently, so one bad element adds an issue for that element
   * but the others are still converted and returned.
   */
  protected Object deserializeListOfValues(String rawParameter, List<String> parameterValues, RequestValidationResult validationResult) {
    List<Object> values = new ArrayList<>(parameterValues.size());
    List<String> rawParameters = new ArrayList<>();
    for ( String value : parameterValues ) {
      try {
        values.add(_dataConverter.stringToObject( value ));
        // Added only after a successful conversion, so rawParameters and values stay the same
        // length and index i in one matches index i in the other, which executeItemValidators
        // relies on.
        rawParameters.add(value);
      } catch ( RuntimeException e ) {
        validationResult.addIssue( new ParameterValidationIssue(
            _parameter.getName(), _parameter.getIn(),
            "Java.REST.Runtime.Validation.BadStringListParameterValue",
            value,
            formatName()
        ) );
      }
    }

    validateConstraints(rawParameter, rawParameters, values, validationResult);

    return values;
  }

  /**
   * Splits a multi-valued string by the delimiter of the collection format; any format other than
   * the four handled here throws IllegalArgumentException.
   */
  protected List<String> splitQueryString( String queryParameterValue ) {
    String delimiter;
    switch ( _collectionFormat ) {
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
        // String.split takes a regular expression, so the pipe is escaped to match a literal '|'.
        delimiter = "\\|";
        break;
      default:
        throw new IllegalArgumentException( "Unexpected format " + _collectionFormat );
    }

    // String.split drops trailing empty strings, so with csv "a,,b," gives ["a", "", "b"].
    return Arrays.asList( queryParameterValue.split( delimiter ) );
  }

  /**
   * Each constraint validator checks the whole converted value against the raw string, and each of
   * its errors becomes a separate issue; custom validators then run, either on the whole value or
   * element by element.
   */
  protected void validateConstraints(String rawParameter, List<String> rawParameterValues, Object convertedValue, RequestValidationResult validationResult) {
    for ( ConstraintValidator cv : _constraintValidators ) {
      List<ConstraintValidationError> errors = cv.validateValue( rawParameter, convertedValue );
      for ( ConstraintValidationError error : errors ) {
        validationResult.addIssue( new ParameterValidationIssue(
            _parameter.getName(), _parameter.getIn(),
            error
        ) );
      }
    }

    // The validator context is built only when there is at least one custom validator, and it is
    // shared by all of them.
    if ( ! this._customValidators.isEmpty() ) {
      ParameterValidatorContextImpl validatorContext = new ParameterValidatorContextImpl( _operation, _parameter, null, validationResult );
      for ( SwaggerParameterValidator parameterValidator : this._customValidators ) {

        // An items validator works on elements rather than on the whole value, so it is handed the
        // list and the aligned raw strings.
        if (parameterValidator instanceof CustomItemsValidator) {
          executeItemValidators(rawParameterValues, (List<Object>)convertedValue, (CustomItemsValidator) parameterValidator, validationResult);

        } else {
          parameterValidator.validate(rawParameter, convertedValue, validatorContext);
        }
      }
    }
  }

  /**
   * Runs every item validator on each element paired with its own raw string, using a context that
   * carries the parameter's items definition so issues refer to the element schema.
   */
  private void executeItemValidators(List<String> rawParameterValues, List<Object> deserializedValue, CustomItemsValidator customItemsValidator, RequestValidationResult validationResult) {
    ParameterValidatorContextImpl validatorContext = new ParameterValidatorContextImpl( _operation, _parameter, _parameter.getItems(), validationResult );

    for ( int i=0; i < deserializedValue.size(); i++ ) {
      for ( SwaggerParameterValidator itemValidator : customItemsValidator.getItemValidators() ) {
        itemValidator.validate( rawParameterValues.get( i ), deserializedValue.get( i ), validatorContext );
      }
    }
  }

  /**
   * Type name shown in conversion issues: the gw type if set, else the format, else the plain JSON
   * type name.
   */
  private String formatName() {
    if ( _formattedJsonType.getGwType() != null ) {
      return _formattedJsonType.getGwType();
    }

    if ( _formattedJsonType.getFormat() != null ) {
      return _formattedJsonType.getFormat();
    }

    return _formattedJsonType.getJsonType().getName();
  }

}
