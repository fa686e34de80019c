/*
 * Shared base for search fields that mirror a field on another entity. The setters record the
 * owning entity, a source column and either a source subtype or a source foreign key.
 * getSourceFieldType then finds the entity holding the column and returns that column's field type
 * for subclasses to check during link.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import com.elnovio.pl.metadata.codegen.metadata.NoSuchMetadataObjectException;

abstract class SearchFieldImplBase extends FieldImplBase {
  private String _sourceColumn;
  private String _sourceForeignKey;
  private String _sourceSubtype;
  private String _entity;

  public void setEntity(String entity) {
    _entity = entity;
  }

  public void setSourceColumn(String sourceColumn) {
    _sourceColumn = sourceColumn;
  }

  public void setSourceForeignKey(String sourceForeignKey) {
    _sourceForeignKey = sourceForeignKey;
  }

  public void setSourceSubtype(String sourceSubtype) {
    _sourceSubtype = sourceSubtype;
  }

  public String getEntity() {
    return _entity;
  }

  public String getSourceColumn() {
    return _sourceColumn;
  }

  public String getSourceForeignKey() {
    return _sourceForeignKey;
  }

  public String getSourceSubtype() {
    return _sourceSubtype;
  }

  protected final FieldType getSourceFieldType(MetadataAnalyzerImpl metadataAnalyzer) {
    EntityImpl sourceEntity;
    // A source subtype names the source entity directly and takes priority; the foreign key is
    // then ignored.
    if (_sourceSubtype != null) {
      try {
        sourceEntity = metadataAnalyzer.getEntity(_sourceSubtype);
      } catch (NoSuchMetadataObjectException e) {
        throw new MetadataLinkageException(String.format("Could not find sourceSubtype %s", _sourceSubtype), e);
      }
    } else {
      EntityImpl entity;
      try {
        entity = metadataAnalyzer.getEntity(_entity);
      } catch (NoSuchMetadataObjectException e) {
        throw new MetadataLinkageException(String.format("Could not find root entity %s", _entity), e);
      }
      // Otherwise the foreign key must resolve to a link on the owning entity, and the link's
      // target becomes the source entity; for example, a key whose link targets Policy makes the
      // column be looked up on Policy.
      FieldType sourceForeignKeyType = entity.getFieldType(metadataAnalyzer, _sourceForeignKey);
      if (sourceForeignKeyType instanceof LinkFieldType) {
        String targetEntity = ((LinkFieldType) sourceForeignKeyType).getTargetEntityName();
        try {
          sourceEntity = metadataAnalyzer.getEntity(targetEntity);
        } catch (NoSuchMetadataObjectException e) {
          throw new MetadataLinkageException(String.format("Could not find source entity %s referred to by sourceForeignKey %s", targetEntity, _sourceForeignKey), e);
        }
      } else {
        throw new MetadataLinkageException(String.format("The sourceForeignKey %s does not resolve to a link on entity %s", _sourceForeignKey, _entity));
      }
    }
    // May return null when the column is not found on the source entity.
    return sourceEntity.getFieldType(metadataAnalyzer, _sourceColumn);
  }
}
