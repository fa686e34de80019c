/*
 * Entity type built from a delegate metadata node and reported as an interface that is never
 * auto-split. Its type info is a DelegateTypeInfo, and its property accessors are
 * DelegateEntityPropertyAccessor instances that resolve methods against the implementing bean.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.schema.dm2.DelegateNode;

import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyAccessor;

import java.util.ArrayList;
import java.util.Collection;

class DelegateType extends EntityTypeBase implements IDelegateTypeInternal
{
  public DelegateType( DelegateNode delegateNode, CarbonEntityTypeLoader typeLoader )
  {
    super( delegateNode, typeLoader );
  }

  @Override
  public boolean isInterface()
  {
    return true;
  }

  @Override
  public String getAdapterTypeName()
  {
    // The adapter type name is the node's "requires" value.
    return ((DelegateNode)getMetadataNode()).getRequires();
  }

  @Override
  protected EntityTypeInfoBase createTypeInfo()
  {
    DelegateTypeInfo intrinsicTypeInfo =  new DelegateTypeInfo( (IEntityTypeInternal)getTypeReference() );
    return intrinsicTypeInfo;
  }

  @Override
  public IPropertyAccessor constructPropertyAccessor( IEntityPropInfoInternal property )
  {
    return new DelegateEntityPropertyAccessor( property );
  }

  @Override
  public boolean isAutoSplit()
  {
    return false;
  }

  @Override
  public Collection<IEntityType> getImplementingTypes()
  {
    Collection<IEntityType> ret = new ArrayList<>();

    // Each call rescans every entity type from the factory. It skips other delegate types and
    // component types and keeps the rest only when this delegate is assignable from them.
    for (IEntityType type : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes()) {
      if (!(type instanceof IDelegateTypeInternal) &&
              !((IEntityTypeInternal) type).isComponent() &&
              getTypeReference().isAssignableFrom(type)) {
        ret.add(type);
      }
    }

    return ret;
  }
}
