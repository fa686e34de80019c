package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.EdgeForeignKeyNode;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.util.concurrent.LockingLazyVar;

/**
 * This represents an edge link.
 * This data is similar to the normal link data.  The only exception is that it also knows the name of the array it represents in the main model object.
 */
class EdgeLinkPropertyInfoData extends LinkPropertyInfoDataBase implements IEdgeLinkPropertyInfoDataInternal {

  private String _edgeTableEntityName;

  private static final String ARRAY_SUFFIX = "Array";
  /**
   * The join table entity is resolved by its relative name on first use and then reused.
   */
  private LockingLazyVar<IEntityType> _joinTableType = new LockingLazyVar<IEntityType>() {
    @Override
    protected IEntityType init() {
      return loadEntityByRelativeName(_edgeTableEntityName);
    }
  };

  EdgeLinkPropertyInfoData(IEntityTypeInternal ownerType, EdgeForeignKeyNode edgeForeignKey) {
    super(ownerType, edgeForeignKey);
    _edgeTableEntityName = edgeForeignKey.getEdgeTableEntityName();
  }

  @Override
  public IEntityType getJoinTableType() {
    return _joinTableType.get();
  }

  /**
   * The join table must define links named "Owner" and "ForeignEntity"; both lookups depend on
   * those exact names.
   */
  @Override
  public ILinkPropertyInfo getOwnerLinkProperty() {
    return (ILinkPropertyInfo) getJoinTableType().getTypeInfo_Entity().getProperty("Owner");
  }

  @Override
  public ILinkPropertyInfo getForeignEntityLinkProperty() {
    return (ILinkPropertyInfo) getJoinTableType().getTypeInfo_Entity().getProperty("ForeignEntity");
  }

  @Override
  public IArrayPropertyInfo getArrayProperty() {
    // The owner's array for this edge is the edge table name plus "Array", so edge table "FooEdge"
    // maps to "FooEdgeArray".
    return (IArrayPropertyInfo) getOwnersType_Entity().getTypeInfo_Entity().getProperty(_edgeTableEntityName + ARRAY_SUFFIX);
  }

  /**
   * Edge links are always reported as virtual.
   */
  @Override
  public boolean isVirtual() {
    return true;
  }

  @Override
  public boolean isEdgeLink() {
    return true;
  }
}
