/*
 * Static helpers that let script code ask whether the server runs in dev or test mode, asking the
 * PLDependencies server mode on every call.
 */
package gw.api.system.server;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

@PublishInGosu
public class ServerModeUtil
{
  private ServerModeUtil()
  {
    // no public constructor
  }

  @Scriptable
  public static boolean isDev()
  {
    return PLDependencies.getServerMode().isDev();
  }

  @Scriptable
  public static boolean isTest()
  {
    return PLDependencies.getServerMode().isTest();
  }
}
