/*
 * Concrete ExternallyReferenceable aspect that adds nothing to its stub, whose constructor
 * requires the owner to also be a BeanProxy.
 */
package com.elnovio.pl.domain.productmodel.impl;

import com.elnovio.pl.domain.productmodel.ExternallyReferenceable;
import com.elnovio.pl.domain.productmodel.gen.ExternallyReferenceableStub;

public class ExternallyReferenceableImpl extends ExternallyReferenceableStub
    implements ExternallyReferenceable
{
  public ExternallyReferenceableImpl(ExternallyReferenceable owner)
  {
    super(owner);
  }
}
