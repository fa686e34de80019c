/*
 * Holds an ordered list of typecodes appended to by addTypecode. getTypecodes returns the live
 * list itself, so changes made through it show up here.
 */
package com.elnovio.pl.persistence.metadata.impl;

import java.util.ArrayList;
import java.util.List;

public class TypecodesDataImpl extends WritableMetadataObject {

  private List<TypecodeDataImpl> _typecodes = new ArrayList<TypecodeDataImpl>();

  public void addTypecode(TypecodeDataImpl typecodeData) {
    _typecodes.add(typecodeData);
  }

  public List<TypecodeDataImpl> getTypecodes() {
    return _typecodes;
  }

}
