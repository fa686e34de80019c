/*
 * Exposes a link property built from a ForeignKeyNode, answering its index, required and
 * archiving-owner questions by reading that node. The constructor hands the node to the base
 * class, and getFieldNode narrows the stored node back to ForeignKeyNode for the accessors.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.ArchivingOwner;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNode;

class ForeignKeyPropertyInfoData extends LinkPropertyInfoDataBase implements IForeignKeyPropertyInfoDataInternal
{
  ForeignKeyPropertyInfoData( IEntityTypeInternal ownerType, ForeignKeyNode foreignKey )
  {
    super( ownerType, foreignKey );
  }

  @Override
  public boolean isIncludeIdInIndex()
  {
    return getFieldNode().isIncludeIdInIndex();
  }

  @Override
  public ForeignKeyNode getFieldNode()
  {
    return (ForeignKeyNode) super.getFieldNode();
  }

  @Override
  public boolean isRequired()
  {
    return getFieldNode().isRequired();
  }

  @Override
  public boolean isForeignKey()
  {
    // Answers true unconditionally, because this class is only ever constructed from a
    // ForeignKeyNode.
    return true;
  }

  @Override
  public ArchivingOwner getArchivingOwner()
  {
    return getFieldNode().getArchivingOwner();
  }
}
