/*
 * Configures a phone data type whose persistence, presentation and constraints handlers all share
 * the customization name PhoneDataType returned by getDataTypeCustomizationName. Two settable
 * property names, one for the phone country code and one for the extension, reach the constraints
 * handler in a map, and presentation and constraints use the inherited validator name and logical
 * size. Each getter builds a new handler on every call.
 */
package gw.datatype.impl;

import com.elnovio.pl.metadata.datatype2.fieldvalidator.CustomizableDataTypeNames;
import com.elnovio.pl.metadata.datatype2.fieldvalidator.FieldValidatorsLoader;
import com.elnovio.pl.metadata.datatype2.impl.FieldValidatorBasedEncryptableStringDataTypeDef;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.constraints.LocalizedFieldValidatorBasedStringConstraintsHandler;
import gw.datatype.def.IDataTypeDef;
import gw.datatype.def.IDataTypeDefValidationErrors;
import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.persistence.PhoneDataTypePersistenceHandler;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.HashMap;

import manifold.internal.runtime.Bootstrap;

import typekey.Country;

public class PhoneDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef implements IDataTypeDef, IGosuClassObject {

  String _countryProperty;
  String _extension;

  static {
    Bootstrap.init();
  }

  public IDataTypePersistenceHandler getPersistenceHandler() {
    // Persistence receives the inherited encryption, whitespace-trimming and linguistic settings
    // but no size.
    return new PhoneDataTypePersistenceHandler(getDataTypeCustomizationName(), getEncryption(), getTrimWhitespace(), getLinguistic());
  }

  public IDataTypePresentationHandler getPresentationHandler() {
    // Presentation is built from the customization name, validator and logical size only, without
    // the country code or extension properties.
    return new FieldValidatorBasedPresentationHandler(getDataTypeCustomizationName(), getValidator(), getLogicalSize());
  }

  public IDataTypeConstraintsHandler getConstraintsHandler() {
    HashMap map = new HashMap();
    // The constraints handler looks these values up by the keys phonecountrycodeProperty and
    // extensionProperty; either is null if its setter was never called.
    map.put("phonecountrycodeProperty", _countryProperty);
    map.put("extensionProperty", _extension);
    HashMap propertyMap = map;

    return new LocalizedFieldValidatorBasedStringConstraintsHandler(getDataTypeCustomizationName(), getValidator(), getLogicalSize(), propertyMap);
  }

  public void validate(IPropertyInfo property, IDataTypeDefValidationErrors errors) {
    // Resolves the validator definition named by getValidator from the field validator set for no
    // country; the definition itself is discarded.
    FieldValidatorsLoader.getInstance().getFieldValidatorForCountry((Country) null).getValidatorDefByName(getValidator());
  }

  public String getPhonecountrycodeProperty() {
    return _countryProperty;
  }

  public void setPhonecountrycodeProperty(String country) {
    this._countryProperty = country;
  }

  public String getExtensionProperty() {
    return _extension;
  }

  public void setExtensionProperty(String sizeProperty) {
    this._extension = sizeProperty;
  }

  protected String getDataTypeCustomizationName() {
    return CustomizableDataTypeNames.PhoneDataType;
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }

}
