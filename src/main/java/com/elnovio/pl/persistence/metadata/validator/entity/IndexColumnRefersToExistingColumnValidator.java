/*
 * Reports an index column that names no column of the owning entity. For each column validated, it
 * scans the entity's fields in order and considers only those that are EntityColumnData. It
 * matches column names ignoring case. No state is kept between calls, so each check stands on its
 * own.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.persistence.metadata.EntityColumnData;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.impl.EntityColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.IndexColDataImpl;
import com.elnovio.pl.persistence.metadata.impl.IndexDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseIndexColumnValidator;

import org.jetbrains.annotations.NotNull;

/**
 * Validates that the index refers to an existing column.
 */
public class IndexColumnRefersToExistingColumnValidator implements PostParseIndexColumnValidator {

    @Override
    public void validate(@NotNull PersistentEntityDataImpl owningEntity, @NotNull IndexDataImpl indexToValidate, @NotNull IndexColDataImpl columnToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList )
    {
        // A null column name never matches, because equalsIgnoreCase returns false for a null
        // argument, so such a column is reported as not found.
        EntityColumnDataImpl indexedField = getFieldByColumnName(owningEntity, columnToValidate.getColumnName());
        if(indexedField == null) {
            // The message carries the index column's name as written and the owning entity's name.
            writableMetadataErrorList.add(columnToValidate, "Entity.Metadata.Validation.Index.Column.NotFound", columnToValidate.getColumnName(), owningEntity.getName());
        }

    }

    /**
     * Returns the first matching column field in getAllFields order, or null when no field
     * matches.
     */
    private EntityColumnDataImpl getFieldByColumnName(PersistentEntityDataImpl owningEntity, String columnName) {
        EntityColumnDataImpl retVal = null;

        for (FieldData fieldData : owningEntity.getAllFields()) {
            // only operate on EntityColumns
            if(!(fieldData instanceof EntityColumnData)) {
                continue;
            }

            // The cast relies on every EntityColumnData field here also being an
            // EntityColumnDataImpl; any other implementation would throw ClassCastException.
            EntityColumnDataImpl columnData = (EntityColumnDataImpl)fieldData;
            String fieldColumnName = columnData.getColumnName();

            // fieldColumnName may be null; such fields are skipped.
            if( fieldColumnName != null && fieldColumnName.equalsIgnoreCase(columnName)) {
                retVal = columnData;
                // The scan stops at the first match, so later fields with the same column name are
                // never examined.
                break;
            }
        }

        return retVal;
    }
}
