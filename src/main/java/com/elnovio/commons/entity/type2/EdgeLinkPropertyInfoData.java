/*
 * Describes a virtual link property that reaches its target through an edge (join) entity. The
 * join entity's type is looked up lazily by name on first use. From it come the "Owner" and
 * "ForeignEntity" link properties, and the owner's array over the join entity is found by name.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.EdgeForeignKeyNode;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.util.concurrent.LockingLazyVar;

final class EdgeLinkPropertyInfoData extends LinkPropertyInfoDataBase implements IEdgeLinkPropertyInfoDataInternal {
  private final String _edgeTableEntityName;
  private static final String ARRAY_SUFFIX = "Array";
  /**
   * Lookup is deferred to the first getJoinTableType call rather than done in the constructor;
   * afterwards the same type is returned.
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

  public IEntityType getJoinTableType() {
    return _joinTableType.get();
  }

  public ILinkPropertyInfo getOwnerLinkProperty() {
    return (ILinkPropertyInfo) getJoinTableType().getTypeInfo_Entity().getProperty("Owner");
  }

  public ILinkPropertyInfo getForeignEntityLinkProperty() {
    return (ILinkPropertyInfo) getJoinTableType().getTypeInfo_Entity().getProperty("ForeignEntity");
  }

  public IArrayPropertyInfo getArrayProperty() {
    // The array property name is the edge entity name plus "Array"; for an edge entity "FooEdge"
    // it is "FooEdgeArray".
    return (IArrayPropertyInfo) getOwnersType_Entity().getTypeInfo_Entity().getProperty(_edgeTableEntityName + ARRAY_SUFFIX);
  }

  public boolean isVirtual() {
    return true;
  }

  public boolean isEdgeLink() {
    return true;
  }
}
