/*
 * Wraps a max key entity as a bean proxy with a type-narrowed getOwner.
 */
package com.elnovio.pl.domain.database.impl;

import com.elnovio.pl.system.entity.proxy.BeanProxy;

import entity.MaxKey;

@SuppressWarnings("serial")
public class MaxKeyImpl extends BeanProxy {

  public MaxKeyImpl(MaxKey owner)
  {
    super(owner);
  }

  protected MaxKey getOwner()
  {
    return (MaxKey) super.getOwner();
  }
}
