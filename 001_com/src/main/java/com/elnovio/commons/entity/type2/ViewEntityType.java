/*
 * Entity type for a view entity, built from a ViewEntityNode. Its primary entity and supertype are
 * looked up by name from the metadata node on first use, each under the type system's global lock,
 * and then cached. It reports itself as a view entity that never auto-splits, and its type info is
 * a ViewEntityTypeInfo.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.ViewEntityNode;

import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;
import gw.util.concurrent.LazyVar;

class ViewEntityType extends EntityTypeBase implements IViewEntityTypeInternal {

  private LazyVar<IEntityType> _primaryEntity = new LazyVar<IEntityType>(TypeSystem.getGlobalLock()) {
    protected IEntityType init() {
      return loadEntityByRelativeName(getMetadataNode().getPrimaryEntity());
    }
  };
  
  private LazyVar<IEntityType> _superType = new LazyVar<IEntityType>(TypeSystem.getGlobalLock()) {
    protected IEntityType init() {
      return loadEntityByRelativeName(getMetadataNode().getSuperEntityName());
    }
  };  

  @Override
  public IEntityTypeInternal getSupertype() {
    // The cast throws ClassCastException if the supertype resolved by name does not implement
    // IEntityTypeInternal.
    return (IEntityTypeInternal) _superType.get();
  }

  @Override
  public boolean isAutoSplit() {
    return false;
  }

  public ViewEntityType(ViewEntityNode entityNode, CarbonEntityTypeLoader typeLoader) {
	  super(entityNode, typeLoader);
	}
	
  public boolean isViewEntity() {
	  return true;
	}
	
	public IEntityType getViewPrimaryType() {
	  return _primaryEntity.get();
	}

	public boolean isShowRetiredBeansForView() {
		return getMetadataNode().isShowRetiredBeans();
	}

	/**
	 * Same lookup as getViewPrimaryType, so it also triggers the lazy load; the cast fails the
	 * same way for a type without IEntityTypeInternal.
	 */
	public IEntityTypeInternal getViewPrimaryTypeBase() {
	  return (IEntityTypeInternal)getViewPrimaryType();
	}

	@Override
	protected EntityTypeInfoBase createTypeInfo() {
		return new ViewEntityTypeInfo((IEntityTypeInternal)getTypeReference());
	}
	
	@Override
	public ViewEntityNode getMetadataNode() {
		return (ViewEntityNode) super.getMetadataNode();
	}

}
