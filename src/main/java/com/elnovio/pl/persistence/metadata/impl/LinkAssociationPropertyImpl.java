/*
 * Link association property that passes its data to the superclass and also keeps it under the
 * narrower LinkAssociationDataImpl type.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.LinkAssociationProperty;

public class LinkAssociationPropertyImpl extends AssociationPropertyImpl implements LinkAssociationProperty {

  private final LinkAssociationDataImpl _associationData;

  public LinkAssociationPropertyImpl(String name, ArrayDataImpl arrayData, LinkAssociationDataImpl associationData) {
    super(name, arrayData, associationData);
    _associationData = associationData;
  }

  /**
   * The override narrows the return type, so callers get link data without a cast.
   */
  @Override
  public LinkAssociationDataImpl getAssociationData() {
    return _associationData;
  }
}
