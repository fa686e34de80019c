/*
 * Contract for an array field tied to a link field, which getLink returns;
 * ForeignKeyNode.getArrays finds arrays by matching that link. It also reports whether the array
 * is a one-to-one, edge-foreign-key, collection or localization variant, and the as-methods return
 * the matching specialized view.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.schema.dm.ContainerMatchType;

import java.util.Collection;

public interface IArrayNode extends IFieldNode
{
  public EntityNodeBase getTargetEntity();

  public ILinkNode getLink();

  public boolean isEffDated();

  public Collection<? extends ArrayAssociationNodeBase> getArrayAssociations();

  public boolean isOneToOneArray();

  public boolean isEdgeFKArray();

  public boolean isTriggersValidation();

  public boolean isTracksSynchState();

  public boolean isIgnoreforevents();

  public String getArrayEntity();

  public boolean isCascadeDelete();

  public ContainerMatchType getRequiredmatch();

  public boolean isOwner();

  public OneToOneNode asOneToOneLink();

  public boolean isCollection();

  public ICollectionNode asCollection();

  public String getArrayField();

  public EdgeForeignKeyNode asEdgeForeignKeyLink();

  public boolean isLocalizationArray();
}
