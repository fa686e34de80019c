/*
 * Rejects foreign keys on temporary entities by reporting each link field such an entity declares.
 */
package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.LinkNodeBase;

/**
 * Reports foreign keys declared on entities marked temporary.
 */
public class TempTableValidator implements EntityValidator
{

  public void validate(EntityNodeBase entity, ValidatorErrors errors)
  {
    // Non-temporary entities are not checked.
    if(entity.isTemporary())
    {
      String entityName = entity.getEntityName();
      for ( FieldNodeBase fd : entity.getDeclaredFields() )
      {
        if ( fd instanceof LinkNodeBase )
        {
          // One error per link field, named by its column, so an entity with two links gets two
          // errors.
          errors.addError(entityName + " contains foreign key " + fd.getColumnName()+ ". Temporary entities cannot have foreign keys." );
        }
      }
    }
  }
}
