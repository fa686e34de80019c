/*
 * Syncs the bean a foreign key refers to onto the target's current referent, or onto a new bean
 * when the target has none, and stores the result in the target field.
 */
package com.elnovio.pl.system.beansyncer;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;

/** A {@link SyncHandler} that syncs a bean referred to by a foreign key. */
public class ForeignKeySyncHandler implements SyncHandler {

    public static final SyncHandler INSTANCE = new ForeignKeySyncHandler();

    private ForeignKeySyncHandler() {}

    @Override
    public void syncProperty(BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property) {
        KeyableBean sourceValue = (KeyableBean) source.getFieldValue(property, true);
        // A null source referent sets the target field to null, and the target's old referent is
        // not synced.
        KeyableBean newValue = (sourceValue == null)
                ? null
                : (KeyableBean) beanSyncer.sync((Bean) target.getFieldValue(property, true),
                                          sourceValue);
        property.getAccessor().setValue(target, newValue);
    }
}
