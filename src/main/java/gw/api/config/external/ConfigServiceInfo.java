/*
 * Static pass-throughs that read the admin data version, which may be null, and the admin data
 * import timestamp from the dependency-provided config service.
 */
package gw.api.config.external;

import com.elnovio.pl.system.dependency.PLDependencies;

import javax.annotation.Nullable;

public class ConfigServiceInfo {
  @Nullable
  public static String getAdminDataVersion() {
    return PLDependencies.getConfigService().getAdminDataVersion();
  }

  public static Long getAdminDataImportTimestamp() {
    return PLDependencies.getConfigService().getAdminDataImportTimestamp();
  }
}
