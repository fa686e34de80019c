/*
 * Reports typelists that share a Java class name, handing the check to the inherited
 * DuplicateValidatorBase.validate.
 */
package com.elnovio.commons.metadata.internal.validator.typelist.base;

import com.elnovio.commons.metadata.internal.validator.DuplicateValidatorBase;
import com.elnovio.commons.metadata.internal.validator.TypelistValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

public class DuplicateTypelistJavaClassValidator extends DuplicateValidatorBase implements TypelistValidator {
  @Override
  public void validate(TypelistNode typelist, ValidatorErrors errors) {
    // Passes the typelist name and its Java class name, along with the labels "typelists" and
    // "Java class".
    validate(typelist.getName(), typelist.getJavaClassName(), "typelists", "Java class", errors);
  }
}
