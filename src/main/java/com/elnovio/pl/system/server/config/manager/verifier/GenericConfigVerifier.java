/*
 * Compares a local configuration with a remote one and gathers the verdicts in a
 * ConfigVerificationResults. verify first compares the two verifier-config fingerprints and
 * returns early if that made the result NON_COMPATIBLE. Otherwise each path from either side's
 * file-digest map goes to the ConfigContentVerifier as a shared, local-only or remote-only file.
 * Every verifier call returns the results object that the next call continues with.
 */
package com.elnovio.pl.system.server.config.manager.verifier;

import com.google.common.base.Stopwatch;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.config.manager.ConfigVerificationResults;
import com.elnovio.pl.system.server.config.manager.Configuration;
import com.elnovio.pl.system.server.config.manager.verifier.config.VerifierListProvider;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The master content verifier. This class dispatches the content comparing of each file to the appropriate inner
 * verifier.
 */
public class GenericConfigVerifier
{
  Configuration localConfiguration;
  ConfigContentVerifier configContentVerifier;

  static final String VERIFICATION_AGAINST_SOURCE_MSG = "Verification against source";
  static final String VERIFICATION_AGAINST_TARGET_MSG = "Verification against target";

  public GenericConfigVerifier( Configuration localConfiguration, VerifierListProvider verifierListProvider )
  {
    this.localConfiguration = localConfiguration;
    configContentVerifier = new DispatchingConfigContentVerifier( verifierListProvider );
  }

  public ConfigVerificationResults verify( boolean source, Configuration remoteConfiguration )
  {
    // A null remote gives a null return, not an empty result.
    if( remoteConfiguration == null )
    {
      return null;
    }
    // A true source flag labels the results as against source, and false labels them as against
    // target.
    ConfigVerificationResults results = new ConfigVerificationResults( source ? VERIFICATION_AGAINST_SOURCE_MSG : VERIFICATION_AGAINST_TARGET_MSG );

    // A mismatch of either fingerprint skips the whole per-file comparison.
    verifyConfigFileFingerprints( localConfiguration, remoteConfiguration, results );
    if( results.getVerificationResult() == ConfigVerificationResults.VerificationResult.NON_COMPATIBLE )
    {
      return results;
    }

    results = verifyConfigurations( remoteConfiguration, results );
    return results;
  }

  ConfigVerificationResults verifyConfigurations( Configuration remoteConfiguration, ConfigVerificationResults results )
  {
    // The map is copied so the removals below leave the remote configuration's own map untouched;
    // after the first loop it holds only remote-only paths.
    Map<Path, byte[]> remoteMap = new HashMap<>( remoteConfiguration.getFileDigests() );
    Stopwatch stopWatch = Stopwatch.createStarted();
    Map<Path, byte[]> localMap = localConfiguration.getFileDigests();
    // Example: with local {a, b} and remote {b, c}, a is reported as remotely absent, b is
    // compared, and c is left for the second loop.
    for( Path path : localMap.keySet() )
    {
      byte[] localHash = localMap.get( path );
      byte[] remoteHash = remoteMap.get( path );
      if( remoteHash == null )
      {
        // Filename in local absent in the remote verifierMap.
        results = configContentVerifier.processRemotelyAbsentConfig( results, path, localHash );
      }
      else
      {
        results = configContentVerifier.verifyExistingConfig( results, path, localHash, remoteHash );
      }
      remoteMap.remove( path );
    }
    // The stopwatch is never reset, so the second trace shows the time of both loops together.
    PLLoggerCategory.SERVER_CLUSTER.trace( "Processing local configuration took {}", stopWatch );

    for( Path path : remoteMap.keySet() )
    {
      byte[] remoteHash = remoteMap.get( path );
      results = configContentVerifier.processLocallyAbsentConfig( results, path, remoteHash );
    }
    PLLoggerCategory.SERVER_CLUSTER.trace( "Processing entire local and remote configurations took {}", stopWatch );

    return results;
  }

  void verifyConfigFileFingerprints( Configuration ourConfiguration, Configuration theirConfiguration, ConfigVerificationResults results )
  {
    // Objects.equals counts two null fingerprints as equal, and both checks always run, so both
    // mismatches can be recorded.
    if( !Objects.equals( ourConfiguration.getAppVerifiersConfigFP(), theirConfiguration.getAppVerifiersConfigFP() ) )
    {
      results.switchToNonCompatible( new ConfigVerificationResults.VerifierConfigMismatchInfo( "Application" ) );
    }

    if( !Objects.equals( ourConfiguration.getPlVerifiersConfigFP(), theirConfiguration.getPlVerifiersConfigFP() ) )
    {
      results.switchToNonCompatible( new ConfigVerificationResults.VerifierConfigMismatchInfo( "Platform" ) );
    }
  }
}
