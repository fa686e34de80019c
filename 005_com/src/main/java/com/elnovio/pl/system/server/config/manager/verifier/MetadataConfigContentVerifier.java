/*
 * Decides whether a changed datamodel metadata file keeps a rolling upgrade compatible, treating
 * the local bytes as the new schema and the remote bytes as the old one. For an XML file it parses
 * both sides, requires the root element class and root attributes to match, then groups the
 * children by element name and matches them by key, so that additions, removals and child changes
 * are judged against rules for each node type. Verdicts on datamodel changes wait in
 * _deferredChecks until extensions.properties shows whether its version changed, and then run in
 * the order they were queued. The flag is set once and never cleared, so one instance keeps that
 * outcome for every later file it sees.
 */
package com.elnovio.pl.system.server.config.manager.verifier;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.MapDifference;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gdata.util.common.base.StringUtil;
import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.commons.metadata.internal.loader2.MetadataNodeFactory;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.server.config.manager.ConfigVerificationResults;
import com.elnovio.pl.system.server.config.manager.verifier.config.CompressedContentVerifier;

import gw.api.system.PLLoggerCategory;
import gw.pl.util.FileUtil;
import gw.util.StreamUtil;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Allows certain datamodel changes that are considered safe for a rolling upgrade.
 */
@CompressedContentVerifier
public class MetadataConfigContentVerifier extends AbstractXMLContentVerifier {

  static final String EXTENSIONS_CANNOT_BE_DOWNGRADED = "Extensions version {0} cannot be downgraded to version {1}";
  static final String EXTENSIONS_PROPERTIES_MUST_CHANGE_FOR_DATAMODEL_ROLLING_UPG_PREFIX = "The version in the extensions.properties file must be incremented for a rolling upgrade with datamodel changes to be compatible. Datamodel change detected: ";
  private static final String EXTENSIONS_PROPERTIES_MUST_CHANGE_FOR_DATAMODEL_ROLLING_UPG = EXTENSIONS_PROPERTIES_MUST_CHANGE_FOR_DATAMODEL_ROLLING_UPG_PREFIX + "{0}";

  // Rules specifying the type of ugprade-compatible changes which can be made to each type
  private final LoadingCache<String, UpgradeComparisonRules> _rules = CacheBuilder.newBuilder()
    .concurrencyLevel(1)
    .build(new CacheLoader<String, UpgradeComparisonRules>() {
      @Override
      public UpgradeComparisonRules load( String nodeType ) throws Exception {
        // Each node type gets its rules built once, on first lookup through getUnchecked, and they
        // stay cached for the life of this verifier.
        UpgradeComparisonRules.Builder builder = UpgradeComparisonRules.builder()
          .forNodeType( nodeType );

        // Only monetaryamount, column and typekey are given add permission here; any other node
        // type gets rules that carry just its node type, so what it may do rests on the builder's
        // defaults.
        switch( nodeType ) {
          // A new monetaryamount is addable only when its nullok attribute is "true".
          case "monetaryamount":
            builder.canAdd()
              .withAttrConstraint( "nullok", "true" );
            break;
          case "column":
            builder.canAdd()
              // By default, nullOK should be false for added columns
              .withAttrConstraint( "nullok", "true" )
              // Defaults don't work for new columns. Disallow them, and disallow spatial types as well.
              .withConstraint( n -> StringUtil.isEmpty( n.getAttributeValue( "default" ) ) )
              .withConstraint( n -> !isSpatialType( (PLXMLNode) n ) )
              // Disallow auto-increment
              .withConstraint( n -> StringUtil.isEmpty( n.getAttributeValue( "autoincrement" ) ) )
              // cannot have a localization child node, which is used for translating table/relationship names
              .withConstraint( n -> !hasChildNodeOfType( n, "localization" ) );
            break;
          case "typekey":
            builder.canAdd()
              // By default, nullOK should be false for added columns
              .withAttrConstraint( "nullok", "true" )
              // Typekeys don't support default values
              .withConstraint( n -> StringUtil.isEmpty( n.getAttributeValue( "default" ) ) );
            break;
        }
        return builder.build();
      }
    } );

  /**
   * Since extensions.properties might be processed at any point during a local/remote diff, we need to defer decisions
   * on compatibility for datamodel changes until we know whether the extensions version changed.
   */
  private Boolean _didExtensionsVersionChange;

  /**
   * Holds compatibility verdicts queued while _didExtensionsVersionChange is still null. Once they
   * have run, it is replaced by an empty immutable list; that is sound because the flag is then
   * non-null and nothing more gets queued.
   */
  private List<Runnable> _deferredChecks = new ArrayList<>();

