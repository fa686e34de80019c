/*
 * Reports a search denorm declared on an entity whose root entity type is not versionable. The
 * declaring type is passed to getRootAsEntityDataOrNull, inherited from SearchDenormValidatorBase.
 * When that call returns null nothing is reported, so only a resolved root entity is checked.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.SearchDenormDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link PostParseFieldValidator} that ensures that all 'SearchDenorm's exist on versionable types
 */
public class SearchDenormIsOnVersionableValidator extends SearchDenormValidatorBase {

  @Override
  public void validateField(@NotNull FieldDataImpl fieldToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (!(fieldToValidate instanceof SearchDenormDataImpl)) {
      return;
    }
    // The cast requires the denorm's declaring type to be a BaseEntityDataImpl, otherwise a
    // ClassCastException is thrown.
    final EntityDataImpl typeDeclaringEntity = getRootAsEntityDataOrNull((BaseEntityDataImpl) fieldToValidate.getDeclaringType());
    if (typeDeclaringEntity != null && !typeDeclaringEntity.getEntityType().isVersionable()) {
      // The second argument names the entity returned by the helper rather than reading the
      // declaring type's name directly.
      writableMetadataErrorList.add(fieldToValidate, "Entity.Metadata.Validation.SearchDenormOnNonVersionable",
          fieldToValidate.getName(),
          typeDeclaringEntity.getName());
    }
  }

}
