package com.elnovio.pl.system.logging;

import com.google.common.base.Throwables;
import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.logging.LoggingSystem;
import com.elnovio.logging.LoggingSystemProvider;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.system.service.GWEnvironment;
import com.elnovio.pl.system.service.GWEnvironmentInternal;

import gw.api.system.PLLoggerCategory;
import gw.logging.LogLevel;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton to configure logging system.
 */
public class LoggingConfigurator {
  /**
   * Created eagerly when the class loads, so get() never returns null.
   */
  private static final LoggingConfigurator _instance = new LoggingConfigurator();
  private static final String ALTERNATIVE_LOG4J_CONFIG_FILE_SYSTEM_PROPERTY_NAME = "gw.config.external.logging.file";

  /**
   * Volatile so unsynchronized readers, and the unsynchronized lock and unlock, see the latest
   * value.
   */
  private volatile boolean _configured;
  private volatile boolean _locked;

  /**
   * Returns logging configurator singleton.
   */
  public static LoggingConfigurator get() {
    return _instance;
  }

  private LoggingConfigurator() {
  }

  /**
   * Returns true if logging system is configured, false if not.
   */
  public boolean isConfigured() {
    return _configured;
  }

  /**
   * Configures logging system from given external config file. Does nothing if logging setup is locked.
   */
  public synchronized void configureFromFile(final Path config) {
    // While locked, nothing changes, including _configured.
    if (_locked) {
      return;
    }

    LoggingSystem loggingSystem = LoggingSystemProvider.get();
    // Any failure to load falls back to console-only at WARN. The system still counts as
    // configured.
    try {
      loggingSystem.configureFromFile(config);
    }
    catch (Exception e) {
      System.out.println("Cannot load " + config.toAbsolutePath() + System.lineSeparator() + Throwables.getStackTraceAsString(e) + System.lineSeparator()
                         + "Default to logging to console only.");
      loggingSystem.configureConsoleOnly(LogLevel.WARN);
    }

    _configured = true;

    // These lines are logged after configuring, so they go through the new setup.
    PLLoggerCategory.SERVER_RUNLEVEL.info("Using logging system: {}", loggingSystem.getClass().getName());
    PLLoggerCategory.SERVER_RUNLEVEL.info("Logging configuration found at \"{}\"", config.toAbsolutePath());
  }

  /**
   * Configures logging system based on specified environment. If external config file cannot be loaded or found, failover mechanism sets to default config.
   * Does nothing if logging setup is locked.
   *
   * @param gwEnv environment
   */
  public synchronized void configureWithEnv(GWEnvironment gwEnv) {
    VirtualDirectory loggingDir = CommonsConfigResourceKeys.LOGGING_CONFIG_DIR.getDir();
    List<String> fileNames = LoggingSystemProvider.get().getConfigurationFileNames();
    // Done before the config file is chosen and loaded.
    if (gwEnv instanceof GWEnvironmentInternal) {
      ((GWEnvironmentInternal) gwEnv).initializeServerIdNoRolesSysProperty();
    }

    Path finalFile = getConfigFile(gwEnv, loggingDir, fileNames);
    if (finalFile != null) {
      configureFromFile(finalFile);
    }
    else {
      // The message lists the directories that exist. If none do, it lists every candidate
      // directory.
      List<File> lookupDirs = loggingDir.resolveFilesThatExist();
      if (lookupDirs.isEmpty()) {
        lookupDirs = loggingDir.resolveFiles();
      }
      System.out.println("Cannot find any of " + fileNames + " in " + lookupDirs + System.lineSeparator() + "Default to logging to console only.");
      configureDefault();
    }
  }

  /**
   * Configures logging system without an environment. If external config file cannot be loaded or found, failover mechanism sets to default config.
   * Does nothing if logging setup is locked.
   */
  public void configureNoEnv() {
    // With no environment, only the system property and the unprefixed file names are tried.
    configureWithEnv(null);
  }

  public synchronized void configureDefault() {
    if (_locked) {
      return;
    }

    LoggingSystemProvider.get().configureConsoleOnly(LogLevel.WARN);
    _configured = true;
  }

  /**
   * Locking/unlocking logging configuration. Locking prevents logging configuration to be changed. Once locked system does not let logging setup until it's unlocked.
   */
  public void lockConfiguration() {
    _locked = true;
  }


  public void unlockConfiguration() {
    _locked = false;
  }

  /**
   * An empty property counts as unset, and a missing file or a directory falls through with a
   * warning. Prefixes are tried most specific first, with every file name per prefix. Example:
   * server a, env dev, names f1, f2 gives a-dev-f1, a-dev-f2, a-f1, a-f2, dev-f1, dev-f2, f1, f2.
   */
  private Path getConfigFile(final GWEnvironment gwEnv, final VirtualDirectory loggingDir, final List<String> fileNames) {
    final String altConfigLocation = System.getProperty(ALTERNATIVE_LOG4J_CONFIG_FILE_SYSTEM_PROPERTY_NAME);
    if (altConfigLocation != null && !altConfigLocation.isEmpty()) {
      final File file = new File(altConfigLocation);
      if (file.exists() && !file.isDirectory()) {
        return Paths.get(altConfigLocation);
      }
      else {
        PLLoggerCategory.CONFIG.warn("Alternative log4j configuration file " + altConfigLocation +
                                     ", specified in " + ALTERNATIVE_LOG4J_CONFIG_FILE_SYSTEM_PROPERTY_NAME +
                                     " doesn't exist! Will use the default one.");
      }
    }

    String serverId = gwEnv != null ? gwEnv.getServerId() : null;
    String env = gwEnv != null ? gwEnv.getEnv() : null;

    List<String> prefixes = new ArrayList<>();
    if (serverId != null) {
      if (env != null) {
        prefixes.add(serverId + "-" + env + "-");
      }
      prefixes.add(serverId + "-");
    }
    if (env != null) {
      prefixes.add(env + "-");
    }
    prefixes.add("");

    for (String prefix : prefixes) {
      for (String fileName : fileNames) {
        File file = loggingDir.getFile(prefix + fileName);
        if (file.exists()) {
          return file.toPath();
        }
      }
    }

    // Null makes the caller fall back to the console-only default.
    return null;
  }
}
