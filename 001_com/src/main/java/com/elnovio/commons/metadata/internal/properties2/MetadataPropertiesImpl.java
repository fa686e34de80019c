/*
 * Supplies metadata settings by reading three properties files and parsing values out of them on
 * each getter call. Each file is loaded lazily through its own LazyVar, and the three share one
 * lock. The static init() creates an instance and registers it with MetadataDependencies.
 */
package com.elnovio.commons.metadata.internal.properties2;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.commons.io.StreamBlock;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.modules.key.SingleFileKey;
import com.elnovio.util.FileUtil;

import gw.util.concurrent.LazyVar;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

public class MetadataPropertiesImpl implements MetadataProperties {

  private final LazyVar<Properties> _metadataProperties;
  private final LazyVar<Properties> _platformMetadataProperties;
  private final LazyVar<Properties> _extensionsProperties;

  private final static String MAJOR_VERSION = "major.version";
  private final static String MINOR_VERSION = "minor.version";
  private final static String TABLE_PREFIX = "table.prefix";
  private final static String VERSION = "version";

  public static void init() {
    MetadataDependencies.setMetadataProperties(new MetadataPropertiesImpl());
  }

  MetadataPropertiesImpl() {
    // One lock is handed to all three LazyVars, so their loads are guarded by the same lock rather
    // than by three separate ones.
    final ReentrantLock lock = new ReentrantLock();
    _metadataProperties = new LazyVar<Properties>(lock) {
      @Override
      protected Properties init() {
        return loadProperties(CommonsConfigResourceKeys.METADATA_PROPERTIES);
      }
    };
    _platformMetadataProperties = new LazyVar<Properties>(lock) {
      @Override
      protected Properties init() {
        return loadProperties(CommonsConfigResourceKeys.PLATFORM_METADATA_PROPERTIES);
      }
    };
    _extensionsProperties = new LazyVar<Properties>(lock) {
      @Override
      protected Properties init() {
        return loadProperties(CommonsConfigResourceKeys.EXTENSIONS_PROPERTIES);
      }
    };
  }

  @Override
  public int getExtensionsVersion() {
    // The string is parsed on every call. A missing key gives null, which Integer.valueOf rejects
    // with NumberFormatException, and a non-numeric value fails the same way.
    return Integer.valueOf(_extensionsProperties.get().getProperty(VERSION));
  }

  @Override
  public int getMajorVersion() {
    return Integer.valueOf(_metadataProperties.get().getProperty(MAJOR_VERSION));
  }

  @Override
  public int getMinorVersion() {
    return Integer.valueOf(_metadataProperties.get().getProperty(MINOR_VERSION));
  }

  @Override
  public int getPlatformVersion() {
    return Integer.valueOf(_platformMetadataProperties.get().getProperty(VERSION));
  }

  @Override
  public String getTablePrefix() {
    // Unlike the version getters, this returns the raw string, and null when the key is absent.
    return _metadataProperties.get().getProperty(TABLE_PREFIX);
  }

  /**
   * Reads the file behind the key through FileUtil.readBytes and fills a fresh Properties from the
   * stream. An IOException is rethrown unchecked, so a missing or unreadable file surfaces from
   * whichever getter first triggers the load.
   */
  private Properties loadProperties( final SingleFileKey fileKey) {
    final Properties properties = new Properties();

    try {
      FileUtil.readBytes( fileKey.getFile(), new StreamBlock<BufferedInputStream>()
      {
        @Override
        public void run(BufferedInputStream stream) throws IOException
        {
          properties.load(stream);
        }
      });
    } catch ( IOException e) {
      throw new RuntimeException(e);
    }

    return properties;
  }
}
