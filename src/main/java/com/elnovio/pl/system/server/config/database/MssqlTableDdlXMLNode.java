/*
 * Binds the mssql-table-ddl element, grouping the SQL Server DDL settings for one named table. A
 * filegroups child, a compression child and a list of mssql-index-ddl children carry those
 * settings. The description of each child comes from that child class's getClassDescription, so
 * the text for each child is kept in one place.
 */
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * SQL Server DDL settings for one table. Only table-name is required; the filegroups, compression
 * and index list may all be left out.
 */
public class MssqlTableDdlXMLNode extends PLXMLNode {

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "mssql-table-ddl");
  /**
   * The table name is read back as raw text, and this class does no case folding or validation on
   * it.
   */
  public static final XMLAttributeDeclaration<String> TABLE_NAME = XMLNodeMetadataBuilder.attribute("table-name", String.class).required().build();
  /**
   * The single-child declarations reuse each child class's ELEMENT_NAME, so renaming the element
   * in the child class also changes the name this parent accepts.
   */
  public static final XMLChildElementDeclaration<MssqlTableFilegroupsXMLNode> MSSQL_TABLE_FILEGROUPS_XML_NODE = XMLNodeMetadataBuilder.childElement(MssqlTableFilegroupsXMLNode.ELEMENT_NAME, MssqlTableFilegroupsXMLNode.class)
      .withDescription(MssqlTableFilegroupsXMLNode.getClassDescription()).build();
  public static final XMLChildElementDeclaration<MssqlTableCompressionXMLNode> MSSQL_TABLE_COMPRESSION_XML_NODE = XMLNodeMetadataBuilder.childElement(MssqlTableCompressionXMLNode.ELEMENT_NAME, MssqlTableCompressionXMLNode.class)
      .withDescription(MssqlTableCompressionXMLNode.getClassDescription()).build();
  /**
   * Unlike the two single children, the index entries form a list whose element name is written
   * here as a literal rather than taken from a class ELEMENT_NAME constant.
   */
  public static final XMLChildListDeclaration<MssqlIndexDdlXMLNode> MSSQL_INDEX_DDL_XML_NODE = XMLNodeMetadataBuilder.childList("mssql-index-ddl", MssqlIndexDdlXMLNode.class)
      .withDescription(MssqlIndexDdlXMLNode.getClassDescription()).build();

  public static String getClassDescription() {
    return "SQL Server DDL options for a particular table";
  }

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  public String getTableName() {
    return getAttributeValue(TABLE_NAME);
  }

  public MssqlTableFilegroupsXMLNode getMssqlTableFilegroupsXmlNode() {
    return getChildElement(MSSQL_TABLE_FILEGROUPS_XML_NODE);
  }

  public MssqlTableCompressionXMLNode getMssqlTableCompressionXmlNode() {
    return getChildElement(MSSQL_TABLE_COMPRESSION_XML_NODE);
  }

  public List<MssqlIndexDdlXMLNode> getMssqlIndexDdlXmlNodeList() {
    return getChildList(MSSQL_INDEX_DDL_XML_NODE);
  }
}
