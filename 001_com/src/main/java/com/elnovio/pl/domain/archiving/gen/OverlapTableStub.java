/*
 * Gives an owning bean the aspect-backed Admin value of the OverlapTable entity. The dynamic
 * property is resolved against the owner's entity type on each access.
 */
package com.elnovio.pl.domain.archiving.gen;

import com.elnovio.pl.domain.archiving.OverlapTable;
import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import gw.entity.IEntityType;

public abstract class OverlapTableStub extends AspectBase implements OverlapTableStubI {

  /**
   * The owner is cast to BeanProxy, so whatever is passed must also be a BeanProxy.
   */
  protected OverlapTableStub(OverlapTable owner) {
    super((BeanProxy) owner);
  }

  @Override
  public IEntityType getEntityIntrinsicType() {
    return OverlapTableStubI.TYPE.get();
  }

  @Override
  public OverlapTable getOwner() {
    return (OverlapTable) super.getOwner();
  }

  /**
   * ADMIN_DYNPROP is resolved for the owner's intrinsic type each time, so the same stub works for
   * any owner type that defines Admin; the value may be null.
   */
  public java.lang.Boolean isAdmin() {
    return (java.lang.Boolean)
        getFieldValueForCodegen(
            ADMIN_DYNPROP.get(this.getOwner().getEntityIntrinsicType())
          );
  }

  public void setAdmin(java.lang.Boolean value) {
    setFieldValueForCodegen(
        ADMIN_DYNPROP.get(this.getOwner().getEntityIntrinsicType()),
        value
      );
  }

}
