/*
 * Reports each check constraint of a persistent entity that has neither a predicate nor a
 * staging-table predicate. Entities that are not PersistentEntityDataImpl are skipped.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.CheckConstraintDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import org.jetbrains.annotations.NotNull;

public class CheckConstraintsValidator implements PostParseEntityValidator
{
  @Override
  public void validate(@NotNull BaseEntityDataImpl entityToValidate,
                       @NotNull WritableMetadataService writableMetadataService,
                       @NotNull WritableMetadataErrorList writableMetadataErrorList)
  {
    if ( !(entityToValidate instanceof PersistentEntityDataImpl) )
    {
      return;
    }

    PersistentEntityDataImpl persistentEntityToValidate = (PersistentEntityDataImpl) entityToValidate;
    for ( CheckConstraintDataImpl checkConstraintData : persistentEntityToValidate.getCheckConstraints() )
    {
      // Either predicate alone is enough to pass. An error is added only when both are null, and
      // it is attached to the constraint itself with no message arguments.
      if ( checkConstraintData.getPredicate() == null && checkConstraintData.getStagingTablePredicate() == null )
      {
        writableMetadataErrorList.add( checkConstraintData, "Entity.Metadata.Validation.CheckConstraintMissingPredicate");
      }
    }
  }

}