  @Override
  public ConfigVerificationResults verifyExistingConfig( ConfigVerificationResults cvr, Path path, byte[] localConfigDigest, byte[] remoteConfigDigest ) {
    // The byte arrays hold the file contents: below they are compared directly and then parsed as
    // XML or as properties text.
    Preconditions.checkNotNull( localConfigDigest );
    Preconditions.checkNotNull( remoteConfigDigest );

    // Identical content needs no verdict. The one extra step is for an unchanged
    // extensions.properties, which settles the version flag as unchanged so that any queued
    // datamodel checks can run.
    if( Arrays.equals( localConfigDigest, remoteConfigDigest ) ) {
      if( FileUtil.getNameFromPathNullSafe( path ).equals( CommonsConfigResourceKeys.EXTENSIONS_PROPERTIES.getName() ) ) {
        // File is unchanged, so the extensions version did not change; process any deferred checks now.
        processDeferredChecks( false );
      }
      return cvr;
    }

    try {
      // extensions.properties is handled entirely there. Any failure while reading it, such as a
      // non-numeric version, lands in the catch below and marks the file non-compatible.
      if( handlePropertyFile( cvr, path, localConfigDigest, remoteConfigDigest ) ) {
        return cvr;
      }

      PLXMLParser<PLXMLNode> parser = createMetadataXMLParser();

      // Both sides go through the same parser, with path.toString() passed as the source name.
      PLXMLNode localDBConfig = parser.parseInputStream( new ByteArrayInputStream( localConfigDigest ), path.toString() );
      PLXMLNode remoteDBConfig = parser.parseInputStream( new ByteArrayInputStream( remoteConfigDigest ), path.toString() );

      // Differing node classes for the two roots are treated as a change in the kind of entity and
      // end the comparison for this file.
      if( !localDBConfig.getClass().equals( remoteDBConfig.getClass() ) ) {
        switchToNonCompatible( cvr, path, "Entity node type changed" );
        return cvr;
      }
      // The empty set exempts nothing, so every root attribute must be present on both sides with
      // the same value. A mismatch is recorded, but the child comparison still runs.
      compareAttributes( cvr, path, localDBConfig.getQName().getLocalPart(), localDBConfig.getAttributes(), remoteDBConfig.getAttributes(), Collections.emptySet() );

      final String entityName = getEntityName( path );

      Map<String, List<PLXMLNode>> localChildPartition = partitionChildren( localDBConfig );
      Map<String, List<PLXMLNode>> remoteChildPartition = partitionChildren( remoteDBConfig );

      // The union also covers element names found on only one side: a type present only locally is
      // checked as all-added, and one present only remotely as all-removed.
      Set<String> nodeTypes = Sets.union(
        localChildPartition.keySet(),
        remoteChildPartition.keySet()
      );
      for( String nodeType : nodeTypes ) {
        List<PLXMLNode> localEntriesForType = getFromMapOrEmptyList( nodeType, localChildPartition );
        List<PLXMLNode> remoteEntriesForType = getFromMapOrEmptyList( nodeType, remoteChildPartition );

        validateNodeSets( cvr, path, entityName, nodeType, localEntriesForType, remoteEntriesForType );
      }
    }
    catch( Exception ex ) {
      // Any exception, including XML parse errors and a bad extensions version, marks the file
      // non-compatible with the exception message and is logged. Verdicts already recorded for
      // this file stay in cvr.
      switchToNonCompatible( cvr, path, MessageFormat.format( "Unexpected error while parsing: {0}", ex.getMessage() ) );
      PLLoggerCategory.SERVER_ROLLING_UPGRADE.error( "Error processing "+ path.getFileName(), ex );
    }
    return cvr;
  }

  /**
   * Returns the file name up to its first dot, e.g. "Contact.etx" gives "Contact" and "a.b.xml"
   * gives "a". The result is used as the bundle name when newly added properties are recorded.
   */
  private String getEntityName( Path path ) {
    String fileName = path.getFileName().toString();
    int dotIndex = fileName.indexOf( '.' );
    return fileName.substring( 0, dotIndex );
  }

