/*
 * Declares the ValidatorDef XML element and exposes its four attributes as bean-style properties.
 * Each getter and setter reads or writes the node's attribute through the matching declaration, so
 * no state is kept in fields.
 */
package com.elnovio.pl.domain.contact.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class ValidatorDefNode extends PLXMLNode
{
  /**
   * Only description is marked required; input-mask, name and value are optional and may be absent
   * from an element.
   */
  public static final XMLAttributeDeclaration<String> DESCRIPTION = XMLNodeMetadataBuilder.attribute("description", String.class).required().build();
  public static final XMLAttributeDeclaration<String> INPUTMASK = XMLNodeMetadataBuilder.attribute("input-mask", String.class).build();
  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute("name", String.class).build();
  public static final XMLAttributeDeclaration<String> VALUE = XMLNodeMetadataBuilder.attribute("value", String.class).build();

  @Override
  public String getDefaultElementName()
  {
    return "ValidatorDef";
  }

  public String getDescription()
  {
    return getAttributeValue(DESCRIPTION);
  }

  public void setDescription(String description)
  {
    setAttributeValue(DESCRIPTION, description);
  }

  /**
   * The property is named Inputmask, while the XML attribute is spelled input-mask.
   */
  public String getInputmask()
  {
    return getAttributeValue(INPUTMASK);
  }

  public void setInputmask(String inputmask)
  {
    setAttributeValue(INPUTMASK, inputmask);
  }

  public String getName()
  {
    return getAttributeValue(NAME);
  }

  public void setName(String name)
  {
    setAttributeValue(NAME, name);
  }

  public String getValue()
  {
    return getAttributeValue(VALUE);
  }

  public void setValue(String value)
  {
    setAttributeValue(VALUE, value);
  }
}
