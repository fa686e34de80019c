/*
 * Reports a scalar column whose declared data type name is unknown to the metadata service, adding
 * ColumnUsesNonexistentDataType with the field name and the unresolved type name.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.impl.datatype.DataTypeDefinition;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import org.jetbrains.annotations.NotNull;

public class ColumnDataTypeExistsValidator implements PostParseFieldValidator {

  @Override
  public void validateField(@NotNull FieldDataImpl fieldToValidate,
                            @NotNull WritableMetadataService writableMetadataService,
                            @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (!(fieldToValidate instanceof ScalarColumnDataImpl)) {
      return;
    }
    ScalarColumnDataImpl scalarColumn = (ScalarColumnDataImpl) fieldToValidate;
    String dataTypeName = scalarColumn.getDataTypeName();
    // A null type name is skipped here, because ColumnDeclaresTypeValidator reports that case;
    // only names that were written but do not resolve produce this error.
    if (dataTypeName != null) {
      DataTypeDefinition dataTypeDef = writableMetadataService.getDataType(dataTypeName);
      if (dataTypeDef == null) {
        writableMetadataErrorList.add(fieldToValidate,
            "Entity.Metadata.Validation.ColumnUsesNonexistentDataType",
            fieldToValidate.getName(),
            dataTypeName);
      }
    }
  }
}
