/*
 * Resolves one data type's customization for a country into length, scale, precision, and the
 * settings of its validator. The constructor reads the customization and looks up its named
 * validator, and setValidator can replace that validator afterwards. Callers then read formats,
 * masks, precision and scale, or the numeric range. validateFormat checks a string against the
 * validator's regular expression through PerlUtil.
 */
package com.elnovio.pl.metadata.datatype2.fieldvalidator;

import com.elnovio.commons.util.PerlUtil;
import com.elnovio.pl.metadata.datatype.DataTypeCustomization;
import com.elnovio.pl.metadata.datatype.FieldValidators;
import com.elnovio.pl.metadata.datatype.ValidatorDef;
import com.elnovio.pl.metadata.datatype2.PLDataTypeException;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.typelist.tl.Country;

import gw.api.util.Range;
import gw.lang.reflect.IPropertyInfo;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;
import org.apache.oro.text.regex.MalformedPatternException;

public class FieldValidatorInfo {
    private String _validatorName;
    private String _pattern;
    private String _errorDescription;
    /**
     * Floor and ceiling are kept as text and parsed on each range call, so the same bounds can
     * yield BigDecimal, Long or Integer ranges.
     */
    private String _floor;
    private String _ceiling;
    private Integer _length;
    private Integer _scale;
    private Integer _appScale;
    private Integer _precision;
    private String _inputMask;
    private String _placeholderChar;
    private String _displayFormat;

    /**
     * A null country, or one with no country file, uses the default validator set. With no
     * customization for the data type every field stays null, so there is no pattern check and
     * precision, scale and bounds are all null.
     */
    public FieldValidatorInfo(String dataTypeName, Country country) {
        FieldValidators fv = FieldValidatorsLoader.getInstance().getFieldValidatorForCountry(country);
        DataTypeCustomization dataTypeCustomization = fv.getDataTypeCustomization(dataTypeName);
        if (dataTypeCustomization != null) {
            _length = dataTypeCustomization.getLength();
            _scale = dataTypeCustomization.getScale();
            _appScale = dataTypeCustomization.getAppscale();
            _precision = dataTypeCustomization.getPrecision();
            String validator = dataTypeCustomization.getValidator();
            if (validator != null) {
                ValidatorDef validatorDef = FieldValidatorsLoader.getInstance().getFieldValidatorForCountry(country).getValidatorDefByName(validator);
                if (validatorDef == null) {
                    // A customization that names an unknown validator stops construction with an
                    // IllegalStateException.
                    throw new IllegalStateException("Validator \"" + validator + "\", used by data type customization \"" + dataTypeName + "\", does not exist.");
                }
                setValidator(validatorDef);
            }

            // check that the scale (from the database) is at least as big as the app scale
            if ((_scale != null) && (_appScale != null) && _scale < _appScale) {
                throw new IllegalStateException("Application scale cannot be greater than database scale. App scale: "
                        + _appScale + "; DB scale: " + _scale);
            }
        }
    }

    public void validateFormat(IPropertyInfo property, String strValue) {
        // With no validator pattern, or blank input, the format check passes without testing
        // anything.
        if (_pattern == null) {
            return;
        }
        if (StringUtils.isBlank(strValue)) {
            return;
        }
        try {
            if (!PerlUtil.instance().matches(strValue, _pattern)) {
                // The error description is used as a locale key, filled with the property name (or
                // null) and the rejected value.
                throw new PLDataTypeException(property, strValue,
                        PLDependencies.getLocales().getProperty(_errorDescription,
                                property == null ? null : property.getName(), strValue), _errorDescription);
            }
        } catch (MalformedPatternException mpe) {
            // A configured pattern that does not compile counts as a configuration error, not as
            // invalid user input.
            throw new IllegalStateException("The pattern \"" + _pattern + "\" for type \""
                    + _validatorName + "\" is not a valid regular expression");
        }
    }

    public Integer getLength() {
        return _length;
    }

    public String getDisplayFormat() {
        return _displayFormat;
    }

    public String getInputMask() {
        return _inputMask;
    }

    public String getPlaceholderChar() {
        return _placeholderChar;
    }

    /**
     * The application drops (scale - appScale) fraction digits, so precision falls by the same
     * amount: precision 10, scale 4, appScale 2 gives 8. A null app scale means no change, and a
     * null scale counts as 0.
     */
    public Integer getAppPrecision() {
        Integer precision = _precision;
        if (precision != null) {
            int scale = _scale == null ? 0 : (int) _scale;
            int appScale = _appScale == null ? scale : (int) _appScale;
            precision = precision - (scale - appScale);
        }
        return precision;
    }

    public int getDbPrecision() {
        return _precision == null ? 0 : (int) _precision;
    }

    public Integer getAppScale() {
        // When no application scale is configured, the database scale is used.
        return _appScale != null ? _appScale : _scale;
    }

    public int getDbScale() {
        return _scale == null ? 0 : (int) _scale;
    }

    public Range<BigDecimal> getDecimalRange() {
        // A non-numeric floor or ceiling throws NumberFormatException here, and a missing one
        // gives a null bound.
        return Range.closed(_floor == null ? null : new BigDecimal(_floor), _ceiling == null ? null : new BigDecimal(_ceiling));
    }

    public final void setLength(Integer length) {
        _length = length;
    }

    /**
     * Replaces every validator-derived field, including setting the pattern and bounds to whatever
     * the definition holds; length, scale and precision are left as they were.
     */
    public final void setValidator(ValidatorDef validatorDef) {
        _validatorName = validatorDef.getName();
        _pattern = validatorDef.getValue();
        _errorDescription = validatorDef.getDescription();
        _floor = validatorDef.getFloor();
        _ceiling = validatorDef.getCeiling();
        _inputMask = validatorDef.getInputmask();
        _placeholderChar = validatorDef.getPlaceholderChar();
        _displayFormat = validatorDef.getFormat();
    }

    public Range<Long> getLongRange() {
        // A floor or ceiling written with a fraction, such as 0.5, throws NumberFormatException
        // here even though getDecimalRange accepts it.
        return Range.closed(_floor == null ? null : new Long(_floor), _ceiling == null ? null : new Long(_ceiling));
    }

    public Range<Integer> getIntegerRange() {
        return Range.closed(_floor == null ? null : new Integer(_floor), _ceiling == null ? null : new Integer(_ceiling));
    }
}
