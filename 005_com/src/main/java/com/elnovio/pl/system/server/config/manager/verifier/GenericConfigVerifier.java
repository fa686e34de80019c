/*
 * Compares a local configuration with a remote one and collects the outcome in a
 * ConfigVerificationResults. verify first compares the application and platform verifier config
 * fingerprints, and returns early if either differs. Otherwise it walks the per-file digest maps
 * and sends each path to a DispatchingConfigContentVerifier built from the given provider. A path
 * on both sides goes to verifyExistingConfig, a local-only path to processRemotelyAbsentConfig,
 * and a remote-only path to processLocallyAbsentConfig. The results object is passed into each
 * call and replaced by whatever that call returns.
 */
package com.elnovio.pl.system.server.config.manager.verifier;

import com.elnovio.pl.system.server.config.manager.ConfigVerificationResults;
import com.elnovio.pl.system.server.config.manager.Configuration;
import com.elnovio.pl.system.server.config.manager.verifier.config.VerifierListProvider;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class GenericConfigVerifier
{
  Configuration localConfiguration;
  ConfigContentVerifier configContentVerifier;

  public GenericConfigVerifier( Configuration localConfiguration, VerifierListProvider verifierListProvider )
  {
    this.localConfiguration = localConfiguration;
    this.configContentVerifier = new DispatchingConfigContentVerifier( verifierListProvider );
  }

  ///
  //// Interface
  ///

  public ConfigVerificationResults verify( boolean source, Configuration remoteConfiguration )
  {
    // A null remote configuration yields null, not a results object, so callers must check for
    // null.
    if( remoteConfiguration == null )
    {
      return null;
    }

    // The source flag only chooses the label of the results, not how the comparison runs.
    ConfigVerificationResults results = new ConfigVerificationResults( source ? VERIFICATION_AGAINST_SOURCE_MSG : VERIFICATION_AGAINST_TARGET_MSG );

    verifyConfigFileFingerprints( localConfiguration, remoteConfiguration, results );

    // Once a fingerprint mismatch has switched the results to non-compatible, the per-file
    // comparison is skipped.
    if( results.getVerificationResult() == ConfigVerificationResults.VerificationResult.NON_COMPATIBLE )
    {
      return results;
    }

    // First we need to compare the individual config items
    results = verifyConfigurations( remoteConfiguration, results );

    return results;

  }

  ///
  //// Implementation
  ///

  ConfigVerificationResults verifyConfigurations( Configuration remoteConfiguration, ConfigVerificationResults results )
  {
    // Make a copy to remove the elements on the fly
    Map<Path, byte[]> remoteMap = new HashMap<>( remoteConfiguration.getFileDigests() );

    // The local map is only read, never changed, so it needs no copy.
    Map<Path, byte[]> localMap = localConfiguration.getFileDigests();

    for( Path path: localMap.keySet() )
    {
      byte[] localHash = localMap.get(path);

      byte[] remoteHash = remoteMap.get(path);

      // A path whose remote value is null counts as remotely absent too, because get returns null
      // both for a missing key and for a null value.
      if( remoteHash == null )
      {
        results = configContentVerifier.processRemotelyAbsentConfig( results, path, localHash );
      }
      else
      {
        results = configContentVerifier.verifyExistingConfig( results, path, localHash, remoteHash );
      }

      // Removing each local path leaves remoteMap holding only remote-only paths. For example,
      // with local {a, b} and remote {b, c}, a is reported remotely absent, b is verified as
      // existing, and only c is left for the next loop.
      remoteMap.remove(path);
    }

    // Now, let's deal with remote elements that aren't present locally
    for( Path path: remoteMap.keySet() )
    {
      byte[] remoteHash = remoteMap.get(path);

      results = configContentVerifier.processLocallyAbsentConfig( results, path, remoteHash );
    }

    return results;

  }

  /**
   * Both fingerprints are checked, so two mismatches lead to two switchToNonCompatible calls.
   * Objects.equals treats two null fingerprints as equal.
   */
  void verifyConfigFileFingerprints( Configuration ourConfiguration, Configuration theirConfiguration, ConfigVerificationResults results )
  {
    if( !Objects.equals( ourConfiguration.getAppVerifiersConfigFP(), theirConfiguration.getAppVerifiersConfigFP() ) )
    {
      // If the remote application verifier config differs from ours, the configurations are not compatible
      results.switchToNonCompatible( new ConfigVerificationResults.VerifierConfigMismatchInfo( "Application" ) );
    }
    if( !Objects.equals( ourConfiguration.getPlVerifiersConfigFP(), theirConfiguration.getPlVerifiersConfigFP() ) )
    {
      // If the remote platform verifier config differs from ours, the configurations are not compatible
      results.switchToNonCompatible( new ConfigVerificationResults.VerifierConfigMismatchInfo( "Platform" ) );
    }
  }

  static final String VERIFICATION_AGAINST_SOURCE_MSG = "Verification against source";
  static final String VERIFICATION_AGAINST_TARGET_MSG = "Verification against target";

}
