/*
 * Extends Sourceable with a getID accessor returning a persistence Key; the annotations publish
 * the interface to Gosu and declare it a public entity interface.
 */
package com.elnovio.commons.entity;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;

import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Key;

@Deprecated
@PublishInGosu
@EntityInterface(InterfaceVisibility.PUBLIC)
public interface Keyable extends Sourceable
{
  @OverridesAccessor
  public Key getID();
}
