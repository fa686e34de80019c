/*
 * Checks each validate-typekey rule of a persistent entity against the entity's own columns. Rules
 * from the in-set and not-in-set lists are merged into one list and checked the same way. The
 * named column must exist among all of the entity's fields and must be a typekey column. When that
 * column has a typelist, every typecode the rule lists must be found in it. Errors are attached to
 * the rule, not to the entity.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.TypecodeData;
import com.elnovio.pl.persistence.metadata.TypelistData;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypekeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ValidateTypekeyBaseImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Validate that a columnName specified as part of a validate-typekey is more or less valid; in other words,
 * that there's an actual column that matches
 */
public class ValidateTypekeyColumnNameValidator implements PostParseEntityValidator {
  @Override
  public void validate(@NotNull BaseEntityDataImpl entityToValidate,
                       @NotNull WritableMetadataService writableMetadataService,
                       @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    // Only persistent entities carry validate-typekey rules to check.
    if (!(entityToValidate instanceof PersistentEntityDataImpl)) {
      return;
    }

    // Both kinds of rule are gathered so that one loop handles them; errors for in-set rules come
    // before those for not-in-set rules.
    List<ValidateTypekeyBaseImpl> validateTypekeys = new ArrayList<>();
    PersistentEntityDataImpl persistentEntityData = (PersistentEntityDataImpl) entityToValidate;
    validateTypekeys.addAll(persistentEntityData.getValidateTypekeysInSet());
    validateTypekeys.addAll(persistentEntityData.getValidateTypekeysNotInSet());
    validateValidateTypekeyColumn(entityToValidate, validateTypekeys, writableMetadataErrorList);
  }

  private void validateValidateTypekeyColumn(
      @NotNull BaseEntityDataImpl entityToValidate,
      @NotNull List<ValidateTypekeyBaseImpl> validateTypekeys,
      @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    for (ValidateTypekeyBaseImpl validateTypekeyBase : validateTypekeys) {

      // A linear scan over the fields takes the first field backed by a column whose column name
      // equals the rule's, compared case-sensitively.
      EntityColumnDataImpl fieldToValidate = null;
      for (FieldData fieldData : entityToValidate.getAllFields()) {
        // A rule with a null column name matches no field, so it is reported as a nonexistent
        // column with a null name argument.
        if (fieldData instanceof EntityColumnDataImpl &&
                validateTypekeyBase.getColumnName() != null &&
                validateTypekeyBase.getColumnName().equals(((EntityColumnDataImpl) fieldData).getColumnName())) {
          fieldToValidate = (EntityColumnDataImpl) fieldData;
          break;
        }
      }

      if (fieldToValidate == null) {
        writableMetadataErrorList.add(validateTypekeyBase, "Entity.Metadata.Validation.ValidateTypekeyNonexistentColumn", // NON-NLS
                entityToValidate.getName(), validateTypekeyBase.getColumnName());
      } else if (!(fieldToValidate instanceof TypekeyColumnDataImpl)) {
        // A column with that name exists but holds no typekey, so there is no typelist to check
        // the typecodes against.
        writableMetadataErrorList.add(validateTypekeyBase, "Entity.Metadata.Validation.ValidateTypekeyNonTypekeyColumn", // NON-NLS
                entityToValidate.getName(), validateTypekeyBase.getColumnName());
      } else {
        TypekeyColumnDataImpl typekeyColumn = (TypekeyColumnDataImpl) fieldToValidate;
        TypelistData typelist = typekeyColumn.getTypelist();
        // If the column has no typelist, the typecodes are not checked and no error is added.
        if (typelist != null) {
          // Each unknown typecode adds its own error, so a rule with two bad codes reports twice.
          for (TypecodeData typecodeData : validateTypekeyBase.getTypecodes().getTypecodes()) {
            //check typecode against typelist
            if (typelist.getTypecode(typecodeData.getCode()) == null) {
              writableMetadataErrorList.add(validateTypekeyBase, "Entity.Metadata.Validation.ValidateTypekeyBadTypecode", // NON-NLS
                      entityToValidate.getName(), typecodeData.getCode());
            }
          }
        }
      }
    }
  }
}
