/*
 * Collects additions to an existing typelist named by typelistName: a description, new typecodes
 * and new typefilters. Unlike TypelistDataImpl, adding here sets no owner on the typecodes or
 * typefilters, and both lists are returned live. The protected constructor limits creation to this
 * package and subclasses.
 */
package com.elnovio.pl.persistence.metadata.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * Metadata for the top level typelist extension tag.
 */
public class TypelistExtensionDataImpl extends ExtensionMetadataObject {
  private String _description;
  private String _typelistName;
  private List<TypecodeDataImpl> _typeCodes = new ArrayList<TypecodeDataImpl>();
  private List<TypefilterDataImpl> _typeFilters = new ArrayList<TypefilterDataImpl>();

  protected TypelistExtensionDataImpl() {
  }

  public String getDescription() {
    return _description;
  }

  public void setDescription(String description) {
    _description = description;
  }

  public String getTypelistName() {
    return _typelistName;
  }

  public void setTypelistName(String typelistName) {
    _typelistName = typelistName;
  }

  public List<TypecodeDataImpl> getTypecodes() {
    return _typeCodes;
  }

  public void addTypecode(TypecodeDataImpl typecodeData) {
    _typeCodes.add(typecodeData);
  }

  public List<TypefilterDataImpl> getTypefilters() {
    return _typeFilters;
  }

  public void addTypefilter(TypefilterDataImpl typefilter) {
    _typeFilters.add(typefilter);
  }

  public String toString() {
    // Identifies the extension by the path of its declaration location rather than by the typelist
    // name.
    return getDeclLocation().path();
  }
}
