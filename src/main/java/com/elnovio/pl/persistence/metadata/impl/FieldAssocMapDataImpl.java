/*
 * Extends an association map with a single field name string, which is stored and returned exactly
 * as given.
 */
package com.elnovio.pl.persistence.metadata.impl;

public abstract class FieldAssocMapDataImpl extends AssociationMapDataImpl {
  private String _field;

  public String getField() {
    return _field;
  }

  public void setField( String field ) {
    _field = field;
  }

}
