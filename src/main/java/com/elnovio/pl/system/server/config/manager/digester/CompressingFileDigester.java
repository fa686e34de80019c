/*
 * Digests a source by returning its whole content compressed with CompressionUtils, not a hash.
 */
package com.elnovio.pl.system.server.config.manager.digester;

import com.elnovio.commons.util.CompressionUtils;

public class CompressingFileDigester implements FileDigester {

  @Override
  public byte[] calculateFileDigest(DigestSource source) {
    return CompressionUtils.compress(source.asByteArray());
  }
}
