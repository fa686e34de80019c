/*
 * Keeps the MetadataChecksum as a startable service. init is the only way to create an instance,
 * because the constructor is private, and it registers that instance with PLDependencies. start
 * builds the checksum from the metadata properties, and stop drops it.
 */
package com.elnovio.pl.metadata.checksum;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.properties2.MetadataProperties;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.Startable;

public class MetadataChecksumCalculatorImpl implements MetadataChecksumCalculator, Startable {

  private MetadataChecksum _checksum;

  public static void init() {
    PLDependencies.setMetadataChecksumCalculator(new MetadataChecksumCalculatorImpl());
  }

  private MetadataChecksumCalculatorImpl() {
  }

  /**
   * Returns null before start has run or after stop.
   */
  public MetadataChecksum getChecksum() {
    return _checksum;
  }

  public void start() {
    MetadataProperties properties = MetadataDependencies.getMetadataProperties();
    // Application versions come before platform versions here to match the MetadataChecksum
    // constructor's parameter order.
    _checksum = new MetadataChecksum(properties.getApplicationMajorVersion(), properties.getApplicationMinorVersion(),
        properties.getPlatformMajorVersion(), properties.getPlatformMinorVersion(), properties.getExtensionsVersion());
  }

  public void stop() throws Exception {
    _checksum = null;
  }
}
