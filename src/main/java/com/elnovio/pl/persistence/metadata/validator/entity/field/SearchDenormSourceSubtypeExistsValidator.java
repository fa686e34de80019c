/*
 * Reports a search denorm whose source subtype name is set but names no entity known to the
 * metadata service. An unset name is skipped. Among the checks in this package, only this one
 * reports an unknown subtype, because the hierarchy validator returns silently when the name does
 * not resolve.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.SearchDenormDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link PostParseFieldValidator} that ensures that 'sourceSubtypeName' on SearchDenorm refer to
 * entity that actually exists.
 */
public class SearchDenormSourceSubtypeExistsValidator implements PostParseFieldValidator {

  @Override
  public void validateField(@NotNull FieldDataImpl fieldToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (!(fieldToValidate instanceof SearchDenormDataImpl)) {
      return;
    }
    final SearchDenormDataImpl searchDenormData = (SearchDenormDataImpl) fieldToValidate;
    if (searchDenormData.getSourceSubtypeName() != null) {
      // The lookup uses the exact stored name through the metadata service, and a null result
      // means no entity has that name.
      final EntityData sourceSubtype = writableMetadataService.getEntity(searchDenormData.getSourceSubtypeName());
      if (sourceSubtype == null) {
        // The message arguments are the denorm's name and the subtype name that failed to resolve.
        writableMetadataErrorList.add(fieldToValidate, "Entity.Metadata.Validation.SourceSubtypeDoesNotExist",
            searchDenormData.getName(),
            searchDenormData.getSourceSubtypeName());
      }
    }
  }
}
