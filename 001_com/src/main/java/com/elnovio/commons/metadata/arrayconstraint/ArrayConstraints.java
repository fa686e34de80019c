/*
 * Collects parsed Entity nodes keyed by name, ignoring case, and answers array-constraint lookups;
 * a later Entity with the same name replaces the earlier one.
 */
package com.elnovio.commons.metadata.arrayconstraint;

import com.elnovio.commons.xml.parser.ParentNode;

import gw.entity.IEntityType;
import gw.util.CaseInsensitiveHashMap;
import gw.xml.parser2.BaseAbstractNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class ArrayConstraints extends BaseAbstractNode implements ParentNode {

  private Map _entitiesByEntityName = new CaseInsensitiveHashMap();

  public void addChild(Object obj) {
    Entity entity = (Entity) obj;
    _entitiesByEntityName.put(entity.getName(), entity);
  }

  public Iterator getArrayConstraints(String entityName) {
    Entity entity = (Entity) _entitiesByEntityName.get(entityName);
    if (entity == null) {
      // An unknown entity name yields an empty iterator rather than null.
      return (new ArrayList()).iterator();
    } else {
      return entity.getArrayConstraints();
    }
  }

  public ArrayConstraint getArrayConstraint(IEntityType type, String constraintName) {
    ArrayConstraint arrayConstraint = null;
    // Walks from the given type up its supertype chain, so a constraint on a subtype wins over a
    // same-named one on its supertype; returns null if no type in the chain defines it.
    while (arrayConstraint == null && type != null) {
      Entity entity = (Entity) _entitiesByEntityName.get(type.getRelativeName());
      if (entity != null) {
        arrayConstraint = entity.getArrayConstraint(constraintName);
      }
      type = (IEntityType) type.getSupertype();
    }
    return arrayConstraint;
  }
}
