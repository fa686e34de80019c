/*
 * Builds the registry entity that goes with an effective dated container entity and adds it to the
 * writable metadata service. The constructor only stores the container and the service.
 * createEffDatedContainerEntity takes the registry's table and entity names from the container and
 * adds the versionable type's fields through EntityTypeFieldAdder. It then adds an Owner foreign
 * key back to the container and a TableName column, copies up to two implements-delegate
 * declarations, and registers the result. EffDatedRegistryArrayCreator also reads the Owner
 * property name, so both sides of the link share one constant.
 */
package com.elnovio.pl.persistence.metadata.reader;

import com.elnovio.pl.persistence.metadata.FieldDeclarationType;
import com.elnovio.pl.persistence.metadata.ScriptabilityLevel;
import com.elnovio.pl.persistence.metadata.impl.ColumnParameterData;
import com.elnovio.pl.persistence.metadata.impl.EntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityTypeEnum;
import com.elnovio.pl.persistence.metadata.impl.ForeignKeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import org.jetbrains.annotations.NotNull;

/**
 * Each call to createEffDatedContainerEntity builds a fresh registry entity and adds it to the
 * service.
 */
final class EffDatedContainerRegistryEntityCreator {

  /**
   * Prepares the creation of an effective dated container registry entity.
   *
   * @param containerEntity the effective dated container entity to use
   *                          as a template for the registry
   */
  EffDatedContainerRegistryEntityCreator(
          @NotNull EntityDataImpl containerEntity,
          @NotNull WritableMetadataService owningMetadataService) {
    _containerEntity = containerEntity;
    _owningMetadataService = owningMetadataService;
  }

  @NotNull
  private final EntityDataImpl _containerEntity;
  @NotNull
  private final WritableMetadataService _owningMetadataService;

  public static final String EFFDATED_REGISTRY_OWNER_PROPNAME = "Owner";
  public static final String EFFDATED_REGISTRY_OWNER_COLNAME = "OwnerID";
  public static final String EFFDATED_REGISTRY_TABLE_NAME_PROPNAME = "TableName";

  void createEffDatedContainerEntity() {
    final EntityDataImpl registryEntity = new EntityDataImpl(_owningMetadataService);

    // Read once and copied to the entity and to every column created here, so the registry and its
    // fields match the container's customer-extension flag.
    final boolean customerExtension = _containerEntity.isCustomerExtension();
    registryEntity.setCustomerExtension(customerExtension);
    registryEntity.setTableName(_containerEntity.getEffDatedRegistryTableName());
    registryEntity.setEntityType(EntityTypeEnum.versionable);
    registryEntity.setName(_containerEntity.getEffDatedRegistryEntityName());
    registryEntity.setFinal(true);
    registryEntity.setCacheable(true);

    // Add basic fields for the effective dated container registry entity.
    final EntityTypeFieldAdder entityTypeFieldAdder =
            new EntityTypeFieldAdder(_owningMetadataService);
    // The two false arguments mean no LoadCommandID or LockingColumn column is added; only the
    // processors selected by the versionable type run.
    entityTypeFieldAdder.addFieldsForType(registryEntity, EntityTypeEnum.versionable, false, false);

    // Add the required columns to the registry entity.
    final ForeignKeyColumnDataImpl fk = new ForeignKeyColumnDataImpl(_owningMetadataService);
    fk.setCustomerExtension(customerExtension);
    fk.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
    fk.setSetterScriptability(ScriptabilityLevel.doesNotExist);
    fk.setGetterScriptability(ScriptabilityLevel.doesNotExist);
    fk.setName(EFFDATED_REGISTRY_OWNER_PROPNAME);
    fk.setColumnName(EFFDATED_REGISTRY_OWNER_COLNAME);
    // Targets the container by its name, and setNullable(false) below makes the owner mandatory
    // for every registry row.
    fk.setTargetEntityName(_containerEntity.getName());
    fk.setNullable( false );
    registryEntity.addField(fk);

    final ScalarColumnDataImpl columnData = new ScalarColumnDataImpl();
    columnData.setCustomerExtension(customerExtension);
    columnData.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
    columnData.setSetterScriptability(ScriptabilityLevel.doesNotExist);
    // Unlike Owner, TableName can be read from scripts, but it still cannot be set from them.
    columnData.setGetterScriptability(ScriptabilityLevel.all);
    columnData.setName(EFFDATED_REGISTRY_TABLE_NAME_PROPNAME);
    columnData.setDataTypeName("varchar");
    columnData.setNullable(false);

    // Caps the stored table name at a varchar size of 30.
    columnData.addColumnParameter(new ColumnParameterData("size",
            String.valueOf(30)));
    registryEntity.addField(columnData);

    // Propagate down the implementation of Extractable and FrozenSetMember interfaces.
    propagateImplementsDelegateDeclaration(registryEntity, "Extractable");
    propagateImplementsDelegateDeclaration(registryEntity, "FrozenSetMember");

    // Finally, add the completed registry entity to the metadata service.
    _owningMetadataService.addEntity(registryEntity);
  }

  private void propagateImplementsDelegateDeclaration(
          @NotNull EntityDataImpl registryEntity,
          @NotNull String delegateName) {
    // Copies the delegate only when the container itself declares it; otherwise the registry gets
    // no such declaration.
    if (_containerEntity.declaresImplementsDelegate(delegateName)) {
      registryEntity.addImplementsDelegateDeclaration(delegateName);
    }
  }
}
