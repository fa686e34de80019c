package gw.api.suite;

import com.elnovio.util.suite.ElnovioSuiteUtilInternal;

/**
 * Information about the other products of the suite.
 */
public final class ElnovioSuiteUtil {
  private ElnovioSuiteUtil() {
  }

  /**
   * The product of this name (product code) from config/suite/suite-config.xml or the multi-app
   * system properties, or null when there is none.
   */
  public static ElnovioProductInfo getProductInfo(String name) {
    return ElnovioSuiteUtilInternal.getProductInfo(name);
  }
}
