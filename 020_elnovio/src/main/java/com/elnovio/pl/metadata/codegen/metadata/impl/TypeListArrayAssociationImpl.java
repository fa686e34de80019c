/*
 * Checks whether a key is valid for an array association by finding the key field's typelist on
 * the array entity and testing whether that typelist has the key as a code.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

class TypeListArrayAssociationImpl extends ArrayAssociationImplBase {

  @Override
  protected boolean matches(MetadataAnalyzerImpl metadataAnalyzer, String arrayEntity, String key) {
    final EntityImpl entity = metadataAnalyzer.getEntity(arrayEntity);
    final FieldType fieldType = entity.getFieldType(metadataAnalyzer, getKeyFieldName());
    // A key field that is not a typekey is a metadata error, so linkage fails instead of returning
    // false.
    if (!(fieldType instanceof TypeKeyFieldType)) {
      throw new MetadataLinkageException(String.format("Field %s on entity %s is not a typekey field", getKeyFieldName(), arrayEntity));
    }
    final TypeListImpl typeList = metadataAnalyzer.getTypeList(((TypeKeyFieldType)fieldType).getTypeListName());
    return typeList.hasCode(metadataAnalyzer, key);
  }
}
