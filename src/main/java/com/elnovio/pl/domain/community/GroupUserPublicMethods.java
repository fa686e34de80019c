/*
 * Declares the one domain-visible, Gosu-published method of the group membership entity: a load
 * factor setter marked @OverridesAccessor.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;

import gw.lang.PublishInGosu;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface GroupUserPublicMethods
{
  @OverridesAccessor
  public void setLoadFactor(Integer loadFactor);
}
