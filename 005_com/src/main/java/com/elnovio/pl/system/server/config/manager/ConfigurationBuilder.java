/*
 * Builds a Configuration snapshot of the installed modules so that servers can be compared for
 * upgrade compatibility. build() lists every module through configFileAccess, maps each module
 * name through the static moduleNameTransformer, and has configurationDigestCalculator hash the
 * files matched by _directoryPatterns under that module's root. It merges the results and adds the
 * verifier config hashes and the build version string. The transformer and the config access
 * override are static, so once set they apply to every later builder in the JVM.
 * withDirectoryPatterns must be called before build whenever any module exists.
 */
package com.elnovio.pl.system.server.config.manager;

import com.google.common.base.Function;
import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.system.logging.PLLoggerCategory;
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

/**
 * This class is responsible for calculating the Configuration contents.
 */
public class ConfigurationBuilder {

  /**
   * MessageFormat replaces {0} with the app code, so an app code of "ab" gives the system property
   * name "gw.ab.rolling.upgrade.demo".
   */
  private static final String ROLLING_UPGRADE_DEMO_PARAM_NAME_TEMPLATE =
          "gw.{0}.rolling.upgrade.demo";
  /**
   * Identity by default, so digest paths use the real module names until the testing transformer
   * is installed.
   */
  private static Function<String, String> moduleNameTransformer = moduleName -> moduleName;
  /**
   * When null, build uses the access object obtained in the constructor.
   */
  private static IConfigFileAccess configFileAccessOverride = null;

  /**
   * The same set is resolved against every module root in turn.
   */
  private Set<DirectoryPattern> _directoryPatterns;
  /**
   * Package-private and non-final because build may swap it for the static override.
   */
  IConfigFileAccess                        configFileAccess;
  private final VerifierListProvider    verifierListProvider;
  ConfigurationDigestCalculator configurationDigestCalculator;

  /**
   * For internal use/testing only: installs the module name transformer used for testing.
   */
  public static void initModuleNameTransformerForInternalTesting() {
    // Replaces the static transformer for the rest of the JVM's life; build calls this on every
    // run in rolling upgrade demo mode.
    moduleNameTransformer = new ModuleNameTransformerForInternalTesting();
  }

  /**
   * For internal use/testing only: sets an override for config file access.
   */
  public static void overrideConfigFileAccessForInternalTesting(IConfigFileAccess configFileAccess) {
    configFileAccessOverride = configFileAccess;
  }

  public ConfigurationBuilder() {
    configFileAccess = ConfigFileAccess.INSTANCE.get();
    // The same provider feeds the digester and supplies the two verifier hashes in build, so both
    // use one verifier list.
    verifierListProvider = VerifierListProvider.newBuilder().create();
    configurationDigestCalculator = new ConfigurationDigestCalculator(new DispatchingFileDigester(verifierListProvider));
  }

  // Sets the directories and start portion that will be traversed to generate file hashes.
  public ConfigurationBuilder withDirectoryPatterns(Set<DirectoryPattern> dirs) {
    // The set is kept as given, not copied.
    _directoryPatterns = dirs;
    return this;
  }

  private static String getRollingUpgradeDemoParamName() {
    return MessageFormat.format(ROLLING_UPGRADE_DEMO_PARAM_NAME_TEMPLATE, Version.getAppCode());
  }

  public Configuration build() {
    // Checked on each build, so setting the system property before a build is enough to turn on
    // the testing transformer.
    if (isRollingUpgradeDemo()) {
      PLLoggerCategory.SERVER_ROLLING_UPGRADE.info("Setting up for rolling upgrade demo");
      initModuleNameTransformerForInternalTesting();
    }

    try {
      if (configFileAccessOverride != null) {
        PLLoggerCategory.SERVER_ROLLING_UPGRADE.info("Overriding config file access");
        // Overwrites the instance field, so the finally block below closes the override object
        // rather than the original one.
        configFileAccess = configFileAccessOverride;
      }

      PLLoggerCategory.SERVER_CLUSTER.info("Determining configuration changes and upgrade compatibility");
      // Keeps insertion order by module; when two modules map to the same transformed name, a
      // later module's entry for an equal relative path replaces the earlier one.
      LinkedHashMap<Path, byte[]> allFileHashes = new LinkedHashMap<>();
      List<String> moduleNames = configFileAccess.getAllModuleNames();
      for (String moduleName : moduleNames) {
        Path moduleRoot = configFileAccess.getModuleRoot(moduleName).toPath();

        String transformedModuleName = moduleNameTransformer.apply(moduleName);

        Map<Path, byte[]> fileHashes = configurationDigestCalculator.computeFileDigest(PLLoggerCategory.SERVER_CLUSTER, moduleRoot, transformedModuleName, _directoryPatterns);
        allFileHashes.putAll(fileHashes);
      }
      return Configuration.newBuilder()
              .setAppVerifiersConfigFP(verifierListProvider.getAppVerifierConfigHash())
              .setPlVerifiersConfgFP(verifierListProvider.getPlVerifierConfigHash())
              .setBuildVersionString(getCurrentBuildVersionString())
              .setFileDigests(allFileHashes).build();
    } finally {
      // Runs even when hashing throws; a close failure is only printed, so a built Configuration
      // is still returned.
      if (configFileAccess instanceof Closeable) {
        try {
          ((Closeable) configFileAccess).close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

  }

  public static String getCurrentBuildVersionString() {
    // Joins the app version and the customer version with a dot.
    return Version.getAppVersion() + "." + Version.getCustomerVersion();
  }

  public static boolean isRollingUpgradeDemo() {
    // Boolean.parseBoolean is true only for "true" in any case, so an absent or other value leaves
    // demo mode off.
    return Boolean.parseBoolean(System.getProperty(getRollingUpgradeDemoParamName()));
  }


}
