/*
 * Reports typelists that declare the same table name. The instance remembers across calls which
 * typelist first claimed each table name, so a single instance must see all typelists for a clash
 * to be found.
 */
package com.elnovio.commons.metadata.internal.validator.typelist.base;

import com.elnovio.commons.metadata.internal.validator.TypelistValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

import java.util.HashMap;

public class DuplicateTypelistTableNamesValidator implements TypelistValidator {

  /**
   * Maps each table name to the first typelist seen with it. The entry is never overwritten, so a
   * third clashing typelist is reported against the first.
   */
  private final HashMap<String, String> _typelistNamesByTableName = new HashMap<String, String>();

  @Override
  public void validate(TypelistNode typelist, ValidatorErrors errors) {
    String tableName = typelist.getTableName();
    // Typelists without a table name are skipped.
    if (tableName != null) {
      String typelistName = typelist.getName();
      String otherTypelistName = _typelistNamesByTableName.get(tableName);
      if (otherTypelistName != null) {
        // Seeing the same typelist again is not a clash.
        if (!otherTypelistName.equals(typelistName)) {
          errors.addError("The typelists " + typelistName + " and " + otherTypelistName + " declare the same table name: " + tableName);
        }
      } else {
        _typelistNamesByTableName.put(tableName, typelistName);
      }
    }
  }
}
