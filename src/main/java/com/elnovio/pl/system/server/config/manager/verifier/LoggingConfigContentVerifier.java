/*
 * Implements all three callbacks by returning the given results unchanged, so plugging it in never
 * changes a verification outcome.
 */
package com.elnovio.pl.system.server.config.manager.verifier;

import com.elnovio.pl.system.server.config.manager.ConfigVerificationResults;

import java.nio.file.Path;

public class LoggingConfigContentVerifier implements ConfigContentVerifier
{
  @Override
  public ConfigVerificationResults verifyExistingConfig( ConfigVerificationResults configVerificationResults, Path path, byte[] localConfigDigest, byte[] remoteConfigDigest )
  {

    // The assert is evaluated only when assertions are enabled. Without them, a null remote digest
    // passes through silently.
    assert remoteConfigDigest != null;

    return configVerificationResults;
  }

  @Override
  public ConfigVerificationResults processLocallyAbsentConfig( ConfigVerificationResults configVerificationResults, Path path, byte[] remoteConfigDigest )
  {
    return configVerificationResults;
  }

  @Override
  public ConfigVerificationResults processRemotelyAbsentConfig( ConfigVerificationResults configVerificationResults, Path path, byte[] localConfigDigest )
  {
    return configVerificationResults;
  }

}
