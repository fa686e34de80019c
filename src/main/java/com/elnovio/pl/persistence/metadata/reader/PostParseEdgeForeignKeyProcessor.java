/*
 * Post-parse step that finds the edge foreign key fields declared on each entity and has
 * EdgeForeignKeyEntityCreator build the entity that backs each one. When the creator reports
 * success, the new entity takes the FrozenSetMember delegate from its owner. Its type then becomes
 * eff-dated or joinarray, depending on the root entities of the owner and the target, and
 * EntityTypeFieldAdder adds the fields for that type. The service and error list given to the
 * constructor are shared with every creator built here.
 */
package com.elnovio.pl.persistence.metadata.reader;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.persistence.metadata.EdgeForeignKeyData;
import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.DelegateContainingEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EdgeForeignKeyDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityTypeEnum;
import com.elnovio.pl.persistence.metadata.impl.ForeignKeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.reader.entity.EdgeForeignKeyEntityCreator;

import org.jetbrains.annotations.NotNull;

public class PostParseEdgeForeignKeyProcessor {

  private final WritableMetadataErrorList _errorList;
  private final WritableMetadataService _metadataService;

  /**
  * @param metadataService   The service holding the entities to process
  * @param errorList         Collects the errors found during the processing
  */
  public PostParseEdgeForeignKeyProcessor(@NotNull WritableMetadataService metadataService, @NotNull WritableMetadataErrorList errorList){
    _metadataService = metadataService;
    _errorList = errorList;
  }

  /**
   * Scans all entities in the service for edgeForeignKey and process them. Creates all foreign entities
   * and propagates frozen set membership and eff-datedness from the owners to the foreign entities.
   */
  public void processEdgeForeignKeys(){

    // Every entity in the service is cast to BaseEntityDataImpl, so the service must hold only
    // that kind of entity or this loop throws.
    for (EntityData ownerEntity : _metadataService.getAllEntities()) {
      processEdgeForeignKeys((BaseEntityDataImpl)ownerEntity);
    }
  }

  /**
  * Scans a specific edgeForeignKeyOwner for edgeForeignKey fields and process them. Creates the foreign
  * entities and propagates frozen set membership and eff-datedness from the owner to them.
  */
  public void processEdgeForeignKeys(@NotNull BaseEntityDataImpl edgeForeignKeyOwner) {

  // iterate over a copy, since processing may add fields to the owner
  for (FieldData field : ImmutableList.copyOf(edgeForeignKeyOwner.getDeclaredFields())) {
    if(field instanceof EdgeForeignKeyData) {
      EdgeForeignKeyDataImpl edgeForeignKey = (EdgeForeignKeyDataImpl) field;
      // The follow-up steps run only when the creator returns true; on false the field is left as
      // it is and nothing else is done for it.
      if (createEdgeForeignKeyEntity(edgeForeignKey)) {
          EntityDataImpl edgeForeignKeyEntity = (EntityDataImpl) edgeForeignKey.getEdgeForeignKeyEntity();
          propagateFrozenSetMembershipToEdgeForeignKeyEntities(edgeForeignKeyOwner, edgeForeignKeyEntity);
          propagateEffDatedToEdgeForeignKeyEntities(edgeForeignKeyOwner, edgeForeignKey, edgeForeignKeyEntity);
        }
      }
    }
  }


  private boolean createEdgeForeignKeyEntity(@NotNull EdgeForeignKeyDataImpl edgeForeignKey) {
    // The defining type is preferred, and the declaring type is used only when no defining type is
    // set.
    EntityData definingType = edgeForeignKey.getDefiningType();
    if (definingType == null) {
      definingType = edgeForeignKey.getDeclaringType();
    }

    // A new creator is built for each field, but all of them write to the same metadata service
    // and error list.
    return new EdgeForeignKeyEntityCreator(_metadataService, _errorList)
      .createEdgeForeignKeyEntity(edgeForeignKey, (BaseEntityDataImpl) definingType);
  }

