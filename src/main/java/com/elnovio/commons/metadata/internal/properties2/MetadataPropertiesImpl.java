/*
 * Reads metadata version numbers and the table prefix from three properties files, each loaded on
 * first use through a lazy value built on one shared ReentrantLock. The application and platform
 * files must exist, and a read failure surfaces as a RuntimeException from whichever getter
 * triggers the load. The extensions file is optional and yields empty properties when absent.
 * Version getters parse the stored text into integers.
 */
package com.elnovio.commons.metadata.internal.properties2;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.version.MetadataVersionProviderBase;
import com.elnovio.modules.key.SingleFileKey;

import gw.util.concurrent.LockingLazyVar;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

public class MetadataPropertiesImpl implements MetadataProperties {
  private final LockingLazyVar<Properties> _metadataProperties;
  private final LockingLazyVar<Properties> _platformMetadataProperties;
  private final LockingLazyVar<Properties> _extensionsProperties;
  private static final String MAJOR_VERSION = "major.version";
  private static final String MINOR_VERSION = "minor.version";
  private static final String TABLE_PREFIX = "table.prefix";
  private static final String VERSION = "version";

  /**
   * Each call registers a fresh instance with MetadataDependencies, and that instance reads its
   * files again on first use.
   */
  public static void init() {
    MetadataDependencies.setMetadataProperties(new MetadataPropertiesImpl());
  }

  MetadataPropertiesImpl() {
    final ReentrantLock lock = new ReentrantLock();
    _metadataProperties = new LockingLazyVar<Properties>(lock) {
      @Override
      protected Properties init() {
        return loadProperties(CommonsConfigResourceKeys.METADATA_PROPERTIES);
      }
    };
    _platformMetadataProperties = new LockingLazyVar<Properties>(lock) {
      @Override
      protected Properties init() {
        return loadProperties(CommonsConfigResourceKeys.PLATFORM_METADATA_PROPERTIES);
      }
    };

    _extensionsProperties = new LockingLazyVar<Properties>(lock) {
      @Override
      protected Properties init() {
        return loadPropertiesIfExists(CommonsConfigResourceKeys.EXTENSIONS_PROPERTIES);
      }
    };
  }

  @Override
  public int getExtensionsVersion() {
    // A missing extensions file loads as empty Properties. The key is then null, and
    // the version is reported as 0.
    String version = _extensionsProperties.get().getProperty(VERSION);
    return version == null ? 0 : Integer.valueOf(version);
  }

  /**
   * The major and minor keys must be present and hold decimal integers. Integer.valueOf throws
   * NumberFormatException for a missing key or for text such as "9a".
   */
  @Override
  public int getApplicationMajorVersion() {
    return Integer.valueOf(_metadataProperties.get().getProperty(MAJOR_VERSION));
  }

  @Override
  public int getApplicationMinorVersion() {
    return Integer.valueOf(_metadataProperties.get().getProperty(MINOR_VERSION));
  }

  @Override
  public int getPlatformMajorVersion() {
    return Integer.valueOf(_platformMetadataProperties.get().getProperty(MAJOR_VERSION));
  }

  @Override
  public Integer getPlatformMajorVersionInteger() {
    return Integer.valueOf(_platformMetadataProperties.get().getProperty(MAJOR_VERSION));
  }

  @Override
  public int getPlatformMinorVersion() {
    return Integer.valueOf(_platformMetadataProperties.get().getProperty(MINOR_VERSION));
  }

  /**
   * Returns null when the key is absent from the metadata file.
   */
  @Override
  public String getTablePrefix() {
    return _metadataProperties.get().getProperty(TABLE_PREFIX);
  }

  private Properties loadProperties(SingleFileKey fileKey) {
    Properties properties = new Properties();
    loadProperties(properties, fileKey.getFile().toPath());
    return properties;
  }

  /**
   * Only existence is tested; a file that exists but cannot be read still throws from
   * loadProperties.
   */
  private Properties loadPropertiesIfExists(SingleFileKey fileKey) {
    Properties properties = new Properties();
    final Path file = fileKey.getFile().toPath();
    if (Files.exists(file)) {
      loadProperties(properties, file);
    }
    return properties;
  }

  /**
   * try-with-resources closes the stream even when load fails. The checked IOException is rethrown
   * unchecked so the lazy init methods need not declare it.
   */
  private void loadProperties(Properties properties, Path file) {
    try {
      try (InputStream in = Files.newInputStream(file)) {
        properties.load(in);
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Formatting is delegated to MetadataVersionProviderBase, with this object as the source of the
   * versions.
   */
  @Override
  public String getVersionString() {
    return MetadataVersionProviderBase.getVersionString(this);
  }
}
