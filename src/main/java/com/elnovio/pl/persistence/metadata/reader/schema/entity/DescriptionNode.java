/*
 * Describes the description element, whose only content is its text value.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeValueDeclaration;

@XmlElementName(elementName = "description")
public class DescriptionNode extends XmlElementSchema{
  /**
   * The text content of the element is read as a String, not as an attribute.
   */
  public static final XmlNodeValueDeclaration VALUE = new XmlNodeValueDeclaration(String.class, false, null, null);
}
