/*
 * Before a workflow work item is inserted, asks the work item priority plugin for a priority, but
 * only when that plugin is enabled. A non-null result becomes the item's priority, and an item
 * whose status is available is then initialized with the current date.
 */
package com.elnovio.pl.domain.workflow.impl;

import com.elnovio.pl.domain.workflow.gen.WorkflowWorkItemStub;
import com.elnovio.pl.system.bundle.InsertCallback;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginConfig;

import gw.api.util.DateUtil;
import typekey.WorkItemStatusType;
import gw.plugin.workqueue.IWorkItemPriorityPlugin;

public class WorkflowWorkItemImpl extends WorkflowWorkItemStub implements InsertCallback, WorkflowWorkItemInternal {

  @Override
  public void beforeInsert() {
    PluginConfig config = PLDependencies.getPluginConfig();
    boolean isPluginEnabled = config.isPluginEnabled(IWorkItemPriorityPlugin.class);
    if (isPluginEnabled) {
      IWorkItemPriorityPlugin plugin = config.getPlugin(IWorkItemPriorityPlugin.class);
      Integer value = plugin.getWorkItemPriority(this);
      // A null priority leaves the item untouched, including its initialization, exactly as when
      // the plugin is disabled.
      if (value != null) {
        setPriority(value);
        if (getStatus().equals(WorkItemStatusType.TC_AVAILABLE.get())) {
          initialize(DateUtil.currentDate());
        }
      }
    }
  }

}
