/*
 * Exposes a foreign-key field's target entity, a collection of array nodes, and flags for import
 * against existing objects, existing references, constraint creation, export as id, validation
 * triggering, events, SOAP nullability and effective dating.
 */
package com.elnovio.commons.metadata.schema.dm2;

import java.util.Collection;

/**
 * Both current and effective foreign keys are link nodes.
 */
public interface ILinkNode extends IFieldNode {

  boolean isImportableAgainstExistingObject();

  boolean isExistingReferencesAllowed();

  boolean isCreateConstraint();

  EntityNodeBase getTargetEntity();

  Collection<? extends IArrayNode> getArrays();

  boolean isExportAsId();

  boolean isTriggersValidation();

  boolean isIgnoreForEvents();

  boolean isSoapNullok();

  boolean isEffDated();
}
