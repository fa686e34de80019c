package com.elnovio.pl.metadata.datatype2.constraints;

import com.elnovio.pl.metadata.datatype.ValidatorDef;
import com.elnovio.pl.metadata.datatype2.fieldvalidator.FieldValidatorInfo;
import com.elnovio.pl.metadata.datatype2.fieldvalidator.FieldValidatorsLoader;

import gw.datatype.DataTypes;
import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.lang.reflect.IPropertyInfo;

import java.util.Collections;

/**
 * Constraints handler backed by the field validator configuration of a data type
 */
public class FieldValidatorBasedConstraintsHandler implements IDataTypeConstraintsHandler
{
  private final FieldValidatorInfo _fieldValidatorInfo;

  public FieldValidatorBasedConstraintsHandler(String dataTypeName, String validatorOverrideName)
  {
    this(dataTypeName, validatorOverrideName, null);
  }

  public FieldValidatorBasedConstraintsHandler(String dataTypeName, String validatorOverrideName, Integer lengthOverride)
  {
    // Starts from the data type's customization in the default validators, because no country is
    // given.
    _fieldValidatorInfo = new FieldValidatorInfo(dataTypeName, null);
    if (validatorOverrideName != null)
    {
      // The override is looked up only in the default validators. An unknown name is ignored, and
      // the data type's own validator stays in effect.
      ValidatorDef validator = FieldValidatorsLoader.getInstance().getFieldValidatorForCountry(null).getValidatorDefByName(validatorOverrideName);
      if (validator != null)
      {
        // This replaces the pattern, floor, ceiling, mask and format with the override's values.
        _fieldValidatorInfo.setValidator(validator);
      }
    }

    // Applied after the validator, so it replaces the length from the customization.
    if (lengthOverride != null)
    {
      _fieldValidatorInfo.setLength(lengthOverride);
    }
  }

  /**
   * Validates a user input value against the validation pattern specified for the datatype.
   *
   * @param ctx        ValidationContext,ignored.
   * @param property   PropertyInfo,ignored
   * @param strValue   The value to parse fetched from user input
   */
  public void validateUserInput(Object ctx, IPropertyInfo property, String strValue)
  {
    // Null or blank input passes, and so does any input when no pattern is configured.
    _fieldValidatorInfo.validateFormat(property, ctx, strValue);
  }

  /**
   * Restricts whether a value known to be of the correct type should be allowed.
   * Does not restrict user input.  Handles Object
   *
   * @param ctx        The object the property value is about to be set on where order of detection of violation is important. In a data bean, pass the bean.
   * @param property   The property for to which this value is to be set.
   * @param value      The object which is being set as a value in a datatype.
   */
  public void validateValue(Object ctx, IPropertyInfo property, Object value)
  {
    // The format of the value is only checked against the validator in strict mode.
    if(DataTypes.isStrict())
    {
      // The pattern is matched against the value's toString form, not the text the user typed.
      _fieldValidatorInfo.validateFormat(property, ctx, value.toString());
    }
  }

  /**
   * Provides ConsistencyChecker string predicates which will guarantee that values being persisted to the database
   * are valid per this handler.
   *
   * @param columnName  The source expression with which to perform constraint validation
   * @return An iterable of predicates (e.g. OracleLengthPredicate)
   */
  public Iterable<? extends CharSequence> getConsistencyCheckerPredicates(String columnName)
  {
    // This handler adds no predicates of its own. Subclasses concatenate their own predicates with
    // these.
    return Collections.emptyList();
  }

  /**
   * Provides predicates which will be validated by the Data Loader
   * @param columnName  The stringified model name (e.g. Contact.Name,'[last name followed by first name]')
   * @return An iterable of predicates (e.g. Contact.Name,'[last name followed by first name]' == Contact.Name)
   */
  public Iterable<? extends CharSequence> getLoaderValidationPredicates(String columnName)
  {
    return Collections.emptyList();
  }

  public FieldValidatorInfo getFieldValidatorInfo()
  {
    return _fieldValidatorInfo;
  }
}
