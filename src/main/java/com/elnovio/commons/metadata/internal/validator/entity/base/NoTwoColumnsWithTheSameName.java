/*
 * Finds property names that clash, ignoring case, across an entity and its super entities. It
 * walks from the given entity up the getSuperEntity chain, skipping non-persistent levels. One map
 * shared across all levels keeps one field per case-insensitive name.
 */
package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;

import gw.lang.parser.CaseInsensitiveCharSequence;

import java.util.HashMap;
import java.util.Map;

public class NoTwoColumnsWithTheSameName implements EntityValidator
{

  public void validate(EntityNodeBase entity, ValidatorErrors errors)
  {
    Map<CaseInsensitiveCharSequence, FieldNodeBase> fields = new HashMap<CaseInsensitiveCharSequence, FieldNodeBase>();
    while (entity != null)
    {
      if (entity.isPersistent())
      {
        for (FieldNodeBase fieldData : entity.getFields())
        {
          // CaseInsensitiveCharSequence is the map key, so "Name" and "NAME" collide.
          CaseInsensitiveCharSequence name = CaseInsensitiveCharSequence.get(fieldData.getName());
          FieldNodeBase oldValue = fields.get(name);
          // A field equal to the one already stored is not a clash.
          if (oldValue != null && !oldValue.equals(fieldData))
          {
            // An empty list from checkCompatibility means the two definitions agree, and the later
            // one replaces the stored one. Otherwise both locations are reported and the first
            // stays stored.
            if (ColumnNamesAreUniquePerTableValidator.checkCompatibility(oldValue, fieldData).isEmpty())
            {
              // Compatible definitions may share a name.
              fields.put(name, fieldData);
            }
            else
            {
              errors.addError("Duplicate property \"" + name + "\"found for entity " +
                entity.getEntityName() + ", " +
                "(" + oldValue.getLocation() + "), " +
                "(" + fieldData.getLocation() + ")");
            }
          }
          else
          {
            fields.put(name, fieldData);
          }
        }
      }
      // Moves up one level; a null super entity ends the walk.
      entity = entity.getSuperEntity();
    }
  }
}
