package com.elnovio.commons.metadata.internal.validator;

import com.elnovio.commons.metadata.schema.typelists2.TypelistExtensionNodeBase;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

/**
 * Checks a typelist extension against the typelist it extends. Errors are reported on the
 * typelist.
 */
public interface TypelistExtensionValidator {

  public void validate(TypelistExtensionNodeBase extension, TypelistNode typelist, ValidatorErrors errors);

}
