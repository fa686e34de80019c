/*
 * Search typekey field whose typelist is taken from the source field it mirrors, resolved during
 * link.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import com.elnovio.pl.metadata.codegen.metadata.NoSuchMetadataObjectException;
import com.elnovio.pl.metadata.codegen.metadata.TypeKeyField;
import com.elnovio.pl.metadata.codegen.metadata.TypeList;

class SearchTypeKeyFieldImpl extends SearchFieldImplBase implements TypeKeyField, Linkable {
  private TypeListImpl _typeList;

  @Override
  public TypeList getTypeList() {
    return _typeList;
  }

  @Override
  public void link(MetadataAnalyzerImpl metadataAnalyzer) throws MetadataLinkageException {
    // The source must be a typekey. Any other field type, or null for a missing column, throws, as
    // does an unknown typelist name. In those cases getTypeList stays null.
    FieldType sourceFieldType = getSourceFieldType(metadataAnalyzer);
    if (sourceFieldType instanceof TypeKeyFieldType) {
      try {
        _typeList = metadataAnalyzer.getTypeList(((TypeKeyFieldType) sourceFieldType).getTypeListName());
      } catch (NoSuchMetadataObjectException e) {
        throw new MetadataLinkageException(String.format("Could not resolve typelist for source typekey %s", getSourceColumn()), e);
      }
    } else {
      throw new MetadataLinkageException(String.format("Source field %s does not refer to a typekey", getSourceColumn()));
    }
  }
}
