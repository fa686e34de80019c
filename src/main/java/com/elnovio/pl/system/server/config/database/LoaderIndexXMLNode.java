/*
 * Describes a loader-index element, which names one index of its enclosing loader-table element by
 * an ordered list of key columns. Its name joins the table name and the column list, so the node
 * only works when its parent is a LoaderTableXMLNode.
 */
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

public class LoaderIndexXMLNode extends PLXMLNode {

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "loader-index");

  public static final XMLAttributeDeclaration<String> COLUMNS = XMLNodeMetadataBuilder.attribute("keycolumns" , String.class)
    .required()
    .withDescription("Ordered list of names of the columns of the index")
    .build();
  
  public static String getClassDescription() {
    return "Top level element for parallelism parameters and overrides for individual tables";
  }

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  public String getName() {
    // For table "orders" and keycolumns "id,status" this gives "orders:id,status".
    return getTableName() + ':' + getColumns();
  }
  
  public String getTableName() {
    // The cast throws a ClassCastException if the parent is any other node type.
    return (((LoaderTableXMLNode)getParent()).getName());
  }
  
  public String getColumns() {
    return getAttributeValue(COLUMNS);
  }

}
