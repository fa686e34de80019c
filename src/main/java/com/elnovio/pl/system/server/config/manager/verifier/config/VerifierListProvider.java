/*
 * Builds the list of rolling-upgrade verifier entries from a platform ("pl") XML config file and
 * an optional application config file, both checked against one XSD. The Builder sets streams,
 * hashes, paths and either a loader or a WAR path on a single provider, and create() runs init.
 * Init reads and merges both files into one insertion-ordered map keyed by category name, then
 * turns each category into one entry per path pattern. The app file is read first, so its
 * categories take precedence over pl categories with the same name. A category repeated inside a
 * single file makes construction throw, after both files have been read and logged.
 */
package com.elnovio.pl.system.server.config.manager.verifier.config;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.server.config.manager.digester.CompressingFileDigester;
import com.elnovio.pl.system.server.config.manager.digester.DefaultFileDigester;
import com.elnovio.pl.system.server.config.manager.digester.FileDigester;
import com.elnovio.pl.system.server.config.manager.digester.SubstitutedCompressingFileDigester;
import com.elnovio.pl.system.server.config.manager.digester.SubstitutedDefaultFileDigester;
import com.elnovio.pl.system.server.config.manager.digester.SubstitutedFileDigester;
import com.elnovio.pl.system.server.config.manager.verifier.ConfigContentVerifier;
import com.elnovio.pl.system.server.config.manager.verifier.DecompressingConfigContentVerifierDecorator;

import gw.api.system.PLLoggerCategory;
import gw.util.fingerprint.FP64;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

public class VerifierListProvider {

  /**
   * Message of the RuntimeException thrown when either file repeats a category.
   */
  static final String FIX_CONFIG_MESSAGE =
      "Please fix the rolling upgrade configuration (see messages above)";

  /**
   * Filled once by generateVerifiersList during create(); callers only get a read-only view of it
   * through getVerifiers.
   */
  private final List<VerifierEntry> verifiers = new ArrayList<>();

  /**
   * If the Builder supplies this stream, it is parsed as given and the supplied hash is kept;
   * otherwise readConfigFiles loads the file and computes the hash. The app fields below follow
   * the same rule.
   */
  private InputStream plVerifierConfig;
  private String plVerifierConfigHash;
  private String plVerifierPathString;

  private InputStream appVerifierConfig;
  private String appVerifierConfigHash;
  private String appVerifierPathString;

  /**
   * Used only when no loader was supplied; init then opens a loader over it.
   */
  private Path warFilePath;
  private RollingUpgradeResourceLoader loader;


  private static final String ROLLING_UPGRADE_VERIFIERS_TEMPLATE =
      "com/elnovio/{0}/system/server/config/{0}-rolling-upgrade-verifiers-config.xml";

  public static final String ROLLING_UPGRADE_VERIFIERS_SCHEMA =
      "com/elnovio/pl/system/server/config/rolling-upgrade-verifiers-config.xsd";

  static Logger logger = PLLoggerCategory.CONFIG;

  /**
   * Private, so instances come only from Builder.create(), which always runs init().
   */
  private VerifierListProvider() {
  }

  /**
   * For example, "pl" gives
   * "com/elnovio/pl/system/server/config/pl-rolling-upgrade-verifiers-config.xml".
   */
  @VisibleForTesting
  public static String getVerifiersPathString(String appOrPl) {
    return MessageFormat.format(ROLLING_UPGRADE_VERIFIERS_TEMPLATE, appOrPl);
  }

  /**
   * A loader created here is closed in the finally block, even when reading fails, while a
   * caller-supplied loader is left open. The loader must be set before readConfigFiles, which
   * fetches every resource through it.
   */
  private void init() {
    RollingUpgradeResourceLoader locallyCreatedLoader = null;
    try {
      if (loader == null) {
        locallyCreatedLoader = new RollingUpgradeResourceLoader(warFilePath);
        loader = locallyCreatedLoader;
      }
      Map<String, RollingUpgradeVerifierConfig> combinedConfig = readConfigFiles();
      generateVerifiersList(combinedConfig);
    } finally {
      if (locallyCreatedLoader != null) {
        locallyCreatedLoader.close();
      }
    }
  }

