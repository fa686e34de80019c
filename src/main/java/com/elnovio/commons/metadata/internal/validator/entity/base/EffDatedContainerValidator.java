/*
 * Checks the effdated container settings of EntityNode entities that have an entity type. A
 * container needs an effDatedRegistryTableName and an effDatedBranchesField naming an array of
 * effdated branches, while any other type must set neither. Other node classes and entities with
 * no type are not checked.
 */
package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.internal.loader2.EntityTypeAttributes;
import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.ArrayNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;

import org.apache.commons.lang.StringUtils;

/**
 * Validates effDatedContainers have appropriate info
 */
public class EffDatedContainerValidator implements EntityValidator
{
  // Public Methods

  public void validate( EntityNodeBase entity, ValidatorErrors errors )
  {
    EntityTypeAttributes entityType = entity.getEntityType();
    if( entityType != null && entity instanceof EntityNode )
    {
      String effDatedRegistryTableName = ( (EntityNode)entity ).getEffDatedRegistryTableName();
      String effDatedBranchesField = ( (EntityNode)entity ).getEffDatedBranchesField();

      if( entityType.isEffDatedContainer() )
      {
        // The registry table check is independent of the branches field check, so a container
        // missing both gets two errors.
        if( StringUtils.isEmpty( effDatedRegistryTableName ) )
        {
          errors.addError( "is an effdatedcontainer but does not define an effDatedRegistryTableName." );
        }
        if( StringUtils.isEmpty( effDatedBranchesField ) )
        {
          errors.addError( "is an effdatedcontainer but does not define an effDatedBranchesField." );
        }
        else
        {
          // The field name is resolved on the entity itself; a name that does not resolve, or that
          // resolves to anything other than an ArrayNode, stops here with one error.
          FieldNodeBase field = entity.getField( effDatedBranchesField );
          if( field == null )
          {
            errors.addError( "defines an effDatedBranchesField \"" + effDatedBranchesField + "\" that is not a field" );
          }
          else if( !( field instanceof ArrayNode ) )
          {
            errors.addError( "defines an effDatedBranchesField \"" + effDatedBranchesField + "\" that is not an array" );
          }
          else
          {
            EntityNodeBase branchEntity = ( (ArrayNode)field ).getTargetEntity();
            // An array whose target entity or target type is null is passed over; only a resolved
            // type that is not an effdated branch fails.
            if( branchEntity != null )
            {
              EntityTypeAttributes branchEntityType = branchEntity.getEntityType();
              if(branchEntityType != null && !branchEntityType.isEffDatedBranch() )
              {
                errors.addError( "defines an effDatedBranchesField \"" + effDatedBranchesField + "\" that does not refer to an effdatedbranch" );
              }
            }
          }
        }
      }
      else
      {
        // Both settings are checked for non-containers too, so one that sets both gets two errors.
        if( !StringUtils.isEmpty( effDatedRegistryTableName ) )
        {
          errors.addError( "is not an effdatedcontainer but defines an effDatedRegistryTableName" );
        }
        if( !StringUtils.isEmpty( effDatedBranchesField ) )
        {
          errors.addError( "is not an effdatedcontainer but defines an effDatedBranchesField" );
        }
      }
    }
  }
}
