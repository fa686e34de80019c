/*
 * Binds a keycolumn element naming one column of an index key and its position, both required.
 */
package com.elnovio.pl.system.server.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

public class Keycolumn extends PLXMLNode
{
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/config", "keycolumn");

  static public String getClassDescription() {
    return null;
  }

  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute("name", String.class).required().build();
  /**
   * The position is stored as text and parsed on read.
   */
  public static final XMLAttributeDeclaration<Integer> KEYPOSITION = XMLNodeMetadataBuilder.attribute("keyposition", Integer.class).required().build();


  //-----------------------------------------------------------------------------
  // Property getters
  //-----------------------------------------------------------------------------

  public String getName() {
    return getAttributeValue(NAME);
  }

  public int getKeyposition() {
    // Parsed with Integer.valueOf and unboxed to int. Text that is not a decimal integer throws
    // NumberFormatException.
    return Integer.valueOf(getAttributeValue(KEYPOSITION));
  }

}
