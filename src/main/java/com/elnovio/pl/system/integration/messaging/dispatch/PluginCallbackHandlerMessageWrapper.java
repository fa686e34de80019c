package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.dependency.ServerDependencies;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import com.elnovio.external.entity.EntityFactory;
import gw.pl.util.GWRunnable;
import gw.plugin.PluginCallbackHandler;

/**
 * Callback handler that can be invoked from plugins.
 * <p/>
 * Runs each callback block as a message operation, with the current session's bundle
 * set as the thread-local bundle while the block runs.
 */
public class PluginCallbackHandlerMessageWrapper
    implements PluginCallbackHandler
{
  public Object add(Object bean) {
    return EntityFactory.getInstance().addEntity(bean);
  }

  /**
   * Each block runs as a message operation inside its own profiler frame, with the session bundle
   * exposed as the thread-local bundle only for the duration of the block.
   */
  public void execute(final Block block) throws Throwable {
    AckHelper.executeMessageOperation(new GWRunnable() {
      public void run() throws Exception {
        ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.MESSAGE_PLUGIN_CALLBACK);
        try {
          // Set inside the outer try so the profiler frame is still popped if the session or
          // bundle lookup throws. It is set before the inner try, so clear runs only after a
          // successful set.
          ThreadLocalBundleProvider.set(ServerDependencies.getTransactionManager().getSession().getBundle());
          try {
            block.run();
          } catch(Throwable throwable) {
            // Every throwable, including Errors and checked exceptions, leaves as a
            // RuntimeException with the original as its cause.
            throw new RuntimeException(throwable);
          } finally {
            // Cleared on every exit, so later work on this thread does not see this session's
            // bundle.
            ThreadLocalBundleProvider.clear();
          }
        } finally {
          Profiler.pop(profilerFrame);
        }
      }
    });
  }
}
