/*
 * Declares an internal plugin contract, published to Gosu, with one callback method that receives
 * a BatchProcessType and returns nothing.
 */
package gw.plugin.workqueue;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

@PublishInGosu
public interface IBatchCompletedNotification extends InternalPlugin {

  @Scriptable
  void completed(BatchProcessType processType);

}
