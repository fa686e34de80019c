/*
 * Finds column-name clashes among the persistent entities of one hierarchy, which share a table.
 * validate runs only from a root entity. It records a field for each column name in a
 * case-insensitive map and compares each later field with that name to the recorded one through
 * checkCompatibility. The comparison returns its messages as a list, and the ValidatorErrors
 * overload only adds them.
 */
package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.ColumnNode;
import com.elnovio.commons.metadata.schema.dm2.DependentKeyNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.TypekeyNode;

import gw.util.CaseInsensitiveHashMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks to make sure that all entities that map to the same table are actually compatible and don't contain duplicate column/field definitions.
 */
public class ColumnNamesAreUniquePerTableValidator implements EntityValidator {

  public void validate(EntityNodeBase entity, ValidatorErrors errors) {
    if (entity.getSuperEntity() != null)  // we just need one base entity node to start from to visit all the fields of the extended hierarchy
      return;
    // key is column name, value is the FieldNodeBase
    CaseInsensitiveHashMap<String, FieldNodeBase> map = new CaseInsensitiveHashMap<String, FieldNodeBase>();
    // Only fields that are columns in the database and belong to persistent entities take part.
    // Because keys ignore case, "Amount" on one entity and "AMOUNT" on another count as the same
    // column. A later field with a stored name is compared with the stored field and is never
    // stored itself.
    for (EntityNodeBase toCheck : entity.getDescendants()) {
      if (toCheck.isPersistent()) {
        for (FieldNodeBase fieldData : toCheck.getFields()) {
          if (fieldData.isColumnInDb()) {
            FieldNodeBase stored = map.get(fieldData.getColumnName());
            if (stored != null) {
              checkCompatibility(stored, fieldData, errors);
            } else {
              map.put(fieldData.getColumnName(), fieldData);
            }
          } // end if isColumnInDB
        } // end for columns inside entity
      } // end if isPersistent
    } // end for all entities in the table

  } // end validate method

  /**
   * The base message names the column, the entity that holds the stored field and the clashing
   * entity. The four-argument form appends ", and " plus a reason.
   */
  static String constructErrorMessage(String columnName, String originalEntityName, String duplicateEntityName) {
    return "A column named " + columnName + " is already defined on the entity " + originalEntityName + ", which maps to the same database table as " + duplicateEntityName;
  }

  static String constructErrorMessage(String columnName, String originalEntityName, String duplicateEntityName, String reason) {
    return constructErrorMessage(columnName, originalEntityName, duplicateEntityName) + ", and " + reason;
  }

  public static void checkCompatibility(FieldNodeBase stored, FieldNodeBase toCheck, ValidatorErrors errors) {
    List<String> error = checkCompatibility(stored, toCheck);
    for (String s : error) {
      errors.addError(s);
    }
  }

  /**
   * Returns an empty list when the two fields are equal. If one owner extends the other, or the
   * fields are of different kinds, one message is returned and checking stops. Otherwise
   * nullability, default, type or typelist, and dependent keys are each checked, and every
   * mismatch adds its own message.
   */
  public static List<String> checkCompatibility(FieldNodeBase stored, FieldNodeBase toCheck) {
    List<String> errors = new ArrayList<String>();
    boolean same = stored.equals(toCheck);
    if (same)
      return errors;
    EntityNodeBase storedOwner = stored.getOwner();
    EntityNodeBase toCheckOwner = toCheck.getOwner();
    String colName = toCheck.getColumnName();
    String storedEnitityName = storedOwner.getEntityName();
    String toCheckEnitityName = toCheckOwner.getEntityName();
    // Inheritance between the two owners is an error on its own, so the field-by-field comparison
    // is skipped.
    if (storedOwner.isAssignableFrom(toCheckOwner) || toCheckOwner.isAssignableFrom(storedOwner)) {
      errors.add(constructErrorMessage(colName, storedEnitityName, toCheckEnitityName, "one of the entities extends the other"));
      return errors;
    }
    // Past this point both fields are of the same kind, which is why the casts below test only the
    // stored field's type before casting both.
    if (!(stored instanceof ColumnNode && toCheck instanceof ColumnNode ||
        stored instanceof TypekeyNode && toCheck instanceof TypekeyNode)) {
      String msg = constructErrorMessage(colName, storedEnitityName, toCheckEnitityName, "fields are not ColumnData or TypeKey.");
      errors.add(msg);
      return errors;
    }
    // both fields must agree on allowing null
    if (stored.allowNullValue() != toCheck.allowNullValue()) {
      String msg = constructErrorMessage(colName, storedEnitityName, toCheckEnitityName, "not both fields allow Null.");
      errors.add(msg);
    }
    // check default value and types if  columnData
    if (stored instanceof ColumnNode) {
      if (!equals(((ColumnNode) stored).getDefault(), ((ColumnNode) toCheck).getDefault())) {
        String msg = constructErrorMessage(colName, storedEnitityName, toCheckEnitityName, "default values are different (" +
            ((ColumnNode) stored).getDefault() + ", " + ((ColumnNode) toCheck).getDefault() + ").");
        errors.add(msg);
      }
      if (!equals(((ColumnNode) stored).getType(), ((ColumnNode) toCheck).getType())) {
        String msg = constructErrorMessage(colName, storedEnitityName, toCheckEnitityName, " types are different.");
        errors.add(msg);
      }
    }
    // check typlist and default value
    if (stored instanceof TypekeyNode) {
      if (!equals(((TypekeyNode) stored).getDefault(), ((TypekeyNode) toCheck).getDefault())) {
        String msg = constructErrorMessage(colName, storedEnitityName, toCheckEnitityName, "default values are different (" +
            ((TypekeyNode) stored).getDefault() + ", " + ((TypekeyNode) toCheck).getDefault() + ").");
        errors.add(msg);
      }
      if (!equals(((TypekeyNode) stored).getTypelist(), ((TypekeyNode) toCheck).getTypelist())) {
        String msg = constructErrorMessage(colName, storedEnitityName, toCheckEnitityName, " types are different.");
        errors.add(msg);
      }
    }
    // check dependendKeyEquals
    if (!dependendKeyEquals(stored.getDependentKeys(), toCheck.getDependentKeys())) {
      String msg = constructErrorMessage(colName, storedEnitityName, toCheckEnitityName, "dependent keys exists.");
      errors.add(msg);
    }
    return errors;
  }

  private static boolean dependendKeyEquals(List<DependentKeyNode> dependentKeys, List<DependentKeyNode> dependentKeys2) {
    // Only treated as equal when neither field has dependent keys
    return dependentKeys.isEmpty() && dependentKeys2.isEmpty();
  }

  /**
   * Null-aware equality: two nulls are equal, and a null never equals a non-null value.
   */
  static boolean equals(Object o1, Object o2) {
    if (o1 == o2)
      return true;
    if (o1 == null || o2 == null)
      return false;
    return o1.equals(o2);
  }

}
