/*
 * Gets and sets properties by variable name for SOAPEntityTypeInfoClass accessors.
 */
package com.elnovio.pl.system.webservices.typeloader;

public interface ISOAPEntity {
  public Object getProperty( String varName );

  public void setProperty( String varName, Object value );
}
