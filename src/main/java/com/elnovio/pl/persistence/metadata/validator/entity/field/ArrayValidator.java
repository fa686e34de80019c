/*
 * Checks an array field after parsing. It first confirms that the element entity resolves and that
 * a foreign key links elements back to the array. It then compares the owner's and the element
 * entity's exportable, persistent, versionable and final flags. When the array names no FK column,
 * it also counts the element foreign keys that point at the owner. Each problem is added to the
 * error list under a message key with names as arguments, and nothing is thrown. The first three
 * checks stop early, so the flag and link checks run only when the element entity, foreign key and
 * declaring type are all present.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.ForeignKeyColumnData;
import com.elnovio.pl.persistence.metadata.impl.ArrayDataImpl;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ArrayValidator implements PostParseFieldValidator {
  @Override
  public void validateField(@NotNull FieldDataImpl fieldToValidate,
                            @NotNull WritableMetadataService writableMetadataService,
                            @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    // Any other kind of field is outside this validator and passes without errors.
    if (!(fieldToValidate instanceof ArrayDataImpl)) {
      return;
    }

    ArrayDataImpl arrayToValidate = (ArrayDataImpl) fieldToValidate;

    // A missing element entity has already been reported inside the helper, so returning here
    // keeps the later checks from working on a null entity.
    BaseEntityDataImpl arrayElementEntity = validateArrayElementEntityExists(writableMetadataErrorList, arrayToValidate);
    if (arrayElementEntity == null) {
      return;
    }

    // Without the FK from element back to array there is no link to judge, so the rest is skipped
    // after the single NoFK error.
    if (fkFromArrayElementEntityToArrayOwnerDoesNotExist(writableMetadataErrorList, arrayToValidate)) {
      return;
    }

    // A null owner ends validation without an error, because every remaining check compares the
    // owner's flags.
    BaseEntityDataImpl arrayOwner = (BaseEntityDataImpl) arrayToValidate.getDeclaringType();
    if (arrayOwner == null) {
      return;
    }

    // The five checks are independent and each may add its own error, so one array can collect
    // several messages in a single pass.
    validateExportable(writableMetadataErrorList, arrayToValidate, arrayElementEntity, arrayOwner);
    validatePersistent(writableMetadataErrorList, arrayToValidate, arrayElementEntity, arrayOwner);
    validateVersionable(writableMetadataErrorList, arrayToValidate, arrayElementEntity, arrayOwner);
    validateExtendable(writableMetadataErrorList, arrayToValidate, arrayElementEntity);
    validateMultipleLinks(writableMetadataErrorList, arrayToValidate, arrayElementEntity, arrayOwner);
  }

  /**
   * Returns true after recording the NoFK error, so the caller can stop on one condition; false
   * means the FK is present and nothing was recorded.
   */
  private boolean fkFromArrayElementEntityToArrayOwnerDoesNotExist(@NotNull WritableMetadataErrorList writableMetadataErrorList,
                                                                   @NotNull ArrayDataImpl arrayToValidate) {
    ForeignKeyColumnData foreignKey = arrayToValidate.getFkFromElementToThis();
    if (foreignKey == null) {
      writableMetadataErrorList.add(arrayToValidate,
          "Entity.Metadata.Validation.Array.NoFK",
          arrayToValidate.getName(),
          arrayToValidate.getElementTypeName());
      return true;
    }
    return false;
  }

  /**
   * Returns the resolved element entity, or null after recording RefersToNonexistent with the
   * array name and the element type name as written.
   */
  @Nullable
  private BaseEntityDataImpl validateArrayElementEntityExists(@NotNull WritableMetadataErrorList writableMetadataErrorList,
                                                              @NotNull ArrayDataImpl arrayToValidate) {
    BaseEntityDataImpl arrayElementEntity = (BaseEntityDataImpl) arrayToValidate.getElementType();
    if (arrayElementEntity == null) {
      writableMetadataErrorList.add(arrayToValidate,
          "Entity.Metadata.Validation.Array.RefersToNonexistent",
          arrayToValidate.getName(),
          arrayToValidate.getElementTypeName());
      return null;
    }
    return arrayElementEntity;
  }

  private void validateExportable(@NotNull WritableMetadataErrorList writableMetadataErrorList,
                                  @NotNull ArrayDataImpl arrayToValidate,
                                  @NotNull BaseEntityDataImpl arrayElementEntity,
                                  @NotNull BaseEntityDataImpl arrayOwner) {
    // An exportable element is required only when both the array and its owner are exportable; for
    // example, an exportable array on a non-exportable owner passes whatever the element is.
    if (!arrayToValidate.isExportable() || !arrayOwner.isExportable()) {
      return;
    }

    if (!arrayElementEntity.isExportable()) {
      writableMetadataErrorList.add(arrayToValidate,
          "Entity.Metadata.Validation.Array.RefersToNonExportable",
          arrayToValidate.getName(),
          arrayToValidate.getElementTypeName());
    }
  }

  private void validatePersistent(@NotNull WritableMetadataErrorList writableMetadataErrorList,
                                  @NotNull ArrayDataImpl arrayToValidate,
                                  @NotNull BaseEntityDataImpl arrayElementEntity,
                                  @NotNull BaseEntityDataImpl arrayOwner) {
    if (!arrayOwner.isPersistent()) {
      // owner isn't persistent, so we don't care if contained entity is
      return;
    }

    // The error names the array, its declaring type and the element type name, in that order, as
    // message arguments.
    if (!arrayElementEntity.isPersistent()) {
      writableMetadataErrorList.add(arrayToValidate,
          "Entity.Metadata.Validation.Array.RefersToNonPersistent",
          arrayToValidate.getName(),
          arrayToValidate.getDeclaringType().getName(),
          arrayToValidate.getElementTypeName());
    }
  }

  private void validateVersionable(@NotNull WritableMetadataErrorList writableMetadataErrorList,
                                   @NotNull ArrayDataImpl arrayToValidate,
                                   @NotNull BaseEntityDataImpl arrayElementEntity,
                                   @NotNull BaseEntityDataImpl arrayOwner) {
    if (!arrayOwner.isPersistent() || !arrayElementEntity.isPersistent()) {
      // if either is non-persistent, we don't care
      return;
    }

    // Only a versionable owner with a non-versionable element is an error; a non-versionable owner
    // may hold a versionable element.
    if (arrayOwner.getEntityType().isVersionable() && !arrayElementEntity.getEntityType().isVersionable()) {
      writableMetadataErrorList.add(arrayToValidate,
          "Entity.Metadata.Validation.Array.RefersToNonVersionable",
          arrayToValidate.getName(),
          arrayToValidate.getDeclaringType().getName(),
          arrayToValidate.getElementTypeName());
    }
  }

  private void validateExtendable(@NotNull WritableMetadataErrorList writableMetadataErrorList,
                                  @NotNull ArrayDataImpl arrayToValidate,
                                  @NotNull BaseEntityDataImpl arrayElementEntity) {
    if (arrayToValidate.getArrayAssociation() == null ||
        arrayToValidate.getArrayAssociation().getSubtypeMap() == null) {
      // array is not extendable, so we don't care if element type is final
      return;
    }

    // An array whose association carries a subtype map needs an element entity that is not final,
    // otherwise RefersToNonExtendable is recorded.
    if (arrayElementEntity.isFinal()) {
      writableMetadataErrorList.add(arrayToValidate,
          "Entity.Metadata.Validation.Array.RefersToNonExtendable",
          arrayToValidate.getName(),
          arrayToValidate.getElementTypeName());
    }
  }

  /*
   * If an array is implemented as a set of foreign keys PointingAtTheArrayOwer,
   * instead of a normal FK in the array's entity, then there must not be more
   * than one FK per array extension pointing AtTheArrayOwner, otherwise the
   * system won't know which FK represents the array (and extension).
   */
  private void validateMultipleLinks(@NotNull WritableMetadataErrorList writableMetadataErrorList,
                                     @NotNull ArrayDataImpl arrayToValidate,
                                     @NotNull BaseEntityDataImpl arrayElementEntity,
                                     @NotNull BaseEntityDataImpl arrayOwner) {
    if (arrayToValidate.getFkColumnName() != null) {
      // this is a normal FK, so we only expect one link from comprising entity to element entity
      return;
    }

    // Counts the foreign keys on the element entity that target the owner and share the array's
    // extension status.
    int linksToArray = 0;

    for (FieldData elementFieldData : arrayElementEntity.getFields()) {
      if (elementFieldData instanceof ForeignKeyColumnData) {
        ForeignKeyColumnData foreignKeyColumnData = (ForeignKeyColumnData) elementFieldData;
        final EntityData pointedToEntityData = foreignKeyColumnData.getTargetEntity();
        // The null check runs first so equals is only called on a resolved target; an FK that
        // targets any other entity is not counted.
        if ((pointedToEntityData != null) && pointedToEntityData.equals(arrayOwner)) {
          // the field is declared as a link on the element entity to the array's owner
          if (foreignKeyColumnData.isCustomerExtension() == arrayToValidate.isCustomerExtension()) {
            // the field is declared either in core on in the same extension as the array
            linksToArray += 1;
          }
        }
      }
    }

    // Zero or one matching link passes; two core FKs from element to owner give linksToArray 2 and
    // one HasTooManyLinks error that carries that count.
    if (linksToArray > 1) {
      writableMetadataErrorList.add(arrayToValidate,
          "Entity.Metadata.Validation.Array.HasTooManyLinks",
          arrayToValidate.getName(),
          linksToArray,
          arrayElementEntity.getName());
    }
  }
}
