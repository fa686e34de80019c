/*
 * Describes the Oracle tablespaces configuration element, which names the tablespaces for the
 * default mapping of op, admin, typelist, staging and index data. Those five attributes are
 * declared required. An optional lob tablespace can also be given. Each getter returns its
 * attribute's typed string value unchanged.
 */
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

public class TablespacesXMLNode extends PLXMLNode {

  public final static QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "tablespaces");

  /**
   * Required attributes are enforced by the parser's schema validation, so getters for these five
   * can be relied on once validation has passed.
   */
  public static final XMLAttributeDeclaration<String> OP = XMLNodeMetadataBuilder.attribute("op", String.class).required().build();

  public static final XMLAttributeDeclaration<String> ADMIN = XMLNodeMetadataBuilder.attribute("admin", String.class).required().build();

  public static final XMLAttributeDeclaration<String> TYPELIST = XMLNodeMetadataBuilder.attribute("typelist", String.class).required().build();

  public static final XMLAttributeDeclaration<String> STAGING = XMLNodeMetadataBuilder.attribute("staging", String.class).required().build();

  public static final XMLAttributeDeclaration<String> INDEX = XMLNodeMetadataBuilder.attribute("index", String.class).required().build();

  /**
   * The only optional attribute here, with no default, so getLob can return null when the
   * configuration leaves it out.
   */
  public static final XMLAttributeDeclaration<String> LOB = XMLNodeMetadataBuilder.attribute("lob", String.class).build();


  public static String getClassDescription() {
    return "Specifies Oracle tablespaces for default mapping";
  }

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  public String getOp() {
    return getTypedAttributeValue(OP);
  }

  public String getAdmin() {
    return getTypedAttributeValue(ADMIN);
  }

  public String getTypelist() {
    return getTypedAttributeValue(TYPELIST);
  }

  public String getStaging() {
    return getTypedAttributeValue(STAGING);
  }

  public String getIndex() {
    return getTypedAttributeValue(INDEX);
  }

  /**
   * Callers must handle a null result when no lob tablespace is configured.
   */
  public String getLob() {
    return getTypedAttributeValue(LOB);
  }

}
