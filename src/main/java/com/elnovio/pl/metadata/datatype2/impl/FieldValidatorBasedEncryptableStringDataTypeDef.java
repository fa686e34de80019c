package com.elnovio.pl.metadata.datatype2.impl;

/**
 * A field validator based string data type whose values can be stored encrypted.
 */
public abstract class FieldValidatorBasedEncryptableStringDataTypeDef extends FieldValidatorBasedStringDataTypeDef
{
  private Boolean _encryption;

  /**
   * Null when the parameter is not given, which means not encrypted.
   */
  public Boolean getEncryption()
  {
    return _encryption;
  }

  public void setEncryption( Boolean encryption )
  {
    _encryption = encryption;
  }
}
