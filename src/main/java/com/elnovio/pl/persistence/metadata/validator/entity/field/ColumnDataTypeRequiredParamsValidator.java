/*
 * For a scalar column whose data type resolves, reports each required parameter of that type that
 * the column does not supply, one ColumnMissingRequiredParam error per missing parameter. Columns
 * whose type does not resolve get no error from this validator.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.impl.ColumnParameterData;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.impl.datatype.DataTypeDefinition;
import com.elnovio.pl.persistence.metadata.impl.datatype.DataTypeParameterDefinition;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import org.jetbrains.annotations.NotNull;

/**
 * Validates that mandatory parameters are present for data types that declare them
 */
public class ColumnDataTypeRequiredParamsValidator implements PostParseFieldValidator {

  @Override
  public void validateField(@NotNull FieldDataImpl fieldToValidate,
                            @NotNull WritableMetadataService writableMetadataService,
                            @NotNull WritableMetadataErrorList writableMetadataErrorList) {

    if (!(fieldToValidate instanceof ScalarColumnDataImpl)) {
      return;
    }

    ScalarColumnDataImpl scalarColumnData = (ScalarColumnDataImpl) fieldToValidate;

    // The lookup uses the type name as declared; if it does not resolve, nothing is checked and no
    // error is added here.
    DataTypeDefinition dataTypeDefinition = writableMetadataService.getDataType(scalarColumnData.getDataTypeName());
    if (dataTypeDefinition == null) {
      return;
    }

    // Optional parameters are ignored; for each required one, the column's parameters are scanned
    // in order until a name matches.
    for (DataTypeParameterDefinition parameterDefinition : dataTypeDefinition.getParameters()) {
      if (parameterDefinition.isRequired()) {
        boolean found = false;
        for (ColumnParameterData columnParameter : scalarColumnData.getColumnParameters()) {
          // The match is case-sensitive: if "precision" is required and the column supplies only
          // "PRECISION", found stays false and the parameter is reported missing.
          if (parameterDefinition.getName().equals(columnParameter.name())) {
            found = true;
            break;
          }
        }
        // The error carries the field name, the missing parameter and the data type name; two
        // missing required parameters give two separate errors.
        if (!found) {
          writableMetadataErrorList.add(scalarColumnData,
              "Entity.Metadata.Validation.ColumnMissingRequiredParam",
              scalarColumnData.getName(),
              parameterDefinition.getName(),
              scalarColumnData.getDataTypeName());
        }
      }
    }

  }
}
