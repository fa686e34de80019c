/*
 * Checks each include clause of an entity in turn. A repeated name, a name the MetadataLoader
 * singleton cannot resolve, a resolved entity that is not a DelegateNode, and an effdated-only
 * delegate on an entity whose type is not effdated each add an error.
 */
package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.DelegateNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ImplementsEntityNode;

import java.util.HashSet;
import java.util.Set;

/**
 * Validates delegates are included properly (delegates are included once, exist, are delegates,
 * and effdated-only delegates are only included with effdated entities).
 */
public class DelegateInclusionValidator implements EntityValidator
{
  // Public Methods

  public void validate( EntityNodeBase entity, ValidatorErrors errors )
  {
    Set<String> includedDelegates = new HashSet<String> ();

    for( ImplementsEntityNode delegatesToData : entity.getImplementsEntities() )
    {
      // add returns false on the second and later occurrence of a name. Every check before the
      // last ends with continue, so one include yields at most one error, and only the first
      // occurrence of a name is looked up.
      if(!includedDelegates.add(delegatesToData.getName())){
        errors.addError("Includes the delegate named '" + delegatesToData.getName() + "' more than once");
        continue;
      }

      EntityNodeBase delegate = MetadataLoader.getInstance().getEntity( delegatesToData.getName() );
      if( delegate == null )
      {
        errors.addError( "Attempts to include a delegate named '" + delegatesToData.getName() + "' that doesn't exist" );
        continue;
      }
      if( !( delegate instanceof DelegateNode ) )
      {
        errors.addError( "Attempts to include a delegate named '" + delegatesToData.getName() + "' that isn't a delegate" );
        continue;
      }

      // Delegates that are not effdated-only, and entities that are effdated, pass without an
      // error.
      if( ((DelegateNode)delegate).isEffdatedOnly() )
      {
        if( !entity.getEntityType().isEffDated() )
        {
          errors.addError( "Attempts to include an eff dated only  delegate named '" + delegatesToData.getName() + "' on a non eff dated entity" );
        }
      }
    }
  }
}