  /**
   * If the changed file is "extensions.properties", handle it. Return true if the file was processed.
   * <p/>
   * Files other than extensions.properties will be ignored.
   */
  private boolean handlePropertyFile( ConfigVerificationResults cvr, Path path, byte[] localConfigDigest, byte[] remoteConfigDigest ) {
    if( FileUtil.getNameFromPathNullSafe( path ).equals( CommonsConfigResourceKeys.EXTENSIONS_PROPERTIES.getName() ) ) {
      // A local version below the remote one is a downgrade: local 3 against remote 4 is
      // non-compatible. Local 5 against remote 4, or equal versions with other text changed, count
      // as compatible for this file.
      int local = getExtensionsVersion( localConfigDigest );
      int remote = getExtensionsVersion( remoteConfigDigest );
      if( local < remote ) {
        processChangeRequestImmediate( cvr, false, path, MessageFormat.format( EXTENSIONS_CANNOT_BE_DOWNGRADED, local, remote ) );
      }
      else {
        processChangeRequestImmediate( cvr, true, path, "File contents have changed" );
      }

      // Settles the flag. For 5 against 4, queued datamodel changes are then judged by their
      // rules; for 4 against 4, each of them becomes non-compatible with the increment-required
      // message.
      processDeferredChecks( local != remote );
      return true;
    }
    return false;
  }

  /**
   * Takes everything after the first '=' and trims it, so "version=12\n" yields 12. A missing '='
   * throws IllegalStateException, and a remainder that is not an integer throws
   * NumberFormatException.
   */
  private int getExtensionsVersion( byte[] digest ) {
    InputStream is = new ByteArrayInputStream( digest );
    try {
      String content = StreamUtil.getContent( StreamUtil.getInputStreamReader( is ) );
      int index = content.indexOf( '=' );
      if( index < 0 ) {
        throw new IllegalStateException( "Expected '=' in extensions.properties file" );
      }
      content = content.substring( index + 1 ).trim();
      return Integer.parseInt( content );
    }
    catch( IOException e ) {
      throw new UncheckedIOException( e );
    }
  }

  /**
   * Only the first call takes effect: it fixes the flag and runs every queued check in queue
   * order. Later calls are ignored, whatever value they pass.
   */
  private void processDeferredChecks( boolean didExtensionsVersionChange ) {
    if( _didExtensionsVersionChange == null ) {
      _didExtensionsVersionChange = didExtensionsVersionChange;
      for( Runnable deferredCheck : _deferredChecks ) {
        deferredCheck.run();
      }
      _deferredChecks = Collections.emptyList();
    }
  }

  @Override
  public ConfigVerificationResults processLocallyAbsentConfig( ConfigVerificationResults cvr, Path path, byte[] remoteConfigDigest ) {
    Preconditions.checkNotNull( remoteConfigDigest );

    // Any removed metadata file breaks compatibility outright; no per-node rules or deferral
    // apply.
    switchToNonCompatible( cvr, path, "File has been removed" );
    return cvr;
  }

  @Override
  public ConfigVerificationResults processRemotelyAbsentConfig( ConfigVerificationResults cvr, Path path, byte[] localConfigDigest ) {
    Preconditions.checkNotNull( localConfigDigest );

    // An added file is likewise non-compatible, without the per-node rules that govern additions
    // inside a file.
    switchToNonCompatible( cvr, path, "File has been added" );
    return cvr;
  }

  private static List<PLXMLNode> getFromMapOrEmptyList( String key, Map<String, List<PLXMLNode>> map ) {
    List<PLXMLNode> values = map.get( key );
    return (null != values) ? values : Collections.emptyList();
  }

  /**
   * Keys a node by its name attribute, else its iface attribute, else its 1-based position within
   * its element-type group, so the third node in a group with neither attribute gives "3". A
   * positional key matches only when the node keeps the same position on both sides.
   */
  private static String constructName( PLXMLNode node, int index ) {
    String nodeName = node.getAttributeValue( "name" );
    if( null != nodeName ) {
      return nodeName;
    }
    nodeName = node.getAttributeValue( "iface" );
    if( null != nodeName ) {
      return nodeName;
    }
    return Integer.toString( (index + 1) );
  }

