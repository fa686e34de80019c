/*
 * Checks each link field an entity declares. The linked entity must exist, a one-to-one link must
 * allow null, and a persistent entity may not link to a non-persistent one. A link whose target is
 * missing gets only the missing-entity error, since the other two checks need the target.
 */
package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.LinkNodeBase;
import com.elnovio.commons.metadata.schema.dm2.OneToOneNode;

public class LinkIsValid implements EntityValidator
{

  public void validate(EntityNodeBase entity, ValidatorErrors errors)
  {
    for (FieldNodeBase field : entity.getDeclaredFields())
    {
      if (field instanceof LinkNodeBase)
      {
        LinkNodeBase linkData = (LinkNodeBase) field;
        EntityNodeBase linkTargetDataPossiblySubclass = linkData.getTargetEntity();
        if (linkTargetDataPossiblySubclass == null)
        {
          errors.addError("The foreign key \"" + linkData.getColumnName() + "\" on entity \"" +
              entity.getEntityName() + "\" refers to an entity, \"" +
              linkData.getFKEntity() + "\" that doesn't exist.");
        }
        else
        {
          if (linkData instanceof OneToOneNode)
          {
            // This check runs for links on persistent and non-persistent entities alike.
            if (!linkData.isNullok())
            {
              errors.addError("The onetoone \"" + linkData.getColumnName() +
                  "\" is declared as nullok=false.  This is not supported.");
            }
          }
          // A non-persistent entity may link to either kind of entity; only persistent owners are
          // checked here.
          if (entity.isPersistent() && !linkTargetDataPossiblySubclass.isPersistent())
          {
            errors.addError("The foreign key \"" + linkData.getColumnName() + "\" on persistent " +
                            "entity \"" + entity.getEntityName() + "\" refers to a non-persistent entity (\"" +
                            linkTargetDataPossiblySubclass.getEntityName() + "\").  This is not supported.");
          }
        }
      }
    }
  }
}
