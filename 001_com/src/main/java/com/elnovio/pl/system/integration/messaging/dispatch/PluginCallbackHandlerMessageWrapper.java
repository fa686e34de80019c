/*
 * Adapts plugin callbacks. add hands the entity straight to PluginToolsImpl's callback handler.
 * execute runs the block inside AckHelper.executeMessageOperation, with a profiler frame open and
 * the session's safe bundle set as the thread-local bundle.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;
import com.elnovio.commons.profiler.Profiler;
import gw.plugin.PluginCallbackHandler;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.integration.plugins.PluginToolsImpl;
import com.elnovio.util.GWRunnable;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

public class PluginCallbackHandlerMessageWrapper implements PluginCallbackHandler {

  public Object add(final Object entity) {
    return PluginToolsImpl.getCallbackHandler().add(entity);
  }

  public void execute(final Block block) throws Throwable {
    AckHelper.executeMessageOperation(new GWRunnable() {

      public void run() throws Exception {
        final ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.MESSAGE_PLUGIN_CALLBACK);
        try {
          // The bundle is set before block.run so code in the block finds it. The inner finally
          // clears it even when the block fails, and the outer finally pops the profiler frame
          // after that.
          ThreadLocalBundleProvider.set(ServerDependencies.getTransactionManager().getSession().getBundle()
              .getSafeBundle());
          try {
            block.run();
          } catch (Throwable throwable) {
            // run may only throw Exception, so any Throwable from the block, including an Error,
            // is wrapped in a RuntimeException.
            throw new RuntimeException(throwable);
          } finally {
            ThreadLocalBundleProvider.clear();
          }
        } finally {
          Profiler.pop(profilerFrame);
        }
      }

    });
  }

}