  /**
   * Compares the elements in two lists, and verifies that any compatible changes are legal.
   */
  private void validateNodeSets( ConfigVerificationResults cvr, Path path, String entityName, String nodeType, List<PLXMLNode> localNodes, List<PLXMLNode> remoteNodes ) {
    // Remote nodes are keyed with a null env. If two remote nodes share a key, the later one
    // replaces the earlier in the map, so only it can be matched or reported as removed.
    HashMap<NameEnvHashKey, PLXMLNode> remoteHash = new HashMap<>();
    for( int i = 0; i < remoteNodes.size(); i++ ) {
      PLXMLNode remoteNode = remoteNodes.get( i );
      String name = constructName( remoteNode, i );
      remoteHash.put( new NameEnvHashKey( name ), remoteNode );
    }
    UpgradeComparisonRules rules = _rules.getUnchecked( nodeType );

    for( int j = 0; j < localNodes.size(); j++ ) {
      PLXMLNode localNode = localNodes.get( j );
      NameEnvHashKey nodeKey = new NameEnvHashKey( constructName( localNode, j ) );
      // Removing each matched entry leaves only the unmatched remote nodes in the map for the
      // removal pass below.
      PLXMLNode remoteDB = remoteHash.remove( nodeKey );
      if( null != remoteDB ) {
        // The attributes of an existing node must be identical.
        compareAllAttributes( cvr, path, nodeKey.toString(), localNode.getAttributes(), remoteDB.getAttributes() );

        // Child node (aka control tag) changes are only allowed if the rules permit modification.
        Set<PLXMLNodeWrapper> localDBChildren = createSet( localNode.getChildren() );
        // Children are compared as sets of structural wrappers, so reordering children or
        // repeating an identical child does not count as a change.
        Set<PLXMLNodeWrapper> remoteDBChildren = createSet( remoteDB.getChildren() );
        if( !localDBChildren.equals( remoteDBChildren ) ) {
          // The method reference is evaluated only when the check runs, which may be after
          // extensions.properties has been seen.
          processChangeRequestPotentiallyDeferred( cvr, rules::isCanModify, path, MessageFormat.format( "Child node change for {0} node {1}", nodeType, nodeKey ) );
        }
      }
      else {
        // An added node is ok, assuming it meets stricter criteria for our local rules.
        processChangeRequestPotentiallyDeferred( cvr, () -> rules.isCanAdd() && rules.matches( localNode ), path,
                                                 MessageFormat.format( "Local {0} node added and matched criteria for compatibility: {1}", nodeType, nodeKey ),
                                                 MessageFormat.format( "Local {0} node added and did not match criteria for compatibility: {1}", nodeType, nodeKey )
        );

        // If the database is starting:
        if( DatabaseDependencies.getDatabase().isStarting() ) {
          // Add this property name to the datamodel changes list.
          DatabaseDependencies.getDatabase().getDatamodelChangeTracker().addNewlyAddedProperty( /*bundle name*/entityName, localNode.getAttributeValue( "name" ) );
        }
      }
    }


    // Any rows that were in the remoteDBConfig hash, but which fail to match up with any rows in the local config hash, are
    // removed nodes. These are allowed only if the rules permit removal.
    for( NameEnvHashKey key : remoteHash.keySet() ) {
      // Each leftover key belongs to a node that is present only in the old schema.
      processChangeRequestPotentiallyDeferred( cvr, rules::isCanRemove, path, MessageFormat.format( "Remote {0} node removed: {1}", nodeType, key ) );
    }
  }

  /**
   * Uses the same text whether the change turns out to be compatible or not.
   */
  private void processChangeRequestPotentiallyDeferred( ConfigVerificationResults cvr, BooleanSupplier tester, Path path, String message ) {
    processChangeRequestPotentiallyDeferred( cvr, tester, path, message, message );
  }

  /**
   * Wraps the verdict in a Runnable so it can be queued while the version flag is null and run at
   * once otherwise; the Boolean is unboxed inside, which is why it runs only after the flag is
   * set. The change is compatible only when the tester passes and the version changed. A failing
   * tester with a changed version gives nonCompatibleMessage. An unchanged version always gives
   * non-compatible, using the increment-required prefix followed by compatibleMessage.
   */
  private void processChangeRequestPotentiallyDeferred( ConfigVerificationResults cvr, BooleanSupplier tester, Path path, String compatibleMessage, String nonCompatibleMessage ) {
    Runnable runnable = () -> {
      if( tester.getAsBoolean() && _didExtensionsVersionChange ) {
        processChangeRequestImmediate( cvr, true, path, compatibleMessage );
      }
      else if( _didExtensionsVersionChange ) {
        processChangeRequestImmediate( cvr, false, path, nonCompatibleMessage );
      }
      else {
        processChangeRequestImmediate( cvr, false, path, MessageFormat.format( EXTENSIONS_PROPERTIES_MUST_CHANGE_FOR_DATAMODEL_ROLLING_UPG, compatibleMessage ) );
      }
    };
    if( _didExtensionsVersionChange == null ) {
      _deferredChecks.add( runnable );
    }
    else {
      runnable.run();
    }
  }

