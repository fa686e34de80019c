/*
 * Declares an internal plugin contract, published to Gosu, mapping a WorkItem to a boxed Integer,
 * so an implementation may return null.
 */
package gw.plugin.workqueue;

import com.elnovio.pl.domain.workqueue.WorkItem;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

@PublishInGosu
public interface IWorkItemPriorityPlugin extends InternalPlugin {

  @Scriptable
  java.lang.Integer getWorkItemPriority(WorkItem workitem);

}