  private Map<String, RollingUpgradeVerifierConfig> readConfigFiles() {
    // Default paths apply only when the Builder set none; the app path comes from
    // Version.getAppCode().
    if (plVerifierPathString == null) {
      plVerifierPathString = getVerifiersPathString("pl");
    }
    if (appVerifierPathString == null) {
      appVerifierPathString = getVerifiersPathString(Version.getAppCode());
    }

    LinkedHashMap<String, RollingUpgradeVerifierConfig> combinedConfig = new LinkedHashMap<>();

    if (plVerifierConfig == null) {
      // Hashing reads the stream to the end and closes it, so the resource is fetched again to get
      // a fresh stream for parsing.
      plVerifierConfig = loader.getResource(plVerifierPathString);
      plVerifierConfigHash = computeVerifierConfigHash(plVerifierConfig);
      plVerifierConfig = loader.getResource(plVerifierPathString);
    }

    if (appVerifierConfig == null) {
      // maybeGetResource may return null, meaning there is no app file; the app hash is then left
      // as it was.
      appVerifierConfig = loader.maybeGetResource(appVerifierPathString);
      if (appVerifierConfig != null) {
        appVerifierConfigHash = computeVerifierConfigHash(appVerifierConfig);
        appVerifierConfig = loader.maybeGetResource(appVerifierPathString);
      }
    }

    //Determine that there are no duplicate entries within each config file (the same whitelist item cannot appear twice)
    boolean duplicateCategories = false;

    // Each readConfigList call gets its own newly fetched schema stream.
    if (appVerifierConfig != null) {
      //If there is an app verifier config, lets read that first
      duplicateCategories = readConfigList(combinedConfig, loader.getResource(ROLLING_UPGRADE_VERIFIERS_SCHEMA),
          appVerifierConfig, appVerifierPathString);
    }

    //The PL verifier config file is read last; categories already defined in the app config file take precedence
    duplicateCategories |= readConfigList(combinedConfig, loader.getResource(ROLLING_UPGRADE_VERIFIERS_SCHEMA),
        plVerifierConfig, plVerifierPathString);

    // Checked only after both files have been read, so duplicates in both files are logged before
    // the failure.
    if (duplicateCategories) {
      throw new RuntimeException(FIX_CONFIG_MESSAGE);
    }

    return combinedConfig;
  }

  /**
   * Returns the FP64 fingerprint of the stream's full contents as a hex string. The stream is
   * always closed: a read failure is rethrown as a RuntimeException, while a failure to close is
   * only logged.
   */
  @VisibleForTesting
  public static String computeVerifierConfigHash(InputStream verifierConfig) {
    try {
      return new FP64().extend(verifierConfig).toHexString();
    } catch (IOException e) {
      throw new RuntimeException(e);
    } finally {
      try {
        verifierConfig.close();
      } catch (IOException e) {
        logger.error("Cannot close InputStream", e);
      }
    }
  }

  /**
   * Null if the Builder supplied the pl stream with a null hash.
   */
  public String getPlVerifierConfigHash() {
    return plVerifierConfigHash;
  }

  /**
   * Null when no app file exists and none was supplied.
   */
  public String getAppVerifierConfigHash() {
    return appVerifierConfigHash;
  }

