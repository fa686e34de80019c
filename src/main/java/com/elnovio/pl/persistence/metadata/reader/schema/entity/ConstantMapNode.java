/*
 * Describes the constant-map element, which names a field and carries property children, and
 * inherits the prefix and accessor attributes of the map base.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName = "constant-map")
public class ConstantMapNode extends ArrayAssociationMapNodeBase {

  /**
   * field is required here, while the inherited map attributes stay optional.
   */
  public static final XmlAttributeDeclaration<String> FIELD = XmlNodeMetadataBuilder.attribute("field", String.class).required().build();
  /**
   * A repeatable list of property child elements.
   */
  public static final XmlChildListDeclaration<PropertyNode> PROPERTYS = new XmlChildListDeclaration<PropertyNode>(PropertyNode.class, 0, -1, null, null);
}
