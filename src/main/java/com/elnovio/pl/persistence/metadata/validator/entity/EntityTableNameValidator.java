/*
 * Validates the table name of an EntityDataImpl entity, skipping other entity kinds and entities
 * with a null table name. The name must first match the word-character pattern. Only if it does is
 * its length checked, against a limit reduced by a prefix length. A name that fails the pattern
 * gets only the invalid-character error in that call, never the length error.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Checks to ensure the table name is valid. Table name must contain only word characters and must not exceed
 * the maximum length, taking into consideration a 4/5-character prefix.
 */

public class EntityTableNameValidator implements PostParseEntityValidator {
    /**
     * Overall limit before the prefix allowance is subtracted, which leaves an effective limit of
     * 25 or 26.
     */
    public final static int MAX_ENTITY_TABLE_NAME_LENGTH = 30;
    /**
     * \w covers letters, digits and underscore, and matches() requires the whole name to consist
     * of them, so the empty string also matches.
     */
    private final static Pattern VALID_NAME = Pattern.compile("\\w*");

    public EntityTableNameValidator() {
    }

    @Override
    public void validate(
            final @NotNull BaseEntityDataImpl entityToValidate,
            final @NotNull WritableMetadataService writableMetadataService,
            final @NotNull WritableMetadataErrorList writableMetadataErrorList) {
        if (!(entityToValidate instanceof EntityDataImpl)) {
            return;
        }

        if (((EntityDataImpl) entityToValidate).getTableName() != null) {
            String tableName = ((EntityDataImpl) entityToValidate).getTableName();

            if (!isValidTableName(tableName)) {
                writableMetadataErrorList.add(
                        entityToValidate,
                        "Entity.Metadata.Validation.EntityTableNameHasInvalidChar",
                        ((EntityDataImpl) entityToValidate).getTableName(),
                        entityToValidate.getName());

            } else {
                // Leave room for a prefix of 5 characters for loadable entities, 4 otherwise.
                final int prefixLen = ((EntityDataImpl) entityToValidate).isLoadable() ? 5 : 4;

                // Example: a loadable entity gets a limit of 30 - 5 = 25, so a 26-character name
                // is reported with 25 as the last argument, while a non-loadable entity with that
                // name passes because its limit is 26.
                if (tableName.length() > MAX_ENTITY_TABLE_NAME_LENGTH - prefixLen) {
                    writableMetadataErrorList.add(
                            entityToValidate,
                            "Entity.Metadata.Validation.EntityTableNameTooLong",
                            ((EntityDataImpl) entityToValidate).getTableName(),
                            entityToValidate.getName(),
                            MAX_ENTITY_TABLE_NAME_LENGTH - prefixLen);
                }
            }
        }
    }

    /**
     * validate only calls this after checking the table name against null.
     */
    public static boolean isValidTableName(String tableName) {
        return VALID_NAME.matcher(tableName).matches();
    }
}
