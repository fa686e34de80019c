/*
 * Declares the domain-visible operations of a keyed bean on top of Keyable: a new-instance check,
 * removal, and a refresh that returns a KeyableBean. It also declares public-ID and ID accessors,
 * all marked @OverridesAccessor; the @Override on getID means Keyable itself declares it.
 */
package com.elnovio.pl.domain.persistence.core;

import com.elnovio.commons.entity.Keyable;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;

import entity.KeyableBean;

import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Key;

@PublishInGosu()
@EntityInterface( InterfaceVisibility.DOMAIN )
public interface KeyableBeanPublicMethods extends Keyable {

  boolean isNew();

  void remove();

  KeyableBean refresh();

  @OverridesAccessor
  public String getPublicID();

  @OverridesAccessor
  public void setPublicID( String value );

  @OverridesAccessor
  @Override
  public Key getID();
}
