package com.elnovio.pl.system.beansyncer;

import com.elnovio.commons.entity.Bean;

import gw.entity.IEntityPropertyInfo;
import gw.lang.reflect.IPropertyInfo;

/**
 * Copies a value from {@code source} to {@code target}, except that the value is not set if the source value is null (NULL).
 * Also, if no property of the same name exists on the target, no property is copied.
 */
public class NonNullingColumnCopyHandler implements SyncHandler {

    public static final SyncHandler INSTANCE = new NonNullingColumnCopyHandler();


    @Override
    public void syncProperty(BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property) {
        Object sourceValue = property.getAccessor().getValue(source);

        String propertyName = property.getName();
        IPropertyInfo targetProperty = target.getEntityIntrinsicType().getTypeInfo().getProperty(propertyName);

        // A null source value leaves the target value as it is, so this handler never clears a
        // field. The target's own accessor is used because the types may differ.
        if (targetProperty != null && sourceValue != null) {
            targetProperty.getAccessor().setValue(target, sourceValue);
        }
    }

    private NonNullingColumnCopyHandler() {}
}
