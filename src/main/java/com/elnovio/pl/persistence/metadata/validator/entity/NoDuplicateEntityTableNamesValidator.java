/*
 * Reports an entity whose table name, ignoring case, was already claimed by an entity validated
 * earlier on the same instance. Table names are tracked globally rather than per root entity. The
 * first entity keeps the name, and later ones are reported with both entity names.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Validates that no two entities share the same table name
 */
public final class NoDuplicateEntityTableNamesValidator  implements PostParseEntityValidator {

    /**
     * Maps each lowercased table name to the name of the first entity that used it.
     */
    private final Map<String, String> _tableNameToEntityNameMap = new HashMap<>();

    @Override
    public void validate( @NotNull BaseEntityDataImpl entityToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList ) {
        if (!(entityToValidate instanceof EntityDataImpl)) {
            return;
        }

        EntityDataImpl entity = (EntityDataImpl)entityToValidate;

        String tableName = entity.getTableName();

        // tableName missing; skip it.
        if (tableName == null) {
            // Entities without a table name are neither recorded nor reported.
            return;
        }
        tableName = tableName.toLowerCase();

        String prevEntityName = _tableNameToEntityNameMap.get(tableName);
        String entityName = entity.getName();
        if( prevEntityName == null ) {
            _tableNameToEntityNameMap.put( tableName, entityName );
        } else {
            // For example, if Order uses "ORDERS" and Purchase later uses "orders", Purchase is
            // reported with "Purchase", "Order" and "orders".
            writableMetadataErrorList.add( entity, "Entity.Metadata.Validation.TableNameDuplicated", entityName, prevEntityName, tableName);
        }
    }
}
