package com.elnovio.commons.metadata.internal.validator;

import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ExtensionNodeBase;

/**
 * Checks an entity extension against the entity it extends. Errors are reported on the entity.
 */
public interface EntityExtensionValidator {

  public void validate(ExtensionNodeBase extension, EntityNodeBase entity, ValidatorErrors errors);

}
