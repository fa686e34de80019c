/*
 * Reports a search denorm whose source entity's root type is not versionable. The result of
 * getSourceType goes straight into getRootAsEntityDataOrNull, both inherited from
 * SearchDenormValidatorBase. Only a non-null root is checked, so a denorm whose source does not
 * resolve produces no error here.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.impl.EntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.SearchDenormDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link PostParseFieldValidator} that ensures that all 'SearchDenorm's point to versionable types
 */
public class SearchDenormSourceIsVersionableValidator extends SearchDenormValidatorBase {

  @Override
  public void validateField(@NotNull FieldDataImpl fieldToValidate, @NotNull WritableMetadataService writableMetadataService,
      @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (!(fieldToValidate instanceof SearchDenormDataImpl)) {
      return;
    }
    SearchDenormDataImpl searchDenormData = (SearchDenormDataImpl) fieldToValidate;
    final EntityDataImpl sourceType = getRootAsEntityDataOrNull(getSourceType(searchDenormData, writableMetadataService));
    if (sourceType != null && !sourceType.getEntityType().isVersionable()) {
      // The message arguments are the denorm's name and the root source entity's name.
      writableMetadataErrorList.add(searchDenormData, "Entity.Metadata.Validation.SourceEntityNotVersionable",
          searchDenormData.getName(),
          sourceType.getName());
    }
  }
}
