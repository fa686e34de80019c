/*
 * Marker interface published to Gosu that adds no members to its generated stub interface.
 */
package com.elnovio.pl.domain.productmodel;

import com.elnovio.pl.domain.productmodel.gen.ExternallyReferenceableStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface ExternallyReferenceable extends ExternallyReferenceableStubI
{
  // Empty
}
