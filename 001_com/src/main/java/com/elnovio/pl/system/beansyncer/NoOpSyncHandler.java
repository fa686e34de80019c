package com.elnovio.pl.system.beansyncer;

import com.elnovio.commons.entity.Bean;

import gw.entity.IEntityPropertyInfo;

/**
 * Leaves the target unchanged. It is used for skipped properties and as every category default in
 * AbstractPropertyHandlerMap.
 */
public class NoOpSyncHandler implements SyncHandler {

    public static final SyncHandler INSTANCE = new NoOpSyncHandler();

    public void syncProperty(BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property) {
        // nop
    }

    private NoOpSyncHandler() {}
}
