/*
 * Gives domain code and Gosu a deprecated finder for group parent views. Interface fields are
 * static and final, so the cast of GroupParentViewFinderImpl.getInstance() runs once, when this
 * interface initializes.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.pl.domain.community.impl.GroupParentViewFinderImpl;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.lang.PublishInGosu;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface GroupParentViewPublicMethods
{
  /** Finder for this entity type */
  @Deprecated
  public PublicGroupParentViewFinder finder=(PublicGroupParentViewFinder)GroupParentViewFinderImpl.getInstance();
}
