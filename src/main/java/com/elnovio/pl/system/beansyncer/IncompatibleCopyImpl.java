/*
 * Runs the same per-property walk as BeanSyncerImpl, but it requires target and source types to
 * differ. It has no assignability, keyability or downcast step and no deferred fix phase. Each
 * static call builds a new instance, so the identity map of synced sources lasts for one top-level
 * sync plus the nested sync calls that handlers make through this syncer.
 */
package com.elnovio.pl.system.beansyncer;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.Assert;

import java.util.IdentityHashMap;
import java.util.Iterator;

/**
 * Syncs a source bean onto a target bean of a different type, delegating each property to the
 * handler from the property sync handler map.
 */
public class IncompatibleCopyImpl implements BeanSyncer {

  private PropertySyncHandlerMap _propertySyncHandlerMap;

  private IdentityHashMap _syncedTargetBySource = new IdentityHashMap();
  private Bundle _targetBundle;

  private IncompatibleCopyImpl(Bundle targetBundle, PropertySyncHandlerMap propertySyncHandlerMap) {
    _propertySyncHandlerMap = propertySyncHandlerMap;
    _targetBundle = targetBundle;
  }




  public static Bean sync(Bean target, Bean source, PropertySyncHandlerMap propertySyncHandlerMap) {
    return sync(target.getBundle(), target, source, propertySyncHandlerMap);
  }


  public static Bean sync(Bundle bundle, Bean target, Bean source, PropertySyncHandlerMap propertySyncHandlerMap) {
    return new IncompatibleCopyImpl(bundle, propertySyncHandlerMap).sync(target, source);
  }


  public Bean sync(Bean target, Bean source) {
    Bean syncedTarget = (Bean) _syncedTargetBySource.get(source);
    if (syncedTarget == null) {
      IEntityType sourceType = source.getIntrinsicType();
      // A null target yields a bean of the source type, which the equal-type check below then
      // rejects, so callers must pass an existing target of another type.
      if (target == null) {
        syncedTarget = _targetBundle.newBeanInstance(sourceType);
      } else {
        syncedTarget = target;
      }
      IEntityType targetType = syncedTarget.getIntrinsicType();
      if (targetType.equals(sourceType)) {
        throw new IllegalArgumentException("IncompatibleCopyImpl should only be used on incompatible types.  Given types were: Source: \"" + sourceType.getName() + "\", target: \"" + targetType.getName() + "\"");
      }
      // Registered before the properties are walked, so a handler that reaches this source again
      // gets this target back instead of recursing.
      Object prev = _syncedTargetBySource.put(source, syncedTarget);
      Assert.check(prev == null ? null : "Source was already synced to another object");
      Iterator<IEntityPropertyInfo> iter = sourceType.getEntityProperties();
      while (iter.hasNext()) {
        IEntityPropertyInfo property = iter.next();
        SyncHandler syncHandler = _propertySyncHandlerMap.getSyncHandler(property);
        syncHandler.syncProperty(this, syncedTarget, source, property);
      }
    }
    return syncedTarget;
  }
}
