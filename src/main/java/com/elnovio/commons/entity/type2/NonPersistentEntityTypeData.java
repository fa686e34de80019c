/*
 * Entity type data for a non-persistent entity node; such types never report auto-split.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.NonPersistentEntityNode;

class NonPersistentEntityTypeData extends EntityTypeDataBase {

  public NonPersistentEntityTypeData(NonPersistentEntityNode entityNode) {
    super(entityNode);
  }

  @Override
  public boolean isAutoSplit() {
    return false;
  }

}
