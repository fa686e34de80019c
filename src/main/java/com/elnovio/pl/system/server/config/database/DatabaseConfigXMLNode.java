package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Root of database-config.xml, holding the database elements in document order; at most one of
 * them is picked per env.
 */
public class DatabaseConfigXMLNode extends PLXMLNode {
  //~ Static Fields ----------------------------------------------------------------------------------------------------

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "database-config");

  public static final XMLChildListDeclaration<DatabaseXMLNode> DATABASES = XMLNodeMetadataBuilder.childList(DatabaseXMLNode.ELEMENT_NAME, DatabaseXMLNode.class).build();

  //~ Methods ----------------------------------------------------------------------------------------------------------
  /**
   * @exclude
   */
  public static String getClassDescription() {
    return "Top level element of the database configuration";
  }

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  /**
   * @return the database entries; empty when there are none.
   */
  public List<DatabaseXMLNode> getDatabases() {
    return getChildList(DATABASES);
  }
}
