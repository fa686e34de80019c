/*
 * Checks view-entity definitions and reports each problem to the given ValidatorErrors instead of
 * throwing. Entities that are not view entities are ignored. If the primary entity of a view
 * entity cannot be resolved, one error is recorded and no field is checked. Otherwise each
 * declared view-entity field is compared with the field it maps to in the primary entity. A link
 * field that does not map to a link must map to a Key-typed column, and a name field must map to a
 * link. Data types are looked up in a TypeSystem module, so the global module is pushed only for
 * that lookup when no module is current.
 */
package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.internal.validator.DefaultErrorEntityFactory;
import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidationErrorSeverity;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.ColumnNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.IViewEntityFieldNode;
import com.elnovio.commons.metadata.schema.dm2.LinkNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ViewEntityFieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ViewEntityLinkNode;
import com.elnovio.commons.metadata.schema.dm2.ViewEntityNameNode;
import com.elnovio.commons.metadata.schema.dm2.ViewEntityNode;

import gw.api.locale.DisplayKey;
import gw.datatype.DataTypes;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Key;

public class ViewEntityValidator implements EntityValidator
{
  @Override
  public void validate( EntityNodeBase entity, ValidatorErrors errors )
  {
    if( entity instanceof ViewEntityNode )
    {
      ViewEntityNode viewEntityNode = (ViewEntityNode) entity;

      EntityNodeBase associatedEntity = viewEntityNode.getAssociatedEntity();
      // Without a resolved primary entity no field can be checked against it, so the error names
      // the configured primary entity and the method returns before the field loop.
      if( associatedEntity == null )
      {
        errors.addError( ValidationErrorSeverity.ERROR,
                         0,
                         DisplayKey.get( "Java.Metadata.Validation.ViewEntity.InvalidPrimaryEntity",
                                         entity.getEntityName(),
                                         viewEntityNode.getPrimaryEntity() ),
                         entity,
                         new DefaultErrorEntityFactory() );
        return;
      }
      
      // Only the fields declared on this view entity are checked here.
      for( FieldNodeBase field : entity.getDeclaredFields() )
      {
        if( field instanceof IViewEntityFieldNode )
        {
          ViewEntityFieldNodeBase currentField = (ViewEntityFieldNodeBase) field;
          // This is the primary-entity field that the view field maps to. The kind of that field
          // decides which of the two checks below can report an error.
          FieldNodeBase associatedField = currentField.getUncastedPrimaryAssociatedField();
          
          // Two ways to associate a view entity with the primary entity. The field of view entity being associated 
          // with a FK/Key/EdgeFK or associated with a ViewEntityLink field.
 
          if( currentField instanceof ViewEntityLinkNode && !(associatedField instanceof LinkNodeBase) )
          {
            boolean pushedGlobalModule =  false; // Data types are resolved in the global module when none is current
            if ( TypeSystem.getCurrentModule() == null )
            {
              // The flag records that this method did the push, so the finally block pops only
              // what was pushed here and leaves any module set by a caller alone.
              TypeSystem.pushGlobalModule();
              pushedGlobalModule = true;
            }
            
            try
            {

              // If a column is associated with a viewentity then it has to be of the type key
              if( associatedField instanceof ColumnNode )
              {
                // The data types are compared with equals. For example, a view link mapped to a
                // column of any non-Key type produces an error that is reported against the view
                // field, not the primary column. A link field mapped to something that is neither
                // a column nor a link produces no error.
                if( !((ColumnNode) associatedField).getDataType().equals( DataTypes.get( Key.class ) ) )
                {
                  errors.addError( ValidationErrorSeverity.ERROR,
                                   0,
                                   DisplayKey.get( "Java.Metadata.Validation.ViewEntity.ViewEntityLinkDoesNotReferToForeignkey",
                                                   entity.getEntityName(),
                                                   currentField.getName(),
                                                   associatedField.getEntityName(),
                                                   associatedField.getName() ),
                                   field,
                                   new DefaultErrorEntityFactory() );
                }
              }
            }
            finally
            {
              // Popping in finally keeps the module stack balanced even if the data type lookup
              // throws.
              if ( pushedGlobalModule )
              {
                TypeSystem.popGlobalModule();
              }
            }
            // Skips the name-node check, because this link field has already been handled.
            continue;
          }

          // If a name node is associated with a view entity then the name node has to refer to a link node  
          if( currentField instanceof ViewEntityNameNode && !(associatedField instanceof LinkNodeBase) )
          {
            // A name node that does not map to a link is reported against the view field, with the
            // entity and field it does map to.
            errors.addError( ValidationErrorSeverity.ERROR,
                             0,
                             DisplayKey.get( "Java.Metadata.Validation.ViewEntity.ViewEntityNameDoesNotReferToForeignkey",
                                             entity.getEntityName(),
                                             currentField.getName(),
                                             associatedField.getEntityName(),
                                             associatedField.getName() ),
                             field,
                             new DefaultErrorEntityFactory() );
          }
        }
      }
    }
  }
}