  private void generateVerifiersList(Map<String, RollingUpgradeVerifierConfig> combinedConfig) {
    for (RollingUpgradeVerifierConfig rollingUpgradeVerifierConfig : combinedConfig.values()) {
      String categoryName = rollingUpgradeVerifierConfig.getCategoryName();
      Class<? extends ConfigContentVerifier> configContentVerifierType =
          rollingUpgradeVerifierConfig.getConfigContentVerifierType();
      logger.debug("Initializing verifier config for category '{}'. Content verifier type:{}. File digester type:{}",
          categoryName, configContentVerifierType);
      assert configContentVerifierType != null;

      try {
        ConfigContentVerifier configContentVerifier = configContentVerifierType.newInstance();
        FileDigester fileDigester;
        SubstitutedFileDigester substitutedFileDigester;

        // Verifier types annotated with CompressedContentVerifier get the compressing digesters,
        // and their verifier is wrapped in the decompressing decorator before it is shared.
        if (configContentVerifierType.isAnnotationPresent(CompressedContentVerifier.class)) {
          fileDigester = new CompressingFileDigester();
          substitutedFileDigester = new SubstitutedCompressingFileDigester();
          configContentVerifier = new DecompressingConfigContentVerifierDecorator(configContentVerifier);
        } else {
          fileDigester = new DefaultFileDigester();
          substitutedFileDigester = new SubstitutedDefaultFileDigester();
        }
        for (String pathPattern : rollingUpgradeVerifierConfig.getPathPatterns()) {
          verifiers.add(new VerifierEntry(pathPattern, configContentVerifier, fileDigester, substitutedFileDigester));
        }
      } catch (InstantiationException | IllegalAccessException e) {
        // Reflection failures are wrapped so that create() fails with an unchecked exception.
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Parses one file against the schema and adds each category only if no earlier file or entry has
   * claimed its name. A category that repeats within this file is logged and flagged, but the loop
   * goes on and the first occurrence is kept. A name shared across the two files is not flagged:
   * if app and pl both define "X", the app's "X" stays and no error is raised.
   */
  boolean readConfigList(LinkedHashMap<String, RollingUpgradeVerifierConfig> combinedConfig,
      InputStream verifierConfigSchema,
      InputStream verifierConfig,
      String verifiersPathString) {
    boolean duplicateCategories = false;
    XmlConfigReader<RollingUpgradeVerifierConfigs> whitelistConfigReader =
        new XmlConfigReader<>(verifierConfigSchema, verifierConfig, verifiersPathString,
            RollingUpgradeVerifierConfigs.class);
    List<RollingUpgradeVerifierConfig> configList = whitelistConfigReader.getRootElement().getConfigList();
    // With no config list, nothing is added and false is returned.
    if (configList != null) {
      Set<String> categoriesSeenInFile = new HashSet<>();
      for (RollingUpgradeVerifierConfig config : configList) {
        if (!combinedConfig.containsKey(config.getCategoryName())) {
          combinedConfig.put(config.getCategoryName(), config);
        }
        if (!categoriesSeenInFile.add(config.getCategoryName())) {
          logger.error("Category \"" + config.getCategoryName() +
              "\" appears more than once in a single verifier configuration file");
          duplicateCategories = true;
        }
      }
    }
    return duplicateCategories;
  }

  /**
   * The view reflects the internal list and rejects changes.
   */
  public List<VerifierEntry> getVerifiers() {
    return Collections.unmodifiableList(verifiers);
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Every with* call writes straight into the one provider instance that create() initializes and
   * returns.
   */
  public static class Builder {
    private VerifierListProvider provider = new VerifierListProvider();

    private Builder() {
    }

    /**
     * The hash is stored as given and is not checked against the stream; readConfigFiles then
     * neither loads nor hashes the pl file.
     */
    public Builder withPLVerifierConfig(InputStream plVerifierConfig, String plVerifierConfigHash) {
      provider.plVerifierConfig = plVerifierConfig;
      provider.plVerifierConfigHash = plVerifierConfigHash;
      return this;
    }

    /**
     * Sets only the pl file path.
     */
    public Builder withVerifierPathString(String verifierPathString) {
      provider.plVerifierPathString = verifierPathString;
      return this;
    }

    public Builder withAppVerifierConfig(InputStream appVerifierConfig, String appVerifierConfigHash) {
      provider.appVerifierConfig = appVerifierConfig;
      provider.appVerifierConfigHash = appVerifierConfigHash;
      return this;
    }

    public Builder withAppVerifierPathString(String appVerifierPathString) {
      provider.appVerifierPathString = appVerifierPathString;
      return this;
    }

    public Builder withWarFilePath(Path warFilePath) {
      provider.warFilePath = warFilePath;
      return this;
    }

    /**
     * A supplied loader takes the place of the WAR path and is never closed by this class.
     */
    public Builder withResourceLoader(RollingUpgradeResourceLoader loader) {
      provider.loader = loader;
      return this;
    }

    /**
     * All loading, parsing and verifier creation happens here, so config errors surface as
     * exceptions from this call.
     */
    public VerifierListProvider create() {
      provider.init();
      return provider;
    }
  }
}
