package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;

/**
 * Validates that the entity isn't extending a final entity and that the entity wasn't declare both abstract and final.
 */
public class FinalAttributeValidator implements EntityValidator
{
  // Public Methods
  
  public void validate( EntityNodeBase entity, ValidatorErrors errors )
  {
    EntityNodeBase superEntity = entity.getSuperEntity();
    // Only the direct supertype is checked. A final ancestor further up is reported when its own
    // subtype is validated.
    if( superEntity != null && superEntity.isFinal() )
    {
      errors.addError( "Entity " + entity.getEntityName() + " is extending final entity " + superEntity.getEntityName() + "." );
    }
    // Independent of the check above, so one entity can get both errors.
    if( entity.isAbstract() && entity.isFinal() )
    {
      errors.addError( constructAbstractFinalEntityErrorMessage( entity ) );
    }
  }
  
  // Package-level Methods

  static String constructAbstractFinalEntityErrorMessage( EntityNodeBase entity )
  {
    // Both flags are reported in a single message.
    return( "Entity " + entity.getEntityName() + " is marked as both final and abstract" );
  }
}
