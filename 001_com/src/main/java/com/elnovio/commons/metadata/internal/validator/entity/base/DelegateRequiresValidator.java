package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.DelegateNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ImplementsEntityNode;

import org.apache.commons.lang.StringUtils;

/**
 * Validates that if a delegate with a requires clause is included that an adapter is declared
 * on the includes clause
 */
public class DelegateRequiresValidator implements EntityValidator
{
  // Public Methods

  public void validate( EntityNodeBase entity, ValidatorErrors errors )
  {
    //We only make the check for non-abstract classes because the adapter isn't going to show up for the
    //abstract class type if we process it. We need to use the non abstract classes to get the adapter
    if(!entity.isAbstract()){
      //We need to look at the included delegates to see if we even need an adapter
      for(ImplementsEntityNode delegateTo : entity.getImplementsEntities()){
        // A name that resolves to nothing or to a non-delegate is not checked here, since
        // instanceof is false for null.
        EntityNodeBase delegate = MetadataLoader.getInstance().getEntity(delegateTo.getName());
        // StringUtils.isEmpty treats null and "" alike, so an empty adapter or empty requires
        // clause counts as absent.
        if(delegate instanceof DelegateNode && !StringUtils.isEmpty(((DelegateNode) delegate).getRequires())
           && StringUtils.isEmpty(delegateTo.getAdapter())){
          //Delegate requires clause is not empty, so make sure we have an adapter declared in the includes
          errors.addError("No adapter for the delegate " + delegateTo.getName() + " is declared");
        }
      }
    }
  }
}
