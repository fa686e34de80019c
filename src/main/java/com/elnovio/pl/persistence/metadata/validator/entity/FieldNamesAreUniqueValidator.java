/*
 * Detects field names that repeat within one entity or one delegate, ignoring case. Both validate
 * overloads pass their fields to validateFields: entities supply getAllFields and delegates supply
 * getFields. A single pass keeps the first field seen for each lowercased name. Every later field
 * with that name is reported, pointing back to the first declaration.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.DelegateDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseDelegateValidator;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Ensures that the names for all the fields within an entity, or a delegate are unique. Performs the check
 * case-insensitively.
 */
public class FieldNamesAreUniqueValidator implements PostParseEntityValidator, PostParseDelegateValidator {
    @Override
    public void validate(
            final @NotNull BaseEntityDataImpl entityToValidate,
            final @NotNull WritableMetadataService writableMetadataService,
            final @NotNull WritableMetadataErrorList writableMetadataErrorList) {
        validateFields(entityToValidate.getAllFields(), writableMetadataErrorList);
    }

    @Override
    public void validate(
            final @NotNull DelegateDataImpl delegateToValidate,
            final @NotNull WritableMetadataService writableMetadataService,
            final @NotNull WritableMetadataErrorList writableMetadataErrorList) {
        validateFields(delegateToValidate.getFields(), writableMetadataErrorList);
    }

    private void validateFields(
            final @NotNull List<FieldData> fieldsToValidate,
            final @NotNull WritableMetadataErrorList writableMetadataErrorList) {
        // Maps a lowercased name to the first field that used it, and later duplicates never
        // replace that entry.
        final Map<String, FieldData> previousFieldMap = new HashMap<String, FieldData>();

        for (FieldData fieldToValidate : fieldsToValidate) {
            // Lowercasing makes "Name" and "NAME" share one key.
            final String duplicateCheckKey = fieldToValidate.getName().toLowerCase();
            final FieldData previousField = previousFieldMap.get(duplicateCheckKey);
            if (previousField == null) {
                // This is the first occurrence of the field name. Register it.
                previousFieldMap.put(duplicateCheckKey, fieldToValidate);

            } else {
                // There's a previous occurrence of the field name.
                final DeclLocation previousDeclLocation = previousField.getDeclLocation();

                // The error is attached to the later field and cites the first field's own
                // spelling, path and line. Example: fields Name, name and NAME yield two errors,
                // both pointing to Name.
                writableMetadataErrorList.add(
                        fieldToValidate,
                        "Entity.Metadata.Validation.Field.DuplicateName",
                        previousField.getName(),
                        previousDeclLocation.path(), previousDeclLocation.lineNumber());
            }
        }
    }
}
