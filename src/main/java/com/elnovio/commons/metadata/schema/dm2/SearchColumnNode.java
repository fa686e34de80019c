/*
 * Declares a search column that copies the value of a named column on the source entity. Its field
 * type, column type, data type and linguistic-transform need all come from the source field found
 * through sourceColumn. The rest is fixed: readable but not writable from scripts, never
 * exportable or loadable, ignored for events, and present in the database without a name in the
 * metadata.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.schema.dm.ScriptabilityType;
import gw.datatype.IDataType;
import gw.lang.reflect.IType;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class SearchColumnNode extends SearchFieldNode implements IColumnNode {
  public static final XMLAttributeDeclaration<String> SOURCE_COLUMN = new XMLNodeMetadataBuilder().attribute("sourceColumn", String.class)
      .required()
      .withDescription("Name of the column on the source entity, whose value this column will copy")
      .build();

  public String getDefaultElementName() {
    return "searchColumn";
  }

  @Override
  public boolean isExportable() {
    return false;
  }

  @Override
  public ScriptabilityType getGetterScriptability() {
    return ScriptabilityType.all;
  }

  @Override
  public ScriptabilityType getSetterScriptability() {
    return ScriptabilityType.doesNotExist;
  }

  @Override
  protected XMLAttributeDeclaration<String> getColumnNameAttribute() {
    return null;  // this field is persistent, and thus has a column name.  But not one that's known by the metadata file
  }

  @Override
  public boolean isCreateHistogram() {
    return false;
  }

  @Override
  public boolean isOverwrittenInStagingTable() {
    return false;
  }

  @Override
  public boolean isLoadable() {
    return false;
  }

  @Override
  public boolean isLoadedByCallback() {
    return false;
  }

  @Override
  public IType getFieldType() {
    IFieldNode sourceColumn = getSourceField();
    // Null when the source field cannot be resolved.
    return sourceColumn == null ? null : sourceColumn.getFieldType();
  }

  @Override
  public boolean isColumnInDb() {
    return true;
  }

  @Override
  public String getAutoIncrement() {
    return null;
  }

  @Override
  public String getDenormFieldName() {
    // The denormalized field takes this column's own name, not the source column's name.
    return getName();
  }

  @Override
  public boolean isSupportsLinguisticSearch() {
    return false;
  }

  @Override
  public String getSourceFieldName() {
    return getAttributeValue(SOURCE_COLUMN);
  }

  @Override
  public String getType() {
    // Casts to ColumnNode, so the source field must be a column; null passes the cast and gives a
    // null type.
    ColumnNode sourceColumn = (ColumnNode)getSourceField();
    return sourceColumn == null ? null : sourceColumn.getType();
  }

  @Override
  public String getDefault() {
    return null;
  }

  @Override
  public boolean isSoapNullok() {
    return false;
  }

  @Override
  public boolean isIgnoreForEvents() {
    return true;
  }

  @Override
  public boolean isScalable() {
    return false;
  }

  @Override
  public IDataType getDataType() {
    ColumnNode sourceColumn = (ColumnNode)getSourceField();
    return sourceColumn == null ? null : sourceColumn.getDataType();
  }

  @Override
  public boolean requiresLinguisticTransform() {
    ColumnNode sourceColumn = (ColumnNode)getSourceField();
    // False when no source column is found, otherwise whatever the source column needs.
    return sourceColumn != null && sourceColumn.requiresLinguisticTransform();
  }

  @Override
  public boolean allowInitialValueForUpgrade() {
    return false;
  }

  @Override
  public boolean isRequired() {
    return false;
  }
}
