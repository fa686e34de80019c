/*
 * Base class for view entity fields that resolves a dotted path to the field type at its end,
 * starting from the view entity's primary entity. Subclasses call getSourceFieldType from their
 * link methods, so the entity and path must be set before that. Each failed lookup is rethrown as
 * a MetadataLinkageException that names the path and the field.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import com.elnovio.pl.metadata.codegen.metadata.NoSuchMetadataObjectException;

abstract class ViewEntityFieldImplBase extends FieldImplBase {

  private String _entity;

  private String _path;

  /**
   * Steps through every path segment except the last as a link or array hop to a target entity,
   * then returns the field type of the last segment on the entity it reached.
   */
  protected final FieldType getSourceFieldType(MetadataAnalyzerImpl metadataAnalyzer) {
    final EntityImpl ownEntity;
    EntityImpl curEntity;
    try {
      ownEntity = metadataAnalyzer.getEntity(getEntity());
    } catch (NoSuchMetadataObjectException e) {
      throw new MetadataLinkageException(String.format("Could not find view entity %s", getEntity()), e);
    }
    try {
      curEntity = metadataAnalyzer.getEntity(ownEntity.getPrimaryEntityName());
    } catch (NoSuchMetadataObjectException e) {
      throw new MetadataLinkageException(String.format("Could not find primary entity %s for view entity %s", ownEntity.getPrimaryEntityName(), getEntity()), e);
    }
    // A path without dots, such as "Name", skips the loop and is looked up directly on the primary
    // entity. "Owner.Address.City" hops through Owner and then Address before it looks up City.
    final String[] pathElements = _path.split("\\.");
    for (int i=0; i<pathElements.length-1; i++) {
      final FieldType fieldType = curEntity.getFieldType(metadataAnalyzer, pathElements[i]);
      final String targetEntity;
      if (fieldType instanceof LinkFieldType) {
        targetEntity = ((LinkFieldType)fieldType).getTargetEntityName();
      }
      else if (fieldType instanceof ArrayFieldType) {
        targetEntity = ((ArrayFieldType) fieldType).getArrayEntityName();
      }
      else {
        throw new MetadataLinkageException(String.format("Field %s in path %s defined for view entity field %s is not a link or array", pathElements[i], _path, getName()));
      }
      try {
        curEntity = metadataAnalyzer.getEntity(targetEntity);
      } catch (NoSuchMetadataObjectException e) {
        throw new MetadataLinkageException(String.format("Link %s in path %s defined for view entity field %s refers to an entity, %s, that does not exist",
                pathElements[i], _path, getName(), targetEntity), e);
      }
    }
    // The kind of the final field is not checked here; each subclass shown checks it against what
    // it expects.
    return curEntity.getFieldType(metadataAnalyzer, pathElements[pathElements.length-1]);
  }


  public String getEntity() {
    return _entity;
  }

  protected final String getPath() {
    return _path;
  }
  public void setEntity(String entity) {
    _entity = entity;
  }
  public void setPath(String path) {
    _path = path;
  }
}
