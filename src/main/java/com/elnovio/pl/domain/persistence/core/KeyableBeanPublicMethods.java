package com.elnovio.pl.domain.persistence.core;

import com.elnovio.commons.entity.Keyable;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;

import entity.KeyableBean;

import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Key;

/**
 * Base of all persistable PL entities.
 */
@EntityInterface(InterfaceVisibility.DOMAIN)
@PublishInGosu
public interface KeyableBeanPublicMethods extends Keyable
{
  /**
   * Check if this bean is newly instantiated (has not been extracted from storage)
   * If this is true then the returned vanilla dto will need to be
   * inserted into storage, otherwise it will need to be updated.
   * 
   * @return flag to indicate whether or not this is a newly inserted dto.
   */
  public boolean isNew();

  /**
   * remove, refresh and copy take no arguments and act on this bean itself.
   */
  public void remove();

  public KeyableBean refresh();

  @OverridesAccessor
  public String getPublicID();
  @OverridesAccessor
  public void setPublicID(String val);

  /**
   * Returns the key (i.e.) ID for this bean.
   * 
   * @return the key for this bean.
   */
  @Override
  @OverridesAccessor
  Key getID();

  public KeyableBean copy();

}
