/*
 * Aspect base that wraps an owning entity, reports the DecentralizedEntity type, and narrows
 * getOwner back to IDecentralizedAdminEntity.
 */
package com.elnovio.pl.domain.admin.gen;

import com.elnovio.pl.domain.admin.IDecentralizedAdminEntity;
import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import gw.entity.IEntityType;

@SuppressWarnings("serial")
public abstract class IDecentralizedAdminEntityStub extends AspectBase
    implements IDecentralizedAdminEntityStubI
{

  protected IDecentralizedAdminEntityStub(IDecentralizedAdminEntity owner)
  {
    // This cast requires each owner to also be a BeanProxy, otherwise construction throws
    // ClassCastException.
    super((BeanProxy) owner);
  }

  public IEntityType getEntityIntrinsicType()
  {
    return IDecentralizedAdminEntityStubI.TYPE.get();
  }

  @Override
  public IDecentralizedAdminEntity getOwner()
  {
    return (IDecentralizedAdminEntity) super.getOwner();
  }

}
