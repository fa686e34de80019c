package com.elnovio.pl.system.server.config.manager;

import com.google.common.base.Function;
import com.elnovio.pl.system.server.Version;

/**
 * For internal use only: for testing.
 */
public class ModuleNameTransformerForInternalTesting implements Function<String, String> {
  public static final String ROLLING_UPGRADE_MODULE_NAME_MIDDLE = "-rolling-";
  private static final String ROLLING_UPGRADE_MODULE_NAME_SUFFIX = "module";
  /**
   * Static order matters here: the prefix must be set before the name built from it.
   * Version.getAppCode() is read when the class loads.
   */
  private static final String ROLLING_UPGRADE_MODULE_PREFIX = getAppCode() + ROLLING_UPGRADE_MODULE_NAME_MIDDLE;
  private static final String ROLLING_UPGRADE_MODULE_NAME = ModuleNameTransformerForInternalTesting.ROLLING_UPGRADE_MODULE_PREFIX + ROLLING_UPGRADE_MODULE_NAME_SUFFIX;

  private static String getAppCode() {
    String appCode = Version.getAppCode();

    /* the app code is only used to make the rolling upgrade module name unique from production modules;
     * the 'px' app code is mapped onto 'qx' */
    if (appCode.equals("px")) {
      appCode = "qx";
    }
    return appCode;
  }

  @Override
  public String apply(String moduleName) {
    // every module whose name starts with the rolling upgrade prefix is mapped onto the single
    // rolling upgrade module name; all other names are left unchanged
    if(moduleName.startsWith(ROLLING_UPGRADE_MODULE_PREFIX)) {
      return ROLLING_UPGRADE_MODULE_NAME;
    } else {
      return moduleName;
    }
  }
}
