package com.elnovio.pl.persistence.metadata.reader;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

/**
 * A non-keyable type does not have a primary key.
 */
class NonKeyableTypePostProcessor implements EntityTypePostProcessor {

  /**
   * Intentionally leaves the entity unchanged; non-keyable types get nothing added here.
   */
  @Override
  public void processEntityData(BaseEntityDataImpl entityData, WritableMetadataService owningService)
  {
    // no-op for non-keyables
  }

}
