/*
 * Adds the system fields an entity needs for its entity type and for the loadable and lockable
 * options. addFieldsForType asks the EntityTypeEnum which traits it has and runs the matching
 * EntityTypePostProcessor for each true one, all with the same owning service. The order is fixed:
 * keyable, versionable, editable, retireable, join array, effective dated, branch, container. It
 * then appends the LoadCommandID and LockingColumn scalar columns when requested.
 */
package com.elnovio.pl.persistence.metadata.reader;

import com.elnovio.pl.persistence.metadata.FieldDeclarationType;
import com.elnovio.pl.persistence.metadata.ScriptabilityLevel;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityTypeEnum;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

public class EntityTypeFieldAdder {

  public EntityTypeFieldAdder(WritableMetadataService owningService) {
    _owningService = owningService;
  }

  private WritableMetadataService _owningService;

  // custom entity column names
  public static final String LOADABLE_COLUMN_NAME = "LoadCommandID";
  public static final String LOCKING_COLUMN_NAME = "LockingColumn";

  private WritableMetadataService getOwningService() {
    return _owningService;
  }

  // add required fields based on the given type
  public void addFieldsForType(BaseEntityDataImpl entityData, EntityTypeEnum entityType,
                               boolean isLoadable, boolean isLockable) {
    // specific entity types
    if (entityType != null) {
      // The checks are independent rather than else-if. For example, a type that is both keyable
      // and versionable gets the ID and PublicID columns first and then the versionable fields.
      if (entityType.isKeyable()) {
        EntityTypePostProcessor entityTypePostProcessor = new KeyableTypePostProcessor();
        entityTypePostProcessor.processEntityData(entityData, getOwningService());
      }
      if (entityType.isVersionable()) {
        EntityTypePostProcessor entityTypePostProcessor = new VersionableTypePostProcessor();
        entityTypePostProcessor.processEntityData(entityData, getOwningService());
      }
      if (entityType.isEditable()) {
        EntityTypePostProcessor entityTypePostProcessor = new EditableTypePostProcessor();
        entityTypePostProcessor.processEntityData(entityData, getOwningService());
      }
      if (entityType.isRetireable()) {
        EntityTypePostProcessor entityTypePostProcessor = new RetireableTypePostProcessor();
        entityTypePostProcessor.processEntityData(entityData, getOwningService());
      }
      if (entityType.isJoinArray()) {
        EntityTypePostProcessor entityTypePostProcessor = new JoinArrayTypePostProcessor();
        entityTypePostProcessor.processEntityData(entityData, getOwningService());
      }
      if (entityType.isEffDated()) {
        EntityTypePostProcessor entityTypePostProcessor = new EffDatedTypePostProcessor();
        entityTypePostProcessor.processEntityData(entityData, getOwningService());
      }
      if (entityType.isEffDatedBranch()) {
        EntityTypePostProcessor entityTypePostProcessor = new EffDatedBranchTypePostProcessor();
        entityTypePostProcessor.processEntityData(entityData, getOwningService());
      }
      // Runs last among the type processors, after any effective dated processor; it adds a
      // registry entity to the service and an array to this entity.
      if (entityType.isEffDatedContainer()) {
        EntityTypePostProcessor entityTypePostProcessor = new EffDatedContainerTypePostProcessor();
        entityTypePostProcessor.processEntityData(entityData, getOwningService());
      }
    }

    // Applied even when entityType is null; a null type simply skips every type processor.
    if (isLoadable) {
      addLoadableColumn(entityData);
    }

    if (isLockable) {
      addLockableColumn(entityData);
    }

  }

  /**
   * Nullable, uses LOADABLE_TYPE_NAME as its data type, and can be read by all scripts but has no
   * setter.
   */
  private void addLoadableColumn(BaseEntityDataImpl entityData) {
    final ScalarColumnDataImpl loadableColumn = new ScalarColumnDataImpl();
    loadableColumn.setCustomerExtension(entityData.isCustomerExtension());
    loadableColumn.setName(LOADABLE_COLUMN_NAME);
    loadableColumn.setDescription("LoadCommand for load where row was created. If not null this object was loaded via the loader.");
    loadableColumn.setNullable(true);
    loadableColumn.setIgnoreForEvents(true);
    loadableColumn.setSetterScriptability(ScriptabilityLevel.doesNotExist);
    loadableColumn.setGetterScriptability(ScriptabilityLevel.all);
    loadableColumn.setFieldDeclarationType(FieldDeclarationType.SystemManaged);
    loadableColumn.setDataTypeName(EntityTypePostProcessor.LOADABLE_TYPE_NAME);
    entityData.addField(loadableColumn);
  }

  private void addLockableColumn(BaseEntityDataImpl entityData) {
    final ScalarColumnDataImpl lockableColumn = new ScalarColumnDataImpl();

    lockableColumn.setCustomerExtension(entityData.isCustomerExtension());
    lockableColumn.setName(LOCKING_COLUMN_NAME);
    lockableColumn.setDescription("Meaningless column for locking");
    lockableColumn.setIgnoreForEvents(true);
    // Both accessors are hidden rather than nonexistent. Nullability is not set here, so the
    // column keeps the ScalarColumnDataImpl default.
    lockableColumn.setSetterScriptability(ScriptabilityLevel.hidden);
    lockableColumn.setGetterScriptability(ScriptabilityLevel.hidden);
    lockableColumn.setFieldDeclarationType(FieldDeclarationType.SystemManaged);
    lockableColumn.setDataTypeName(EntityTypePostProcessor.LOCKING_TYPE_NAME);

    entityData.addField(lockableColumn);
  }
}
