/*
 * Adds to an effective dated container entity the internal array field that holds its registry
 * rows. The element type is the registry entity name taken from the container, and the array is
 * tied to the Owner key that EffDatedContainerRegistryEntityCreator puts on the registry side.
 */
package com.elnovio.pl.persistence.metadata.reader;

import com.elnovio.pl.persistence.metadata.FieldDeclarationType;
import com.elnovio.pl.persistence.metadata.ScriptabilityLevel;
import com.elnovio.pl.persistence.metadata.impl.ArrayDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

class EffDatedRegistryArrayCreator {
  EffDatedRegistryArrayCreator(EntityDataImpl owningEntity,
                               WritableMetadataService owningService) {
    _owningEntity = owningEntity;
    _owningMetadataService = owningService;
  }
  private WritableMetadataService _owningMetadataService;
  private EntityDataImpl _owningEntity;

  public static final String EFFDATED_REGISTRY_ARRAY_PROPNAME = "EffDatedRegistry";
  
  void createEffDatedRegistryArray() {
    final boolean customerExtension = _owningEntity.isCustomerExtension();
    final ArrayDataImpl arrayData = new ArrayDataImpl(getOwningMetadataService());
    arrayData.setCustomerExtension(customerExtension);
    arrayData.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
    arrayData.setGetterScriptability(ScriptabilityLevel.doesNotExist);
    arrayData.setSetterScriptability(ScriptabilityLevel.doesNotExist);
    arrayData.setName(EFFDATED_REGISTRY_ARRAY_PROPNAME);
    arrayData.setElementTypeName(getOwningEntity().getEffDatedRegistryEntityName());
    // Reuses the registry creator's Owner constant, so a rename there changes both sides of the
    // link together.
    arrayData.setFkColumnName(EffDatedContainerRegistryEntityCreator.EFFDATED_REGISTRY_OWNER_PROPNAME);
    arrayData.setIgnoreForEvents(true);
    // The array goes onto the container entity itself, not onto the registry entity; the array is
    // hidden from scripts and ignored for events.
    getOwningEntity().addField(arrayData);
  }

  private WritableMetadataService getOwningMetadataService() {
    return _owningMetadataService;
  }

  private EntityDataImpl getOwningEntity() {
    return _owningEntity;
  }
}
