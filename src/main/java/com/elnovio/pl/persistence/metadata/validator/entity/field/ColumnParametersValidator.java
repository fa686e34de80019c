/*
 * Checks the parameters listed on a scalar column. Each must be declared by the column's data type
 * with exactly matching case, and no name may appear twice. Parameters are walked in order, with
 * one set shared across the loop to remember names already seen. The first occurrence is accepted
 * and each later repeat is reported. A name that differs only in case is reported with the
 * declared spelling as a suggestion.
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

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Validates the parameters declared on fields which represent data table columns.
 */
public final class ColumnParametersValidator implements PostParseFieldValidator {
  @Override
  public void validateField(@NotNull FieldDataImpl fieldToValidate,
                            @NotNull WritableMetadataService writableMetadataService,
                            @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (!(fieldToValidate instanceof ScalarColumnDataImpl)) {
      return;
    }

    ScalarColumnDataImpl columnToValidate = (ScalarColumnDataImpl) fieldToValidate;
    List<ColumnParameterData> columnParametersToValidate = columnToValidate.getColumnParameters();

    // An empty parameter list has nothing to check, so the method returns before building the set.
    if (columnParametersToValidate.isEmpty()) {
      return;
    }

    String fieldName = columnToValidate.getName();
    // A new set is built for each column, so duplicates are detected only within one column's
    // parameter list.
    Set<String> usedColumnParameterNames = new HashSet<>();

    for (ColumnParameterData columnParameter : columnParametersToValidate) {
      // Both checks run for every parameter, so one parameter can yield both a name error and a
      // used-more-than-once error.
      validateColumnParameterIsDefined(columnToValidate, fieldName, columnParameter, writableMetadataService, writableMetadataErrorList);
      validateColumnParameterIsNotUsedMultipleTimes(usedColumnParameterNames, columnParameter, fieldName, writableMetadataErrorList);
    }
  }

  /**
   * Check that a column parameter is declared by the column's data type.
   */
  private static void validateColumnParameterIsDefined(@NotNull final ScalarColumnDataImpl columnToValidate,
                                                             @NotNull final String fieldName,
                                                             @NotNull final ColumnParameterData columnParameterToValidate,
                                                             @NotNull final WritableMetadataService writableMetadataService,
                                                             @NotNull final WritableMetadataErrorList writableMetadataErrorList) {

    final String columnParameterName = columnParameterToValidate.name();
    if (columnParameterName == null) {
      // no parameter name, nothing to check
      return;
    }

    final String dataTypeName = columnToValidate.getDataTypeName();
    if (dataTypeName == null) {
      // no data type, nothing to check against
      return;
    }

    DataTypeDefinition dataType = writableMetadataService.getDataType(dataTypeName);
    if (dataType == null) {
      // no data type def available, nothing to check against
      return;
    }

    // The two flags separate three outcomes: no match, a match in a different case, and an exact
    // match.
    boolean foundCaseInsensitiveMatch = false;
    boolean foundExactMatch = false;
    String probableColumnParameterName = null;

    // The loop stops at the first case-insensitive hit; a column parameter "Scale" against a
    // declared "scale" sets foundCaseInsensitiveMatch and keeps "scale" as the suggestion.
    for (DataTypeParameterDefinition dataTypeParameterDefinition : dataType.getParameters()) {
      final String name = dataTypeParameterDefinition.getName();
      // equalsIgnoreCase returns false for a null declared name, so such a definition is simply
      // passed over.
      if (! columnParameterName.equalsIgnoreCase(name)) {
        continue;
      }
      foundCaseInsensitiveMatch = true;
      if (columnParameterName.equals(name)) {
        foundExactMatch = true;
      } else {
        probableColumnParameterName = name;
      }
      break;
    }

    // An exact match adds nothing, a case-only difference adds NameCaseMismatch with the declared
    // spelling, and no match adds Undefined.
    if (! foundExactMatch) {
      if (foundCaseInsensitiveMatch) {
        writableMetadataErrorList.add(columnParameterToValidate,
          "Entity.Metadata.Validation.ColumnParameter.NameCaseMismatch",
          fieldName, columnParameterName, dataTypeName, probableColumnParameterName);
      } else {
        writableMetadataErrorList.add(columnParameterToValidate,
          "Entity.Metadata.Validation.ColumnParameter.Undefined",
          fieldName, columnParameterName, dataTypeName);
      }
    }
  }

  /**
   * Check that a column parameter is used once among all parameters in a table column.
   */
  public static void validateColumnParameterIsNotUsedMultipleTimes(@NotNull final Set<String> usedColumnParameterNames,
                                                                   @NotNull final ColumnParameterData columnParameterToValidate,
                                                                   @NotNull final String fieldName,
                                                                   @NotNull final WritableMetadataErrorList writableMetadataErrorList) {
    // Comparison is case-sensitive, so "scale" and "Scale" count as different names; a null name
    // is stored like any other, so a second null parameter is also reported.
    final String columnParameterName = columnParameterToValidate.name();
    if (usedColumnParameterNames.contains(columnParameterName)) {
      writableMetadataErrorList.add(columnParameterToValidate,
        "Entity.Metadata.Validation.ColumnParameter.UsedMoreThanOnce",
        fieldName, columnParameterName);
    } else {
      // Only the first occurrence is stored; a third copy is reported again because the set still
      // contains the name.
      usedColumnParameterNames.add(columnParameterName);
    }
  }
}
