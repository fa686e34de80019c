/*
 * Checks string values with a country-specific field validator before the base string constraints
 * run. Each constructor stores a datatype name, an optional validator name, an optional length
 * override and the name of a property that yields a country. The base length comes from
 * resolveLength. For each check, getFieldValidatorForCountry reads that property off the context
 * object, turns it into a Country and builds a FieldValidatorInfo with the overrides applied.
 * validateUserInput always runs the format check, while validateValue runs it only when
 * StrictDataTypes is on.
 */
package gw.datatype.constraints;

import com.elnovio.pl.metadata.datatype.ValidatorDef;
import com.elnovio.pl.metadata.datatype2.fieldvalidator.FieldValidatorInfo;
import com.elnovio.pl.metadata.datatype2.fieldvalidator.FieldValidatorsLoader;

import gw.api.system.BooleanParameterKey;
import gw.api.system.PLConfigParameters;
import gw.config.CommonServices;
import gw.datatype.handler.IDelayedConstraintsHandler;
import gw.datatype.impl.StringConstraintsHandler;
import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.parser.coercers.RuntimeCoercer;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ReflectUtil;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.HashMap;
import java.util.Map;

import manifold.internal.runtime.Bootstrap;

import typekey.Country;

public class LocalizedFieldValidatorBasedStringConstraintsHandler extends StringConstraintsHandler
    implements IDelayedConstraintsHandler, IGosuClassObject
{

  /**
   * Name of the property read from the context object to find the country, not a country value
   * itself; null means the default validator is used.
   */
  String _country = null;
  String _validatorOverrideName = null;
  String _dataTypeName = null;
  Integer _lengthOverride = null;
  /**
   * Passed to every validateFormat call; the String-country constructor leaves it empty.
   */
  Map<Object, Object> _propertyMap = null;

  static {
    // Runs once when the class is loaded, before any constructor can call the static
    // resolveLength.
    Bootstrap.init();
  }

  public LocalizedFieldValidatorBasedStringConstraintsHandler(String dataTypeName, String validatorOverrideName, Integer lengthOverride, Map<Object, Object> properties)
  {
    // resolveLength is static because the super call runs before any field of this object is set.
    super(resolveLength(dataTypeName, lengthOverride));
    // A non-String value under "countryproperty" is coerced to a String, and a missing key leaves
    // _country null.
    Object countryValue = properties.get("countryproperty");
    //convert object to string if necessary
    _country = !(countryValue instanceof String) && countryValue != null
            ? CommonServices.getCoercionManager().makeStringFrom(countryValue)
            : (String) countryValue;

    _validatorOverrideName = validatorOverrideName;
    _dataTypeName = dataTypeName;
    _lengthOverride = lengthOverride;
    _propertyMap = properties;
  }

  public LocalizedFieldValidatorBasedStringConstraintsHandler(String dataTypeName, String validatorOverrideName, Integer lengthOverride, String country)
  {
    super(resolveLength(dataTypeName, lengthOverride));
    _country = country;
    _validatorOverrideName = validatorOverrideName;
    _dataTypeName = dataTypeName;
    _lengthOverride = lengthOverride;
    _propertyMap = new HashMap<>();
  }

  /**
   * An override wins, so an override of 20 gives 20; otherwise the length comes from a
   * FieldValidatorInfo built with a null country.
   */
  private static Integer resolveLength(String dataTypeName, Integer lengthOverride) {
    Integer length;
    if (lengthOverride == null) {
      FieldValidatorInfo info = new FieldValidatorInfo(dataTypeName, (Country) null);
      length = info == null ? (Integer) null : info.getLength();
    } else {
      length = lengthOverride;
    }

    return length;
  }

  public void validateUserInput( Object ctx, IPropertyInfo whichProperty, String strValue )
  {
    // The format check runs before the base string checks.
    FieldValidatorInfo fieldValidator = getFieldValidatorForCountry(ctx);
    fieldValidator.validateFormat(whichProperty, ctx, strValue, _propertyMap);

    super.validateUserInput(ctx, whichProperty, strValue);
  }

  public void validateValue( Object ctx, IPropertyInfo whichProperty, Object value )
  {
    BooleanParameterKey key = PLConfigParameters.StrictDataTypes;
    // A null key or a null parameter value both count as non-strict.
    Boolean b = (Boolean)(key == null ? (Object)null : key.getValue());
    boolean isStrict = b == null ? false : b.booleanValue();
    if(isStrict) {
      FieldValidatorInfo fieldValidator = getFieldValidatorForCountry(ctx);
      fieldValidator.validateFormat(whichProperty, ctx, value.toString(), _propertyMap);
    }

    super.validateValue(ctx, whichProperty, value);
  }

  public FieldValidatorInfo getFieldValidatorForCountry(Object ctx)
  {
    String countryProperty = _country;
    Country country = null;
    String dataTypeName = _dataTypeName;

    if (countryProperty != null) {
      Object target = ctx;
      // With a null context no property can be read, so the country stays null.
      Object countryValue = target == null ? (Object)null : ReflectUtil.getProperty(target, countryProperty);
      //coerce value to Country if necessary
      country = !(countryValue instanceof Country) && countryValue != null
              ? (Country) TypeAsTransformer.coerceValue(
                      countryValue,
                      TypeSystem.getByFullName("typekey.Country", "_default_"),
                      RuntimeCoercer.instance())
              : (Country) countryValue;
    }

    // Built again on every call, so it follows the context's current country.
    FieldValidatorInfo fieldValidator = new FieldValidatorInfo(_dataTypeName, country);
    // The named validator is looked up among the country's validators; if that name is not found,
    // the default validator from FieldValidatorInfo is kept.
    if(_validatorOverrideName != null){
      // apply the named validator for this country, if one exists
      ValidatorDef validator = FieldValidatorsLoader.getInstance().getFieldValidatorForCountry(country).getValidatorDefByName( _validatorOverrideName);
      if (validator!=null){
        fieldValidator.setValidator(validator);
      }
    }
    // The length override is applied after the validator is chosen, so it replaces whatever length
    // that validator has.
    if(_lengthOverride != null){
      fieldValidator.setLength(_lengthOverride);
    }

    return fieldValidator;
  }

  @Override
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
