/*
 * Declares the attributes and child elements shared by array-association elements. These are the
 * getter and setter flags, the value field, and single constant, typelist and subtype map
 * children.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildElementDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public abstract class ArrayAssociationNodeBase
    extends XmlElementSchema {
  /**
   * An omitted hasGetter reads as true, while an omitted hasSetter on the next line reads as
   * false, so by default only a getter is declared.
   */
  public static final XmlAttributeDeclaration<Boolean> HAS_GETTER = XmlNodeMetadataBuilder.attribute("hasGetter", Boolean.class).withDefault("true").build();
  public static final XmlAttributeDeclaration<Boolean> HAS_SETTER = XmlNodeMetadataBuilder.attribute("hasSetter", Boolean.class).withDefault("false").build();
  /**
   * When valueField is omitted it falls back to the string ID.
   */
  public static final XmlAttributeDeclaration<String> VALUE_FIELD = XmlNodeMetadataBuilder.attribute("valueField", String.class).withDefault("ID").build();
  /**
   * Each map is declared as a single child element, not as a list like ConstantMapNode's property
   * children.
   */
  public static final XmlChildElementDeclaration<ConstantMapNode> CONSTANT_MAP = new XmlChildElementDeclaration<ConstantMapNode>(ConstantMapNode.class, false, null, null);

  public static final XmlChildElementDeclaration<TypelistMapNode> TYPELIST_MAP = new XmlChildElementDeclaration<TypelistMapNode>(TypelistMapNode.class, false, null, null);
  public static final XmlChildElementDeclaration<SubtypeMapNode> SUBTYPE_MAP = new XmlChildElementDeclaration<SubtypeMapNode>(SubtypeMapNode.class, false, null, null);
}
