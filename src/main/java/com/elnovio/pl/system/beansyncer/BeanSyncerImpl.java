/*
 * Copies a source bean onto a target bean one property at a time, asking the
 * PropertySyncHandlerMap for each property's handler; handlers call back into sync for referenced
 * beans. Each source is recorded against its target in an identity map before its properties are
 * visited, so a bean reached again, even through a cycle, resolves to the same target. The static
 * entry points build a fresh syncer per call, sync, then run each recorded RDFKEntry's fix.
 */
package com.elnovio.pl.system.beansyncer;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.Assert;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * This class is not itself a SyncHandler, though it does implement those semantics.
 * Implementation note: RDFKs are currently all fixed at the end of sync'ing.
 */
public class BeanSyncerImpl implements BeanSyncer {

  private PropertySyncHandlerMap _propertySyncHandlerMap;

  /**
   * Takes the bundle from the target, so target cannot be null on this overload.
   */
  public static Bean sync(Bean target, Bean source, PropertySyncHandlerMap propertySyncHandlerMap) {
    return sync(target.getBundle(), target, source, propertySyncHandlerMap);
  }

  public static Bean sync(Bundle bundle, Bean target, Bean source, PropertySyncHandlerMap propertySyncHandlerMap) {
    BeanSyncerImpl syncer = new BeanSyncerImpl(bundle, propertySyncHandlerMap);
    Bean syncedTarget = syncer.sync(target, source);
    // Runs only after the whole graph is synced, so each fix can find any source's synced target
    // in the identity map.
    syncer.fixRDFKs();
    return syncedTarget;
  }

  public Bean sync(Bean target, Bean source) {
    Bean syncedTarget = (Bean) _syncedTargetBySource.get(source);
    if (syncedTarget == null) {
        IEntityType sourceType = source.getIntrinsicType();
        if (target == null) {
          syncedTarget = _targetBundle.newBeanInstance(sourceType);
        } else {
          syncedTarget = target;
        }
        IEntityType targetType = syncedTarget.getIntrinsicType();
        // A differing target type is accepted only if it is assignable from the source type and
        // keyable; it is then downcast to the source type so the source's properties apply to it.
        if (! targetType.equals(sourceType)) {
          if (!TypeUtil.isNominallyOrStructurallyAssignable(targetType, sourceType)) {
            throw new IllegalArgumentException("Cannot sync target to source because they are of incompatible types. Source: \"" + sourceType.getName() + "\", target: \"" + targetType.getName() + "\"");
          }
          if (!InternalMethods.asIEntityTypeInternal(targetType).isKeyable()) {
            throw new IllegalArgumentException("Cannot sync target to source because while they are of compatible types, they are not keyable: \"" + sourceType.getName() + "\", target: \"" + targetType.getName() + "\"");
          }
          syncedTarget = InternalMethods.asKeyableBeanInternal((KeyableBean) syncedTarget).downcast(sourceType);
        }
        // Recording before the property loop stops recursion on cycles: a handler that syncs a
        // bean pointing back to this source gets this target.
        Object prev = _syncedTargetBySource.put( source, syncedTarget );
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

  private BeanSyncerImpl(Bundle targetBundle, PropertySyncHandlerMap handlerMap) {
    _propertySyncHandlerMap = handlerMap;
    _targetBundle = targetBundle;
  }





  /**
   * Defers setting one property: fix points the target at the synced copy of the source's
   * referenced bean if one was recorded, otherwise falls back to the property's handler.
   */
  private class RDFKEntry {

    private Bean _target;
    private Bean _source;
    private IEntityPropertyInfo _property;

    public RDFKEntry(Bean target, Bean source, IEntityPropertyInfo property) {
      _target = target;
      _source = source;
      _property = property;
    }

    public void fix() {
      Object sourceValue = _source.getFieldValue(_property);
      Object syncedSourceValue = _syncedTargetBySource.get(sourceValue);
      if (syncedSourceValue != null) {
        _target.setFieldValue(_property, syncedSourceValue);
      } else {
        SyncHandler syncHandler = _propertySyncHandlerMap.getSyncHandler(_property);
        syncHandler.syncProperty(BeanSyncerImpl.this, _target, _source, _property);
      }
    }
  }

  private void fixRDFKs() {
    for (Iterator it = _rdfkMap.iterator(); it.hasNext();) {
      RDFKEntry e = (RDFKEntry) it.next();
      e.fix();
    }
  }

  /**
   * Keyed by identity, so distinct source beans stay separate even when they compare equal.
   */
  private IdentityHashMap _syncedTargetBySource = new IdentityHashMap();
  private Bundle _targetBundle;
  private Set _rdfkMap = new HashSet();

}
