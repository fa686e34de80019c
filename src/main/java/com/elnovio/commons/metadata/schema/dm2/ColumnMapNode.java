package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * Node for a "columnmap" element. It maps the column named by source to the column named by name,
 * and may also name the column that holds the mapping.
 */
public class ColumnMapNode extends PLXMLNode {
  public static XMLAttributeDeclaration<String> SOURCE =
    XMLNodeMetadataBuilder.attribute("source", String.class).
      required().
      asSubType( "nmtoken" ).
      build();
  
  public static XMLAttributeDeclaration<String> NAME =
    XMLNodeMetadataBuilder.attribute("name", String.class).
      required().
      asSubType( "nmtoken" ).
      build();
  
  public static XMLAttributeDeclaration<String> COLUMN_NAME =
    XMLNodeMetadataBuilder.attribute("columnName", String.class).
      asSubType( "nmtoken" ).
      build();

  public String getDefaultElementName() {
    return "columnmap";
  }
  
  /**
   * <em>REQUIRED</em>: The name of the first column that needs to be mapped
   * 
   * Nmtoken restriction.
   */
  public String getSource() {
    return getAttributeValue( SOURCE );
  }
  
  /**
   * <em>REQUIRED</em>: The name of the second column that needs to be mapped
   * 
   * Nmtoken restriction.
   */
  public String getName() {
    return getAttributeValue( NAME );
  }

  /**
   * <em>OPTIONAL</em>: Optional name for the column that maps the two columns
   * 
   * Nmtoken restriction.
   */
  public String getColumnName() {
    // Null when columnName is not set; the attribute is optional and has no default.
    return getAttributeValue( COLUMN_NAME );
  }
}
