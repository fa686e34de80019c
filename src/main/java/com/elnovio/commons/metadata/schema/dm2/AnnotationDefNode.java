/*
 * XML node for an "annotationdef" element, which declares an annotation by a required nmtoken name
 * and says whether a value for it must be given. Attributes are read through the PLXMLNode
 * attribute declarations below.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class AnnotationDefNode extends PLXMLNode {
  public static final XMLAttributeDeclaration<String> NAME =
    XMLNodeMetadataBuilder.attribute("name", String.class).
      required().
      asSubType( "nmtoken" ).
      build();
  
  public static final XMLAttributeDeclaration<Boolean> REQUIRED =
    XMLNodeMetadataBuilder.attribute("required", Boolean.class).
      withDefault(  "false" ).
      build();    

  public static String getClassDescription() {
    // This element has no class-level description.
    return null;
  }

  public String getDefaultElementName() {
    return "annotationdef";
  }

  /**
   * <em>REQUIRED</em>: Name of annotation.
   * 
   * Nmtoken restriction.
   */
  public String getName() {
    return getAttributeValue( NAME );
  }
  
  /**
   * <em>OPTIONAL</em> Is the value for this annotation required, or can it be blank.
   */
  public boolean isRequired() {
    // The declared default of "false" applies when the attribute is absent. Boolean.valueOf
    // returns true only for "true", ignoring case, and returns false for any other text.
    return Boolean.valueOf( getAttributeValue( REQUIRED ) );
  }

  
}
