/*
 * Checks the effDatedContainerField of EntityNode entities that have an entity type. An effdated
 * branch must name a foreign key field whose target is an effdated container, and any other type
 * must leave the field empty. Other node classes and entities with no type are not checked.
 */
package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.internal.loader2.EntityTypeAttributes;
import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.EntityNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNode;

import org.apache.commons.lang.StringUtils;

/**
 * Validates effDatedBranches have appropriate info
 */
public class EffDatedBranchValidator implements EntityValidator
{
  // Public Methods

  public void validate( EntityNodeBase entity, ValidatorErrors errors )
  {
    EntityTypeAttributes entityType = entity.getEntityType();
    if( entityType != null && entity instanceof EntityNode )
    {
      String effDatedContainerFieldName = ( (EntityNode)entity ).getEffDatedContainerField();

      if( entityType.isEffDatedBranch() )
      {
        // StringUtils.isEmpty treats null and the empty string alike, so both count as not
        // defined.
        if( StringUtils.isEmpty( effDatedContainerFieldName ) )
        {
          errors.addError( "does not define an effDatedContainerField" );
        }
        else
        {
          FieldNodeBase effDatedContainerField = entity.getField( effDatedContainerFieldName );
          if( effDatedContainerField == null )
          {
            errors.addError( "defines an effDatedContainerField \"" + effDatedContainerFieldName + "\"that is not a field" );
          }
          else if( !( effDatedContainerField instanceof ForeignKeyNode) )
          {
            errors.addError( "defines an effDatedContainerField \"" + effDatedContainerFieldName + "\"that does not name a foreignkey field" );
          }
          else
          {
            EntityNodeBase effDatedContainerOD = ((ForeignKeyNode) effDatedContainerField).getTargetEntity();
            // A foreign key whose target entity or target type is null is passed over without an
            // error; only a resolved type that is not an effdated container fails.
            if(effDatedContainerOD != null) {
              EntityTypeAttributes effDatedContainerType = effDatedContainerOD.getEntityType();
              if(effDatedContainerType != null && !effDatedContainerType.isEffDatedContainer()) {
                errors.addError( "defines an effDatedContainerField \"" + effDatedContainerFieldName + "\" that does not refer to an EffDatedContainer" );
              }
            }
          }
        }
      }
      else
      {
        // A non-branch that names a container field is an error even if that field would be a
        // valid foreign key.
        if( !StringUtils.isEmpty( effDatedContainerFieldName ) )
        {
          errors.addError( "is not an effdatedbranch but defines an effDatedContainerField" );
        }
      }
    }
  }
}
