/*
 * Gives a view entity column its data type. It follows the column's path to a field on a real
 * entity, turns that field into a data type name, and looks the name up through the analyzer.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import com.elnovio.pl.metadata.codegen.metadata.Column;
import com.elnovio.pl.metadata.codegen.metadata.DataType;
import com.elnovio.pl.metadata.codegen.metadata.NoSuchMetadataObjectException;

class ViewEntityColumnImpl extends ViewEntityFieldImplBase implements Column, Linkable {

  /**
   * Null until link has run.
   */
  private DataType _dataType;

  public DataType getDataType() {
    return _dataType;
  }

  @Override
  public void link(MetadataAnalyzerImpl metadataAnalyzer) {
    final FieldType sourceFieldType = getSourceFieldType(metadataAnalyzer);
    final String type;
    // A link field maps to the data type named "key", so a path ending at a link resolves to
    // getDataType("key").
    if (sourceFieldType instanceof LinkFieldType) {
      type = "key";
    }
    else if (sourceFieldType instanceof ColumnFieldType) {
      type = ((ColumnFieldType) sourceFieldType).getDataTypeName();
    }
    else {
      throw new MetadataLinkageException(String.format("Path %s defined on view entity column %s does not resolve to a column or link", getPath(), getName()));
    }
    // An unknown data type name is rethrown with the path and column name added, so the failing
    // definition can be located.
    try {
      _dataType = metadataAnalyzer.getDataType(type);
    } catch (NoSuchMetadataObjectException e) {
      throw new MetadataLinkageException(String.format("Path %s defined on view entity column %s resolves to a column referencing a type, %s, that does not exist",
              getPath(), getName(), type), e);
    }
  }
}
