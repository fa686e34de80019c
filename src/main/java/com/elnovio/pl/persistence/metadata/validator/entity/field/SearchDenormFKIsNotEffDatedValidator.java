/*
 * Reports a search denorm column whose resolved foreign key to the source entity is effective
 * dated. Unlike the name-based checks in this package, it reads the resolved foreign-key object
 * directly and calls isEffDated on it. It therefore expects that reference to be present on every
 * SearchDenormColumnDataImpl that reaches it.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.SearchDenormColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link PostParseFieldValidator} that ensures that 'foreignKeyToSourceEntity' on SearchDenormColumns does not
 * refer to an effective dated type
 */
public class SearchDenormFKIsNotEffDatedValidator implements PostParseFieldValidator {

  @Override
  public void validateField(@NotNull FieldDataImpl fieldToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    // Only SearchDenormColumnDataImpl fields are checked here; every other field kind returns at
    // once.
    if (!(fieldToValidate instanceof SearchDenormColumnDataImpl)) {
      return;
    }
    final SearchDenormColumnDataImpl searchDenormColumnData = (SearchDenormColumnDataImpl) fieldToValidate;
    if (searchDenormColumnData.getForeignKeyToSourceEntity().isEffDated()) {
      // The single message argument is the column's name.
      writableMetadataErrorList.add(searchDenormColumnData,
              "Entity.Metadata.Validation.SourceFKIsEffDatedFK",
          searchDenormColumnData.getName());
    }
  }
}
