/*
 * Reports an entity that declares a table name already claimed by a differently named entity,
 * using a map kept for the life of the instance.
 */
package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;

import java.util.HashMap;

public class DuplicateEntityTableNamesValidator implements EntityValidator {

  /**
   * The first entity seen with a table keeps it and later clashes never replace it, so if A claims
   * T and then B and C declare T, both are reported against A.
   */
  private final HashMap<String, String> _entityNamesByTableName = new HashMap<String, String>();

  @Override
  public void validate(EntityNodeBase entity, ValidatorErrors errors) {
    final String tableName = entity.getTableName();

    // Entities without a table name are skipped, and seeing the same entity name again raises
    // nothing.
    if(tableName != null) {
      final String entityName = entity.getEntityName();
      final String otherEntityName = _entityNamesByTableName.get(tableName);

      if(otherEntityName != null) {
        if(!otherEntityName.equals(entityName)) {
          errors.addError("The entities " + entityName + " and "
            + otherEntityName + " declare the same table name: " + tableName);
        }

      } else {
        _entityNamesByTableName.put(tableName, entityName);
      }
    }
  }
}
