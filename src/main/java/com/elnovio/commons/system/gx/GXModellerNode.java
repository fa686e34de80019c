/*
 * Builds a tree from the mapped properties' dotted paths: each path segment becomes a child keyed
 * by its text, and paths that share a prefix share nodes. For example, "a.b" and "a.c" hang under
 * one "a", and the last node of each path holds the property. LinkedHashMap keeps first-insertion
 * order, which fixes the element order in the generated XSD and samples.
 */
package com.elnovio.commons.system.gx;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.LinkedHashMap;
import java.util.List;

public class GXModellerNode extends LinkedHashMap<String, GXModellerNode> {
  private GXModellerMappedProperty _mappedProperty;
  private final String _name;
  private final String _xmlName;
  private GXModellerNode _parent;
  private final IType _subtype;
  private boolean _required;

  /**
   * A segment wrapped in parentheses names a subtype: "(x-y)" gets the XML name "x-y" and the
   * subtype x.y, with dashes read as dots.
   */
  private GXModellerNode(String name, GXModellerNode parent) {
    _name = name;
    _parent = parent;
    if (_name.startsWith("(") && _name.endsWith(")")) {
      String subtypeName = _name.substring(1, _name.length()-1);
      _xmlName = subtypeName;
      _subtype = TypeSystem.getByFullName(subtypeName.replace('-', '.'));
    } else {
      _xmlName = _name;
      _subtype = null;
    }
  }

  /**
   * The root has a null name and is required; a duplicate path replaces the earlier property on
   * the same node.
   */
  public GXModellerNode(List<GXModellerMappedProperty> mappedProperties) {
    _name = null;
    _xmlName = null;
    _subtype = null;
    _required = true;
    for (GXModellerMappedProperty mappedProperty : mappedProperties) {
      String[] fdp = mappedProperty.getFullDotPath().split("\\.");
      GXModellerNode node = this;
      for (String part : fdp) {
        GXModellerNode child = node.get(part);
        if (child == null) {
          child = new GXModellerNode(part, node);
          node.put(part, child);
        }
        node = child;
      }
      node.setMappedProperty(mappedProperty);
    }
  }

  public GXModellerMappedProperty getMappedProperty() {
    return _mappedProperty;
  }

  private void setMappedProperty(GXModellerMappedProperty mappedProperty) {
    _mappedProperty = mappedProperty;
  }

  public String getName() {
    return _name;
  }

  public String getXMLName() {
    return _xmlName;
  }

  public GXModellerNode getParent() {
    return _parent;
  }

  public String getFullDotPath() {
    // Stops at the root, whose name is null, so a node at a.b gives "a.b" without a leading dot.
    return getParent() != null && getParent().getName() != null ? getParent().getFullDotPath() + "." + getName() : getName();
  }

  @Override
  public String toString() {
    return getName() + ":" + super.toString() + "[" + _mappedProperty + "]";
  }

  public boolean isSubtype() {
    return _subtype != null;
  }


  public IType getSubtype() {
    return _subtype;
  }

  public boolean isRequired() {
    return _required;
  }
}
