package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;

/**
 * The property an associative array map adds to the owning entity for one of its keys: it stands
 * for the element of the array whose matching field holds the key's value. It is made by the
 * loader, not read from a file.
 */
public class AssociativeArrayFieldNode extends PLXMLNode {
  private final ArrayAssociationMapNodeBase _mapNode;
  private final AssociativeArrayElement _element;

  public AssociativeArrayFieldNode(ArrayAssociationMapNodeBase mapNode, AssociativeArrayElement element) {
    _mapNode = mapNode;
    _element = element;
  }

  /**
   * The map's property prefix, if any, followed by the key; for example prefix "Primary" and key
   * "Home" give "PrimaryHome".
   */
  public String getName() {
    String prefix = _mapNode.getPropertyPrefix();
    return (prefix == null ? "" : prefix) + _element.getKey();
  }

  public ArrayAssociationNodeBase getAssociationNodeBase() {
    return _mapNode.getParent();
  }

  /**
   * The field of the array's elements compared with the matching value.
   */
  public String getMatchingField() {
    return _mapNode.getField();
  }

  public String getMatchingValue() {
    return _element.getValue();
  }

  public String getCustomAccessor() {
    return _mapNode.getCustomAccessor();
  }

  /**
   * True for a subtype map, whose matching values name entity subtypes.
   */
  public boolean isSubtype() {
    return _mapNode instanceof SubtypeMapNode;
  }

  /**
   * The entity the array holds.
   */
  public EntityNodeBase getTargetEntity() {
    return getAssociationNodeBase().getArray().getTargetEntity();
  }

  /**
   * The field of the array's elements the property reads its value from.
   */
  public FieldNodeBase getValueField() {
    return getAssociationNodeBase().getValueField();
  }
}
