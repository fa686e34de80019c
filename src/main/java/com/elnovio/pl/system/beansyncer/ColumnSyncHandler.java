package com.elnovio.pl.system.beansyncer;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

/** A {@link SyncHandler} that copies a value from {@code source} to {@code target}. */
public class ColumnSyncHandler implements SyncHandler {

    public static final SyncHandler INSTANCE = new ColumnSyncHandler();

    @Override
    public void syncProperty(BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property) {
        // Copies the value as it is, null included, through the source property's accessor.
        property.getAccessor().setValue(target, property.getAccessor().getValue(source));
    }

    protected ColumnSyncHandler() {}
}
