/*
 * Checks that a persistent entity's table name uses only word characters and fits a length limit
 * that depends on whether the entity is loadable.
 */
package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;

import java.util.regex.Pattern;

public class TableNameIsValid implements EntityValidator
{

  /**
   * \w covers letters, digits and underscore; the * also lets an empty name pass.
   */
  public static final Pattern VALID_NAME = Pattern.compile("\\w*");

  public void validate(EntityNodeBase entity, ValidatorErrors errors)
  {
    if (entity != null && entity.isPersistent() && entity.getTableName() != null)
    {
      String tableName = entity.getTableName();
      if (!VALID_NAME.matcher(tableName).matches())
      {
        errors.addError("The table name (" + tableName + ") of the entity \"" + entity.getEntityName() + "\" contains a character other than " +
            "a to z, a number, or an underscore.");
      }
      else
      {
        // Runs only for names with valid characters. Loadable entities reserve 5 characters and
        // others 4, so the limit is 25 or 26. A 26-character name fails only for a loadable
        // entity.
        int maxPrefixLength = entity.isLoadable() ? 5: 4;

        if (tableName.length() > (30 - maxPrefixLength))
        {
          errors.addError("The table name (" + entity.getTableName() + ") of the entity \"" + entity.getEntityName() + "\" exceeds the maximum allowed length (" +
              (30 - maxPrefixLength) + ").");
        }
      }
    }
  }
}
