/*
 * Syncs a foreign-key referent onto the target's current referent only when both have the same
 * public ID. Otherwise the source referent is synced onto a new bean, and the result is stored in
 * the target field.
 */
package com.elnovio.pl.system.beansyncer;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;

/**
 * Matches up beans based on public ID with the target bean.
 */
public class ForeignKeyMatchByPublicIdSyncHandler implements SyncHandler {

    public static final SyncHandler INSTANCE = new ForeignKeyMatchByPublicIdSyncHandler();

    private ForeignKeyMatchByPublicIdSyncHandler() {}

    public void syncProperty(BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property) {
        KeyableBean sourceValue = (KeyableBean) source.getFieldValue(property, true);
        KeyableBean targetValue = null;
        KeyableBean newValue = null;
        // A null source referent skips all matching and sets the target field to null.
        if (sourceValue != null) {
            targetValue = (KeyableBean) target.getFieldValue(property, true);
            if (targetValue != null) {
                if (!targetValue.getPublicID().equals(sourceValue.getPublicID())) {
                    targetValue = null;  // Public IDs differ, so the source is synced onto a new bean.
                } else if (!targetValue.getIntrinsicType().equals(sourceValue.getIntrinsicType())) {
                    throw new IllegalArgumentException( "target and source FK referents have identical public IDs but different types");
                }
            }
            // targetValue is null here when the target had no referent or the IDs differed, so
            // sync creates a new bean of the source type.
            newValue = (KeyableBean) beanSyncer.sync(targetValue, sourceValue);
        }
        target.setFieldValue(property, newValue);
    }

}
