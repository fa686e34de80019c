/*
 * Reports an entity column whose physical column name contains any character other than a letter,
 * digit or underscore. The pattern is a shared static, compiled lazily by the first constructor
 * call. Each name that matches adds ColumnNameHasInvalidChar with the column name and the field
 * name.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.impl.EntityColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Validate that column names contain only letters, numbers and underscores.
 */
public class ColumnNameHasOnlyLettersAndNumbersValidator implements PostParseFieldValidator {

  /**
   * Volatile, so that the double-checked initialisation in the constructor publishes a fully
   * compiled pattern to other threads.
   */
  private static volatile Pattern LETS_NUMS_USCORE_ONLY = null;

  public ColumnNameHasOnlyLettersAndNumbersValidator() {
    if (LETS_NUMS_USCORE_ONLY == null) {
      synchronized (ColumnNameHasOnlyLettersAndNumbersValidator.class) {
        if (LETS_NUMS_USCORE_ONLY == null) {
          // The pattern matches a whole name that contains at least one non-word character, so a
          // match means invalid: "ORDER-ID" matches because of the hyphen, while "ORDER_ID" does
          // not.
          LETS_NUMS_USCORE_ONLY = Pattern.compile(".*[^\\w].*");
        }
      }
    }
  }

  @Override
  public void validateField(@NotNull FieldDataImpl fieldToValidate,
                            @NotNull WritableMetadataService writableMetadataService,
                            @NotNull WritableMetadataErrorList writableMetadataErrorList) {

    if (!(fieldToValidate instanceof EntityColumnDataImpl)) {
      return;
    }

    EntityColumnDataImpl columnToValidate = (EntityColumnDataImpl) fieldToValidate;

    final String columnName = columnToValidate.getColumnName();

    // A null column name is not checked, and an empty name cannot match because the pattern needs
    // one non-word character.
    if ((columnName != null) && LETS_NUMS_USCORE_ONLY.matcher(columnName).matches()) {
      String.format("%s:%d The column name '%s' can contain only letters, numbers and underscores.",
                    columnToValidate.getDeclLocation().path(),
                    columnToValidate.getDeclLocation().lineNumber(),
                    columnName);

      writableMetadataErrorList.add(columnToValidate,
                                    "Entity.Metadata.Validation.ColumnNameHasInvalidChar",
                                    columnName,
                                    columnToValidate.getName());
    }
  }
}
