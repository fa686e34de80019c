/*
 * Describes the postgresql-tablespaces configuration element. It names the tablespaces used for
 * the default mapping of op, admin, typelist, staging and index data. All five attributes are
 * declared required and have no defaults. Each getter returns its attribute's typed string value
 * unchanged, so callers receive whatever names the configuration supplies.
 */
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

public class PostgresqlTablespacesXMLNode extends PLXMLNode {

  public final static QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "postgresql-tablespaces");

  /**
   * Marked required, so a postgresql-tablespaces element without op is reported by the parser's
   * schema validation rather than by this class.
   */
  public static final XMLAttributeDeclaration<String> OP = XMLNodeMetadataBuilder.attribute("op", String.class).required().build();

  public static final XMLAttributeDeclaration<String> ADMIN = XMLNodeMetadataBuilder.attribute("admin", String.class).required().build();

  public static final XMLAttributeDeclaration<String> TYPELIST = XMLNodeMetadataBuilder.attribute("typelist", String.class).required().build();

  public static final XMLAttributeDeclaration<String> STAGING = XMLNodeMetadataBuilder.attribute("staging", String.class).required().build();

  public static final XMLAttributeDeclaration<String> INDEX = XMLNodeMetadataBuilder.attribute("index", String.class).required().build();


  public static String getClassDescription() {
    return "Specifies tablespaces for default mapping";
  }

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  /**
   * The required declarations are what let callers use these names without their own checks for
   * missing attributes.
   */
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

}
