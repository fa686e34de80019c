/*
 * Byte-compares Gosu config content, and the added-file case is the only one passed to
 * switchToCompatibleIfPossible.
 */
package com.elnovio.pl.system.server.config.manager.verifier;

import com.elnovio.pl.system.server.config.manager.ConfigVerificationResults;

import java.nio.file.Path;
import java.util.Arrays;

/**
 * Config verifier for Gosu configuration files. Files are considered compatible if added and non-compatible if changed or removed.
 */
class DefaultGosuConfigContentVerifier
  implements ConfigContentVerifier
{

  @Override
  public ConfigVerificationResults verifyExistingConfig( ConfigVerificationResults configVerificationResults, Path path, byte[] localConfigDigest, byte[] remoteConfigDigest )
  {
    // There is no null assertion here: two null arrays compare equal and record nothing, while
    // null against a non-null array counts as a change.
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
    configVerificationResults.switchToNonCompatible( new ConfigVerificationResults.FileMismatchInfo( path, "File has been removed", this ) );
    return configVerificationResults;
  }

  @Override
  public ConfigVerificationResults processRemotelyAbsentConfig( ConfigVerificationResults configVerificationResults, Path path, byte[] localConfigDigest )
  {
    // Remotely absent means the file exists only locally, and this case never records a
    // non-compatible mismatch here.
    configVerificationResults.switchToCompatibleIfPossible( new ConfigVerificationResults.FileMismatchInfo( path, "File has been added", this ) );
    return configVerificationResults;
  }
}
