/*
 * Exposes the SourceFile property of a ProductModelDelegate owner; both accessors resolve the
 * SourceFile column against the owner's intrinsic type, not TYPE, before going through the codegen
 * field helpers.
 */
package com.elnovio.pl.domain.productmodel.gen;

import com.elnovio.pl.domain.productmodel.ProductModelDelegate;
import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import gw.entity.IEntityType;

public abstract class ProductModelDelegateStub extends AspectBase
    implements ProductModelDelegateStubI
{
  @SuppressWarnings( {"UnusedDeclaration"})
  protected ProductModelDelegateStub(ProductModelDelegate owner)
  {
    // Throws ClassCastException unless the owner is also a BeanProxy.
    super((BeanProxy) owner);
  }

  @Override
  public IEntityType getEntityIntrinsicType() {
    // Reports the type named by TYPE rather than asking the owner.
    return TYPE.get();
  }

  @Override
  public ProductModelDelegate getOwner()
  {
    return (ProductModelDelegate) super.getOwner();
  }

  @Override
  public String getSourceFile()
  {
    // The stored value is cast to String, so any other stored type throws ClassCastException.
    return (String) this.getFieldValueForCodegen(SOURCEFILE_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }

  @Override
  public void setSourceFile(String value)
  {
    this.setFieldValueForCodegen(SOURCEFILE_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
  }

}
