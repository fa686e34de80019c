/*
 * Association property for an array, adding nothing beyond narrowing the constructor arguments to
 * the array-specific association data type.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.ArrayAssociationProperty;

public class ArrayAssociationPropertyImpl extends AssociationPropertyImpl implements ArrayAssociationProperty {

  public ArrayAssociationPropertyImpl(String name, ArrayDataImpl array, ArrayAssociationDataImpl arrayAssociationData) {
    super(name, array, arrayAssociationData);
  }
}
