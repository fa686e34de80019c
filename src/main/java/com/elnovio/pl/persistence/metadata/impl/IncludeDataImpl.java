/*
 * Holds one settable code string, which stays null until setCode is called.
 */
package com.elnovio.pl.persistence.metadata.impl;

public class IncludeDataImpl extends WritableMetadataObject {

  private String _code;


  public String getCode() {
    return _code;
  }

  public void setCode( final String code ) {
    _code = code;
  }

}
