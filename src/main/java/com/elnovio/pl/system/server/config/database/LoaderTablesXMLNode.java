/*
 * Wraps the loader-tables element, which holds a repeated list of per-table loader override
 * entries. LoaderXMLNode reads this list to validate the parallelism values of each table.
 */
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import javax.xml.namespace.QName;

public class LoaderTablesXMLNode extends PLXMLNode {
  //~ Static Fields ----------------------------------------------------------------------------------------------------

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "loader-tables");
  /**
   * Collection of table override nodes
   */
  public static final XMLChildListDeclaration<LoaderTableXMLNode> LOADERTABLES = XMLNodeMetadataBuilder.childList(LoaderTableXMLNode.ELEMENT_NAME, LoaderTableXMLNode.class).build();

  //~ Methods ----------------------------------------------------------------------------------------------------------
  /**
   * @exclude
   */
  public static String getClassDescription() {
    return "Top level element for overrides for tables";
  }

  /**
   * Name used when this node is written out under its default element name.
   */
  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  
  /**
   * @return a list of table override entries.
   */
  public List <LoaderTableXMLNode> getLoaderTablesXMLNodeList() {
    // Hands back the child list from getChildList directly. OraIndexPartitioningXMLNode, by
    // contrast, copies its list before returning it.
    return getChildList(LOADERTABLES);
  }

  
  
}
