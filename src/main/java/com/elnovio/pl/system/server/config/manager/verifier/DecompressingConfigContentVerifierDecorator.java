/*
 * Decorates another verifier so that it sees decompressed content. Each call decompresses the byte
 * arrays it receives with CompressionUtils, passes them with the unchanged results object and path
 * to the wrapped verifier, and returns that verifier's answer.
 */
package com.elnovio.pl.system.server.config.manager.verifier;

import com.elnovio.commons.util.CompressionUtils;
import com.elnovio.pl.system.server.config.manager.ConfigVerificationResults;

import java.nio.file.Path;

public class DecompressingConfigContentVerifierDecorator
  implements ConfigContentVerifier
{
  /**
   * The verifier that receives the decompressed bytes; it is fixed at construction.
   */
  private final ConfigContentVerifier configContentVerifier;

  public DecompressingConfigContentVerifierDecorator( ConfigContentVerifier configContentVerifier )
  {
    this.configContentVerifier = configContentVerifier;
  }

  @Override
  public ConfigVerificationResults verifyExistingConfig( ConfigVerificationResults configVerificationResults, Path path, byte[] localConfigDigest, byte[] remoteConfigDigest )
  {
    // Both arrays are decompressed before delegation, so the wrapped verifier can parse them as
    // XML or compare them byte for byte.
    return configContentVerifier.verifyExistingConfig( configVerificationResults, path, CompressionUtils.decompress( localConfigDigest ), CompressionUtils.decompress( remoteConfigDigest ) );
  }

  @Override
  public ConfigVerificationResults processLocallyAbsentConfig( ConfigVerificationResults configVerificationResults, Path path, byte[] remoteConfigDigest )
  {
    return configContentVerifier.processLocallyAbsentConfig( configVerificationResults, path, CompressionUtils.decompress( remoteConfigDigest ) );
  }

  @Override
  public ConfigVerificationResults processRemotelyAbsentConfig( ConfigVerificationResults configVerificationResults, Path path, byte[] localConfigDigest )
  {
    return configContentVerifier.processRemotelyAbsentConfig( configVerificationResults, path, CompressionUtils.decompress( localConfigDigest ) );
  }

  /**
   * Strips one layer of this decorator and returns any other verifier as given, so a verifier
   * wrapped twice comes back still wrapped once.
   */
  public static ConfigContentVerifier unwrap( ConfigContentVerifier verifier )
  {
    if( verifier instanceof DecompressingConfigContentVerifierDecorator )
    {
      return ((DecompressingConfigContentVerifierDecorator)verifier).configContentVerifier;
    }
    else
    {
      return verifier;
    }
  }
}
