/*
 * Reports a search denorm whose foreign-key-to-source name resolves, on its declaring type, to a
 * field that is not a ForeignKeyColumnDataImpl. A null name and a name that resolves to no field
 * are both passed over. A missing field is therefore reported only by the existence validator, not
 * by this one as well.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ForeignKeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.SearchDenormDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link PostParseFieldValidator} that ensures that 'foreignKeyToSourceEntity' refers to a field that
 * is a {@link ForeignKeyColumnDataImpl}.
 */
public class SearchDenormFKFieldIsFKValidator implements PostParseFieldValidator {

  @Override
  public void validateField(@NotNull FieldDataImpl fieldToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (!(fieldToValidate instanceof SearchDenormDataImpl)) {
      return;
    }
    final SearchDenormDataImpl searchDenormData = (SearchDenormDataImpl) fieldToValidate;
    final String fkName = searchDenormData.getForeignKeyToSourceEntityName();
    if (fkName != null) {
      final FieldData fkToOwner = searchDenormData.getDeclaringType().getField(fkName);
      // Example: if the name points at a plain scalar column, the field exists but is not a
      // foreign-key column, so the error is added; a null lookup result is excluded by the first
      // test and reports nothing.
      if (fkToOwner != null && !(fkToOwner instanceof ForeignKeyColumnDataImpl)) {
        // The message arguments are the denorm's name and the referenced field name.
        writableMetadataErrorList.add(searchDenormData,
                "Entity.Metadata.Validation.SourceFKNotFK",
            searchDenormData.getName(),
            searchDenormData.getForeignKeyToSourceEntityName());
      }
    }
  }
}
