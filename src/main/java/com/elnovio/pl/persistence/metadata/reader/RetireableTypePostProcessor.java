package com.elnovio.pl.persistence.metadata.reader;

import com.elnovio.pl.persistence.metadata.FieldDeclarationType;
import com.elnovio.pl.persistence.metadata.ScriptabilityLevel;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

/**
 * All retireable types have a retired value. This postprocessor adds the
 * retired column to the entity.
 * 
 */

public class RetireableTypePostProcessor implements EntityTypePostProcessor {

  /** The retired prop name. */
  public static final String RETIRED_PROP_NAME = "RetiredValue";
  
  /** The retired col name. */
  public static final String RETIRED_COL_NAME = "Retired";

  /**
   * Process entity data.
   * 
   * @param entityData the entity data
   * @param owningService the MetadataServce that owns this entity data
   * @see com.elnovio.pl.persistence.metadata.reader.EntityTypePostProcessor#processEntityData
   */
  @Override
  public void processEntityData(BaseEntityDataImpl entityData, WritableMetadataService owningService) {
    //add retired column to entity 
    ScalarColumnDataImpl retiredColumn = new ScalarColumnDataImpl();
    retiredColumn.setCustomerExtension(entityData.isCustomerExtension());
    retiredColumn.setName(RETIRED_PROP_NAME);
    // The property is named "RetiredValue" but is stored in the column "Retired". These are two
    // separate constants.
    retiredColumn.setColumnName(RETIRED_COL_NAME);
    retiredColumn.setDescription("Whether the entity is still in use. A value of 0 means that the "
        + "entity is not retired. If the entity is retired from active use, this field has a "
        + "non-zero value equal to the entity's ID.  an entity is retired, it should not be unretired.");
    // The value is hidden from scripts for both reading and writing, and is internal only.
    retiredColumn.setGetterScriptability(ScriptabilityLevel.hidden);
    retiredColumn.setSetterScriptability(ScriptabilityLevel.hidden);
    retiredColumn.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
    // The column may be null.
    retiredColumn.setNullable(true);
    // A softentityreference type fits the description, which says a retired entity stores its own
    // ID.
    retiredColumn.setDataTypeName("softentityreference");
    entityData.addField(retiredColumn);    
  }
}
