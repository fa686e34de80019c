/*
 * Ties an indexed code feature to the PCF XML node and attribute that hold its code, translating
 * record offsets and reading or rewriting that code.
 */
package com.elnovio.pl.web.config;

import gw.xml.parser2.PLXMLNode;

public interface IPCFIndexableFeature
{
  public PLXMLNode getPCFNode();
  public int translateOffset( int offset );
  public int translateLength( int length );
  public String getCodeValue( PLXMLNode node );
  public void setCodeValue( PLXMLNode node, String code );
  public String getAttributeName();
}
