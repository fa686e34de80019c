/*
 * Models an "implementsInterface" element with a required "iface" attribute and an optional "impl"
 * attribute, both returned as raw strings. No default is declared for impl, unlike the defaulted
 * boolean attributes elsewhere in this package, and neither name is resolved here.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class ImplementsInterfaceNode extends PLXMLNode {
  public static final XMLAttributeDeclaration<String> IFACE =
      XMLNodeMetadataBuilder.attribute("iface", String.class).required().build();

  public static final XMLAttributeDeclaration<String> IMPL =
      XMLNodeMetadataBuilder.attribute("impl", String.class).build();

  public static String getClassDescription() {
    return "Indicates that this element implements the specified interface";
  }

  public String getDefaultElementName() {
    return "implementsInterface";
  }

  public String getIface() {
    return getAttributeValue(IFACE);
  }

  public String getImpl() {
    return getAttributeValue(IMPL);
  }
}
