/*
 * Reads the ora-table-tablespaces element, which names for one table the tablespaces of its table
 * data, its indexes and its LOB data. Each declaration is a bare string attribute with no
 * description, default or required flag. Each getter returns its attribute unchanged.
 */
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * Per-table tablespace overrides on Oracle. Every attribute is optional; an absent one leaves the
 * database default in effect.
 */
public class OraTableTablespacesXMLNode extends PLXMLNode {

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "ora-table-tablespaces");
  /**
   * The attribute names declared here are the names the config file must use.
   */
  public static final XMLAttributeDeclaration<String> TABLE_TABLESPACE = XMLNodeMetadataBuilder.attribute("table-tablespace", String.class).build();
  public static final XMLAttributeDeclaration<String> INDEX_TABLESPACE = XMLNodeMetadataBuilder.attribute("index-tablespace", String.class).build();
  public static final XMLAttributeDeclaration<String> LOB_TABLESPACE = XMLNodeMetadataBuilder.attribute("lob-tablespace", String.class).build();

  public static String getClassDescription() {
    return "Overrides default table, index and lob tablespaces for a named table.";
  }

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  /**
   * Returns the tablespace name as written. Nothing here checks that the tablespace exists.
   */
  public String getTableTablespace() {
    return getTypedAttributeValue(TABLE_TABLESPACE);
  }

  public String getIndexTablespace() {
    return getTypedAttributeValue(INDEX_TABLESPACE);
  }

  public String getLobTablespace() {
    return getTypedAttributeValue(LOB_TABLESPACE);
  }
}
