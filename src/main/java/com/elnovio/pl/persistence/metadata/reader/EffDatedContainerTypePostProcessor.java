/*
 * Handles effective dated container types. For an EntityDataImpl it first adds a separate registry
 * entity to the service, then adds an array field to the container whose elements are that
 * registry entity. Any other kind of base entity data passes through unchanged.
 */
package com.elnovio.pl.persistence.metadata.reader;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

public class EffDatedContainerTypePostProcessor implements EntityTypePostProcessor {
  @Override
  public void processEntityData(BaseEntityDataImpl baseEntityData,
                                WritableMetadataService owningService) {

    if (baseEntityData instanceof EntityDataImpl) {
      final EntityDataImpl entityData = (EntityDataImpl) baseEntityData;
      // Add the registry entity and the array pointing to it for an
      // effective dated container.
      final EffDatedContainerRegistryEntityCreator registryEntityCreator =
              new EffDatedContainerRegistryEntityCreator(entityData, owningService);
      registryEntityCreator.createEffDatedContainerEntity();

      final EffDatedRegistryArrayCreator registryArrayCreator =
              new EffDatedRegistryArrayCreator(entityData, owningService);
      registryArrayCreator.createEffDatedRegistryArray();
    }
  }
}
