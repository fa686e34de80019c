/*
 * Holds one entity's array constraints, gathered from its Array children and keyed by constraint
 * name without regard to case.
 */
package com.elnovio.commons.metadata.arrayconstraint;

import com.elnovio.commons.xml.parser.ParentNode;

import gw.util.CaseInsensitiveHashMap;
import gw.xml.parser2.BaseAbstractNode;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Entity extends BaseAbstractNode implements ParentNode {

  private String _name;
  private Map _arrayConstraintsByConstraintName = new CaseInsensitiveHashMap();

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public void addChild(Object obj) {
    Array array = (Array) obj;
    List constraints = array.getArrayConstraints();
    for (int i = 0; i < constraints.size(); i++)
    {
      ArrayConstraint constraint = (ArrayConstraint) constraints.get(i);
      // Names must be unique across all Array children of the entity, ignoring case, so Limit and
      // limit collide. The check follows the put, so on a duplicate the newer constraint has
      // already replaced the earlier one, and the array's parent is not set before the exception.
      Object duplicate = _arrayConstraintsByConstraintName.put(constraint.getName(), constraint);
      if (duplicate != null) {
        throw new IllegalArgumentException(constraint.getName() + " duplicated for entity " + getName());
      }
    }
    array.setParent(this);
  }

  public ArrayConstraint getArrayConstraint(String constraintName) {
    return (ArrayConstraint) _arrayConstraintsByConstraintName.get(constraintName);
  }

  public Iterator getArrayConstraints() {
    return _arrayConstraintsByConstraintName.values().iterator();
  }
}
