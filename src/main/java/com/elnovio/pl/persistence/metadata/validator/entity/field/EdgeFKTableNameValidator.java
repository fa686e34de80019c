/*
 * Post-parse field check that reports an edge foreign key whose secondary entity table name fails
 * the table-name rule shared with EntityTableNameValidator. Only edge foreign key fields are
 * looked at.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.impl.EdgeForeignKeyDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.EntityTableNameValidator;

import org.jetbrains.annotations.NotNull;

/**
 * Checks that edge secondary table name is valid.
 */
public class EdgeFKTableNameValidator implements PostParseFieldValidator {

    @Override
    public void validateField(@NotNull FieldDataImpl fieldToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList errorList) {
        if (!(fieldToValidate instanceof EdgeForeignKeyDataImpl)) {
            return;
        }

        String tableName = ((EdgeForeignKeyDataImpl) fieldToValidate).getEdgeForeignKeyEntityTableName();
        // A null table name is not checked, so an edge foreign key without an explicit table name
        // passes.
        if (tableName != null) {
            if ( !EntityTableNameValidator.isValidTableName(tableName)) {
                // The message gets the rejected table name first, then the field name.
                errorList.add(fieldToValidate, "Entity.Metadata.Validation.EdgeFKTableNameHasInvalidChar", tableName, fieldToValidate.getName());
            }
        }
    }
}
