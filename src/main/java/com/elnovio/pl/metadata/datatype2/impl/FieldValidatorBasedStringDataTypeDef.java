/*
 * Base for string data types. Values are handled as String, and subclasses name the customization
 * that ties the type to a configured column. validate adds two checks to the parent's: the named
 * customization must exist, and the optional logical size must be positive and no larger than the
 * length of that customization. Logical size, trimming and linguistic settings are plain nullable
 * properties that subclasses pass to their handlers.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype.DataTypeCustomization;
import com.elnovio.pl.metadata.datatype2.fieldvalidator.FieldValidatorsLoader;

import gw.datatype.def.IDataTypeDefValidationErrors;
import gw.datatype.handler.IDataTypeValueHandler;
import gw.datatype.impl.SimpleValueHandler;
import gw.lang.reflect.IPropertyInfo;

public abstract class FieldValidatorBasedStringDataTypeDef extends FieldValidatorBasedDataTypeDef {

  public IDataTypeValueHandler getValueHandler() {
    return new SimpleValueHandler(String.class);
  }

  public void validate(IPropertyInfo property, IDataTypeDefValidationErrors errors) {
    super.validate(property, errors);

    // This stays null when the subclass returns no name, and the length comparison below is then
    // skipped.
    DataTypeCustomization dataTypeCustomization = null;
    if (getDataTypeCustomizationName() != null) {
      // The lookup goes through the loader's shared instance with null as the country argument,
      // and it happens on every validate call.
      dataTypeCustomization = FieldValidatorsLoader.getInstance().getFieldValidatorForCountry(null).getDataTypeCustomization(getDataTypeCustomizationName());
      if (dataTypeCustomization == null) {
        errors.addError("A customizable datatype " + getDataTypeCustomizationName() + " does not have a required customization specified");
      }
    }
    // A null logical size skips both size checks. The setter accepts any value, so these rules are
    // enforced only here. For example, a size of 60 against a column length of 50 fails, a size of
    // 50 passes, and a size of 0 fails the positivity check.
    if (_logicalSize != null) {
      if (_logicalSize <= 0) {
        errors.addError("Logical size must be positive.");
      }
      // If our logical size is greater than the database column could hold, that's problematic
      if (dataTypeCustomization != null && _logicalSize > dataTypeCustomization.getLength()) {
        errors.addError("Logical size must be less than or equal to its column length " + dataTypeCustomization.getLength() + ".");
      }
    }
  }

  public Integer getLogicalSize() {
    return _logicalSize;
  }

  public Boolean getTrimWhitespace() {
    return _trimWhitespace;
  }

  public void setLogicalSize(Integer logicalSize) {
    _logicalSize = logicalSize;
  }

  public void setTrimWhitespace(Boolean trimWhitespace) {
    _trimWhitespace = trimWhitespace;
  }

  public Boolean getLinguistic() {
    return _linguistic;
  }

  public void setLinguistic(Boolean linguistic) {
    _linguistic = linguistic;
  }

  /**
   * Subclasses return the key used both for the customization lookup in validate and by their
   * handlers. Returning null turns off the customization check.
   */
  protected abstract String getDataTypeCustomizationName();

  /**
   * Nullable, so an unset size means no logical size limit is checked.
   */
  private Integer _logicalSize;
  /**
   * Boxed Boolean fields are null until set, giving a third, unset state that is passed on to the
   * handlers as is.
   */
  private Boolean _trimWhitespace;
  private Boolean _linguistic;
}
