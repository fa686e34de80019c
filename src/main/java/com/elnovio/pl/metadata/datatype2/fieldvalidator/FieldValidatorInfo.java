/*
 * Holds one data type's field-validator settings for a country, read at construction from the
 * loader's data type customization and from the validator definition it names, if any. Callers use
 * it to check string input against a regex or Gosu validator, to get input mask, display and
 * presentation settings, and to derive database and UI precision and scale. Floor and ceiling are
 * kept as strings and parsed into decimal, long or integer ranges only when asked. The Gosu
 * validator and presentation handler are thread-local holders taken from the validator definition.
 */
package com.elnovio.pl.metadata.datatype2.fieldvalidator;

import com.elnovio.commons.util.PerlUtil;
import com.elnovio.pl.metadata.datatype.DataTypeCustomization;
import com.elnovio.pl.metadata.datatype.ValidatorDef;
import com.elnovio.pl.metadata.datatype2.PLDataTypeException;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.util.Range;
import gw.api.validation.IFieldValidationResult;
import gw.api.validation.IFieldValidator;
import gw.api.validation.IPresentationHandler;
import gw.api.validation.PresentationLevel;
import gw.api.validation.PresentationType;
import gw.api.validation.ValidationLevel;
import gw.api.validation.ValidationType;
import gw.lang.reflect.IPropertyInfo;
import gw.pl.logging.LoggerCategory;

import java.math.BigDecimal;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.apache.oro.text.regex.MalformedPatternException;
import org.slf4j.Logger;

import typekey.Country;

/**
 * <code>FieldValidatorInfo</code> represents a configured field validator, built from the
 * data type customization of a data type and the validator it refers to.
 */
public class FieldValidatorInfo
{
  private static final Logger logger = LoggerCategory.CONFIG;

  private String _validatorName;
  private String _pattern;
  private String _errorDescription;
  private String _floor;
  private String _ceiling;
  private Integer _length;
  @Nullable
  private Integer _scale;   //Database scale
  @Nullable
  private Integer _appScale; //UI scale
  private Integer _precision;

  private String _inputMask;
  private String _placeholderChar;
  private String _displayFormat;

  private ValidationType _validationType;
  private ValidationLevel _validationLevel;

  private PresentationType _presentationType;
  private PresentationLevel _presentationLevel;

  /**
   * Null until setValidator runs; each get() returns the calling thread's instance.
   */
  private ThreadLocal<IFieldValidator> _gosuFieldValidator;
  private ThreadLocal<IPresentationHandler> _gosuPresentationHandler;

  private String _dataTypeName;

  /**
   * A null country uses the loader's default validators. If there is no customization for the data
   * type, every setting stays null. Throws IllegalStateException when the named validator is not
   * defined or when the app scale exceeds the database scale.
   */
  public FieldValidatorInfo(String dataTypeName, Country country)
  {
    this._dataTypeName = dataTypeName;
    DataTypeCustomization dataTypeCustomization = FieldValidatorsLoader.getInstance().getFieldValidatorForCountry(country).getDataTypeCustomization(dataTypeName);
    if (dataTypeCustomization != null) {
      _length = dataTypeCustomization.getLength();
      _scale = dataTypeCustomization.getScale();
      _appScale = dataTypeCustomization.getAppscale();
      _precision = dataTypeCustomization.getPrecision();
      String validator = dataTypeCustomization.getValidator();
      if (validator != null) {
        ValidatorDef validatorDef = FieldValidatorsLoader.getInstance().getFieldValidatorForCountry(country).getValidatorDefByName(validator);
        if (validatorDef == null) {
          throw new IllegalStateException("Validator " + '"' + validator + '"' + ", used by data type customization " + '"' + dataTypeName + '"' + ", does not exist.");
        }
        setValidator(validatorDef);
      }

      // For example, scale 2 with app scale 4 is rejected, while scale 4 with app scale 2 is
      // accepted.
      if (_scale != null && _appScale != null && _scale < _appScale) {
        throw new IllegalStateException("Application scale cannot be greater than database scale. App scale: " + _appScale + "; DB scale: " +
            _scale);
      }
    }
  }


  public void validateFormat(IPropertyInfo property, Object valueOwner, String strValue) {
    validateFormat(property, valueOwner, strValue, null);
  }

  public String getRegexPattern() {
    return _validationType == ValidationType.REGEX ? _pattern : null;
  }


