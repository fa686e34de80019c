package com.elnovio.pl.system.entity;

import gw.entity.IEntityType;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One node of an entity graph: an entity type and the references other nodes of the graph make to
 * it. There is at most one reference per referring node.
 */
public class Type {
  private final IEntityType _entity;
  private final Map<Type, TypeReference> _incomingReferences = new LinkedHashMap<Type, TypeReference>();

  public Type(IEntityType entity) {
    _entity = entity;
  }

  public IEntityType getEntity() {
    return _entity;
  }

  public String getName() {
    return _entity.getName();
  }

  /**
   * Records a reference from the given node to this one. When that node already refers to this
   * one, the existing reference is kept, and it becomes an array reference if this one is.
   */
  public void addOrUpdateReference(Type from, boolean array) {
    TypeReference reference = _incomingReferences.get(from);
    if (reference == null) {
      _incomingReferences.put(from, new TypeReference(from, this, array));
    } else if (array) {
      reference.setArray(true);
    }
  }

  /**
   * The references to this node, in the order they were first added.
   */
  public Collection<TypeReference> getIncomingReferences() {
    return Collections.unmodifiableCollection(_incomingReferences.values());
  }

  @Override
  public String toString() {
    return getName();
  }
}