  private void processChangeRequestImmediate( ConfigVerificationResults cvr, boolean isCompat, Path path, String message ) {
    if( isCompat ) {
      switchToCompatible( cvr, path, message );
    }
    else {
      switchToNonCompatible( cvr, path, message );
    }
  }

  /**
   * Groups the direct children by element local name into lists that keep document order, which
   * the positional keys from constructName depend on. The unchecked raw cast gives the result its
   * PLXMLNode list type.
   */
  private Map<String, List<PLXMLNode>> partitionChildren( PLXMLNode parent ) {
    //noinspection unchecked
    return (Map) parent.getChildren()
      .stream()
      .collect( Collectors.groupingBy(
        node -> node.getQName().getLocalPart(),
        HashMap::new,
        Collectors.toList() )
      );
  }

  /**
   * Switches the rolling upgrade status to 'compatible'.
   */
  private void switchToCompatible( ConfigVerificationResults cvr, Path path, String message ) {
    // Goes through switchToCompatibleIfPossible, so ConfigVerificationResults decides whether the
    // overall status actually becomes compatible.
    cvr.switchToCompatibleIfPossible( new ConfigVerificationResults.FileMismatchInfo( path, message, this ) );
  }

  /**
   * Compare the two nodes, and switch to non-upgradable if there's a difference in the attributes.
   */
  private void compareAllAttributes( ConfigVerificationResults cvr, Path path, String nodeType, Map<String, String> localAttr, Map<String, String> remoteAttr ) {
    MapDifference<String, String> differences = Maps.difference( localAttr, remoteAttr );
    if( !differences.areEqual() ) {
      switchToNonCompatible( cvr, path, toString( nodeType, differences ) );
    }
  }

  private void compareAttributes( ConfigVerificationResults cvr, Path path, String nodeType, Map<String, String> localAttr, Map<String, String> remoteAttr, Set<String> changedOk ) {
    // Keys listed in changedOk are dropped from both sides before comparing, so those attributes
    // may differ, appear or disappear without effect. filterKeys returns live views.
    Map<String, String> filteredLocalAttr = Maps.filterKeys( localAttr, k -> !changedOk.contains( k ) );
    Map<String, String> filteredRemoteAttr = Maps.filterKeys( remoteAttr, k -> !changedOk.contains( k ) );
    MapDifference<String, String> differences = Maps.difference( filteredLocalAttr, filteredRemoteAttr );
    if( !differences.areEqual() ) {
      switchToNonCompatible( cvr, path, toString( nodeType, differences ) );
    }
  }

  /**
   * Left is local and is reported as the new schema; right is remote, the old schema. For example,
   * local {nullok=true} against remote {} on node Foo gives "Unsupported attribute change for Foo
   * node: only present in new schema={nullok=true}".
   */
  private String toString( String nodeType, MapDifference<String, String> differences ) {
    StringBuilder sb = new StringBuilder( "Unsupported attribute change for " ).append( nodeType ).append( " node" );
    if( !differences.entriesOnlyOnLeft().isEmpty() ) {
      sb.append( ": only present in new schema=" ).append( differences.entriesOnlyOnLeft() );
    }
    if( !differences.entriesOnlyOnRight().isEmpty() ) {
      sb.append( ": only present in old schema=" ).append( differences.entriesOnlyOnRight() );
    }
    if( !differences.entriesDiffering().isEmpty() ) {
      sb.append( ": differences=" ).append( differences.entriesDiffering() );
    }

    return sb.toString();
  }

  /**
   * A fresh factory and parser are built for each changed file, with the factory set to datamodel
   * parsing.
   */
  private PLXMLParser<PLXMLNode> createMetadataXMLParser() {
    MetadataNodeFactory nodeFactory = new MetadataNodeFactory();
    nodeFactory.setParsingDatamodel();
    return new PLXMLParser<>( nodeFactory );
  }

  /**
   * Matches any type value that begins with "spatial"; a node with no type attribute is not
   * spatial.
   */
  private static boolean isSpatialType( PLXMLNode node ) {
    String value = node.getAttributeValue( "type" );
    return (value != null) && value.startsWith( "spatial" );
  }

  /**
   * Looks only at direct children and compares element names exactly.
   */
  private static boolean hasChildNodeOfType( PLXMLNode n, String elementName ) {
    for( PLXMLNode child : n.getChildren() ) {
      if( elementName.equals( child.getElementName() ) ) {
        return true;
      }
    }
    return false;
  }
}
