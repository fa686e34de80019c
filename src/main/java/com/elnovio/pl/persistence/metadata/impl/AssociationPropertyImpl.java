/*
 * A named property that belongs to one array and refers to association data. The name and array
 * are fixed at construction, and the association data is protected so subclasses can reach it
 * directly.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.ArrayData;
import com.elnovio.pl.persistence.metadata.AssociationProperty;

public abstract class AssociationPropertyImpl implements AssociationProperty {

  protected AssociationDataImpl _associationData;

  // Immutable fields
  private String _name;
  private ArrayDataImpl _declaringArray;

  /**
   * @param name The name of the property.
   */
  AssociationPropertyImpl(String name, ArrayDataImpl array, AssociationDataImpl associationData) {
    _name = name;
    _declaringArray = array;
    _associationData = associationData;
  }

  @Override
  public String getName() {
    return _name;
  }

  @Override
  public ArrayData getDeclaringArray() {
    return _declaringArray;
  }

  public AssociationDataImpl getAssociationData() {
    return _associationData;
  }

}
