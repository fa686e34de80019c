/*
 * Adds the two key columns every keyable entity gets: a non-null ID of the key data type and a
 * non-null PublicID of the publicid data type. Both are system managed and copy the entity's
 * customer-extension flag. EntityTypeFieldAdder runs this processor when the entity type reports
 * isKeyable.
 */
package com.elnovio.pl.persistence.metadata.reader;

import com.elnovio.pl.persistence.metadata.FieldDeclarationType;
import com.elnovio.pl.persistence.metadata.ScriptabilityLevel;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

public class KeyableTypePostProcessor implements EntityTypePostProcessor {
  // key column field names
  public static final String ID_FIELD_NAME = "ID";
  public static final String PUBLICID_FIELD_NAME = "PublicID";

  @Override
  public void processEntityData(BaseEntityDataImpl entityData,
                                WritableMetadataService owningService) {
    final boolean customerExtension = entityData.isCustomerExtension();
    final ScalarColumnDataImpl idColumn = new ScalarColumnDataImpl();
    idColumn.setCustomerExtension(customerExtension);
    idColumn.setName(ID_FIELD_NAME);
    idColumn.setDescription("Internally managed primary key");
    idColumn.setNullable(false);
    // Scripts can read ID but its setter is hidden, whereas PublicID below has both accessors open
    // to all scripts.
    idColumn.setSetterScriptability(ScriptabilityLevel.hidden);
    idColumn.setGetterScriptability(ScriptabilityLevel.all);
    idColumn.setFieldDeclarationType(FieldDeclarationType.SystemManaged);
    idColumn.setDataTypeName(EntityTypePostProcessor.KEY_TYPE_NAME);

    entityData.addField(idColumn);

    final ScalarColumnDataImpl publicIdColumn = new ScalarColumnDataImpl();
    publicIdColumn.setCustomerExtension(customerExtension);
    publicIdColumn.setName(PUBLICID_FIELD_NAME);
    publicIdColumn.setDescription("ID or primary key of the row in the external system to which this row is mapped");
    publicIdColumn.setNullable(false);
    publicIdColumn.setSetterScriptability(ScriptabilityLevel.all);
    publicIdColumn.setGetterScriptability(ScriptabilityLevel.all);
    publicIdColumn.setFieldDeclarationType(FieldDeclarationType.SystemManaged);
    publicIdColumn.setDataTypeName(EntityTypePostProcessor.PUBLICID_TYPE_NAME);

    entityData.addField(publicIdColumn);
  }
}
