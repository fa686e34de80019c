/*
 * Links a view entity typekey field to its typelist. It walks the path to the source field,
 * requires that field to be a typekey, and looks up the typelist by the name the field carries.
 * getTypeList returns null until link has run.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import com.elnovio.pl.metadata.codegen.metadata.NoSuchMetadataObjectException;
import com.elnovio.pl.metadata.codegen.metadata.TypeKeyField;
import com.elnovio.pl.metadata.codegen.metadata.TypeList;

class ViewEntityTypeKeyFieldImpl extends ViewEntityFieldImplBase implements TypeKeyField, Linkable {

  private TypeList _typeList;

  public void link(MetadataAnalyzerImpl metadataAnalyzer) {
    final FieldType sourceFieldType = getSourceFieldType(metadataAnalyzer);
    // Links and plain columns at the end of the path fail here, because only typekey fields name a
    // typelist.
    if (!(sourceFieldType instanceof TypeKeyFieldType)) {
      throw new MetadataLinkageException(String.format("Path %s defined on view entity typekey %s does not resolve to a typekey column", getPath(), getName()));
    }
    final String typeList = ((TypeKeyFieldType)sourceFieldType).getTypeListName();
    // A typelist name with no matching typelist is rethrown with the path and field name added.
    try {
      _typeList = metadataAnalyzer.getTypeList(typeList);
    } catch (NoSuchMetadataObjectException e) {
      throw new MetadataLinkageException(String.format("Path %s defined on view entity typekey %s resolves to a typekey column referencing a typelist, %s, that does not exist",
              getPath(), getName(), typeList), e);
    }
  }

  public TypeList getTypeList() {
    return _typeList;
  }

}
