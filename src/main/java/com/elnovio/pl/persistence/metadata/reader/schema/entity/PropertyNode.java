/*
 * Declares a property element as a required name and value pair, with neither restricted to the
 * nmtoken subtype.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName( elementName = "property" )
public class PropertyNode extends XmlElementSchema {
  public static final XmlAttributeDeclaration<String> NAME = XmlNodeMetadataBuilder.attribute("name", String.class).required().build();
  public static final XmlAttributeDeclaration<String> VALUE = XmlNodeMetadataBuilder.attribute("value", String.class).required().build();
  /**
   * Optional and typed as a String rather than a Boolean, unlike the nullok attributes elsewhere,
   * so its text is not read as a boolean here.
   */
  public static final XmlAttributeDeclaration<String> NULL_OK = XmlNodeMetadataBuilder.attribute("nullOk", String.class).build();
}
