/*
 * Picks the logging properties file from the configured logging directory, preferring the most
 * specific name for the given server and environment.
 */
package com.elnovio.commons.util;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.modules.file.VirtualDirectory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Log4JUtil {
  private static final String LOGGING_PROPERTIES_FILE = "logging.properties";

  /**
   * Looks up the logging properties file in the config logging directory, trying in order
   * serverId-env-, serverId- and env- prefixed names, falling back to the plain file name.
   */
  public static synchronized File getLoggingPropsFileFromConfigWithEnv(String env, String serverId) {
    VirtualDirectory loggingDir = CommonsConfigResourceKeys.LOGGING_CONFIG_DIR.getDir();
    List<String> propFileNames = new ArrayList<String>();

    // With serverId "s1" and env "dev", the candidates are "s1-dev-logging.properties",
    // "s1-logging.properties" and "dev-logging.properties"; a null argument drops every name that
    // needs it.
    if ((serverId != null) && (env != null)) {
      propFileNames.add(serverId + '-' + env + '-' + LOGGING_PROPERTIES_FILE);
    }

    if (serverId != null) {
      propFileNames.add(serverId + '-' + LOGGING_PROPERTIES_FILE);
    }

    if (env != null) {
      propFileNames.add(env + '-' + LOGGING_PROPERTIES_FILE);
    }

    File propFile = null;
    for (int i = 0; i < propFileNames.size(); i++) {
      String propFileName = propFileNames.get(i);
      propFile = loggingDir.getFile(propFileName);
      if (propFile.exists()) {
        break;
      } else {
        propFile = null;
      }
    }

    // The plain logging.properties is returned whether or not it exists.
    if (propFile == null) {
      propFile = loggingDir.getFile(LOGGING_PROPERTIES_FILE);
    }

    return propFile;
  }

  /**
   * Both arguments null leave no candidates, so this returns the plain logging.properties file.
   */
  public static synchronized File getLoggingPropsFileFromConfigNoEnv() {
    return getLoggingPropsFileFromConfigWithEnv(null, null);
  }

}
