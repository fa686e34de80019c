/*
 * Collects internal field metadata entries in insertion order. addInternalField appends to the
 * list, and getInternalFields returns that same backing list rather than a copy.
 */
package com.elnovio.pl.persistence.metadata.impl;

import java.util.ArrayList;
import java.util.List;

public class InternalOnlyFieldsDataImpl extends WritableMetadataObject {

  private List<InternalFieldDataImpl> _internalFields = new ArrayList<InternalFieldDataImpl>();

  public InternalOnlyFieldsDataImpl() {
  }

  public void addInternalField(InternalFieldDataImpl internalOnlyFieldData) {
    _internalFields.add(internalOnlyFieldData);
  }

  public List<InternalFieldDataImpl> getInternalFields() {
    return _internalFields;
  }

}
