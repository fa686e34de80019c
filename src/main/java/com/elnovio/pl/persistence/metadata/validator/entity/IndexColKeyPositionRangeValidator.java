/*
 * Checks that an index column's key position lies between 1 and the number of columns in its
 * index, inclusive. It runs once per column from EntityIndexesValidator. Any error is attached to
 * the column itself and reports the position and the column count.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.persistence.metadata.impl.IndexColDataImpl;
import com.elnovio.pl.persistence.metadata.impl.IndexDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseIndexColumnValidator;

import org.jetbrains.annotations.NotNull;

/**
 * Verifies the key position of the index column is in correct range, i.e. within [1, number of index columns]
 * of the index
 */

public class IndexColKeyPositionRangeValidator implements PostParseIndexColumnValidator {
    public IndexColKeyPositionRangeValidator() {
    }

    @Override
    public void validate(
            final @NotNull PersistentEntityDataImpl owningEntity,
            final @NotNull IndexDataImpl indexToValidate,
            final @NotNull IndexColDataImpl columnToValidate,
            final @NotNull WritableMetadataService writableMetadataService,
            final @NotNull WritableMetadataErrorList writableMetadataErrorList) {
        final int keyPosition = columnToValidate.getKeyPosition();
        final int numberOfIndexColumns = indexToValidate.getIndexColumns().size();

        // Example: in a three-column index, positions 1 to 3 pass, while 0, a negative value or 4
        // are reported. This check does not detect two columns sharing the same position.
        if (keyPosition < 1 || keyPosition > numberOfIndexColumns) {
            writableMetadataErrorList.add(
                    columnToValidate,
                    "Entity.Metadata.Validation.Index.KeyPositionOutOfRange",
                    keyPosition,
                    numberOfIndexColumns);
        }

    }
}
