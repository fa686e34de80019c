/*
 * Configures a localized string data type from two settable properties, a country property name
 * and a size, and builds its handlers from them. The size feeds the varchar persistence handler,
 * the presentation handler and the constraints handler; the country property name goes to
 * presentation directly and to constraints inside a map. Presentation and constraints handlers are
 * named with the literal LocalizedString, while getDataTypeCustomizationName returns null.
 */
package gw.datatype.impl;

import com.elnovio.pl.metadata.datatype2.fieldvalidator.FieldValidatorsLoader;
import com.elnovio.pl.metadata.datatype2.impl.FieldValidatorBasedEncryptableStringDataTypeDef;

import gw.datatype.constraints.LocalizedFieldValidatorBasedStringConstraintsHandler;
import gw.datatype.def.IDataTypeDef;
import gw.datatype.def.IDataTypeDefValidationErrors;
import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.presentation.LocalizedFieldValidatorBasedPresentationHandler;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.HashMap;

import manifold.internal.runtime.Bootstrap;

import typekey.Country;

public class LocalizedStringDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef implements IDataTypeDef, IGosuClassObject {

  String _countryProperty;
  /**
   * Stays 0 until setSize is called; getSize returns this field rather than any inherited size.
   */
  int _sizeProperty = 0;

  static {
    Bootstrap.init();
  }

  public IDataTypePersistenceHandler getPersistenceHandler() {
    return new VarcharPersistenceHandler(getEncryption(), getTrimWhitespace(), getLinguistic(), getSize());
  }

  public IDataTypePresentationHandler getPresentationHandler() {
    return new LocalizedFieldValidatorBasedPresentationHandler(
            "LocalizedString", getValidator(), getSize(), getCountryProperty()
    );
  }

  public IDataTypeConstraintsHandler getConstraintsHandler() {
    HashMap map = new HashMap();
    // The constraints handler reads the country property name under the key countryproperty; the
    // value is null if setCountryProperty was never called.
    map.put("countryproperty", _countryProperty);
    HashMap propertyMap = map;

    return new LocalizedFieldValidatorBasedStringConstraintsHandler(
            "LocalizedString", getValidator(), getSize(), propertyMap);
  }

  public void validate(IPropertyInfo property, IDataTypeDefValidationErrors errors) {
    // Resolves the validator definition named by getValidator from the field validator set with no
    // country; the returned definition is not kept.
    FieldValidatorsLoader.getInstance().getFieldValidatorForCountry((Country) null).getValidatorDefByName(getValidator());
  }

  public String getCountryProperty() {
    return _countryProperty;
  }

  public void setCountryProperty(String country) {
    this._countryProperty = country;
  }

  public int getSize() {
    return _sizeProperty;
  }

  public void setSize(int sizeProperty) {
    this._sizeProperty = sizeProperty;
  }

  protected String getDataTypeCustomizationName() {
    return null;
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }

}
