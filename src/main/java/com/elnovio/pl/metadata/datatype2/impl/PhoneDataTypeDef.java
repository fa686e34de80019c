/*
 * Defines an encryptable phone-number string data type whose three handlers are tagged
 * "PhoneDataType" and built from the inherited validator, size, encryption, whitespace and
 * linguistic settings. It also holds two configurable property names, one for the country code and
 * one for the extension. Each starts with a default value and can be read or replaced through its
 * getter and setter.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.persistence.FieldValidatorBasedVarcharPersistenceHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;

public class PhoneDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef {

  /**
   * Exposed through getPhonecountrycodeProperty and setPhonecountrycodeProperty, not through
   * accessors named after the field.
   */
  private String _countryProperty = "Country";
  /**
   * Each instance holds its own value, so changing it on one definition leaves the others alone.
   */
  private String _extensionProperty = "Extension";


  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler() {
    return new FieldValidatorBasedStringConstraintsHandler( getDataTypeCustomizationName(), getValidator(), getLogicalSize() );
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler() {
    // Varchar persistence gets the customization name along with the encryption, trim-whitespace
    // and linguistic flags.
    return new FieldValidatorBasedVarcharPersistenceHandler( getDataTypeCustomizationName(), getEncryption(), getTrimWhitespace(), getLinguistic() );
  }
  
  @Override
  public IDataTypePresentationHandler getPresentationHandler() {
    return new FieldValidatorBasedPresentationHandler( getDataTypeCustomizationName(), getValidator(), getLogicalSize() );
  }

  /**
   * Returns the name of the country code property; defaults to "Country".
   */
  public String getPhonecountrycodeProperty()
  {
    return _countryProperty;
  }

  /**
   * Returns the name of the extension property; defaults to "Extension".
   */
  public String getExtensionProperty()
  {
    return _extensionProperty;
  }

  /**
   * Sets the name of the country code property.
   */
  public void setPhonecountrycodeProperty( String countryProperty )
  {
    // Stores the argument as given with no null or blank check, so passing null makes the getter
    // return null instead of "Country".
    _countryProperty = countryProperty;
  }

  /**
   * Sets the name of the extension property.
   */
  public void setExtensionProperty( String extensionProperty )
  {
    // Likewise stored as given; passing null replaces the "Extension" default with null.
    _extensionProperty = extensionProperty;
  }

  @Override
  protected String getDataTypeCustomizationName() {
    // All three handler getters above pass this name, so each handler carries "PhoneDataType".
    return "PhoneDataType";
  }
  
}
