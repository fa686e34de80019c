/*
 * Builds a join entity from one parsed edge foreign key and wires it into the model. The public
 * method creates a final, cacheable joinarray entity named and tabled from the edge data. It gives
 * that entity two non-null internal foreign keys, one to the owner entity and one to the target
 * entity. It then adds an owned array field of those entities to the owner and registers the new
 * entity with the metadata service. The edge key's customer-extension flag is copied onto every
 * object created, and a name clash at registration is recorded in the error list rather than
 * thrown.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.persistence.metadata.FieldDeclarationType;
import com.elnovio.pl.persistence.metadata.ScriptabilityLevel;
import com.elnovio.pl.persistence.metadata.impl.ArrayDataImpl;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EdgeForeignKeyDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityTypeEnum;
import com.elnovio.pl.persistence.metadata.impl.ForeignKeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import org.jetbrains.annotations.NotNull;

public class EdgeForeignKeyEntityCreator {

  /**
   * The owner's array field is named after the edge entity plus this suffix; an edge entity named
   * "Foo" gives an array field "FooArray".
   */
  public static final String ARRAY_SUFFIX = "Array";
  public static final String OWNER_NAME = "Owner";
  public static final String OWNER_COLUMN_NAME = "OwnerID";
  public static final String TARGET_NAME = "ForeignEntity";
  public static final String TARGET_COLUMN_NAME = "ForeignEntityID";

  private final WritableMetadataService _metadataService;
  private final WritableMetadataErrorList _errorList;

  public EdgeForeignKeyEntityCreator(@NotNull WritableMetadataService metadataService, @NotNull WritableMetadataErrorList errorList) {
    _metadataService = metadataService;
    _errorList = errorList;
  }

  /**
   * Returns true when the edge entity was newly registered and false when the service reports the
   * name already taken. The array field is added to the owner before registration, so on false the
   * owner still carries it and the error list holds the clash.
   */
  public boolean createEdgeForeignKeyEntity(@NotNull EdgeForeignKeyDataImpl edgeForeignKey, @NotNull BaseEntityDataImpl ownerEntity) {
    final boolean customerExtension = edgeForeignKey.isCustomerExtension();

    final EntityDataImpl edgeForeignKeyEntity = createEdgeForeignKeyEntity(edgeForeignKey, customerExtension);

    // The owner key is added first and the target key second, and both are added before the entity
    // reaches the metadata service.
    edgeForeignKeyEntity.addField(createForeignKeyToOwnerEntity(ownerEntity, customerExtension));
    edgeForeignKeyEntity.addField(createForeignKeyToTargetEntity(edgeForeignKey.getTargetEntityName(), customerExtension));

    ownerEntity.addField(createArrayOfEdgeForeignKeyEntities(edgeForeignKeyEntity, customerExtension));

    return addEdgeEntityToMetadataService(edgeForeignKey, edgeForeignKeyEntity);
  }

  @NotNull
  private EntityDataImpl createEdgeForeignKeyEntity(@NotNull EdgeForeignKeyDataImpl edgeForeignKey, boolean customerExtension) {
    final EntityDataImpl edgeForeignKeyEntity = new EntityDataImpl(_metadataService);
    edgeForeignKeyEntity.setCustomerExtension(customerExtension);
    edgeForeignKeyEntity.setEdgeTable(true);
    edgeForeignKeyEntity.setName(edgeForeignKey.getEdgeForeignKeyEntityName());
    edgeForeignKeyEntity.setTableName(edgeForeignKey.getEdgeForeignKeyEntityTableName());
    edgeForeignKeyEntity.setLoadable(edgeForeignKey.isLoadable());
    edgeForeignKeyEntity.setFinal(true);
    edgeForeignKeyEntity.setEntityType(EntityTypeEnum.joinarray);
    edgeForeignKeyEntity.setCacheable(true);
    // Extractable and OverlapTable are declared as implemented delegates only when the matching
    // flag on the edge key is true, which for parsed elements means the attribute was "true".
    if (edgeForeignKey.isExtractable()) {
      edgeForeignKeyEntity.addImplementsDelegateDeclaration("Extractable");
    }
    if (edgeForeignKey.isOverlapTable()) {
      edgeForeignKeyEntity.addImplementsDelegateDeclaration("OverlapTable");
    }
    return edgeForeignKeyEntity;
  }

  @NotNull
  private ForeignKeyColumnDataImpl createForeignKeyToOwnerEntity(@NotNull BaseEntityDataImpl ownerEntity, boolean customerExtension) {
    final ForeignKeyColumnDataImpl foreignKeyToOwnerEntity = new ForeignKeyColumnDataImpl(_metadataService);
    foreignKeyToOwnerEntity.setName(OWNER_NAME);
    foreignKeyToOwnerEntity.setTargetEntityName(ownerEntity.getName());
    foreignKeyToOwnerEntity.setCustomerExtension(customerExtension);
    foreignKeyToOwnerEntity.setColumnName(OWNER_COLUMN_NAME);
    // Neither key column allows null, so each edge row must reference both an owner and a target.
    foreignKeyToOwnerEntity.setNullable(false);
    foreignKeyToOwnerEntity.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
    return foreignKeyToOwnerEntity;
  }

  @NotNull
  private ForeignKeyColumnDataImpl createForeignKeyToTargetEntity(
      @NotNull String edgeForeignKeyTargetEntityName, final boolean customerExtension) {
    final ForeignKeyColumnDataImpl foreignKeyToTargetEntity = new ForeignKeyColumnDataImpl(_metadataService);
    foreignKeyToTargetEntity.setName(TARGET_NAME);
    foreignKeyToTargetEntity.setTargetEntityName(edgeForeignKeyTargetEntityName);
    foreignKeyToTargetEntity.setCustomerExtension(customerExtension);
    foreignKeyToTargetEntity.setColumnName(TARGET_COLUMN_NAME);
    foreignKeyToTargetEntity.setNullable(false);
    foreignKeyToTargetEntity.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
    return foreignKeyToTargetEntity;
  }

  @NotNull
  private ArrayDataImpl createArrayOfEdgeForeignKeyEntities(@NotNull EntityDataImpl edgeForeignKeyEntity, boolean customerExtension) {
    final ArrayDataImpl arrayOfEdgeForeignKeyEntities = new ArrayDataImpl(_metadataService);
    arrayOfEdgeForeignKeyEntities.setName(edgeForeignKeyEntity.getName() + ARRAY_SUFFIX);
    // The array links to its elements through the field name "Owner", not the column name
    // "OwnerID".
    arrayOfEdgeForeignKeyEntities.setFkColumnName(OWNER_NAME);
    arrayOfEdgeForeignKeyEntities.setCustomerExtension(customerExtension);
    arrayOfEdgeForeignKeyEntities.setElementTypeName(edgeForeignKeyEntity.getName());
    // The array gets no script getter or setter and is system managed. It is marked as owned and
    // as an edge-FK array, which sets it apart from ordinary array fields on the owner.
    arrayOfEdgeForeignKeyEntities.setGetterScriptability(ScriptabilityLevel.doesNotExist);
    arrayOfEdgeForeignKeyEntities.setSetterScriptability(ScriptabilityLevel.doesNotExist);
    arrayOfEdgeForeignKeyEntities.setFieldDeclarationType(FieldDeclarationType.SystemManaged);
    arrayOfEdgeForeignKeyEntities.setOwned(true);
    arrayOfEdgeForeignKeyEntities.setEdgeFKArray(true);
    return arrayOfEdgeForeignKeyEntities;
  }

  private boolean addEdgeEntityToMetadataService(@NotNull EdgeForeignKeyDataImpl edgeForeignKey, @NotNull EntityDataImpl edgeForeignKeyEntity) {
    // The service's boolean result is treated as "newly added". On false, an EdgeFKEntityExists
    // error is recorded with the edge key's name and the clashing entity name, and false is
    // returned to the caller.
    final boolean edgeForeignKeyEntityWasNotPreviouslyDefined = _metadataService.addEntity(edgeForeignKeyEntity);
    if (!edgeForeignKeyEntityWasNotPreviouslyDefined) {
      _errorList.add(edgeForeignKey, "Entity.Metadata.Validation.EdgeFKEntityExists", edgeForeignKey.getName(), edgeForeignKeyEntity.getName());
    }
    return edgeForeignKeyEntityWasNotPreviouslyDefined;
  }

}
