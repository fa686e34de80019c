/*
 * Adds ColumnNameTooLong for an entity column on a persistent defining type whose column name is
 * longer than 30 characters. The column name, field name and limit are passed as message
 * arguments.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.impl.EntityColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import org.jetbrains.annotations.NotNull;

/**
 * Validate column names that look like SQL. For now we just want Oracle 30 character limit.
 */
public class ColumnNameMaxLenValidator implements PostParseFieldValidator {
  private static final int MAX_COL_NAME_LEN = 30;

  @Override
  public void validateField(@NotNull FieldDataImpl fieldToValidate,
                            @NotNull WritableMetadataService writableMetadataService,
                            @NotNull WritableMetadataErrorList writableMetadataErrorList) {
      // Columns whose defining type is not persistent are skipped, so the limit applies only to
      // persistent types.
      if ((fieldToValidate instanceof EntityColumnDataImpl) && fieldToValidate.getDefiningType().isPersistent()) {
        EntityColumnDataImpl columnToValidate = (EntityColumnDataImpl) fieldToValidate;

        final String columnName = columnToValidate.getColumnName();

        // Equality passes: a 30-character name is accepted and a 31-character name is reported;
        // null names are not checked.
        if ((columnName != null) && (columnName.length() > MAX_COL_NAME_LEN)) {
            writableMetadataErrorList.add(columnToValidate,
                "Entity.Metadata.Validation.ColumnNameTooLong",
                    columnName,
                    columnToValidate.getName(),
                    MAX_COL_NAME_LEN);
        }
      }
  }
}
