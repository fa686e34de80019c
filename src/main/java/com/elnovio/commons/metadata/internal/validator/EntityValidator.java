/*
 * Contract for checks that inspect one entity node and report problems through ValidatorErrors.
 */
package com.elnovio.commons.metadata.internal.validator;

import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;

public interface EntityValidator {

  public void validate(EntityNodeBase type, ValidatorErrors errors);

}
