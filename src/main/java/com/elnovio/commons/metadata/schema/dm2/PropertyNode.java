/*
 * Declares the "property" element, a key/value pair for associative arrays whose key is its
 * required name and whose value is its required value. The optional nullOk text is returned
 * unparsed.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * Represents a "property" element in an array declaration.
 */
public class PropertyNode extends PLXMLNode implements AssociativeArrayElement {
  public static final XMLAttributeDeclaration<String> NAME;
  public static final XMLAttributeDeclaration<String> VALUE;
  public static final XMLAttributeDeclaration<String> NULL_OK;
  
  static {
    // One builder serves all three declarations.
    XMLNodeMetadataBuilder builder = new XMLNodeMetadataBuilder();
    
    NAME = builder.attribute("name", String.class)
                  .required()
                  .build();
    VALUE = builder.attribute("value", String.class)
                   .required()
                   .build();
    // Kept as a plain string with no default; getNullOk returns null when it is absent.
    NULL_OK = builder.attribute("nullOk", String.class)
                            .build();
  }

  public static String getClassDescription() {
    return null;
  }

  public String getDefaultElementName() {
    return "property";
  }
  
  public String getName() {
    return getAttributeValue(NAME);
  }

  @Override
  public String getKey() {
    return getName();
  }

  @Override
  public String getValue() {
    return getAttributeValue(PropertyNode.VALUE);
  }

  @Override
  public boolean shouldIncludeAsProperty() {
    // Every property element is taken as a property, with no condition.
    return true;
  }

  public String getNullOk() {
    return getAttributeValue(PropertyNode.NULL_OK);
  }
}
