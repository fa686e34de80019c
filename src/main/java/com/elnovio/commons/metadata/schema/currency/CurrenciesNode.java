/*
 * Models the root Currencies element of currency metadata XML and exposes its repeated
 * CurrencyType children as typed nodes, read through the parser base class.
 */
package com.elnovio.commons.metadata.schema.currency;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import javax.xml.namespace.QName;

public class CurrenciesNode extends PLXMLNode {

  /**
   * The other currency node classes use this namespace to build their own element names.
   */
  public static final String CURRENCIES_NAMESPACE = "http://elnovio.com/currencies";
  public static final javax.xml.namespace.QName ELEMENT_NAME = new QName(CURRENCIES_NAMESPACE, "Currencies");

  @Override
  public QName getDefaultQName() {return ELEMENT_NAME;}

  /**
   * Declares the CurrencyType child list; getCurrencyTypes reads it by passing this declaration to
   * getChildList.
   */
  public static final XMLChildListDeclaration<CurrencyTypeNode> CURRENCY_TYPES = XMLNodeMetadataBuilder.childList("CurrencyType", CurrencyTypeNode.class).build();

  public List<CurrencyTypeNode> getCurrencyTypes() {return getChildList(CURRENCY_TYPES);}

  public static String getClassDescription() {
    return null;
  }
}
