/*
 * Checks that the foreign-key name a search denorm gives for reaching its source entity names a
 * field on the entity that declares the denorm. A null name is skipped, so only a name that is set
 * but resolves to nothing is reported. Whether the named field really is a foreign key is not
 * tested here; the next validator in this package reports that case.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.SearchDenormDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link PostParseFieldValidator} that ensures that 'foreignKeyToSourceEntity' on SearchDenorms
 * refers to a field that actually exists in the declarer of the SearchDenorm
 */
public class SearchDenormFKFieldExistsValidator implements PostParseFieldValidator {

  @Override
  public void validateField(@NotNull FieldDataImpl fieldToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (!(fieldToValidate instanceof SearchDenormDataImpl)) {
      return;
    }
    final SearchDenormDataImpl searchDenormData = (SearchDenormDataImpl) fieldToValidate;
    final String fkName = searchDenormData.getForeignKeyToSourceEntityName();
    if (fkName != null) {
      // The lookup runs on the denorm's declaring type only, using the exact string stored on the
      // denorm.
      final FieldData fkToOwner = searchDenormData.getDeclaringType().getField(fkName);
      if (fkToOwner == null) {
        // Message arguments, in order: the denorm's name, the field name that did not resolve, and
        // the declaring type's name.
        writableMetadataErrorList.add(searchDenormData,
            "Entity.Metadata.Validation.SourceFKNonexistent",
            searchDenormData.getName(),
            searchDenormData.getForeignKeyToSourceEntityName(),
            searchDenormData.getDeclaringType().getName());
      }
    }
  }
}
