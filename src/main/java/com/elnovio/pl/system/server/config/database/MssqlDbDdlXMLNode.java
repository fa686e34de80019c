/*
 * Maps the mssql-db-ddl element that holds SQL Server DDL options. These are an optional
 * filegroups child, an optional compression child and a list of per-table mssql-table-ddl
 * children, each read through its own getter. Its validation adds an error when the element sits
 * under a database element whose configured type is not sqlserver.
 */
package com.elnovio.pl.system.server.config.database;

import com.elnovio.pl.system.locale.DisplayKey;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;
import gw.xml.parser2.XMLParseError;

import java.util.List;

import javax.xml.namespace.QName;

public class MssqlDbDdlXMLNode extends PLXMLNode {

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "mssql-db-ddl");
  public static final XMLChildElementDeclaration<MssqlFilegroupsXMLNode> MSSQL_FILEGROUPS_XML_NODE = XMLNodeMetadataBuilder.childElement(MssqlFilegroupsXMLNode.ELEMENT_NAME, MssqlFilegroupsXMLNode.class).build();
  public static final XMLChildElementDeclaration<MssqlCompressionXMLNode> MSSQL_COMPRESSION_XML_NODE = XMLNodeMetadataBuilder.childElement(MssqlCompressionXMLNode.ELEMENT_NAME, MssqlCompressionXMLNode.class).build();
  /**
   * Unlike the two single children, this list is declared by the plain local name
   * "mssql-table-ddl" rather than by a QName constant of the child class.
   */
  public static final XMLChildListDeclaration<MssqlTableDdlXMLNode> MSSQL_TABLE_DDL_XML_NODE_XML_CHILD_LIST = XMLNodeMetadataBuilder.childList("mssql-table-ddl", MssqlTableDdlXMLNode.class).build();

  public static String getClassDescription() {
    return "SQL Server database DDL options";
  }

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  @Override
  protected void onValidateSchema(SchemaValidationResults results) {
    // Base validation runs first, then the database-type check.
    super.onValidateSchema(results);
    if (getParent() != null) {
      // The database element is expected two levels up, as the grandparent, and the cast requires
      // it to be a DatabaseXMLNode.
      DatabaseXMLNode databaseNode = (DatabaseXMLNode) (getParent().getParent());
      // A node without a parent or grandparent skips the check. Otherwise any database type other
      // than sqlserver adds exactly one error.
      if (databaseNode != null && databaseNode.getDbtype() != DbConfigType.sqlserver) {
        results.addError(new XMLParseError(this, getLocation(), new DisplayKey("Java.Database.DBException.SqlserverDDLOptionsCanOnlyBeUsedForSQLServer")));
      }
    }
  }

  public MssqlFilegroupsXMLNode getMssqlFilegroupsXMLNode() {
    return getChildElement(MSSQL_FILEGROUPS_XML_NODE);
  }

  public MssqlCompressionXMLNode getMssqlCompressionXMLNode() {
    return getChildElement(MSSQL_COMPRESSION_XML_NODE);
  }
  
  public List<MssqlTableDdlXMLNode> getMssqlTableDdlNodeList() {
    return getChildList(MSSQL_TABLE_DDL_XML_NODE_XML_CHILD_LIST);
  }
}
