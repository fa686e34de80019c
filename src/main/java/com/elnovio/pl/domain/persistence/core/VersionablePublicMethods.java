package com.elnovio.pl.domain.persistence.core;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;

import gw.lang.PublishInGosu;

/**
 * This portion of the entity PublicMethods interface contains the public
 * accessor definitions for all columns defined on the "Versionable"
 * subtype.
 */
@PublishInGosu()
@EntityInterface( InterfaceVisibility.DOMAIN )
public interface VersionablePublicMethods extends KeyableBeanPublicMethods {

  /**
   * Versionable beans also get every key method, because this interface extends
   * KeyableBeanPublicMethods.
   */
  void touch();

  /**
   * The return type is a boxed Integer. Unboxing a null result throws NullPointerException.
   */
  @OverridesAccessor
  public Integer getBeanVersion();

}
