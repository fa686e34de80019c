/*
 * Reports a subtype whose super entity could not be resolved, naming the super entity it refers
 * to.
 */
package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.SubtypeNode;

public class SubtypeValidator implements EntityValidator
{

  public void validate(EntityNodeBase entity, ValidatorErrors errors)
  {
    if (entity instanceof SubtypeNode)
    {
      SubtypeNode subtype = (SubtypeNode)entity;
      // Only subtype nodes are checked, so other entity kinds with no super entity are not
      // reported.
      if (subtype.getSuperEntity() == null)
      {
        errors.addError("Subtype \"" + subtype.getEntityName() + "\" " +
            "refers to a super entity, \"" +
            subtype.getSuperEntityName() + "\", that doesn't exist.");
      }
    }
  }
}
