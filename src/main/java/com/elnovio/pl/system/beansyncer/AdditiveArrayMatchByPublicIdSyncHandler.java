/*
 * Syncs an array property by matching elements on public ID, adding and syncing source elements
 * while leaving target elements with no source match in place.
 */
package com.elnovio.pl.system.beansyncer;

import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;
import gw.pl.util.ArgCheck;

public class AdditiveArrayMatchByPublicIdSyncHandler extends AbstractArrayMatchByPublicIdentifierSyncHandler {

  public static AdditiveArrayMatchByPublicIdSyncHandler INSTANCE = new AdditiveArrayMatchByPublicIdSyncHandler();


  private AdditiveArrayMatchByPublicIdSyncHandler() {
  }


  public void syncProperty(BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property) {
    // Rejects a property whose class is not assignable to IArrayPropInfoInternal before the base
    // class treats it as an array.
    ArgCheck.isAssignable(property.getClass(), IArrayPropInfoInternal.class, "property");
    syncSourceBeansWithTargetBeans(beanSyncer, target, source, property);
  }

  protected String getIdentifier(KeyableBean bean) {
    return bean.getPublicID();
  }

}
