/*
 * Contract for a field that references another entity, exposing the target entity, the delete
 * behaviour, the import and constraint flags, and the target-side arrays tied to it.
 */
package com.elnovio.commons.metadata.schema.dm2;

import java.util.Collection;

public interface ILinkNode extends IFieldNode
{
  public boolean isImportableAgainstExistingObject();

  public boolean isExistingReferencesAllowed();

  public boolean isCreateConstraint();

  public OnDelete getOnDelete();

  public boolean isDeleteFK();

  public boolean isOwner();

  public EntityNodeBase getTargetEntity();

  public Collection<? extends IArrayNode> getArrays();

  public boolean isExportAsId();

  public boolean isTriggersValidation();

  public boolean isIgnoreForEvents();

  public boolean isSoapNullok();

  public boolean isEffDated();
}
