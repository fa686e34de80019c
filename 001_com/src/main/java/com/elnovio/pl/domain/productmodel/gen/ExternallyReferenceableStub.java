/*
 * Exposes the RefCode property of an ExternallyReferenceable owner; both accessors resolve the
 * RefCode column against the owner's intrinsic type, not TYPE, before going through the codegen
 * field helpers.
 */
package com.elnovio.pl.domain.productmodel.gen;

import com.elnovio.pl.domain.productmodel.ExternallyReferenceable;
import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import gw.entity.IEntityType;

public abstract class ExternallyReferenceableStub extends AspectBase
    implements ExternallyReferenceableStubI
{
  @SuppressWarnings( {"UnusedDeclaration"})
  protected ExternallyReferenceableStub(ExternallyReferenceable owner)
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
  public ExternallyReferenceable getOwner()
  {
    return (ExternallyReferenceable) super.getOwner();
  }

  @Override
  public String getRefCode()
  {
    // The stored value is cast to String, so any other stored type throws ClassCastException.
    return (String) this.getFieldValueForCodegen(REFCODE_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }

  @Override
  public void setRefCode(String value)
  {
    this.setFieldValueForCodegen(REFCODE_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
  }

}
