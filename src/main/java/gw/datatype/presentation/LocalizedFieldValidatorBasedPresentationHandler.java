/*
 * Chooses formatting rules per call from the country found on the context object. Each of the
 * display format, input mask and placeholder overrides calls getFieldValidatorForCountry afresh.
 * That method reads the country property by reflection and coerces it to a Country typekey. It
 * then builds a FieldValidatorInfo for the data type and country and applies the optional
 * validator name and length overrides. Nothing is cached, so a change to the context's country
 * shows up on the next call.
 */
package gw.datatype.presentation;

import com.elnovio.pl.metadata.datatype.ValidatorDef;
import com.elnovio.pl.metadata.datatype2.fieldvalidator.FieldValidatorInfo;
import com.elnovio.pl.metadata.datatype2.fieldvalidator.FieldValidatorsLoader;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.parser.coercers.RuntimeCoercer;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ReflectUtil;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

import typekey.Country;

/**
 * Presentation handler that picks the field validator by country at run-time.  In the constructor, specify the name
 * of the country property.  The presentation handler will look for a property by that name on the context object and
 * get the country from it.  It will then use the field validator for that country.
 */
public class LocalizedFieldValidatorBasedPresentationHandler extends FieldValidatorBasedPresentationHandler implements IGosuClassObject {

  /**
   * Holds the name of the property to read on the context object, not a country value. When it is
   * null, the property named "Country" is used.
   */
  String _country = null;
  /**
   * Kept so that every per-call rebuild can reapply the same overrides that were given to the
   * superclass constructor.
   */
  String _validatorOverrideName = null;
  String _dataTypeName = null;
  Integer _lengthOverride = null;

  static {
    Bootstrap.init();
  }

  public LocalizedFieldValidatorBasedPresentationHandler(String dataTypeName, String validatorOverrideName, Integer lengthOverride, String country) {
    super(dataTypeName, validatorOverrideName, lengthOverride);

    _country = country;
    _validatorOverrideName = validatorOverrideName;
    _dataTypeName = dataTypeName;
    _lengthOverride = lengthOverride;
  }


  /**
   * Country stays null when ctx is null, when its type cannot be found, or when it has no property
   * of that name. The validator is then built with a null country.
   */
  public FieldValidatorInfo getFieldValidatorForCountry(java.lang.Object ctx) {
    //The following gets the current country.
    String countryproperty = _country != null ? _country : "Country";
    String dataTypeName = _dataTypeName;
    Country country = null;

    if (ctx != null) {
      final IType type = TypeSystem.getTypeFromObject(ctx);

      if (type != null) {
        IPropertyInfo prop = ReflectUtil.findProperty(type, countryproperty);
        if (prop != null) {
          Object contextValue = ctx;
          Object countryValue = contextValue == null ? null : ReflectUtil.getProperty(contextValue, countryproperty);
          //This coerces the value to the Country typekey when it is not already one.
          country = !(countryValue instanceof Country) && countryValue != null
                    ? (Country)TypeAsTransformer.coerceValue(countryValue, TypeSystem.getByFullName("typekey.Country", "_default_"), RuntimeCoercer.instance())
                    : (Country)countryValue;
        }
      }
    }
    // The base validator comes from the data type name and the resolved country. The overrides
    // below are applied on top of it.
    FieldValidatorInfo fieldValidator = new FieldValidatorInfo(_dataTypeName, country);

    if (_validatorOverrideName != null) {
      // The override name is looked up among the validators for this country. If there is no
      // validator by that name, the validator chosen by the constructor is kept.
      ValidatorDef validator = FieldValidatorsLoader.getInstance().getFieldValidatorForCountry(country).getValidatorDefByName(_validatorOverrideName);
      if (validator != null) {
        fieldValidator.setValidator(validator);
      }

    }

    // The length override applies whether or not a validator override was found.
    if (_lengthOverride != null) {
      fieldValidator.setLength(_lengthOverride);
    }

    return fieldValidator;
  }



  @Override
  public String getDisplayFormat(Object ctx, IPropertyInfo propInfo) {
    // The validator is rebuilt from ctx on each call, so the result follows the context's current
    // country.
    FieldValidatorInfo fieldValidatorInfo = getFieldValidatorForCountry(ctx);
    return fieldValidatorInfo == null ? null : fieldValidatorInfo.getDisplayFormat();
  }

  @Override
  public String getInputMask(Object ctx, IPropertyInfo propInfo) {
    FieldValidatorInfo fieldValidatorInfo = getFieldValidatorForCountry(ctx);
    return fieldValidatorInfo == null ? null : fieldValidatorInfo.getInputMask();
  }

  @Override
  public String getPlaceholderChar(Object ctx, IPropertyInfo propInfo) {
    FieldValidatorInfo fieldValidatorInfo = getFieldValidatorForCountry(ctx);
    return fieldValidatorInfo == null ? null : fieldValidatorInfo.getPlaceholderChar();
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
