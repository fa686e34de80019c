/*
 * Contract for judging one config path by comparing its local and remote bytes. Each method
 * receives the shared results object, may record mismatches in it, and returns a results object.
 */
package com.elnovio.pl.system.server.config.manager.verifier;

import com.elnovio.pl.system.server.config.manager.ConfigVerificationResults;

import java.nio.file.Path;

public interface ConfigContentVerifier
{
  ConfigVerificationResults verifyExistingConfig( ConfigVerificationResults configVerificationResults, Path path, byte[] localConfigDigest, byte[] remoteConfigDigest );

  ConfigVerificationResults processLocallyAbsentConfig( ConfigVerificationResults configVerificationResults, Path path, byte[] remoteConfigDigest );

  ConfigVerificationResults processRemotelyAbsentConfig( ConfigVerificationResults configVerificationResults, Path path, byte[] localConfigDigest );
}
