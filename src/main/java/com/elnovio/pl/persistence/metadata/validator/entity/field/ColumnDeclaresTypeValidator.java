/*
 * Adds ColumnHasNoDataType, with the field name as its argument, for a scalar column that declares
 * no data type name; other field kinds, and columns with any type name, pass.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import org.jetbrains.annotations.NotNull;

public class ColumnDeclaresTypeValidator implements PostParseFieldValidator {

  @Override
  public void validateField(@NotNull FieldDataImpl fieldToValidate,
                            @NotNull WritableMetadataService writableMetadataService,
                            @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (!(fieldToValidate instanceof ScalarColumnDataImpl)) {
      return;
    }
    // Only null counts as missing here; a name that is present but unknown is reported by
    // ColumnDataTypeExistsValidator.
    if (((ScalarColumnDataImpl) fieldToValidate).getDataTypeName() == null) {
      writableMetadataErrorList.add(fieldToValidate,
          "Entity.Metadata.Validation.ColumnHasNoDataType",
          fieldToValidate.getName());
    }
  }
}
