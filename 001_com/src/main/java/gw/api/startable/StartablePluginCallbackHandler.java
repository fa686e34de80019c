package gw.api.startable;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.util.GWRunnable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

/**
 * The interface StartablePlugins use to run their work
 */
@PublishInGosu
public interface StartablePluginCallbackHandler {
  /**
   * Execute the runnable on behalf of the plugin.
   * @param runnable The code to be run
   * @throws Exception
   */
  @Scriptable
  void execute(GWRunnable runnable) throws Exception;

  /**
   * See {@link StartablePluginCallbackHandler#execute(GWRunnable)}.
   * @param subtask the Runnable to be run
   * @param user    the user to run it as
   * @throws Exception
   */
  @Scriptable
  void execute(GWRunnable subtask, UserBase user) throws Exception;

  /** See {@link StartablePluginCallbackHandler#execute(GWRunnable)}.
   * @param runnable the Runnable to be run
   * @param roleName the name given for the execution context
   * @throws Exception
   */
  @Scriptable
  void execute(GWRunnable runnable, String roleName) throws Exception;

  /**
   * Log information on the Startable plugin.
   * @param info
   */
  @Scriptable
  void log(String info);

}//StartablePluginCallbackHandler
