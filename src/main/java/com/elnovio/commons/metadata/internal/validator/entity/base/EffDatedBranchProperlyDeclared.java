package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.internal.loader2.EntityTypeAttributes;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;

import org.apache.commons.lang.StringUtils;

/**
 * Validates that effdated entities declare an effDatedBranchType that is an EffDatedBranch.
 * This is a separate validator because it needs to load other entities.
 */
public class EffDatedBranchProperlyDeclared implements EntityValidator
{
  // Public Methods

  @Override
  public void validate( EntityNodeBase entity, ValidatorErrors errors )
  {
    EntityTypeAttributes entityType = entity.getEntityType();
    // A null entity type skips every check.
    if(entityType != null){
      if(entityType.isEffDated()){
        // Null and "" both count as undeclared.
        if(StringUtils.isEmpty(entity.getEffDatedBranchType())){
          errors.addError("does not declare an effDatedBranchType");
        }else{
          //Verify that the effDatedBranchType is, in fact, an effdated branch type
          EntityNodeBase effDatedBranchOD = MetadataLoader.getInstance().getEntity( entity.getEffDatedBranchType());
          // The named type must itself be marked as an effdated branch.
          if(effDatedBranchOD == null){
            errors.addError("declares an effDatedBranchType that does not exist");
          }else if(!effDatedBranchOD.getEntityType().isEffDatedBranch()){
            errors.addError("declares an effDatedBranchType that is not an EffDatedBranch");
          }
        }
      }
    }
  }
}
