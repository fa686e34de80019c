/*
 * Search column whose data type is taken from the source field it mirrors, resolved during link.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import com.elnovio.pl.metadata.codegen.metadata.Column;
import com.elnovio.pl.metadata.codegen.metadata.DataType;
import com.elnovio.pl.metadata.codegen.metadata.NoSuchMetadataObjectException;

class SearchColumnImpl extends SearchFieldImplBase implements Column, Linkable {
  private DataTypeImpl _dataType;

  @Override
  public DataType getDataType() {
    return _dataType;
  }

  @Override
  public void link(MetadataAnalyzerImpl metadataAnalyzer) throws MetadataLinkageException {
    // The source must be a column. Any other field type, or null for a missing column (null fails
    // instanceof), throws, as does an unknown data type name. In those cases getDataType stays
    // null.
    FieldType sourceFieldType = getSourceFieldType(metadataAnalyzer);
    if (sourceFieldType instanceof ColumnFieldType) {
      try {
        _dataType = metadataAnalyzer.getDataType(((ColumnFieldType) sourceFieldType).getDataTypeName());
      } catch (NoSuchMetadataObjectException e) {
        throw new MetadataLinkageException(String.format("Could not resolve datatype for source column %s", getSourceColumn()), e);
      }
    } else {
      throw new MetadataLinkageException(String.format("Source field %s does not refer to a column", getSourceColumn()));
    }
  }
}