  private void propagateFrozenSetMembershipToEdgeForeignKeyEntities(
      @NotNull BaseEntityDataImpl edgeForeignKeyOwner,
      @NotNull EntityDataImpl edgeForeignKeyEntity) {
    // Only delegate-containing owners are checked, so an owner of any other kind never passes
    // FrozenSetMember on.
    if ((edgeForeignKeyOwner instanceof DelegateContainingEntityDataImpl) &&
        ((DelegateContainingEntityDataImpl) edgeForeignKeyOwner).implementsDelegate("FrozenSetMember")) {
      edgeForeignKeyEntity.addImplementsDelegateDeclaration("FrozenSetMember");
    }
  }

  private void propagateEffDatedToEdgeForeignKeyEntities(
          @NotNull BaseEntityDataImpl edgeForeignKeyOwner,
          @NotNull EdgeForeignKeyData edgeForeignKey,
          @NotNull EntityDataImpl edgeForeignKeyEntity) {

    BaseEntityDataImpl targetEntity = (BaseEntityDataImpl) edgeForeignKey.getTargetEntity();
    // With no target entity the method returns early, so the entity type is never set and no type
    // fields are added.
    if (targetEntity == null) {
      return;
    }

    // Roots are compared, so a subtype counts as eff-dated when the root of its hierarchy is.
    BaseEntityDataImpl edgeForeignKeyOwnerRoot = edgeForeignKeyOwner.getRootEntity();
    BaseEntityDataImpl targetEntityRoot = targetEntity.getRootEntity();

    // The owner root may be effdated or effdatedbranch, but the target root must be exactly
    // effdated.
    boolean ownerRootIsEffDated =
      edgeForeignKeyOwnerRoot.getEntityType().equals(EntityTypeEnum.effdated) ||
      (edgeForeignKeyOwnerRoot.getEntityType().equals(EntityTypeEnum.effdatedbranch));

    if (ownerRootIsEffDated && targetEntityRoot.getEntityType().equals(EntityTypeEnum.effdated)) {
      String branchTypeName = getBranchTypeName(edgeForeignKeyOwner);

      // Both owner and target are eff-dated, so the edge foreign key entity becomes eff-dated too
      edgeForeignKeyEntity.setEffDatedBranchTypeName(branchTypeName);
      edgeForeignKeyEntity.setEntityType(EntityTypeEnum.effdated);

      // The created entity is expected to have a foreign key field named ForeignEntity. It is made
      // nullable only in the eff-dated case.
      ForeignKeyColumnDataImpl foreignKeyToTarget =
        (ForeignKeyColumnDataImpl) edgeForeignKeyEntity.getField("ForeignEntity");
      foreignKeyToTarget.setNullable(true);

    } else {
     // Every other combination, including an eff-dated owner with a target that is not eff-dated,
     // gives a joinarray entity.
     edgeForeignKeyEntity.setEntityType(EntityTypeEnum.joinarray);
    }

    // This runs after the type is set, so the added fields match the final effdated or joinarray
    // choice.
    EntityTypeFieldAdder typeFieldAdder = new EntityTypeFieldAdder(_metadataService);
    typeFieldAdder.addFieldsForType(edgeForeignKeyEntity,
            edgeForeignKeyEntity.getEntityType(),
            edgeForeignKeyEntity.isLoadable(),
            false);
  }

  private String getBranchTypeName(@NotNull BaseEntityDataImpl edgeForeignKeyOwner) {
    // The owner's own type is checked here, not its root's. An effdated owner gives its stored
    // branch type name. An owner named Foo of any other type, such as effdatedbranch or a subtype
    // under an eff-dated root, gives Foo.
    return edgeForeignKeyOwner.getEntityType().equals(EntityTypeEnum.effdated)?
            ((PersistentEntityDataImpl)edgeForeignKeyOwner).getEffDatedBranchTypeName() :
            edgeForeignKeyOwner.getName();
  }
}
