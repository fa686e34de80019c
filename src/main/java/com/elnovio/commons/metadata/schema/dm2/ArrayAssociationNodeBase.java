/*
 * Base for an association element under an ArrayNode. It holds the getter and setter switches and
 * the value field for its map children. Subclasses decide whether the association is an array.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.Collection;

public abstract  class ArrayAssociationNodeBase extends PLXMLNode {
  public static final XMLAttributeDeclaration<Boolean> HAS_GETTER = XMLNodeMetadataBuilder.attribute("hasGetter", Boolean.class).withDefault("true").build();
  public static final XMLAttributeDeclaration<Boolean> HAS_SETTER = XMLNodeMetadataBuilder.attribute("hasSetter", Boolean.class).withDefault("false").build();
  /**
   * When omitted, the ID field of the array's target entity is used as the value.
   */
  public static final XMLAttributeDeclaration<String> VALUE_FIELD = XMLNodeMetadataBuilder.attribute("valueField", String.class).withDefault("ID").build();

  public static final XMLChildElementDeclaration<ConstantMapNode> CONSTANT_MAP = XMLNodeMetadataBuilder.childElement("Constant-map", ConstantMapNode.class).build();
  public static final XMLChildElementDeclaration<TypelistMapNode> TYPELIST_MAP = XMLNodeMetadataBuilder.childElement("Typelist-map", TypelistMapNode.class).build();
  public static final XMLChildElementDeclaration<SubtypeMapNode> SUBTYPE_MAP = XMLNodeMetadataBuilder.childElement("Subtype-map", SubtypeMapNode.class).build();


  public boolean isHasGetter() {
    return Boolean.valueOf(getAttributeValue(HAS_GETTER));
  }

  public boolean isHasSetter() {
    return Boolean.valueOf(getAttributeValue(HAS_SETTER));
  }

  public Collection<? extends ArrayAssociationMapNodeBase> getMaps() {
    return getChildList(ArrayAssociationMapNodeBase.class);
  }

  public ArrayNode getArray() {
    // Assumes the parent is an ArrayNode. getValueField and the map nodes' name and type lookups
    // all pass through this cast.
    return (ArrayNode) getParent();
  }

  abstract public boolean isArray();

  public FieldNodeBase getValueField() {
    // Resolves the valueField name against the array's target entity, not against the owning
    // entity.
    return getArray().getTargetEntity().getField(getAttributeValue(VALUE_FIELD));
  }
}
