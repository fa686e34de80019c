/*
 * Just before insert, asks the work-item priority plugin for a priority and stores it, but only
 * when that plugin is enabled in the plugin config. A null answer, or no enabled plugin, leaves
 * the existing priority untouched.
 */
package com.elnovio.pl.system.workflow.impl;

import com.elnovio.pl.system.bundle.InsertCallback;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.workflow.WorkflowWorkItem;
import com.elnovio.pl.system.workflow.gen.WorkflowWorkItemStub;

import gw.plugin.workqueue.IWorkItemPriorityPlugin;

public class WorkflowWorkItemImpl extends WorkflowWorkItemStub implements WorkflowWorkItem, InsertCallback
{
  public WorkflowWorkItemImpl()
  {
  }

  public void beforeInsert()
  {
    final PluginConfig config = PLDependencies.getPluginConfig();
    if(config.isPluginEnabled(IWorkItemPriorityPlugin.class))
    {
      IWorkItemPriorityPlugin plugin = config.getPlugin(IWorkItemPriorityPlugin.class);
      final Integer value = plugin.getWorkItemPriority(this);
      if (value != null)
        setPriority(value);
    }
  }
}
