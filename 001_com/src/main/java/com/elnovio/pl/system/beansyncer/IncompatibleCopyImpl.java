/*
 * Copies a source bean onto a target of a different intrinsic type, one property at a time,
 * through the handlers a PropertySyncHandlerMap picks. It mirrors BeanSyncerImpl: an identity map
 * makes sure each source bean is copied once per run and reused for repeat or cyclic references.
 * Unlike BeanSyncerImpl, it runs no fix-up pass and rejects sources and targets of the same type.
 */
package com.elnovio.pl.system.beansyncer;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.util.Assert;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.IdentityHashMap;
import java.util.Iterator;

/*
 * Copies beans of incompatible types.
 * Rejects a source and target of the same intrinsic type.
 */
public class IncompatibleCopyImpl implements BeanSyncer {
    static public Bean sync(Bean target, Bean source, PropertySyncHandlerMap propertySyncHandlerMap) {
        return sync(target.getBundle(), target, source, propertySyncHandlerMap);
    }

    static public Bean sync(EntityBundle bundle, Bean target, Bean source, PropertySyncHandlerMap propertySyncHandlerMap) {
        // A new instance is built for each call, so the source-to-target map never spans two
        // top-level calls.
        return new IncompatibleCopyImpl(bundle, propertySyncHandlerMap).sync(target, source);
    }

    private IncompatibleCopyImpl(EntityBundle targetBundle, PropertySyncHandlerMap propertySyncHandlerMap) {
        _propertySyncHandlerMap = propertySyncHandlerMap;
        _targetBundle = targetBundle;
    }

    public Bean sync(Bean target, Bean source) {
        // The lookup is by identity; a source already copied returns its earlier target, and the
        // target argument is ignored.
        Bean syncedTarget = (Bean) _syncedTargetBySource.get(source);
        
        if (syncedTarget == null) {
            IEntityType sourceType = source.getEntityIntrinsicType();

            if (target == null) {
                // With no target, a new bean of the source's own type is made, and that bean then
                // fails the type check below.
                syncedTarget = _targetBundle.newBeanInstance(sourceType);
            } else {
                syncedTarget = target;
            }

            IEntityType targetType = syncedTarget.getEntityIntrinsicType();

            // Only identical types are rejected; no assignability or keyability check is made,
            // unlike in BeanSyncerImpl.
            if (targetType.equals(sourceType)) {
                throw new IllegalArgumentException("IncompatibleCopyImpl should only be used on incompatible types." +
                        "  Given types were: Source: \"" + sourceType.getName() + "\", target: \"" + targetType.getName() + "\"");
            }

            // The source is recorded before its properties are copied, so a recursive call that
            // reaches it again stops here.
            Object prev = _syncedTargetBySource.put(source, syncedTarget);
            Assert.check(prev == null ? null : "Source was already synced to another object");

            // Iterates the source type's properties; each handler has to cope with a target type
            // that may not have that property.
            Iterator<IEntityPropInfoInternal> iter = ((IEntityTypeInternal) sourceType).getEntityProperties();
            while (iter.hasNext()) {
                IEntityPropertyInfo property = iter.next();
                SyncHandler syncHandler = _propertySyncHandlerMap.getSyncHandler(property);
                syncHandler.syncProperty(this, syncedTarget, source, property);
            }
        }

        return syncedTarget;
    }

    private PropertySyncHandlerMap _propertySyncHandlerMap;
    private IdentityHashMap _syncedTargetBySource = new IdentityHashMap();
    private EntityBundle _targetBundle;
}
