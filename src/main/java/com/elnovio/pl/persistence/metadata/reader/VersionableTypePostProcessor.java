package com.elnovio.pl.persistence.metadata.reader;

import com.elnovio.pl.persistence.metadata.FieldDeclarationType;
import com.elnovio.pl.persistence.metadata.ScriptabilityLevel;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

/**
 * Adds the version column to the entity. The name of this column is
 * BeanVersion.
 * 
 */

public class VersionableTypePostProcessor implements EntityTypePostProcessor {

  /** The beanversion field name. */
  public static final String BEANVERSION_FIELD_NAME = "BeanVersion";

  /**
   * Process entity data.
   * 
   * @param entityData the entity data
   * @param owningService the MetadataServce that owns this entity data
   * @see com.elnovio.pl.persistence.metadata.reader.EntityTypePostProcessor#processEntityData
   */
  @Override
  public void processEntityData(BaseEntityDataImpl entityData, WritableMetadataService owningService) {
    //add beanversion column to entity 
    ScalarColumnDataImpl bvColumn = new ScalarColumnDataImpl();
    bvColumn.setCustomerExtension(entityData.isCustomerExtension());
    bvColumn.setName(BEANVERSION_FIELD_NAME);
    bvColumn.setDescription("Auto-incremented object version");  
    // Not nullable, so every row has a version.
    bvColumn.setNullable(false);
    // Scripts can read the version but never set it.
    bvColumn.setSetterScriptability(ScriptabilityLevel.hidden);
    bvColumn.setGetterScriptability(ScriptabilityLevel.all);
    // The version is system managed and uses the "version" data type.
    bvColumn.setFieldDeclarationType(FieldDeclarationType.SystemManaged);
    bvColumn.setDataTypeName("version");
    entityData.addField(bvColumn);    
    
  }
}
