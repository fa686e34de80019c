/*
 * Reports an entity column whose column name begins with anything other than an ASCII letter. The
 * pattern is compiled once by the first constructor, using double-checked locking on the class.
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
 * Validate that any column name starts with a letter.
 */
public class ColumnNameStartsWithLetterValidator implements PostParseFieldValidator {

  /**
   * Volatile, so the pattern assigned inside the constructor's double-checked block is seen fully
   * built by other threads.
   */
  private static volatile Pattern STARTS_WITH_LETTER = null;

  public ColumnNameStartsWithLetterValidator() {
    if (STARTS_WITH_LETTER == null) {
      synchronized (ColumnNameStartsWithLetterValidator.class) {
        if (STARTS_WITH_LETTER == null) {
          // Matches names whose first character is outside A-Z and a-z, so a match means invalid:
          // "_ID" and "1COL" match, "COL1" does not, and an empty name does not match and passes.
          STARTS_WITH_LETTER = Pattern.compile("^[^A-Za-z].*");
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

    // A null column name is not checked; the error carries the column name and the field name.
    if ((columnName != null) && STARTS_WITH_LETTER.matcher(columnName).matches()) {
      writableMetadataErrorList.add(columnToValidate,
          "Entity.Metadata.Validation.ColumnNameDoesNotStartWithLetter",
          columnName,
          fieldToValidate.getName());
    }
  }
}
