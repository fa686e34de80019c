/*
 * Entity type data backed by an EntityNode: it narrows the inherited metadata node to that type
 * and reads the read-only and auto-split flags from it. A null read-only flag counts as false.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.EntityNode;

class EntityTypeData extends EntityTypeDataBase {

  public EntityTypeData(EntityNode entityNode) {
    super(entityNode);
  }

  public boolean isReadOnly() {
    return Boolean.TRUE.equals(getMetadataNode().isReadOnly());
  }

  public EntityNode getMetadataNode() {
    return (EntityNode) super.getMetadataNode();
  }

  public boolean isAutoSplit() {
    return getMetadataNode().isAutoSplit();
  }
}
