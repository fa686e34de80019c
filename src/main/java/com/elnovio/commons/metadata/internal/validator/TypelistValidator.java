/*
 * Contract for checks that inspect one typelist node and report problems through ValidatorErrors.
 */
package com.elnovio.commons.metadata.internal.validator;

import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

public interface TypelistValidator {

  public void validate(TypelistNode type, ValidatorErrors errors);

}
