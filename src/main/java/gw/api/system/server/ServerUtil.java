package gw.api.system.server;

import com.elnovio.commons.product.GWProduct;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.util.SystemClockInternal;

import gw.api.webservice.systemTools.ServerVersion;
import gw.lang.PublishInGosu;

import java.util.Date;
import java.util.Set;

/**
 * Provides methods implementing important server-related functions in an
 * application.
 */
@PublishInGosu
public class ServerUtil {

  /**
   * Only static methods; never instantiated.
   */
  private ServerUtil() {}

  /**
   * The ServerId is a unique logical identification for this server within the
   * environment.
   */
  public static String getServerId () {
    return PLDependencies.getEnvironment().getServerId();
  }

  /**
   * Returns the Shard ID associated with this server. Servers running within
   * the same cluster in the same shard will share this ID.
   */
  public static String getShardId() {
     return PLDependencies.getEnvironment().getShardId();
  }

  /**
   * Returns the value set for the environment property.
   * This is used to add an additional level of configuration above the level
   * of cluster.
   */
  public static String getEnv() {
    return PLDependencies.getEnvironment().getEnv();
  }
  
  /**
   * Compile-time version of the currently running server.
   */
  public static ServerVersion getServerVersion() {
    return InitTab.getInstance().getServerVersion();
  }

  /**
   * Returns the product associated with the current server.
   */
  public static GWProduct getProduct() {
    return GWProduct.getEnabledProduct();
  }
  
  /**
   * Returns all roles in the current environment.
   */
  public static Set<String> getAllRoles () {
    return PLDependencies.getEnvironment().getAllRoles();
  }

  /**
   * Returns the set of server roles for the currently running server.
   */
  public static Set<String> getServerRoles () {
    return PLDependencies.getEnvironment().getServerRoles();
  }

  /**
   * Returns the current local database system time as a {@link Date}.
   */
  public static Date systemDateTime() {
    // This assumes the configured system clock implements SystemClockInternal; otherwise the cast
    // throws ClassCastException. The time comes from the database, not from the JVM clock.
    return ((SystemClockInternal) PLDependencies.getSystemClock()).systemDateTime();
  }
}
