package com.elnovio.pl.persistence.metadata.reader;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

/**
 * Adds no columns on purpose; only the other flags of a join array type contribute any.
 */
public class JoinArrayTypePostProcessor implements EntityTypePostProcessor {
  @Override
  public void processEntityData(BaseEntityDataImpl entityData, WritableMetadataService owningService) {
    // nothing needs to be done for joinarray column layout; no system-required columns
  }
}
