/*
 * Link property info for an edge foreign key. It is always virtual. Its join table entity is
 * loaded lazily by name, and its owner and foreign-entity sides are the "Owner" and
 * "ForeignEntity" properties of that join table type.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.EdgeForeignKeyNode;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEdgeLinkPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.lang.reflect.TypeSystem;
import gw.util.concurrent.LazyVar;

class EdgeLinkPropertyInfo extends LinkPropertyInfoBase implements IEdgeLinkPropertyInfo
{
  private String _edgeTableEntityName;
  private static final String ARRAY_SUFFIX = "Array";

  /**
   * Resolved on the first get, under the type system's global lock, so the join table type does
   * not have to be loadable while this property is constructed.
   */
  private LazyVar<IEntityType> _joinTableType =
    new LazyVar<IEntityType>( TypeSystem.getGlobalLock() )
    {
      protected IEntityType init()
      {
        return loadEntityByRelativeName( _edgeTableEntityName );
      }
    };

  EdgeLinkPropertyInfo(EdgeForeignKeyNode edgeForeignKey, EntityTypeInfoBase typeInfo)
  {
    super( edgeForeignKey, typeInfo );
    _edgeTableEntityName = edgeForeignKey.getEdgeTableEntityName();
  }

  @Override
  public IEntityType getJoinTableType()
  {
    return _joinTableType.get();
  }

  @Override
  public ILinkPropertyInfo getOwnerLinkProperty()
  {
    // Looked up on every call, through getJoinTableType.
    return (ILinkPropertyInfo)getJoinTableType().getTypeInfo().getProperty( "Owner" );
  }

  @Override
  public ILinkPropertyInfo getForeignEntityLinkProperty()
  {
    return (ILinkPropertyInfo)getJoinTableType().getTypeInfo().getProperty( "ForeignEntity" );
  }

  @Override
  public IArrayPropertyInfo getArrayProperty()
  {
    // The array property's name is the edge table entity name plus "Array", so "FooEdge" gives
    // "FooEdgeArray".
    return (IArrayPropertyInfo)getEntityTypeInfo().getProperty( _edgeTableEntityName + ARRAY_SUFFIX );
  }

  @Override
  public boolean isVirtual()
  {
    return true;
  }

  @Override
  public boolean isEdgeLink()
  {
    return true;
  }

}
