/*
 * Array association whose keys match a fixed list of property names added one at a time.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import java.util.ArrayList;

class ConstantArrayAssociationImpl extends ArrayAssociationImplBase {
  private final ArrayList<String> _propertyNames = new ArrayList<String>();

  public ConstantArrayAssociationImpl() {
  }

  public void addPropertyName(String propertyName) {
    _propertyNames.add(propertyName);
  }

  @Override
  protected boolean matches(final MetadataAnalyzerImpl metadataAnalyzer, final String arrayEntity, String key) {
    // Exact, case-sensitive list lookup; the analyzer and entity are not consulted.
    return _propertyNames.contains(key);
  }
}
