/*
 * Shared base for XML-content verifiers. A config present on only one side is recorded as
 * non-compatible: "File has been removed" when it is locally absent and "File has been added" when
 * it is remotely absent. Subclasses supply verifyExistingConfig and use the two helpers below.
 */
package com.elnovio.pl.system.server.config.manager.verifier;

import com.elnovio.pl.system.server.config.manager.ConfigVerificationResults;

import gw.xml.parser2.PLXMLNode;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractXMLContentVerifier
  implements ConfigContentVerifier
{

  @Override
  public ConfigVerificationResults processLocallyAbsentConfig( ConfigVerificationResults configVerificationResults, Path path, byte[] remoteConfigDigest )
  {
    final ConfigVerificationResults.FileMismatchInfo mismatch = new ConfigVerificationResults.FileMismatchInfo( path, "File has been removed", this );
    configVerificationResults.switchToNonCompatible( mismatch );
    return configVerificationResults;
  }

  @Override
  public ConfigVerificationResults processRemotelyAbsentConfig( ConfigVerificationResults configVerificationResults, Path path, byte[] localConfigDigest )
  {
    switchToNonCompatible( configVerificationResults, path, "File has been added" );
    return configVerificationResults;
  }

  /**
   * Wraps the reason in a FileMismatchInfo tagged with this verifier, so subclasses can record a
   * mismatch in one call.
   */
  protected void switchToNonCompatible( ConfigVerificationResults configVerificationResults, Path path, String reason )
  {
    configVerificationResults.switchToNonCompatible( new ConfigVerificationResults.FileMismatchInfo( path, reason, this ) );
  }

  /**
   * Nodes are compared through the wrapper's equals and hashCode, and equal wrappers collapse into
   * one entry, so a duplicated element counts once.
   */
  protected Set<PLXMLNodeWrapper> createSet( List<? extends PLXMLNode> nodeList )
  {
    Set<PLXMLNodeWrapper> set = new HashSet<PLXMLNodeWrapper>();
    for( PLXMLNode node : nodeList )
    {
      set.add( new PLXMLNodeWrapper( node ) );
    }
    return set;
  }
}
