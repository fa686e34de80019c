/*
 * Models one CurrencyType element: a required code and description, an optional storage scale, and
 * a single CurrencyFormat child. Getters read the attribute values and the child through the
 * parser base class.
 */
package com.elnovio.commons.metadata.schema.currency;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

public class CurrencyTypeNode extends PLXMLNode {

  public static final javax.xml.namespace.QName ELEMENT_NAME = new QName(CurrenciesNode.CURRENCIES_NAMESPACE, "CurrencyType");

  @Override
  public javax.xml.namespace.QName getDefaultQName() {return ELEMENT_NAME;}

  /**
   * The code is required and restricted to the nmtoken subtype.
   */
  public static final XMLAttributeDeclaration<String> CODE = XMLNodeMetadataBuilder.attribute("code", String.class).required().asSubType("nmtoken").build();
  public static final XMLAttributeDeclaration<String> DESC = XMLNodeMetadataBuilder.attribute("desc", String.class).required().build();
  /**
   * According to its description, this is the number of decimal places stored, and it must not
   * exceed the scale of the money data type.
   */
  public static final XMLAttributeDeclaration<Integer> STORAGE_SCALE = XMLNodeMetadataBuilder.attribute("storageScale", Integer.class).withDescription("Number of decimal places to store in the database. See BigDecimal. Must be <= scale of MoneyDataType in fieldvalidators[_ext].xml").build();
  public static final XMLChildElementDeclaration<CurrencyFormatNode> CURRENCY_FORMAT = XMLNodeMetadataBuilder.childElement("CurrencyFormat", CurrencyFormatNode.class).build();

  public String getCode() {return getAttributeValue(CODE);}
  public String getDesc() {return getAttributeValue(DESC);}
  /**
   * Returns null when storageScale is absent; text that is not an integer throws
   * NumberFormatException from Integer.valueOf.
   */
  public Integer getStorageScale() {
    String val = getAttributeValue(STORAGE_SCALE);
    return val == null ? null : Integer.valueOf(val);
  }
  /**
   * Returns the single CurrencyFormat child, looked up through its declaration.
   */
  public CurrencyFormatNode getCurrencyFormat() {return getChildElement(CURRENCY_FORMAT);}

  public static String getClassDescription() {
    return null;
  }
}
