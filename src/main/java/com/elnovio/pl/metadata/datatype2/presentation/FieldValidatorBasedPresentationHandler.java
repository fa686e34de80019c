/*
 * Supplies the display format, input mask, placeholder character and regex pattern for a field,
 * reading them from one FieldValidatorInfo built at construction. That info starts from the data
 * type name, may have its validator replaced by a validator def looked up by name, and then gets
 * the length override. The four getters ignore their object and property arguments, so every field
 * using an instance gets the same values.
 */
package com.elnovio.pl.metadata.datatype2.presentation;

import com.elnovio.pl.metadata.datatype.ValidatorDef;
import com.elnovio.pl.metadata.datatype2.fieldvalidator.FieldValidatorInfo;
import com.elnovio.pl.metadata.datatype2.fieldvalidator.FieldValidatorsLoader;

import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.handler.IStringPresentationHandler;
import gw.lang.reflect.IPropertyInfo;

public class FieldValidatorBasedPresentationHandler implements IStringPresentationHandler, IDataTypePresentationHandler {
  private final FieldValidatorInfo _fieldValidatorInfo;

  /**
   * Constructors without a data type name pass null for it, and all of them chain to the
   * four-argument constructor.
   */
  public FieldValidatorBasedPresentationHandler(String validatorOverrideName) {
    this (null, validatorOverrideName);
  }

  public FieldValidatorBasedPresentationHandler(String dataTypeName, String validatorOverrideName) {
    this (dataTypeName, validatorOverrideName, null);
  }

  public FieldValidatorBasedPresentationHandler(String validatorOverrideName, Integer lengthOverride) {
    this (null, validatorOverrideName, lengthOverride);
  }

  public FieldValidatorBasedPresentationHandler(String dataTypeName, String validatorOverrideName, Integer lengthOverride) {
    _fieldValidatorInfo = new FieldValidatorInfo(dataTypeName, null);

    // The override validator is looked up among the validators for a null country. An unknown name
    // leaves the data type's own validator in place.
    if (validatorOverrideName != null) {
      final ValidatorDef validatorDefOverride = FieldValidatorsLoader.getInstance().getFieldValidatorForCountry(null)
          .getValidatorDefByName(validatorOverrideName);
      if (validatorDefOverride != null) {
        _fieldValidatorInfo.setValidator(validatorDefOverride);
      }
    }

    // Called even when lengthOverride is null; what a null length does is left to
    // FieldValidatorInfo.
    _fieldValidatorInfo.setLength(lengthOverride);
    // this overrides the length in the validator
  }

  @Override
  public String getDisplayFormat(Object theObj, IPropertyInfo pi) {
    return _fieldValidatorInfo.getDisplayFormat();
  }

  @Override
  public String getInputMask(Object theObj, IPropertyInfo pi) {
    return _fieldValidatorInfo.getInputMask();
  }

  @Override
  public String getPlaceholderChar(Object theObj, IPropertyInfo pi) {
    return _fieldValidatorInfo.getPlaceholderChar();
  }

  @Override
  public String getRegexPattern(Object theObj, IPropertyInfo pi) {
    return _fieldValidatorInfo.getRegexPattern();
  }
}
