/*
 * Forbids a search denorm whose foreign key to the source entity is importable against an existing
 * object when the entity holding that key is loadable. The foreign-key name is looked up on the
 * denorm's declaring type. Only a ForeignKeyColumnDataImpl result with the importable flag set
 * goes on to the loadability test. isLoadable then judges the root entity reached from that
 * field's declaring type through the inherited getRootAsEntityDataOrNull. Null names, missing
 * fields and non-foreign-key fields produce no error here.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ForeignKeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.SearchDenormDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import org.jetbrains.annotations.NotNull;

/**
 * Search denorm column can only be declared in loadable entities if the field it references is not importable against an existing object.
 */
public class SearchDenormLoadabilityValidator extends SearchDenormValidatorBase {

  @Override
  public void validateField(@NotNull FieldDataImpl fieldToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (!(fieldToValidate instanceof SearchDenormDataImpl)) {
      return;
    }
    final SearchDenormDataImpl searchDenormData = (SearchDenormDataImpl) fieldToValidate;
    final String fkName = searchDenormData.getForeignKeyToSourceEntityName();
    if (fkName != null) {
      final FieldData fkToOwner = searchDenormData.getDeclaringType().getField(fkName);
      // instanceof is false for null, so a missing field also drops out here without a separate
      // null test.
      if (fkToOwner instanceof ForeignKeyColumnDataImpl) {
        if (((ForeignKeyColumnDataImpl) fkToOwner).isImportableAgainstExistingObject()) {
          // Loadability is taken from the entity that declares the foreign-key field, not from the
          // denorm itself.
          final boolean ownerLoadable = isLoadable(fkToOwner.getDeclaringType());
          if (ownerLoadable) {
            // The message arguments are the denorm's name and its foreign-key-to-source name.
            writableMetadataErrorList.add(searchDenormData,
                "Entity.Metadata.Validation.SourceFKImportable",
                searchDenormData.getName(),
                searchDenormData.getForeignKeyToSourceEntityName());
          }
        }
      }
    }
  }

  /**
   * Returns false when the helper yields no root entity; otherwise returns the root entity's
   * isLoadable. The casts require the target to be a BaseEntityDataImpl and the root to be an
   * EntityDataImpl.
   */
  private boolean isLoadable(@NotNull EntityData targetEntity) {
    final EntityData entityData = getRootAsEntityDataOrNull((BaseEntityDataImpl) targetEntity);
    return entityData != null && ((EntityDataImpl) entityData).isLoadable();

  }
}
