/*
 * Maps the internaltypelistextension element, which may name the Java class that represents the
 * typelist through an optional javaClass attribute.
 */
package com.elnovio.commons.metadata.schema.typelists2;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

public class InternalTypelistExtensionNode
  extends TypelistExtensionNodeBase
{
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/typelists", "internaltypelistextension");

  public static final XMLAttributeDeclaration<String> JAVA_CLASS = new XMLNodeMetadataBuilder()
      .attribute("javaClass", String.class).asSubType("nmtoken")
        .withDescription( "Classname of the java type that represents this typelist." )
      .build();

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  @Override
  public String getJavaClassName() {
    // Returns the javaClass text; the attribute is neither required nor defaulted, so it may be
    // absent.
    return getAttributeValue(JAVA_CLASS);
  }
}
