/*
 * Syncs a source bean graph onto a target one property at a time, using the handler that a
 * PropertySyncHandlerMap picks for each property. Handlers call back into sync for the beans a
 * property refers to. An identity map from each source bean to its synced target makes sure each
 * source is synced once per run, so shared references and cycles reuse the same target. The static
 * entry points build a new syncer for each call and run fixRDFKs after the main pass.
 */
package com.elnovio.pl.system.beansyncer;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.util.Assert;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Copies the state of a {@code source} bean onto {@code target}, property by property, using the handlers
 * of a {@link PropertySyncHandlerMap}.
 */
public class BeanSyncerImpl implements BeanSyncer {
    /**
     * Uses the target's own bundle, so target must not be null here.
     */
    static public Bean sync(Bean target, Bean source, PropertySyncHandlerMap propertySyncHandlerMap) {
        return sync(target.getBundle(), target, source, propertySyncHandlerMap);
    }

    static public Bean sync(EntityBundle bundle, Bean target, Bean source, PropertySyncHandlerMap propertySyncHandlerMap) {
        BeanSyncerImpl syncer = new BeanSyncerImpl(bundle, propertySyncHandlerMap);
        Bean syncedTarget = syncer.sync(target, source);
        // Runs after the whole graph is synced, so that any fix-up can find the synced copy of any
        // source bean in the map.
        syncer.fixRDFKs();
        return syncedTarget;
    }

    public Bean sync(Bean target, Bean source) {
        // The lookup is by identity, not equals. When the source was already synced, its earlier
        // target is returned and the target argument is ignored.
        Bean syncedTarget = (Bean) _syncedTargetBySource.get(source);
        
        if (syncedTarget == null) {
            IEntityType sourceType = source.getEntityIntrinsicType();

            // With no target given, a new bean of the source's type is created in the target
            // bundle.
            if (target == null) {
                syncedTarget = _targetBundle.newBeanInstance(sourceType);
            } else {
                syncedTarget = target;
            }

            IEntityType targetType = syncedTarget.getEntityIntrinsicType();
            // A target whose type differs from the source type must be a supertype of it and
            // keyable, and it is then downcast to the source type. Any other pairing throws.
            if (!targetType.equals(sourceType)) {
                if (!targetType.isAssignableFrom(sourceType)) {
                    throw new IllegalArgumentException("Cannot sync target to source because they are of incompatible types. Source: \"" + sourceType.getName() + "\", target: \"" + targetType.getName() + "\"");
                }
                if (!targetType.isKeyable()) {
                    throw new IllegalArgumentException("Cannot sync target to source because while they are of compatible types, they are not keyable: \"" + sourceType.getName() + "\", target: \"" + targetType.getName() + "\"");
                }

                syncedTarget = ((KeyableBean)syncedTarget).downcast(sourceType);
            }
            // The source is recorded before its properties are synced, so a recursive call that
            // reaches this source again gets this target instead of recursing without end.
            Object prev = _syncedTargetBySource.put(source, syncedTarget);
            Assert.check(prev == null ? null : "Source was already synced to another object");

            // Walks the source type's properties, not the target's, and each property's handler
            // writes onto syncedTarget.
            Iterator<IEntityPropInfoInternal> iter = ((IEntityTypeInternal) sourceType).getEntityProperties();
            while (iter.hasNext()) {
                IEntityPropertyInfo property = iter.next();
                SyncHandler syncHandler = _propertySyncHandlerMap.getSyncHandler(property);
                syncHandler.syncProperty(this, syncedTarget, source, property);
            }
        }

        return syncedTarget;
    }

    private BeanSyncerImpl(EntityBundle targetBundle, PropertySyncHandlerMap propertySyncHandlerMap) {
        _propertySyncHandlerMap = propertySyncHandlerMap;
        _targetBundle = targetBundle;
    }

    /**
     * Records a property whose referent is resolved only after the main pass.
     */
    private class RDFKEntry {
        private Bean _target;
        private Bean _source;
        private IEntityPropertyInfo _property;

        public RDFKEntry(Bean target, Bean source, IEntityPropertyInfo property) {
            _target = target; _source = source; _property = property;
        }

        /**
         * Reads the source property's referent. If that referent was synced in this run, the
         * target is pointed at its synced copy; otherwise the property's normal handler runs.
         */
        public void fix() {
            Object sourceValue = _source.getFieldValue(_property, true);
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
        for (Iterator it = _rdfkMap.iterator(); it.hasNext(); ) {
            RDFKEntry entry = (RDFKEntry)it.next();
            entry.fix();
        }
    }

    private PropertySyncHandlerMap _propertySyncHandlerMap;
    /**
     * Raw identity map from each source bean to its synced target, which lives for one top-level
     * sync call.
     */
    private IdentityHashMap _syncedTargetBySource = new IdentityHashMap();
    private EntityBundle _targetBundle;
    private Set _rdfkMap = new HashSet();
}
