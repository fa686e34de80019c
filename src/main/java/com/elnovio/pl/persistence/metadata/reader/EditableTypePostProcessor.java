/*
 * Post-processor that appends four system-managed audit fields to an entity's metadata. Two are
 * non-nullable datetime columns for creation and update time. Two are nullable foreign keys to the
 * entity named "User" for the creating and updating user. Every field copies the entity's
 * customer-extension flag, has its setter hidden from scripts and its getter open to all scripts.
 * processEntityData adds the fields in a fixed order, CreateTime, UpdateTime, CreateUser,
 * UpdateUser, each through one entityData.addField call. The public constants hold the names used
 * here.
 */
package com.elnovio.pl.persistence.metadata.reader;

import com.elnovio.pl.persistence.metadata.FieldDeclarationType;
import com.elnovio.pl.persistence.metadata.ScriptabilityLevel;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ForeignKeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

/**
 * Adds the fields that all editable types get.
 */
public class EditableTypePostProcessor implements EntityTypePostProcessor {
  /**
   * Only the two user foreign keys have separate column-name constants, ending in UserID; the
   * timestamp fields set a field name only.
   */
  public static final String CREATETIME_FIELD_NAME = "CreateTime";
  public static final String UPDATETIME_FIELD_NAME = "UpdateTime";
  public static final String CREATEUSER_FIELD_NAME = "CreateUser";
  public static final String CREATEUSER_COL_NAME = "CreateUserID";
  public static final String UPDATEUSER_FIELD_NAME = "UpdateUser";
  public static final String UPDATEUSER_COL_NAME = "UpdateUserID";

  /**
   * Constructs the fields/columns representing the expected fields for
   * editable types, and adds them to the entityData object
   */
  public void processEntityData(BaseEntityDataImpl entityData, WritableMetadataService owningService) {
    // Read once and stamped on every added field, so all four generated fields carry the same
    // customer-extension flag as their entity.
    boolean customerExtension = entityData.isCustomerExtension();

    // 'CreateTime'
    ScalarColumnDataImpl createTimeColumn = new ScalarColumnDataImpl();
    createTimeColumn.setCustomerExtension(customerExtension);
    createTimeColumn.setName(CREATETIME_FIELD_NAME);
    createTimeColumn.setDescription("Timestamp when the object was created");
    createTimeColumn.setNullable(false);
    createTimeColumn.setSetterScriptability(ScriptabilityLevel.hidden);
    createTimeColumn.setGetterScriptability(ScriptabilityLevel.all);
    createTimeColumn.setFieldDeclarationType(FieldDeclarationType.SystemManaged);
    // Scalar columns name their type by string; both timestamps use "datetime", while the foreign
    // keys below set no data type name and instead name a target entity.
    createTimeColumn.setDataTypeName("datetime");
    entityData.addField(createTimeColumn);

    // 'UpdateTime'
    ScalarColumnDataImpl updateTimeColumn = new ScalarColumnDataImpl();
    updateTimeColumn.setCustomerExtension(customerExtension);
    updateTimeColumn.setName(UPDATETIME_FIELD_NAME);
    updateTimeColumn.setDescription("Timestamp when the object was last updated");
    updateTimeColumn.setNullable(false);
    updateTimeColumn.setSetterScriptability(ScriptabilityLevel.hidden);
    updateTimeColumn.setGetterScriptability(ScriptabilityLevel.all);
    updateTimeColumn.setFieldDeclarationType(FieldDeclarationType.SystemManaged);
    updateTimeColumn.setDataTypeName("datetime");
    entityData.addField(updateTimeColumn);

    // 'CreateUser'
    ForeignKeyColumnDataImpl createUserColumn = new ForeignKeyColumnDataImpl(owningService);
    // Foreign-key columns take the owning service in their constructor, unlike scalar columns, and
    // refer to their target by the entity name "User" set below.
    createUserColumn.setCustomerExtension(customerExtension);
    createUserColumn.setName(CREATEUSER_FIELD_NAME);
    createUserColumn.setColumnName(CREATEUSER_COL_NAME);
    createUserColumn.setDescription("User who created the object");
    // Unlike the non-nullable timestamps, the user links may be null, so a row can be stored
    // without a creating or updating user.
    createUserColumn.setNullable(true);
    createUserColumn.setTargetEntityName("User");
    createUserColumn.setSetterScriptability(ScriptabilityLevel.hidden);
    createUserColumn.setGetterScriptability(ScriptabilityLevel.all);
    createUserColumn.setFieldDeclarationType(FieldDeclarationType.SystemManaged);
    entityData.addField(createUserColumn);

    // 'UpdateUser'
    ForeignKeyColumnDataImpl updateUserColumn = new ForeignKeyColumnDataImpl(owningService);
    updateUserColumn.setCustomerExtension(customerExtension);
    updateUserColumn.setName(UPDATEUSER_FIELD_NAME);
    updateUserColumn.setColumnName(UPDATEUSER_COL_NAME);
    updateUserColumn.setDescription("User who last updated the object");
    updateUserColumn.setNullable(true);
    updateUserColumn.setTargetEntityName("User");
    // Only UpdateUser is marked to be ignored for events here; CreateUser never calls
    // setIgnoreForEvents and keeps the column's default.
    updateUserColumn.setIgnoreForEvents(true);
    updateUserColumn.setSetterScriptability(ScriptabilityLevel.hidden);
    updateUserColumn.setGetterScriptability(ScriptabilityLevel.all);
    updateUserColumn.setFieldDeclarationType(FieldDeclarationType.SystemManaged);
    entityData.addField(updateUserColumn);
  }
}
