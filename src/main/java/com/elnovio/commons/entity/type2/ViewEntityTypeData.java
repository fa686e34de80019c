/*
 * Holds type data for a view entity. The view node names a primary entity and a supertype, and
 * both are resolved by relative name the first time they are asked for. isShowRetiredBeansForView
 * reads the node directly, and getViewPrimaryTypeBase returns the same cached primary type as the
 * internal interface.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.ViewEntityNode;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityType;
import gw.util.concurrent.LockingLazyVar;

class ViewEntityTypeData extends EntityTypeDataBase implements IViewEntityTypeDataInternal {

  /**
   * Resolved on the first get() and reused on every later call. The node is read then, after
   * construction has finished.
   */
  private LockingLazyVar<IEntityType> _primaryEntity = new LockingLazyVar<IEntityType>() {
    @Override
    protected IEntityType init() {
      return loadEntityByRelativeName(getMetadataNode().getPrimaryEntity());
    }
  };

  private LockingLazyVar<IEntityType> _superType = new LockingLazyVar<IEntityType>() {
    @Override
    protected IEntityType init() {
      return loadEntityByRelativeName(getMetadataNode().getSuperEntityName());
    }
  };

  public IEntityTypeInternal getSupertype_Entity() {
    return InternalMethods.asIEntityTypeInternal(_superType.get());
  }

  public boolean isAutoSplit() {
    return false;
  }

  public ViewEntityTypeData(ViewEntityNode entityNode) {
    super(entityNode);
  }

  @Override
  public boolean isViewEntity() {
    return true;
  }

  @Override
  public IEntityType getViewPrimaryType() {
    return _primaryEntity.get();
  }

  @Override
  public boolean isShowRetiredBeansForView() {
    return getMetadataNode().isShowRetiredBeans();
  }

  public IEntityTypeInternal getViewPrimaryTypeBase() {
    // This goes through getViewPrimaryType, so it shares the single lazy lookup instead of
    // resolving again.
    return InternalMethods.asIEntityTypeInternal(getViewPrimaryType());
  }

  public ViewEntityNode getMetadataNode() {
    return (ViewEntityNode) super.getMetadataNode();
  }
}
