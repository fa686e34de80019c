/*
 * Each of the three callbacks reports only through switchToCompatibleIfPossible, so nothing here
 * marks the results non-compatible.
 */
package com.elnovio.pl.system.server.config.manager.verifier;

import com.elnovio.pl.system.server.config.manager.ConfigVerificationResults;

import java.nio.file.Path;
import java.util.Arrays;

/**
 * Verifier that treats any change, addition or removal of a config file as compatible where possible.
 */
public class SafeToChangeConfigContentVerifier implements ConfigContentVerifier
{
  /**
   * {@inheritDoc}
   */
  @Override
  public ConfigVerificationResults verifyExistingConfig( ConfigVerificationResults configVerificationResults,
                                                         Path localPath,
                                                         byte[] localConfigDigest,
                                                         byte[] remoteConfigDigest )
  {
    // The assert runs only with assertions enabled; a null local array against a non-null remote
    // one still counts as changed.
    assert remoteConfigDigest != null;
    // Equal contents leave the results untouched, and any byte difference, however small, gets the
    // same generic message.
    if( !Arrays.equals( localConfigDigest, remoteConfigDigest ) )
    {
      configVerificationResults.switchToCompatibleIfPossible(
        new ConfigVerificationResults.FileMismatchInfo( localPath, "File contents have changed", this ) );
    }
    // The same results object that was passed in is returned after the update.
    return configVerificationResults;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ConfigVerificationResults processLocallyAbsentConfig( ConfigVerificationResults configVerificationResults,
                                                               Path localPath,
                                                               byte[] remoteConfigDigest )
  {
    // A file missing locally is reported as removed, yet still only as a compatible change.
    configVerificationResults.switchToCompatibleIfPossible(
      new ConfigVerificationResults.FileMismatchInfo( localPath, "File has been removed", this ) );
    return configVerificationResults;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ConfigVerificationResults processRemotelyAbsentConfig( ConfigVerificationResults configVerificationResults,
                                                                Path localPath,
                                                                byte[] localConfigDigest )
  {
    // A file missing remotely is reported as added.
    configVerificationResults.switchToCompatibleIfPossible(
      new ConfigVerificationResults.FileMismatchInfo( localPath, "File has been added", this ) );
    return configVerificationResults;
  }
}
