package com.elnovio.pl.persistence.metadata.validator.entity;

import com.google.common.base.Strings;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import org.jetbrains.annotations.NotNull;

/**
 * A validator to ensure that the "effDatedBranches" field is not declared by a non-eff dated container decl block.
 */
public class BranchesFieldDeclaredByEffDatedContainerValidator implements PostParseEntityValidator
{
  @Override
  public void validate( @NotNull final BaseEntityDataImpl entityToValidate,
                        @NotNull final WritableMetadataService writableMetadataService,
                        @NotNull final WritableMetadataErrorList writableMetadataErrorList)
  {
    if (( entityToValidate instanceof EntityDataImpl) && !entityToValidate.getEntityType().isEffDatedContainer() ) // only look at entities that are not eff dated containers
    {
      // null and "" are treated alike, so only a non-empty branches field name produces an error.
      // The error's args are the entity name and that field name.
      if ( !Strings.isNullOrEmpty( ((EntityDataImpl) entityToValidate).getEffDatedBranchesFieldName() ) )
      {
        writableMetadataErrorList.add(entityToValidate, "Entity.Metadata.Validation.EffDatedBranchOnNonEffDatedContainer" , entityToValidate.getName(), ((EntityDataImpl) entityToValidate).getEffDatedBranchesFieldName() );
      }
    }
  }

}
