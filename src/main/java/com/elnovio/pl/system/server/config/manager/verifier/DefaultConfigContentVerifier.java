/*
 * Fallback verifier that allows no difference at all. A byte difference, a file missing locally
 * and a file missing remotely each record a non-compatible mismatch, and the content is never
 * inspected.
 */
package com.elnovio.pl.system.server.config.manager.verifier;

import com.elnovio.pl.system.server.config.manager.ConfigVerificationResults;

import java.nio.file.Path;
import java.util.Arrays;

class DefaultConfigContentVerifier implements ConfigContentVerifier
{
  @Override
  public ConfigVerificationResults verifyExistingConfig( ConfigVerificationResults configVerificationResults, Path path, byte[] localConfigDigest, byte[] remoteConfigDigest )
  {
    // The assertion runs only when assertions are enabled. Without it, a null remote array
    // compares unequal to a non-null local array and is reported, and equal to a null one.
    assert remoteConfigDigest != null;
    if( !Arrays.equals( localConfigDigest, remoteConfigDigest ) )
    {
      final ConfigVerificationResults.FileMismatchInfo mismatch = new ConfigVerificationResults.FileMismatchInfo( path, "File cannot be changed in a rolling upgrade", this );
      configVerificationResults.switchToNonCompatible( mismatch );
    }
    return configVerificationResults;
  }

  @Override
  public ConfigVerificationResults processLocallyAbsentConfig( ConfigVerificationResults configVerificationResults, Path path, byte[] remoteConfigDigest )
  {
    final ConfigVerificationResults.FileMismatchInfo mismatch = new ConfigVerificationResults.FileMismatchInfo( path, "File has been removed", this );
    configVerificationResults.switchToNonCompatible( mismatch );
    return configVerificationResults;
  }

  /**
   * A file present only locally is treated as a change, so it gets the changed-file message
   * instead of an "added" message.
   */
  @Override
  public ConfigVerificationResults processRemotelyAbsentConfig( ConfigVerificationResults configVerificationResults, Path path, byte[] localConfigDigest )
  {
    final ConfigVerificationResults.FileMismatchInfo mismatch = new ConfigVerificationResults.FileMismatchInfo( path, "File cannot be changed in a rolling upgrade", this );
    configVerificationResults.switchToNonCompatible( mismatch );
    return configVerificationResults;
  }
}
