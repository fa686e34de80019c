/*
 * Handler that leaves the target unchanged. AbstractPropertyHandlerMap uses it for skipped
 * properties and as the default for every category.
 */
package com.elnovio.pl.system.beansyncer;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

public class NoOpSyncHandler implements SyncHandler {

    public static final SyncHandler INSTANCE = new NoOpSyncHandler();

    public void syncProperty(BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property) {
        // nop
    }

    private NoOpSyncHandler() {}
}
