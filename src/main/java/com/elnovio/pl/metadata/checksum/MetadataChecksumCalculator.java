package com.elnovio.pl.metadata.checksum;

/**
 * Gives the checksum of the metadata, held in PLDependencies.
 */
public interface MetadataChecksumCalculator {
  MetadataChecksum getChecksum();
}
