package gw.plugin.workqueue;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import entity.WorkItem;

import gw.lang.PublishInGosu;

/**
 * The priority is an Integer object, so an implementation may return null, and callers must allow
 * for it.
 */
@PublishInGosu
/**
 * Plugin to set work item priority.
 */
public interface IWorkItemPriorityPlugin extends InternalPlugin {

    /**
     * @param workItem a work item
     * 
     * @return Maps the given work item to a priority
     */
    public Integer getWorkItemPriority(WorkItem workItem);
}
