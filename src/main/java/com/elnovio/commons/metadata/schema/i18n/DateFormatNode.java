/*
 * Exposes the DateFormat element of the localization namespace, reading its short, medium and long
 * date patterns through the attribute declarations it inherits from IDateFormatNode; none of the
 * three is declared required.
 */
package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * A locale's date patterns in short, medium and long form.
 */
public class DateFormatNode
    extends PLXMLNode implements IDateFormatNode
{
  public static String getClassDescription() { return null; }

  /**
   * Returned by getDefaultQName, and shares its namespace with the other localization nodes.
   */
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/localization", "DateFormat");

  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }

  public String getShort() {
    return getAttributeValue( SHORT );
  }

  public String getMedium() {
    return getAttributeValue( MEDIUM );
  }

  public String getLong() {
    return getAttributeValue( LONG );
  }
}
