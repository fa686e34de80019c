package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import org.jetbrains.annotations.NotNull;

/**
 * EntityData objects may set a "typelist-tablename" attribute.
 * This tablename only applies to non-final entities; a final entity that sets one is reported as an error.
 */
public class TypelistTablenameAttribValidator implements PostParseEntityValidator {
  @Override
  public void validate(@NotNull BaseEntityDataImpl entityToValidate,
                       @NotNull WritableMetadataService writableMetadataService,
                       @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    // Only EntityDataImpl has a typelist table name, so other entity kinds are skipped.
    if (!(entityToValidate instanceof EntityDataImpl)) {
      return;
    }

    // Both conditions must hold for an error. A non-final entity may set the name, and a final
    // entity that leaves it null passes.
    if (((EntityDataImpl) entityToValidate).getTypelistTableName() != null && entityToValidate.isFinal()) {
      writableMetadataErrorList.add(entityToValidate, "Entity.Metadata.Validation.FinalEntityHasTypelistTableName", // NON-NLS
              entityToValidate.getName(), ((EntityDataImpl) entityToValidate).getTypelistTableName());
    }
  }
}
