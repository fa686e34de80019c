/*
 * XML element, named "DisplayName" by default, that holds a display-name script as its text and an
 * optional type attribute.
 */
package com.elnovio.pl.system.entity.displayName;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;
import gw.xml.parser2.XMLNodeValueDeclaration;

public class DisplayNameNode extends PLXMLNode
{
  public static final XMLAttributeDeclaration TYPE = new XMLNodeMetadataBuilder().attribute("type", String.class).build();
  public static final XMLNodeValueDeclaration EXPRESSION = new XMLNodeMetadataBuilder().value("expression", String.class).build();

  public String getType()
  {
    // Returns null when the attribute is absent, and DisplayName then titles the node "Default".
    return getAttributeValue( TYPE );
  }

  public String getExpression()
  {
    return getText();
  }

  public String getDefaultElementName()
  {
    return "DisplayName";
  }
}
