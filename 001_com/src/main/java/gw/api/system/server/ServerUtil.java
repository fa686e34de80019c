/*
 * Static read-only accessors that expose the current server's batch role, id, environment, product
 * and version to script code. Each call reads from the InitTab singleton again, so nothing is
 * cached here.
 */
package gw.api.system.server;

import com.elnovio.commons.product.GWProduct;
import com.elnovio.pl.system.server.InitTab;

import gw.api.webservice.systemTools.ServerVersion;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

@PublishInGosu
public class ServerUtil
{
  /**
   * The private constructor keeps the class static-only.
   */
  private ServerUtil()
  {
    // no public constructor
  }

  @Scriptable
  public static boolean isBatchServer()
  {
    return InitTab.getInstance().getEnvironment().isBatchServer();
  }

  @Scriptable
  public static String getServerId()
  {
    return InitTab.getInstance().getEnvironment().getServerId();
  }

  @Scriptable
  public static String getEnv()
  {
    return InitTab.getInstance().getEnvironment().getEnv();
  }

  @Scriptable
  public static GWProduct getProduct() {
    return InitTab.getInstance().getProduct();
  }

  @Scriptable
  public static ServerVersion getServerVersion() {
    return InitTab.getInstance().getServerVersion();
  }

}
