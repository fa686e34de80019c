/*
 * Compares two versions of the database config XML. When the bytes differ, both are parsed, the
 * root attributes are compared as a whole, and each database node is matched by name and env
 * across the two sides. A matched node has its attributes compared with autoupgrade ignored, its
 * statistics node checked under a one-way rule, and its remaining children compared as sets.
 * Unmatched nodes on either side are reported, and each difference adds its own mismatch to the
 * shared results.
 */
package com.elnovio.pl.system.server.config.manager.verifier;

import com.google.common.collect.MapDifference;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.elnovio.pl.system.server.config.ConfigParser;
import com.elnovio.pl.system.server.config.database.DatabaseConfigXMLNode;
import com.elnovio.pl.system.server.config.database.DatabaseXMLNode;
import com.elnovio.pl.system.server.config.database.DatabasestatisticsXMLNode;
import com.elnovio.pl.system.server.config.manager.ConfigVerificationResults;
import com.elnovio.pl.system.server.config.manager.verifier.config.CompressedContentVerifier;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@CompressedContentVerifier
public class DatabaseConfigXmlContentVerifier
  extends AbstractXMLContentVerifier
{
  /**
   * Attributes named here may differ between matched database nodes without a mismatch, because
   * compareAttributes filters them out of both maps. The set is public and modifiable, so
   * additions affect every comparison.
   */
  public static final HashSet<String> MUTABLE_DB_ATTRIBUTES = Sets.newHashSet(
    "autoupgrade"
  );

  @Override
  public ConfigVerificationResults verifyExistingConfig( ConfigVerificationResults configVerificationResults, Path path, byte[] localConfigDigest, byte[] remoteConfigDigest )
  {
    assert remoteConfigDigest != null;
    if( !Arrays.equals( localConfigDigest, remoteConfigDigest ) )
    {
      // Both arrays are parsed as database config content, whatever their parameter names say.
      DatabaseConfigXMLNode localDBConfig = ConfigParser.parseDatabaseConfig( new ByteArrayInputStream( localConfigDigest ), path.toString() );
      DatabaseConfigXMLNode remoteDBConfig = ConfigParser.parseDatabaseConfig( new ByteArrayInputStream( remoteConfigDigest ), path.toString() );
      // Any difference in the root's attributes, including an added or removed one, produces a
      // single "Namespace(s) have changed" mismatch.
      if( !localDBConfig.getAttributes().equals( remoteDBConfig.getAttributes() ) )
      {
        switchToNonCompatible( configVerificationResults, path, "Namespace(s) have changed" );
      }
      // Runs even after a root-attribute mismatch, so several mismatches can be recorded for one
      // file.
      validateDatabases( configVerificationResults, path, localDBConfig.getDatabases(), remoteDBConfig.getDatabases() );
    }
    return configVerificationResults;
  }

  private void validateDatabases( ConfigVerificationResults configVerificationResults, Path path,
                                  List<DatabaseXMLNode> localDBs, List<DatabaseXMLNode> remoteDBs )
  {
    // Remote databases are keyed by name and env, and a later remote node with the same key
    // replaces an earlier one.
    HashMap<NameEnvHashKey, DatabaseXMLNode> remoteHash = new HashMap<NameEnvHashKey, DatabaseXMLNode>();
    for( DatabaseXMLNode remoteDB : remoteDBs )
    {
      remoteHash.put( new NameEnvHashKey( remoteDB ), remoteDB );
    }
    for( DatabaseXMLNode localDB : localDBs )
    {
      NameEnvHashKey nodeKey = new NameEnvHashKey( localDB );
      // Removing the match leaves in remoteHash only nodes absent locally, which the final loop
      // reports as removed.
      DatabaseXMLNode remoteDB = remoteHash.remove( nodeKey );
      if( remoteDB != null )
      {
        compareAttributes( configVerificationResults, path,
          nodeKey,
          localDB.getAttributes(),
          remoteDB.getAttributes(),
          MUTABLE_DB_ATTRIBUTES );
        // Children are compared as sets of wrappers, so their order does not matter.
        Set<PLXMLNodeWrapper> localDBChildren = createSet( localDB.getChildren() );
        Set<PLXMLNodeWrapper> remoteDBChildren = createSet( remoteDB.getChildren() );

        // Switching to Oracle stats is permitted, switching back to DBStats is not
        DatabasestatisticsXMLNode localDBDatabasestatistics = localDB.getDatabasestatistics();
        DatabasestatisticsXMLNode remoteDBDatabasestatistics = remoteDB.getDatabasestatistics();
        // The special rule applies only when both sides have a statistics node; when only one side
        // has it, it is left to the child-set comparison.
        if( localDBDatabasestatistics != null && remoteDBDatabasestatistics != null )
        {
          PLXMLNodeWrapper localNodeWrapper = new PLXMLNodeWrapper( localDBDatabasestatistics );
          PLXMLNodeWrapper remoteNodeWrapper = new PLXMLNodeWrapper( remoteDBDatabasestatistics );

          // Non-compatible only when the flag differs and it is off locally. For example, remote
          // true with local false fails here, while remote false with local true is not caught
          // here.
          if( ( localDBDatabasestatistics.isUseOracleStatsPreferences() != remoteDBDatabasestatistics.isUseOracleStatsPreferences() ) &&
              !localDBDatabasestatistics.isUseOracleStatsPreferences() )  // Switching from oracle stats to DbStats
          {
            switchToNonCompatible( configVerificationResults, path, "Switching from using Oracle database statistics generation back to the Elnovio DBStats batch process is not permitted in a rolling upgrade" );
          }
          else if( localNodeWrapper.equals( remoteNodeWrapper ) )
          {
            // no change
          }
          else // any other change is compatible
          {
            // Any other statistics difference, including changes to attributes besides the flag,
            // goes through switchToCompatibleIfPossible instead of being recorded as
            // non-compatible.
            configVerificationResults.switchToCompatibleIfPossible( new ConfigVerificationResults.FileMismatchInfo( path, "Changes to database statistics configuration are permitted in a rolling upgrade", this ) );
          }
          // Dropping both statistics wrappers keeps the statistics node, if it is among the
          // children, from being judged again by the child-set comparison below.
          localDBChildren.remove( localNodeWrapper );
          remoteDBChildren.remove( remoteNodeWrapper );
        }

        // Any other added, removed or changed child is reported once for the whole database node.
        if( !localDBChildren.equals( remoteDBChildren ) )
        {
          switchToNonCompatible( configVerificationResults, path, "Unsupported child node change for database node " + nodeKey );
        }
      }
      else
      {
        switchToNonCompatible( configVerificationResults, path, "Local database node added: " + nodeKey );
      }
    }
    // The keys left over exist only remotely, so each is reported as removed.
    for( NameEnvHashKey remoteKey : remoteHash.keySet() )
    {
      switchToNonCompatible( configVerificationResults, path, "Remote database node removed: " + remoteKey );
    }
  }

  private void compareAttributes( ConfigVerificationResults configVerificationResults,
                                  Path path,
                                  NameEnvHashKey nodeKey,
                                  Map<String, String> localAttr,
                                  Map<String, String> remoteAttr,
                                  Set<String> changedOk )
  {
    // Maps.filterKeys returns filtered views, so excluded keys never reach the difference. With
    // changedOk {autoupgrade}, local {autoupgrade=true, x=1} and remote {autoupgrade=false, x=1}
    // compare equal.
    Map<String, String> filteredLocalAttr = Maps.filterKeys( localAttr, key -> !changedOk.contains( key ) );
    Map<String, String> filteredRemoteAttr = Maps.filterKeys( remoteAttr, key -> !changedOk.contains( key ) );
    MapDifference<String, String> differences = Maps.difference( filteredLocalAttr, filteredRemoteAttr );
    if( !differences.areEqual() )
    {
      switchToNonCompatible( configVerificationResults, path, toString( nodeKey, differences ) );
    }
  }

  /**
   * Appends only the non-empty parts of the difference. For example, local {a=1, b=2} and remote
   * {a=3, c=4} give "Unsupported attribute change for database node K: only on local={b=2}: only
   * on remote={c=4}: differences={a=(1, 3)}", where K is the key's string form.
   */
  private String toString( NameEnvHashKey nodeKey, MapDifference<String, String> differences )
  {
    StringBuilder sb = new StringBuilder( "Unsupported attribute change for database node " ).append( nodeKey );
    if( !differences.entriesOnlyOnLeft().isEmpty() )
    {
      sb.append( ": only on local=" ).append( differences.entriesOnlyOnLeft() );
    }
    if( !differences.entriesOnlyOnRight().isEmpty() )
    {
      sb.append( ": only on remote=" ).append( differences.entriesOnlyOnRight() );
    }
    if( !differences.entriesDiffering().isEmpty() )
    {
      sb.append( ": differences=" ).append( differences.entriesDiffering() );
    }
    return sb.toString();
  }
}
