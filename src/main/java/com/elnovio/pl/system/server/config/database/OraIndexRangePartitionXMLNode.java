/*
 * Holds one range-partition bound of an Oracle index. Its value-list attribute lists
 * comma-separated literals that line up with the parent's range column list and form the VALUES
 * LESS THAN limit. OraIndexPartitioningXMLNode collects these as a child list and requires at
 * least one for RANGE partitioning.
 */
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

public class OraIndexRangePartitionXMLNode extends PLXMLNode {
  //~ Static Fields ----------------------------------------------------------------------------------------------------

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "ora-index-range-partition");
  
  /**
   * Not declared required, and nothing here checks that the literal count matches the parent's
   * columns. For example, column list "REGION, ID" pairs with value-list "'EU', 100".
   */
  public static final XMLAttributeDeclaration <String>VALUE_LIST =
      XMLNodeMetadataBuilder.attribute("value-list", String.class)
      .withDescription("A comma-delimited, ordered list of literal values corresponding to the column list in the range-partitioning-column-list").
      build();
  
  
  //~ Methods ----------------------------------------------------------------------------------------------------------
  /**
   * @exclude
   */
  public static String getClassDescription() {
    // Also used as the child-list description in OraIndexPartitioningXMLNode, so changes to this
    // text show up there.
    return "A comma-delimited, ordered list of literal values corresponding " +
           "to the column list in the range-partitioning-column-list.  String values should be single-quoted.  " +
           "Used in the clause VALUES LESS THAN(value_list).  " +
    		   "Presence of this node is mutually exclusive with ora-index-hash-partitioning node.";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  
  /**
   * Returns the literal text as written, which is meant for use inside VALUES LESS THAN without
   * further parsing here.
   */
  public String getValueList() {
    return getTypedAttributeValue(VALUE_LIST);
  }

  
}
