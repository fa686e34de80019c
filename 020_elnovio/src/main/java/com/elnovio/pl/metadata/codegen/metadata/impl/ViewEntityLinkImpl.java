/*
 * Resolves the target entity of a view entity link. A path of "ID", in any letter case, points at
 * the view's own primary entity. Any other path is walked by getSourceFieldType and must end at a
 * link, whose target entity becomes the result. getTargetEntity returns null until link has run.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import com.elnovio.pl.metadata.codegen.metadata.Entity;
import com.elnovio.pl.metadata.codegen.metadata.Link;
import com.elnovio.pl.metadata.codegen.metadata.NoSuchMetadataObjectException;

class ViewEntityLinkImpl extends ViewEntityFieldImplBase implements Link, Linkable {

  private Entity _targetEntity;

  public Entity getTargetEntity() {
    return _targetEntity;
  }

  @Override
  public void link(MetadataAnalyzerImpl metadataAnalyzer) {
    // The ID path skips the path walk and targets the view's primary entity directly, so "id" and
    // "Id" behave the same.
    if ("ID".equalsIgnoreCase(getPath())) {
      final EntityImpl ownEntity;
      try {
        ownEntity = metadataAnalyzer.getEntity(getEntity());
      } catch (NoSuchMetadataObjectException e) {
        throw new MetadataLinkageException(String.format("Could not find view entity %s", getEntity()), e);
      }
      try {
        _targetEntity = metadataAnalyzer.getEntity(ownEntity.getPrimaryEntityName());
      } catch (NoSuchMetadataObjectException e) {
        throw new MetadataLinkageException(String.format("Path %s defined on view entity link %s resolves to the view primary entity, %s, which does not exist",
                getPath(), getName(), ownEntity.getPrimaryEntityName()), e);
      }
    }
    else {
      final FieldType sourceFieldType = getSourceFieldType(metadataAnalyzer);
      // Columns and typekeys at the end of the path are rejected, because only a link carries a
      // target entity.
      if (!(sourceFieldType instanceof LinkFieldType)) {
        throw new MetadataLinkageException(String.format("Path %s defined on view entity link %s does not resolve to a link", getPath(), getName()));
      }
      final String targetEntity = ((LinkFieldType)sourceFieldType).getTargetEntityName();
      // The target entity name comes from metadata, so a missing entity is reported together with
      // the path and link name.
      try {
        _targetEntity = metadataAnalyzer.getEntity(targetEntity);
      } catch (NoSuchMetadataObjectException e) {
        throw new MetadataLinkageException(String.format("Path %s defined on view entity link %s resolves to a link referencing an entity, %s, that does not exist",
                getPath(), getName(), targetEntity), e);
      }
    }
  }
}
