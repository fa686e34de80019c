/*
 * Sets a workflow work item's priority from the work item priority plugin in its beforeInsert
 * callback, and only when that plugin is enabled.
 */
package com.elnovio.pl.domain.workflow.impl;

import com.elnovio.pl.system.bundle.InsertCallback;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.integration.plugins.PluginConfig;

import entity.WorkflowWorkItem;

import gw.plugin.workqueue.IWorkItemPriorityPlugin;

import typekey.WorkItemStatusType;

public class WorkflowWorkItemImpl extends AbstractKeyableBeanProxy implements InsertCallback {

  public WorkflowWorkItemImpl(WorkflowWorkItem owner) {
    super(owner);
  }

  @Override
  protected WorkflowWorkItem getOwner() {
    return (WorkflowWorkItem) super.getOwner();
  }

  public void beforeInsert() {
    final PluginConfig config =  PLDependencies.getPluginConfig();
    if (config.isPluginEnabled(IWorkItemPriorityPlugin.class)) {
      final IWorkItemPriorityPlugin plugin = config.getPlugin(IWorkItemPriorityPlugin.class);
      final Integer value = plugin.getWorkItemPriority(getOwner());
      // A null priority from the plugin leaves the item unchanged, with no initialize call.
      if (value != null) {
        setPriority(value);      
        // Priority is set first, so an available item is initialized with the plugin's value
        // already on it.
        if (getStatus().equals(WorkItemStatusType.TC_AVAILABLE.get())) {
          getOwner().initialize();
        }
      }
    }   
  }

  private WorkItemStatusType getStatus() {
    return getOwner().getStatus();
  }

  private void setPriority(Integer value) {
    getOwner().setPriority(value);
  }

}
