/*
 * Reads the SQL Server mssql-table-filegroups element, which names for one table the filegroups of
 * its table data, its indexes and its LOB data. Each attribute is declared as a bare string, with
 * no description, default or required flag. getDefaultQName ties the node to its element name in
 * the database-config namespace, and each getter reads its own declaration.
 */
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * Per-table filegroup overrides on SQL Server. Every attribute is optional; an absent one leaves
 * the database default in effect.
 */
public class MssqlTableFilegroupsXMLNode extends PLXMLNode {

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "mssql-table-filegroups");
  /**
   * The attribute names given here are the names the config file must use. Each getter reads back
   * exactly one of these declarations.
   */
  public static final XMLAttributeDeclaration<String> TABLE_FILEGROUP = XMLNodeMetadataBuilder.attribute("table-filegroup", String.class).build();
  public static final XMLAttributeDeclaration<String> INDEX_FILEGROUP = XMLNodeMetadataBuilder.attribute("index-filegroup", String.class).build();
  public static final XMLAttributeDeclaration<String> LOB_FILEGROUP = XMLNodeMetadataBuilder.attribute("lob-filegroup", String.class).build();

  public static String getClassDescription() {
    return "Overrides default table, index and lob filegroups for a named table.";
  }

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  /**
   * Returns the filegroup name as written. Nothing here checks that the filegroup exists.
   */
  public String getTableFilegroup() {
    return getTypedAttributeValue(TABLE_FILEGROUP);
  }

  public String getIndexFilegroup() {
    return getTypedAttributeValue(INDEX_FILEGROUP);
  }

  public String getLobFilegroup() {
    return getTypedAttributeValue(LOB_FILEGROUP);
  }
}
