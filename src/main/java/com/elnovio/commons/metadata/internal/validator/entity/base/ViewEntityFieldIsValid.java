/*
 * Checks that every view-entity column on a view entity resolves to a field through its primary
 * path. When one does not, it reports the column and the path built from the view's primary
 * entity.
 */
package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.IViewEntityFieldNode;
import com.elnovio.commons.metadata.schema.dm2.ViewEntityNode;

public class ViewEntityFieldIsValid implements EntityValidator
{

  public void validate( EntityNodeBase entity, ValidatorErrors errors )
  {
    // Other entity kinds, and fields that are not view-entity fields, are not checked.
    if ( entity instanceof ViewEntityNode )
    {
      for ( FieldNodeBase field : entity.getDeclaredFields() )
      {
        if ( field instanceof IViewEntityFieldNode )
        {
          IViewEntityFieldNode fieldNode = (IViewEntityFieldNode) field;
          // A null result is the only failure tested; the message names the view column and joins
          // the primary entity with the primary path.
          FieldNodeBase associatedField = fieldNode.getPrimaryAssociatedField();

          // validate primary path
          if ( associatedField == null )
          {
            errors.addError(
              "The path specified on column " +
              entity.getEntityName() + "." + fieldNode.getName() +
              " does not have a valid path of " +
              ((ViewEntityNode) entity).getPrimaryEntity() + "." +
              fieldNode.getPrimaryPath() );
          }
        }
      }
    }
  }

}
