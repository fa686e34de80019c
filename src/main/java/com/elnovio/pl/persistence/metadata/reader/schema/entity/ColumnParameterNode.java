/*
 * Describes the columnParam element, a name and value pair attached to a column.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName = "columnParam")
public class ColumnParameterNode extends XmlElementSchema {
  /**
   * Both name and value are required, and each must be a single nmtoken, so values with spaces do
   * not fit this declaration.
   */
  public static final XmlAttributeDeclaration<String> NAME = XmlNodeMetadataBuilder.attribute("name", String.class).required().asSubType("nmtoken").build();
  public static final XmlAttributeDeclaration<String> VALUE = XmlNodeMetadataBuilder.attribute("value", String.class).required().asSubType("nmtoken").build();
}
