/*
 * Concrete ProductModelDelegate aspect that adds nothing to its stub, whose constructor requires
 * the owner to also be a BeanProxy.
 */
package com.elnovio.pl.domain.productmodel.impl;

import com.elnovio.pl.domain.productmodel.ProductModelDelegate;
import com.elnovio.pl.domain.productmodel.gen.ProductModelDelegateStub;

public class ProductModelDelegateImpl extends ProductModelDelegateStub
    implements ProductModelDelegate
{
  public ProductModelDelegateImpl(ProductModelDelegate owner)
  {
    super(owner);
  }
}
