/*
 * Syncs a foreign-key referent only when the target's type has a property with the same name;
 * otherwise the target is left untouched.
 */
package com.elnovio.pl.system.beansyncer;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.lang.reflect.IPropertyInfo;

/**
 * Synchronizes FKs if the target has a matching property name.
 */
public class ForeignKeyCopyHandler implements SyncHandler {

    public static final SyncHandler INSTANCE = new ForeignKeyCopyHandler();

    private ForeignKeyCopyHandler() {}

    @Override
    public void syncProperty(BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property) {
        String propertyName = property.getName();
        IPropertyInfo targetProperty = target.getEntityIntrinsicType().getTypeInfo().getProperty(propertyName);
        if (targetProperty != null) {
            // A null source referent sets the target field to null. Otherwise the target's current
            // referent is synced in place, or a new bean is created when that referent is null.
            KeyableBean sourceValue = (KeyableBean) source.getFieldValue(property, true);
            KeyableBean newValue = (sourceValue == null)
                    ? null
                    : (KeyableBean) beanSyncer.sync((Bean) target.getFieldValue(property, true),
                                              sourceValue);
            // The value is written through the source property's accessor once the name check has
            // passed.
            property.getAccessor().setValue(target, newValue);
        }

    }
}
