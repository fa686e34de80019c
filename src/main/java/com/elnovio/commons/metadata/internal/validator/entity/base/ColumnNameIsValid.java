/*
 * Checks the database column names declared by a persistent entity, skipping arrays and fields
 * that are not columns in the database. Each name goes through three independent tests, so one
 * name can produce several errors.
 */
package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;

import java.util.regex.Pattern;

public class ColumnNameIsValid implements EntityValidator {

    public void validate(EntityNodeBase entity, ValidatorErrors errors) {
        if (entity.isPersistent()) {
            for (FieldNodeBase fieldData : entity.getDeclaredFields()) {
                if (!fieldData.isArray() && fieldData.isColumnInDb()) {
                    String columnName = fieldData.getColumnName();
                    // Pattern.matches must match the whole name, so this flags a name whose first
                    // character is not an ASCII letter, such as "1_AMOUNT" or "_ID".
                    if (Pattern.matches("^[^A-Za-z].*", columnName)) {
                        errors.addError("The name of the column \"" + fieldData.getColumnName() + "\" on the entity \"" + entity.getEntityName() + "\" must start with a letter.");
                    }
                    // \w covers ASCII letters, digits and underscore, so a name such as
                    // "AMOUNT-2", or one containing a space, is flagged.
                    if (Pattern.matches(".*[^\\w].*", columnName)) {
                        errors.addError("The name of the column \"" + fieldData.getColumnName() + "\" on the entity \"" + entity.getEntityName() + "\" contains a character other than a to z, a number, or an underscore.");
                    }

                    // A 31-character name is reported, while exactly 30 characters is allowed.
                    if (columnName.length() > 30) {
                        errors.addError("The name of the column \"" + fieldData.getColumnName() + "\" on entity \"" + entity.getEntityName() + "\" exceeds the maximum allowed length (" + 30 + ").");
                    }
                }
            }
        }
    }
}
