/*
 * Registers itself as the shared bean class factory when init is called, and builds each empty
 * bean from the backing class of the row's entity type.
 */
package com.elnovio.pl.system.entity.proxy;

import com.elnovio.pl.persistence.code.EntityInternalAccess;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.pl.persistence.core.Bean;

public class BeanClassFactoryImpl implements BeanClassFactory {
  protected BeanClassFactoryImpl() {
  }

  public static void  init() {
    PLDependencies.setBeanClassFactory(new BeanClassFactoryImpl());
  }

  public Bean newEmptyInstance(EntityRow dataObject) {
    return EntityInternalAccess.newEmptyInstance(dataObject.getType().getBackingClass());
  }
}
