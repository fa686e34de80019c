/*
 * Builds a Configuration snapshot by walking every module the config file access reports. For each
 * module root it computes per-file digests, limited by the directory patterns, and combines them
 * with the verifier config hashes and the build version string. Static hooks can swap the module
 * name transformer and the file access before build runs. A system property named from the app
 * code turns on the rolling-upgrade demo transformer. After build the access object has been
 * closed if it is Closeable, so a second build on the same instance would reuse that closed
 * object.
 */
package com.elnovio.pl.system.server.config.manager;

import com.google.common.base.Function;
import com.google.common.base.Stopwatch;
import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.server.config.manager.digester.DispatchingFileDigester;
import com.elnovio.pl.system.server.config.manager.verifier.config.VerifierListProvider;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.elnovio.pl.system.logging.PLLoggerCategory.SERVER_CLUSTER;
import static com.elnovio.pl.system.logging.PLLoggerCategory.SERVER_ROLLING_UPGRADE;

public class ConfigurationBuilder {

  /**
   * Static, so every later build in the JVM transforms module names, not just this instance.
   */
  public static void initModuleNameTransformerForInternalTesting() {
    moduleNameTransformer = new ModuleNameTransformerForInternalTesting();
  }

  /**
   * The override is only applied when build runs; passing null means builds keep their default
   * access.
   */
  public static void overrideConfigFileAccessForInternalTesting(IConfigFileAccess configFileAccess) {
    configFileAccessOverride = configFileAccess;
  }

  /**
   * MessageFormat fills {0} with Version.getAppCode() to form the system property name.
   */
  private static final String ROLLING_UPGRADE_DEMO_PARAM_NAME_TEMPLATE = "gw.{0}.rolling.upgrade.demo";
  /**
   * Identity by default, so module names reach the digest calculator unchanged.
   */
  private static Function<String, String> moduleNameTransformer = moduleName -> moduleName;
  private static IConfigFileAccess configFileAccessOverride = null;

  /**
   * Package-visible and non-final so that build can replace it with the static override.
   */
  IConfigFileAccess configFileAccess = ConfigFileAccess.INSTANCE.get();
  private final VerifierListProvider verifierListProvider = VerifierListProvider.newBuilder().create();
  ConfigurationDigestCalculator configurationDigestCalculator = new ConfigurationDigestCalculator(new DispatchingFileDigester(verifierListProvider));


  /**
   * Passed unchanged to computeFileDigest for every module; it stays null if withDirectoryPatterns
   * is never called.
   */
  private Set<DirectoryPattern> _directoryPatterns;

  public ConfigurationBuilder() {
  }

  public ConfigurationBuilder withDirectoryPatterns(Set<DirectoryPattern> dirs) {
    _directoryPatterns = dirs;
    return this;
  }

  private static String getRollingUpgradeDemoParamName() {
    return MessageFormat.format(ROLLING_UPGRADE_DEMO_PARAM_NAME_TEMPLATE, Version.getAppCode());
  }

  /**
   * The demo check runs before any module is listed, so the transformer is in place before the
   * first name is transformed.
   */
  public Configuration build() {
    if (isRollingUpgradeDemo()) {
      SERVER_ROLLING_UPGRADE.info("Setting up for rolling upgrade demo");
      initModuleNameTransformerForInternalTesting();
    }
    try {
      if (configFileAccessOverride != null) {
        SERVER_ROLLING_UPGRADE.info("Overriding config file access");
        configFileAccess = configFileAccessOverride;
      }
      SERVER_CLUSTER.info("Determining configuration changes and upgrade compatibility");
      // Keeps module iteration order; because of putAll, a later module's digest replaces an
      // earlier one for the same path.
      LinkedHashMap<Path, byte[]> allFileHashes = new LinkedHashMap<>();

      List<String> moduleNames = configFileAccess.getAllModuleNames();
      // Started after module names are listed, so the logged total leaves out that lookup.
      Stopwatch mainStopWatch = Stopwatch.createStarted();
      for (String moduleName : moduleNames) {
        Stopwatch moduleStopWatch = Stopwatch.createStarted();
        Path moduleRoot = configFileAccess.getModuleRoot(moduleName).toPath();
        String transformedModuleName = moduleNameTransformer.apply(moduleName);
        Map<Path, byte[]> fileHashes = configurationDigestCalculator.computeFileDigest(SERVER_CLUSTER, moduleRoot, transformedModuleName, _directoryPatterns);
        allFileHashes.putAll(fileHashes);
        SERVER_CLUSTER.trace("Processing module {} took {}", transformedModuleName, moduleStopWatch);
      }

      Configuration config = Configuration.newBuilder()
                        .setAppVerifiersConfigFP(verifierListProvider.getAppVerifierConfigHash())
                        .setPlVerifiersConfgFP(verifierListProvider.getPlVerifierConfigHash())
                        .setBuildVersionString(getCurrentBuildVersionString())
                        .setFileDigests(allFileHashes)
                        .build();

      SERVER_CLUSTER.info(" * Finished reading configuration in {}", mainStopWatch);

      return config;
    } finally {
      // Runs even when a digest computation throws; a close failure is only printed, so the built
      // configuration is still returned.
      if (configFileAccess instanceof Closeable) {
        try {
          Closeable closable = (Closeable) configFileAccess;
          closable.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * For example, app version "10.0" with customer version "3" yields "10.0.3".
   */
  public static String getCurrentBuildVersionString() {
    return Version.getAppVersion() + "." + Version.getCustomerVersion();
  }

  /**
   * Boolean.parseBoolean gives false for a missing property and for any value other than "true" in
   * any case.
   */
  public static boolean isRollingUpgradeDemo() {
    return Boolean.parseBoolean(System.getProperty(getRollingUpgradeDemoParamName()));
  }

}
