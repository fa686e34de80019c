/*
 * Routes each call to the verifier chosen for its path. The provider's entries are tried in order,
 * and the first whose pattern matches handles the call; if none matches, a
 * DefaultConfigContentVerifier handles it. The provider is asked for its list on every call, so
 * nothing is cached here.
 */
package com.elnovio.pl.system.server.config.manager.verifier;

import com.elnovio.pl.system.server.config.manager.ConfigVerificationResults;
import com.elnovio.pl.system.server.config.manager.verifier.config.VerifierEntry;
import com.elnovio.pl.system.server.config.manager.verifier.config.VerifierListProvider;

import java.nio.file.FileSystem;
import java.nio.file.Path;

public class DispatchingConfigContentVerifier
  implements ConfigContentVerifier
{
  /**
   * Package-private and not final, so code in this package can replace the fallback; it starts as
   * a DefaultConfigContentVerifier.
   */
  ConfigContentVerifier defaultConfigContentVerifier;
  private final VerifierListProvider verifierListProvider;

  public DispatchingConfigContentVerifier( VerifierListProvider verifierListProvider )
  {
    this.verifierListProvider = verifierListProvider;
    defaultConfigContentVerifier = new DefaultConfigContentVerifier();
  }

  @Override
  public ConfigVerificationResults verifyExistingConfig( ConfigVerificationResults configVerificationResults, Path path, byte[] localConfigDigest, byte[] remoteConfigDigest )
  {
    // Both arrays are asserted non-null before dispatch, and the chosen verifier may assert again.
    assert localConfigDigest != null;
    assert remoteConfigDigest != null;
    return getVerifier( path ).verifyExistingConfig( configVerificationResults, path, localConfigDigest, remoteConfigDigest );
  }

  @Override
  public ConfigVerificationResults processLocallyAbsentConfig( ConfigVerificationResults configVerificationResults, Path path, byte[] remoteConfigDigest )
  {
    return getVerifier( path ).processLocallyAbsentConfig( configVerificationResults, path, remoteConfigDigest );
  }

  @Override
  public ConfigVerificationResults processRemotelyAbsentConfig( ConfigVerificationResults configVerificationResults, Path path, byte[] localConfigDigest )
  {
    return getVerifier( path ).processRemotelyAbsentConfig( configVerificationResults, path, localConfigDigest );
  }

  private ConfigContentVerifier getVerifier( Path path )
  {
    final FileSystem fileSystem = path.getFileSystem();
    // Entry order decides priority. For example, with one entry for a specific file and one for
    // all XML files, the specific entry must come first to be used.
    for( VerifierEntry verifierEntry : verifierListProvider.getVerifiers() )
    {
      // The pattern is passed to FileSystem.getPathMatcher, so it needs a syntax prefix such as
      // glob: or regex:. A new matcher is built for each entry on every call, and matching follows
      // the rules of the path's own file system.
      if( fileSystem.getPathMatcher( verifierEntry.getPattern() ).matches( path ) )
      {
        return verifierEntry.getVerifier();
      }
    }
    return defaultConfigContentVerifier;
  }
}
