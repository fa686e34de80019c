/*
 * Defines a postal-code string data type that builds a new handler on each call, all sharing one
 * customization name and the inherited settings. The persistence handler maps values to a varchar
 * column using the inherited encryption, whitespace-trimming and linguistic flags. The
 * presentation and constraints handlers also get the validator name, the logical size and the name
 * held in the country property, so set the country property before asking for those two handlers.
 */
package gw.datatype.impl;

import com.elnovio.pl.metadata.datatype2.fieldvalidator.CustomizableDataTypeNames;
import com.elnovio.pl.metadata.datatype2.fieldvalidator.FieldValidatorsLoader;
import com.elnovio.pl.metadata.datatype2.impl.FieldValidatorBasedEncryptableStringDataTypeDef;
import com.elnovio.pl.metadata.datatype2.persistence.FieldValidatorBasedVarcharPersistenceHandler;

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

import manifold.internal.runtime.Bootstrap;

import typekey.Country;

public class PostalCodeDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef implements IDataTypeDef, IGosuClassObject
{
  String _countryProperty;
  int _sizeProperty = 0;

  /**
   * Runs Bootstrap.init once, when the class is loaded, before any instance or static member is
   * used.
   */
  static
  {
    Bootstrap.init();
  }

  public IDataTypePersistenceHandler getPersistenceHandler()
  {
    return new FieldValidatorBasedVarcharPersistenceHandler( getDataTypeCustomizationName(), getEncryption(), getTrimWhitespace(), getLinguistic() );
  }

  public IDataTypePresentationHandler getPresentationHandler()
  {
    return new LocalizedFieldValidatorBasedPresentationHandler( getDataTypeCustomizationName(), getValidator(), getLogicalSize(), getCountryProperty() );
  }

  public IDataTypeConstraintsHandler getConstraintsHandler()
  {
    return new LocalizedFieldValidatorBasedStringConstraintsHandler( getDataTypeCustomizationName(), getValidator(), getLogicalSize(), getCountryProperty() );
  }

  public void validate( IPropertyInfo propInfo, IDataTypeDefValidationErrors errors )
  {
    FieldValidatorsLoader.getInstance().getFieldValidatorForCountry( (Country) null ).getValidatorDefByName( getValidator() );
  }

  /**
   * Returns whatever setCountryProperty last stored, or null if it has never been called.
   */
  public String getCountryProperty()
  {
    return this._countryProperty;
  }

  public void setCountryProperty(String country)
  {
    this._countryProperty = country;
  }

  /**
   * All three handlers get this same name, which ties them to one postal-code customization.
   */
  protected String getDataTypeCustomizationName() {
    return CustomizableDataTypeNames.PostalCodeDataType;
  }

  public IType getIntrinsicType()
  {
    return GosuRuntimeMethods.getType( this );
  }


}
