package com.elnovio.pl.system.beansyncer;

import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;
import gw.pl.util.ArgCheck;

import java.util.Map;

/**
 * Syncs array elements, matching target beans with source beans by their public IDs. Target beans
 * that match no source bean are removed from the target array.
 */
public class ArrayMatchByPublicIdSyncHandler extends AbstractArrayMatchByPublicIdentifierSyncHandler {

  public static final ArrayMatchByPublicIdSyncHandler INSTANCE = new ArrayMatchByPublicIdSyncHandler();


  /**
   * The constructor is protected so subclasses can change matching through getIdentifier.
   */
  protected ArrayMatchByPublicIdSyncHandler() {
  }


  public void syncProperty(BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property) {
    ArgCheck.isAssignable(property.getClass(), IArrayPropInfoInternal.class, "property");
    // The returned map holds target elements whose public ID appears in no source element.
    Map<String, KeyableBean> targetBeans = syncSourceBeansWithTargetBeans(beanSyncer, target, source, property);

    // Removal happens only after every source element is synced, so matching sees the complete
    // original target array.
    for (KeyableBean targetBean : targetBeans.values()) {
      InternalMethods.asBeanInternal(target).removeArrayElement(InternalMethods.asIEntityPropInfoInternal(property).asArray(), targetBean);
    }
  }

  protected String getIdentifier(KeyableBean bean) {
    return bean.getPublicID();
  }
}
