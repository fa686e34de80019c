/*
 * Rejects a second auto-increment scalar column on the same table, and keeps state between calls
 * to do so. Each call skips fields that are not scalar columns declared on a persistent entity,
 * columns with no auto-increment setting, and entities with no table name. A surviving column is
 * recorded under its lower-cased table name in an instance map, and any later auto-increment
 * column for that name is reported. Because the map lives in the instance, one validator object
 * must see every field of a validation run, and reusing it for another run keeps tables recorded
 * earlier.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link PostParseFieldValidator} that ensures that tables have at most one auto increment column
 */
public final class OnlyOneAutoIncrementColumnPerTableValidator implements PostParseFieldValidator {

  /**
   * Maps each lower-cased table name to the first auto-increment column seen for that table; an
   * entry is never replaced once stored.
   */
  private final Map<String, ScalarColumnDataImpl> _tableNameToAutoIncrementColumnsMap = new HashMap<String, ScalarColumnDataImpl>();

  @Override
  public void validateField(
          @NotNull FieldDataImpl fieldToValidate,
          @NotNull WritableMetadataService writableMetadataService,
          @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (!(fieldToValidate instanceof ScalarColumnDataImpl)
            || !(fieldToValidate.getDeclaringType() instanceof PersistentEntityDataImpl)) {
      return;
    }
    final ScalarColumnDataImpl columnToValidate = (ScalarColumnDataImpl) fieldToValidate;
    if (columnToValidate.getAutoIncrement() == null) {
      return;
    }
    final PersistentEntityDataImpl entityToValidate = (PersistentEntityDataImpl) fieldToValidate.getDeclaringType();
    String tableName = entityToValidate.getTableName();
    if (tableName == null) {
      return;
    }
    // Lower-casing makes names such as "Orders" and "ORDERS" share one map entry, so two entities
    // mapped to the same table with different casing count as one table.
    tableName = tableName.toLowerCase();
    final ScalarColumnDataImpl prevAutoIncrementColumn = _tableNameToAutoIncrementColumnsMap.get(tableName);
    if (prevAutoIncrementColumn == null) {
      _tableNameToAutoIncrementColumnsMap.put(tableName, columnToValidate);
    } else {
      // The error is attached to the first column recorded, not the current one, so a third
      // auto-increment column on the same table adds another error on that same first column.
      writableMetadataErrorList.add(prevAutoIncrementColumn, "Entity.Metadata.Validation.TooManyAutoIncrementColumns", tableName);
    }
  }
}