  public void validateFormat(IPropertyInfo property, Object valueOwner, String strValue, Map params) {
    // Nothing is checked without a pattern, even for GOSU validation, which otherwise doesn't read
    // the pattern.
    if (_pattern == null)
      return;
    // Null, empty and whitespace-only input always passes here; required-ness is left to other
    // checks.
    if (StringUtils.isBlank(strValue))
      return;
    try {
      if (_validationType == ValidationType.GOSU) {
        IFieldValidationResult validationResult = _gosuFieldValidator.get().validate(strValue, valueOwner, params);
        // Under STRICT level, warnings reject the value as well as errors. Only the first message
        // of that kind is reported. At other levels, warnings are ignored.
        if (_validationLevel == ValidationLevel.STRICT) {
          if (validationResult != null) {
            if (validationResult.hasErrors()) {
              throw new PLDataTypeException(property, strValue, validationResult.getErrors().get(0), validationResult.getErrors().get(0));
            }
            if (validationResult.hasWarnings()) {
              throw new PLDataTypeException(property, strValue, validationResult.getWarnings().get(0), validationResult.getWarnings().get(0));
            }
          }
        } else {
          if (validationResult != null && validationResult.hasErrors()) {
            throw new PLDataTypeException(property, strValue, validationResult.getErrors().get(0), validationResult.getErrors().get(0));
          }
        }
      } else if (_validationType == ValidationType.REGEX) {
        // The error text is looked up by the _errorDescription key, with the property name (or
        // null) and the raw input as arguments. The key itself is passed as the second message
        // value.
        if (!PerlUtil.instance().matches(strValue, _pattern)) {
          throw new PLDataTypeException(property, strValue,
              PLDependencies.getLanguages().getProperty(_errorDescription, new Object[]{property == null ? null : property.getName(), strValue}),
              _errorDescription);
        }
      }
    } catch (PatternSyntaxException | MalformedPatternException mpe) {
      // A bad pattern surfaces as IllegalStateException naming the validator, not as a validation
      // failure of the input.
      throw new IllegalStateException("The pattern " + '"' + _pattern + '"' + " for type " + '"' + _validatorName + '"' + " is not a valid regular expression");
    }
  }

  public Integer getLength() {
    return _length;
  }

  public String getDisplayFormat() {
    return _displayFormat;
  }

  public PresentationLevel getPresentationLevel() {
    return _presentationLevel;
  }

  public PresentationType getPresentationType() {
    return _presentationType;
  }

  public IPresentationHandler getGosuPresentationHandler() {
    return _gosuPresentationHandler.get();
  }


  public String getInputMask() {
    return _inputMask;
  }

  public String getPlaceholderChar() {
    return _placeholderChar;
  }

  public Integer getAppPrecision() {
    // For example, precision 18, scale 6 and app scale 2 give 18 - (6 - 2) = 14. Without an app
    // scale it equals the scale, so precision is unchanged. A null precision stays null.
    Integer precision = _precision;
    if (precision != null) {
      int scale = _scale == null ? 0 : _scale;
      int appScale = _appScale == null ? scale : _appScale;
      precision = precision - (scale - appScale);
    }
    return precision;
  }

  public int getDbPrecision() {
    // Unlike getAppPrecision, missing values become 0 here, not null.
    return _precision == null ? 0 : _precision;
  }

  @Nullable
  public Integer getAppScale() {
    logger.trace("Getting appscale value for validator '{}' of data type '{}'", _validatorName, _dataTypeName);
    // The trace logs record which source the value came from: appScale first, then scale,
    // otherwise null.
    if (_appScale != null) {
      logger.trace("'appScale' parameter found in FieldValidatorInfo, returning {}", _appScale);
      return _appScale;
    }
    if (_scale != null){
      logger.trace("'appScale' parameter not found in FieldValidatorInfo, returning 'scale' instead: {}", _scale);
      return _scale;
    }
    logger.trace("Both 'appScale' and 'scale' not found in FieldValidatorInfo, returning null");
    return null;
  }

  public int getDbScale() {
    // 0 when no database scale is configured.
    return _scale == null ? 0 : _scale;
  }

  /**
   * Bounds are parsed on every call. Non-numeric text throws NumberFormatException, and a missing
   * bound is passed to Range.closed as null.
   */
  public Range<BigDecimal> getDecimalRange() {
    return Range.closed(
        _floor == null ? null : new BigDecimal(_floor),
        _ceiling == null ? null : new BigDecimal(_ceiling)
    );
  }

  public final void setLength(Integer length) {
    this._length = length;
  }

  /**
   * Overwrites every validator-derived field. Length, scale and precision from the customization
   * are left untouched.
   */
  public final void setValidator(ValidatorDef validatorDef) {
    this._validatorName = validatorDef.getName();
    this._pattern = validatorDef.getValue();
    this._errorDescription = validatorDef.getDescription();
    this._floor = validatorDef.getFloor();
    this._ceiling = validatorDef.getCeiling();
    this._inputMask = validatorDef.getInputmask();
    this._placeholderChar = validatorDef.getPlaceholderChar();
    this._displayFormat = validatorDef.getFormat();
    this._validationType = validatorDef.getValidationType();
    this._validationLevel = validatorDef.getValidationLevel();
    this._gosuFieldValidator = validatorDef.getGosuValidator();

    this._presentationLevel = validatorDef.getFormatLevel();
    this._presentationType = validatorDef.getFormatType();
    this._gosuPresentationHandler = validatorDef.getGosuPresentator();
  }

  public Range<Long> getLongRange() {
    // Long.valueOf rejects decimal text such as "1.5" with NumberFormatException. The same applies
    // to getIntegerRange, which also rejects values outside int.
    return Range.closed(_floor == null ? null : Long.valueOf(_floor),
        _ceiling == null ? null : Long.valueOf(_ceiling));
  }

  public Range<Integer> getIntegerRange() {
    return Range.closed(_floor == null ? null : Integer.valueOf(_floor),
        _ceiling == null ? null : Integer.valueOf(_ceiling));
  }
}
