/*
 * Holds DDL overrides for one Oracle index, identified by a required key-columns attribute. It
 * also has an optional tablespace, an optional Boolean compression flag and an optional
 * partitioning child element. Its own validation adds nothing beyond the base checks. The rules
 * for partitioning settings are in OraIndexPartitioningXMLNode.onValidateSchema.
 */
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

public class OraIndexDdlXMLNode extends PLXMLNode {
  //~ Static Fields ----------------------------------------------------------------------------------------------------

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "ora-index-ddl");
  /**
   * Same shape as the SQL Server key-columns attribute and read back as raw text. Presumably it
   * matches the index by the ordered column list.
   */
  public static final XMLAttributeDeclaration <String>KEY_COLUMNS = XMLNodeMetadataBuilder.attribute("key-columns", String.class).
         withDescription("Comma delimited list of keycolumns in order.  " +
                         "Specify DESC after the column name if for descending sort order on that column.").
         required().
         build();

  public static final XMLAttributeDeclaration <String> INDEX_TABLESPACE = XMLNodeMetadataBuilder.attribute("index-tablespace", String.class).
          withDescription("Name of tablespace override for index").
          build();
  public static final XMLAttributeDeclaration <Boolean>INDEX_COMPRESSION = XMLNodeMetadataBuilder.attribute("index-compression", Boolean.class).
          withDescription("If specified, sets index compression for this index; otherwise, take table or database default.").
          build();
  public static final XMLChildElementDeclaration <OraIndexPartitioningXMLNode>ORA_INDEX_PARTITIONING_XML_NODE =
      XMLNodeMetadataBuilder.childElement(OraIndexPartitioningXMLNode.ELEMENT_NAME, OraIndexPartitioningXMLNode.class).
          withDescription(OraIndexPartitioningXMLNode.getClassDescription()).
          build();
  
  //~ Methods ----------------------------------------------------------------------------------------------------------
  /**
   * @exclude
   */
  public static String getClassDescription() {
    return "DDL parameters and overrides for a specific Oracle index (based on key columns)";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  
  /**
   * Only delegates to the base checks, so no index-level combination rule is enforced here.
   */
  @Override
  protected void onValidateSchema(SchemaValidationResults results) {
    super.onValidateSchema(results);
  }
  
  public String getKeyColumns() {
    return getAttributeValue(KEY_COLUMNS);
  }

  public String getIndexTablespace() {
    return getTypedAttributeValue(INDEX_TABLESPACE);
  }

  /**
   * The Boolean can be unset. Per the attribute description, a missing value means the table or
   * database default applies.
   */
  public Boolean isIndexCompressed() {
    return getTypedAttributeValue(INDEX_COMPRESSION);
  }

  /**
   * Can return null when the partitioning element is absent. Unlike the loader accessors, no empty
   * node is substituted, so callers must check for it.
   */
  public  OraIndexPartitioningXMLNode getIndexPartitioningXMLNode() {
    return getChildElement(ORA_INDEX_PARTITIONING_XML_NODE);
  }
  
}
