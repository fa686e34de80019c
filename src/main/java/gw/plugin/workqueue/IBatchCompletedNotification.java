package gw.plugin.workqueue;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import entity.ProcessHistory;

import gw.lang.PublishInGosu;

@PublishInGosu
/**
 * Plugin that executes after a batch process has completed.
 */
public interface IBatchCompletedNotification extends InternalPlugin {

    /**
     * messagesCreated is passed separately from the process history record.
     */
    public void completed(ProcessHistory processHistory, int messagesCreated);
}
