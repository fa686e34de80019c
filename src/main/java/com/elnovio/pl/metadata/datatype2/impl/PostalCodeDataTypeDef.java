/*
 * Defines an encryptable postal-code string data type whose three handlers are tagged
 * "PostalCodeDataType" and built from the inherited validator, size, encryption, whitespace and
 * linguistic settings. It also keeps one configurable country property name, read and set through
 * a getter and setter. Unlike the phone type's country property, this one has no default value.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.persistence.FieldValidatorBasedVarcharPersistenceHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;

public class PostalCodeDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef {

  /**
   * Name of the country property; settable through setCountryProperty.
   */
  private String _countryProperty;

  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler() {
    return new FieldValidatorBasedStringConstraintsHandler( getDataTypeCustomizationName(), getValidator(), getLogicalSize() );
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler() {
    // Varchar persistence gets the customization name and the inherited encryption,
    // trim-whitespace and linguistic flags.
    return new FieldValidatorBasedVarcharPersistenceHandler( getDataTypeCustomizationName(), getEncryption(), getTrimWhitespace(), getLinguistic() );
  }
  
  @Override
  public IDataTypePresentationHandler getPresentationHandler() {
    return new FieldValidatorBasedPresentationHandler( getDataTypeCustomizationName(), getValidator(), getLogicalSize() );
  }

  public String getCountryProperty()
  {
    // Returns null until setCountryProperty is called, because the field has no initializer,
    // unlike the "Country" default in PhoneDataTypeDef.
    return _countryProperty;
  }

  public void setCountryProperty( String country )
  {
    // Stores the argument as given, including null, with no check.
    _countryProperty = country;
  }

  @Override
  protected String getDataTypeCustomizationName() {
    // Protected override; all three handler getters above pass this name.
    return "PostalCodeDataType";
  }
}
