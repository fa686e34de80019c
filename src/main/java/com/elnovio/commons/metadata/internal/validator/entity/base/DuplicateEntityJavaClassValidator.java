/*
 * Checks that Java class names are unique across entities by passing each entity's name, its Java
 * class name and the labels entities and Java class to the validate method inherited from
 * DuplicateValidatorBase.
 */
package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.internal.validator.DuplicateValidatorBase;
import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;

/**
 * Validates entity java class values are unique
 */
public class DuplicateEntityJavaClassValidator extends DuplicateValidatorBase implements EntityValidator
{
  // Public Methods

  public void validate( EntityNodeBase entity, ValidatorErrors errors )
  {
    validate( entity.getEntityName(), entity.getJavaClassName(), "entities", "Java class", errors );
  }
}
