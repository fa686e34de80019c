/*
 * Acts as the root node of a field validators file, accepting at most one DataTypes child and any
 * number of ValidatorDef children, the latter keyed case-insensitively by name. mergeExtensions
 * folds another file's entries into this one, and the extension wins on name clashes. A lookup
 * that misses locally falls back to the loader's set for a null country, unless this instance is
 * flagged as default.
 */
package com.elnovio.pl.metadata.datatype;

import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.metadata.datatype2.fieldvalidator.FieldValidatorsLoader;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.util.CaseInsensitiveHashMap;
import gw.xml.parser2.BaseAbstractNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Utility class to wrap the start element and provide lookup utilities for DataTypeCustomization and ValidatorDef.
 */
public class FieldValidators extends BaseAbstractNode implements ParentNode {
  private DataTypes _dataTypes;
  /**
   * When true, a lookup that misses returns null instead of consulting the loader's null-country
   * set.
   */
  private boolean _isDefault = false;
  private Map<String, ValidatorDef> _validators = new CaseInsensitiveHashMap<String, ValidatorDef>();

  public void addChild(Object obj) {
    if (obj instanceof DataTypes) {
      if (_dataTypes != null) {
        throw new IllegalArgumentException("The DataTypes element can only be defined once in the field validators file");
      }
      _dataTypes = (DataTypes) obj;
    } else if (obj instanceof ValidatorDef) {
      ValidatorDef validator = (ValidatorDef) obj;
      // A later validator with the same name replaces the earlier one.
      _validators.put(validator.getName(), validator);
    } else {
      throw new IllegalArgumentException("The FieldValidators element can only contain children of type DataTypes or ValidatorDef");
    }
  }

  /**
   * A description missing from the language properties only logs a warning, while a value that
   * Pattern.compile rejects adds an error. Catching Throwable also records a null value, which
   * makes Pattern.compile throw NullPointerException.
   */
  public List<String> validateProperties() {
    List<String> errors = new ArrayList<String>();

    for (ValidatorDef validator : _validators.values()) {
      String description = validator.getDescription();
      if (!PLDependencies.getLanguages().hasProperty(description)) {
        LoggerCategory.CONFIG.warn("Field validator " + validator.getName() +
                ": specifies a description " + description + " that was not found in display.properties.");
      }

      try {
        String regexp = validator.getValue();
        Pattern.compile(regexp);
      } catch (Throwable e) {
        errors.add("Field validator " + validator.getName() + ": " + e.getMessage());
      }
    }

    return errors;
  }

  public void mergeExtensions(FieldValidators extensions) {
    // If only the extension has DataTypes, this instance takes the extension's object as its own.
    if (extensions._dataTypes != null) {
      if (_dataTypes != null) {
        _dataTypes.mergeExtensions(extensions._dataTypes);
      } else {
        _dataTypes = extensions._dataTypes;
      }
    }
    _validators.putAll(extensions._validators);
  }

  public DataTypeCustomization getDataTypeCustomization(String typeName) {

    // For example, typeName "phone" absent here with _isDefault false leaves result null, so the
    // loader's null-country set is asked and its answer, possibly null, is returned.
    DataTypeCustomization result = _dataTypes == null ? null : _dataTypes.getDataTypeCustomization(typeName);
    if (result == null && ! _isDefault){
      result = FieldValidatorsLoader.getInstance().getFieldValidatorForCountry(null).getDataTypeCustomization(typeName);
    }
    return result;
  }

  public ValidatorDef getValidatorDefByName(String validatorName) {
    ValidatorDef result = _validators.get(validatorName);
    if (result == null && !_isDefault){
      result =  FieldValidatorsLoader.getInstance().getFieldValidatorForCountry(null).getValidatorDefByName(validatorName);
    }
    return result;
  }

  /**
   * The validators declared in this file, by name; the default file's validators are not included.
   */
  public Map<String, ValidatorDef> getValidators() {
    return _validators;
  }

  public boolean isDefault() {
    return _isDefault;
  }

  public void setDefault(boolean aDefault) {
    _isDefault = aDefault;
  }
}
