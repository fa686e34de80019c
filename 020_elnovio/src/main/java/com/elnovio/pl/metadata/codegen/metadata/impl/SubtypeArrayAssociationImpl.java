/*
 * Array association that matches a key when the typelist named by the array entity has that key as
 * a code.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

class SubtypeArrayAssociationImpl extends ArrayAssociationImplBase {
  @Override
  protected boolean matches(final MetadataAnalyzerImpl metadataAnalyzer, final String arrayEntity, String key) {
    TypeListImpl typeList = metadataAnalyzer.getTypeList(arrayEntity);
    return typeList.hasCode(metadataAnalyzer, key);
  }
}
