/*
 * Judges whether a metadata config file that differs between the local (new) and remote (old) side
 * is compatible for a rolling upgrade. A file present on only one side is always non-compatible,
 * and a changed extensions.properties is compatible unless the local version is lower. Other
 * changed files are parsed as XML: root attributes must match, and child nodes are grouped by
 * element type and matched by name. Additions, removals and child changes are then judged against
 * per-type rules cached in _rules. Those node-level verdicts also need the extensions version to
 * have changed, so they wait in _deferredChecks until extensions.properties has been seen, which
 * sets _didExtensionsVersionChange once.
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
 * Verifier for metadata config files.
 */
@CompressedContentVerifier
public class MetadataConfigContentVerifier extends AbstractXMLContentVerifier
{
  // Only the addition of nullable columns, typekeys and monetary amounts is allowed in a rolling upgrade.

  static final String EXTENSIONS_CANNOT_BE_DOWNGRADED = "Extensions version {0} cannot be downgraded to version {1}";
  /**
   * This prefix is package-visible; the private format below appends {0}, which is filled with the
   * compatible message of the node change that lacked a version bump.
   */
  static final String EXTENSIONS_PROPERTIES_MUST_CHANGE_FOR_DATAMODEL_ROLLING_UPG_PREFIX =
    "The version in the extensions.properties file must be incremented for a rolling upgrade with datamodel changes to be compatible. Datamodel change detected: ";
  private static final String EXTENSIONS_PROPERTIES_MUST_CHANGE_FOR_DATAMODEL_ROLLING_UPG = EXTENSIONS_PROPERTIES_MUST_CHANGE_FOR_DATAMODEL_ROLLING_UPG_PREFIX + "{0}";

  /**
   * Rules are loaded lazily, once per node type. Only column, typekey and monetaryamount get
   * canAdd, each needing nullok="true". A column also forbids a default, a spatial type,
   * autoincrement and a localization child, and a typekey forbids a default. Every other type is
   * built with defaultAlwaysFalse.
   */
  private final LoadingCache<String, UpgradeComparisonRules> _rules = CacheBuilder.newBuilder().concurrencyLevel( 1 ).build( new CacheLoader<String, UpgradeComparisonRules>()
  {
    @Override
    public UpgradeComparisonRules load( String nodeType )
      throws Exception
    {
      UpgradeComparisonRules.Builder builder = UpgradeComparisonRules.builder().forNodeType( nodeType );
      switch( nodeType )
      {
        case "column":
          builder.canAdd().
            withAttrConstraint( "nullok", "true" ).
            // No default value is allowed on an added column.
            withConstraint( n -> StringUtil.isEmpty( n.getAttributeValue( "default" ) ) ).
            // An added column cannot be of a spatial type.
            withConstraint( n -> !isSpatialType( n ) ).
            // No autoincrement is allowed on an added column.
            withConstraint( n -> StringUtil.isEmpty( n.getAttributeValue( "autoincrement" ) ) ).
            withConstraint( n -> !hasChildNodeOfType( n, "localization" ) );
          break;
        case "typekey":
          builder.canAdd().
            withAttrConstraint( "nullok", "true" ).
            // No default value is allowed on an added typekey.
            withConstraint( n -> StringUtil.isEmpty( n.getAttributeValue( "default" ) ) );
          break;
        case "monetaryamount":
          builder.canAdd().
            withAttrConstraint( "nullok", "true" );
          break;
        default:
          builder.defaultAlwaysFalse();
      }
      return builder.build();
    }
  } );

  // We have to defer these checks until we know if the extensions.properties version changed.
  private Boolean _didExtensionsVersionChange;
  /**
   * Node-level checks are queued here while _didExtensionsVersionChange is null. After
   * processDeferredChecks first runs, this list becomes an immutable empty list and new checks run
   * at once instead of being queued.
   */
  private List<Runnable> _deferredChecks = new ArrayList<>();

  @Override
  public ConfigVerificationResults verifyExistingConfig( ConfigVerificationResults configVerificationResults, Path path, byte[] localConfigDigest, byte[] remoteConfigDigest )
  {
    Preconditions.checkNotNull( localConfigDigest );
    Preconditions.checkNotNull( remoteConfigDigest );
    // Identical bytes need no comparison, but an identical extensions.properties still resolves
    // the deferred checks with the version counted as unchanged, so pending node changes become
    // non-compatible.
    if( Arrays.equals( localConfigDigest, remoteConfigDigest ) )
    {
      String fileName = FileUtil.getNameFromPathNullSafe( path == null ? null : path.toString() );
      if( fileName.equals( CommonsConfigResourceKeys.EXTENSIONS_PROPERTIES.getName() ) )
      {
        // An unchanged extensions.properties means the extensions version did not change.
        processDeferredChecks( false );
      }
      return configVerificationResults;
    }
    try
    {
      // extensions.properties is fully handled there and is never parsed as XML.
      if( handlePropertyFile( configVerificationResults, path, localConfigDigest, remoteConfigDigest ) )
      {
        return configVerificationResults;
      }
      PLXMLParser<PLXMLNode> parser = createMetadataXMLParser();
      // The byte arrays are parsed directly, so they carry the whole file content, not a hash.
      PLXMLNode localDBConfig = parser.parseInputStream( new ByteArrayInputStream( localConfigDigest ), path.toString() );
      PLXMLNode remoteDBConfig = parser.parseInputStream( new ByteArrayInputStream( remoteConfigDigest ), path.toString() );
      // Differing node classes from the metadata node factory mean the root element kind changed,
      // and nothing further is compared.
      if( !localDBConfig.getClass().equals( remoteDBConfig.getClass() ) )
      {
        switchToNonCompatible( configVerificationResults, path, "Entity node type changed" );
        return configVerificationResults;
      }

      // Root attributes get an empty allow-list, so any added, removed or changed root attribute
      // is non-compatible at once, not deferred.
      compareAttributes( configVerificationResults, path, localDBConfig.getQName().getLocalPart(), localDBConfig.getAttributes(), remoteDBConfig.getAttributes(), Collections.emptySet() );

      // Determine which child nodes have changed
      String entityName = getEntityName( path );
      Map<String, List<PLXMLNode>> localChildPartition = partitionChildren( localDBConfig );
      Map<String, List<PLXMLNode>> remoteChildPartition = partitionChildren( remoteDBConfig );
      // The union makes a node type present on one side only still get checked, with an empty list
      // for the other side; for example, typekeys present only locally all count as additions.
      Set<String> nodeTypes = Sets.union( localChildPartition.keySet(), remoteChildPartition.keySet() );
      for( String nodeType : nodeTypes )
      {
        List<PLXMLNode> localEntriesForType = getFromMapOrEmptyList( nodeType, localChildPartition );
        List<PLXMLNode> remoteEntriesForType = getFromMapOrEmptyList( nodeType, remoteChildPartition );
        validateNodeSets( configVerificationResults, path, entityName, nodeType, localEntriesForType, remoteEntriesForType );
      }
    }
    catch( Exception ex )
    {
      // Any exception, including an extensions.properties without '=' or with a non-numeric
      // version, makes the file non-compatible and is logged; on that path handlePropertyFile
      // never reaches processDeferredChecks.
      switchToNonCompatible( configVerificationResults, path, MessageFormat.format( "Unexpected error while parsing: {0}", ex.getMessage() ) );
      PLLoggerCategory.SERVER_ROLLING_UPGRADE.error( "Error processing " + path.getFileName(), ex );
    }
    return configVerificationResults;
  }

  private String getEntityName( Path path )
  {
    // Returns the text before the first '.', so "Contact.eti" gives "Contact"; a name without '.'
    // makes substring throw, which the caller's catch reports.
    String fileName = path.getFileName().toString();
    int i = fileName.indexOf( '.' );
    return fileName.substring( 0, i );
  }

  private boolean handlePropertyFile( ConfigVerificationResults configVerificationResults, Path path, byte[] localConfigDigest, byte[] remoteConfigDigest )
  {
    String fileName = FileUtil.getNameFromPathNullSafe( path == null ? null : path.toString() );
    if( fileName.equals( CommonsConfigResourceKeys.EXTENSIONS_PROPERTIES.getName() ) )
    {
      // Example: local 4 and remote 5 is a downgrade and non-compatible. Local 5 and remote 4 is
      // compatible and marks the version as changed. Equal versions with different bytes are
      // compatible but count as unchanged.
      int local = getExtensionsVersion( localConfigDigest );
      int remote = getExtensionsVersion( remoteConfigDigest );
      if( local < remote )
      {
        processChangeRequestImmediate( configVerificationResults, false, path, MessageFormat.format( EXTENSIONS_CANNOT_BE_DOWNGRADED, local, remote ) );
      }
      else
      {
        processChangeRequestImmediate( configVerificationResults, true, path, "File contents have changed" );
      }
      // This resolves the deferred checks whatever the verdict above.
      processDeferredChecks( local != remote );
      return true;
    }
    else
    {
      return false;
    }
  }

  private int getExtensionsVersion( byte[] digest )
  {
    try
    {
      // Everything after the first '=' is parsed as an int, so " 7\n" after the key gives 7; the
      // file must hold a single key, since any later lines would reach parseInt and make it throw.
      String content = StreamUtil.getContent( StreamUtil.getInputStreamReader( new ByteArrayInputStream( digest ) ) );
      int indexOf = content.indexOf( '=' );
      if( indexOf >= 0 )
      {
        return Integer.parseInt( content.substring( indexOf + 1 ).trim() );
      }
      else
      {
        throw new IllegalStateException( "Expected '=' in extensions.properties file" );
      }
    }
    catch( IOException e )
    {
      throw new UncheckedIOException( e );
    }
  }

  private void processDeferredChecks( boolean didExtensionsVersionChange )
  {
    // Only the first call takes effect; later calls, for example from a second
    // extensions.properties path, are ignored.
    if( _didExtensionsVersionChange == null )
    {
      _didExtensionsVersionChange = didExtensionsVersionChange;
      for( Runnable deferredCheck : _deferredChecks )
      {
        deferredCheck.run();
      }
      _deferredChecks = Collections.emptyList();
    }
  }

  @Override
  public ConfigVerificationResults processLocallyAbsentConfig( ConfigVerificationResults cvr, Path path, byte[] remoteConfigDigest )
  {
    Preconditions.checkNotNull( remoteConfigDigest );
    // A removed file is not a compatible case.
    switchToNonCompatible( cvr, path, "File has been removed" );
    return cvr;
  }

  @Override
  public ConfigVerificationResults processRemotelyAbsentConfig( ConfigVerificationResults cvr, Path path, byte[] localConfigDigest )
  {
    Preconditions.checkNotNull( localConfigDigest );
    // An added file is not a compatible case.
    switchToNonCompatible( cvr, path, "File has been added" );
    return cvr;
  }

  private static List<PLXMLNode> getFromMapOrEmptyList( String key, Map<String, List<PLXMLNode>> map )
  {
    List<PLXMLNode> values = map.get( key );
    return values != null ? values : Collections.emptyList();
  }

  private static String constructName( PLXMLNode node, int index )
  {
    // The key is the name attribute, then iface, then the 1-based position within its type (the
    // third unnamed node is "3"), so position-based keys match nodes only by order.
    String nodeName = node.getAttributeValue( "name" );
    if( nodeName == null )
    {
      nodeName = node.getAttributeValue( "iface" );
      if( nodeName == null )
      {
        nodeName = Integer.toString( index + 1 );
      }
    }
    return nodeName;
  }

  private void validateNodeSets( ConfigVerificationResults cvr, Path path, String entityName, String nodeType, List<PLXMLNode> localNodes, List<PLXMLNode> remoteNodes )
  {
    // Remote nodes are keyed by constructed name, and a duplicate name keeps the last node. Each
    // local match is removed, so the entries left afterwards are remote-only nodes.
    HashMap<NameEnvHashKey, PLXMLNode> remoteHash = new HashMap<>();
    for( int i = 0; i < remoteNodes.size(); i++ )
    {
      PLXMLNode remoteNode = remoteNodes.get( i );
      String name = constructName( remoteNode, i );
      remoteHash.put( new NameEnvHashKey( name ), remoteNode );
    }

    // The same rules apply to every node of this type; getUnchecked rethrows loader failures
    // unchecked.
    UpgradeComparisonRules rules = _rules.getUnchecked( nodeType );
    for( int j = 0; j < localNodes.size(); j++ )
    {
      PLXMLNode localNode = localNodes.get( j );
      NameEnvHashKey nodeKey = new NameEnvHashKey( constructName( localNode, j ) );
      PLXMLNode remoteDB = remoteHash.remove( nodeKey );
      if( remoteDB != null )
      {
        // An attribute change on a matched node is never allowed and is reported at once, not
        // deferred.
        compareAllAttributes( cvr, path, nodeKey.toString(), localNode.getAttributes(), remoteDB.getAttributes() );
        // Children are compared as sets of wrappers, so order and repeated equal children do not
        // count.
        Set<PLXMLNodeWrapper> localDBChildren = createSet( localNode.getChildren() );
        Set<PLXMLNodeWrapper> remoteDBChildren = createSet( remoteDB.getChildren() );
        if( !localDBChildren.equals( remoteDBChildren ) )
        {
          // A child change is compatible only if the rules for this type allow modification and
          // the version changed.
          processChangeRequestPotentiallyDeferred( cvr, rules::isCanModify, path, MessageFormat.format( "Child node change for {0} node {1}", nodeType, nodeKey ) );
        }
      }
      else
      {
        // The tester is evaluated only when the check runs. Example: an added column with
        // nullok="true" and no default, spatial type, autoincrement or localization child is
        // compatible once the version is known to have changed.
        processChangeRequestPotentiallyDeferred( cvr, () -> rules.isCanAdd() && rules.matches( localNode ), path,
          MessageFormat.format( "Local {0} node added and matched criteria for compatibility: {1}", nodeType, nodeKey ),
          MessageFormat.format( "Local {0} node added and did not match criteria for compatibility: {1}", nodeType, nodeKey ) );
        // While the database is starting, record the newly added property in the datamodel change tracker.
        if( DatabaseDependencies.getDatabase().isStarting() && !rules.isDefaultAlwaysFalse() )
        {
          // Types built with defaultAlwaysFalse are never recorded, and the name attribute is used
          // even when the key came from iface or position.
          DatabaseDependencies.getDatabase().getDatamodelChangeTracker().addNewlyAddedProperty( entityName, localNode.getAttributeValue( "name" ) );
        }
      }
    }
    for( NameEnvHashKey remoteKey : remoteHash.keySet() )
    {
      // Remote nodes still left here have no local match and count as removed; each is compatible
      // only if the rules allow removal and the version changed.
      processChangeRequestPotentiallyDeferred( cvr, rules::isCanRemove, path, MessageFormat.format( "Remote {0} node removed: {1}", nodeType, remoteKey ) );
    }
  }

  private void processChangeRequestPotentiallyDeferred( ConfigVerificationResults cvr, BooleanSupplier tester, Path path, String message )
  {
    processChangeRequestPotentiallyDeferred( cvr, tester, path, message, message );
  }

  private void processChangeRequestPotentiallyDeferred( ConfigVerificationResults cvr, BooleanSupplier tester, Path path, String compatibleMessage, String nonCompatibleMessage )
  {
    Runnable runnable = () ->
    {
      // The flag is non-null here, because this runs either directly below once it is set, or from
      // processDeferredChecks after it is assigned. Example: a true tester with a changed version
      // gives compatibleMessage, while a true tester with an unchanged version gives the prefixed
      // non-compatible message.
      if( tester.getAsBoolean() && _didExtensionsVersionChange )
      {
        processChangeRequestImmediate( cvr, true, path, compatibleMessage );
      }
      else
      {
        if( _didExtensionsVersionChange )
        {
          processChangeRequestImmediate( cvr, false, path, nonCompatibleMessage );
        }
        else
        {
          // A datamodel change without an incremented extensions version is never compatible.
          processChangeRequestImmediate( cvr, false, path, MessageFormat.format( EXTENSIONS_PROPERTIES_MUST_CHANGE_FOR_DATAMODEL_ROLLING_UPG, compatibleMessage ) );
        }
      }
    };
    // Checks are queued until the extensions version is known, and run at once afterwards.
    if( _didExtensionsVersionChange == null )
    {
      _deferredChecks.add( runnable );
    }
    else
    {
      runnable.run();
    }
  }

  private void processChangeRequestImmediate( ConfigVerificationResults cvr, boolean isCompat, Path path, String message )
  {
    if( isCompat )
    {
      switchToCompatible( cvr, path, message );
    }
    else
    {
      switchToNonCompatible( cvr, path, message );
    }
  }

  private Map<String, List<PLXMLNode>> partitionChildren( PLXMLNode parent )
  {
    // Direct children are grouped by local element name, for example {column=[c1, c2],
    // typekey=[t1]}, and each list keeps document order, which constructName's positional fallback
    // depends on.
    return parent.getChildren()
      .stream()
      .collect( Collectors.groupingBy( n -> n.getQName().getLocalPart(), HashMap::new, Collectors.toList() ) );
  }

  private void switchToCompatible( ConfigVerificationResults cvr, Path path, String message )
  {
    cvr.switchToCompatibleIfPossible( new ConfigVerificationResults.FileMismatchInfo( path, message, this ) );
  }

  private void compareAllAttributes( ConfigVerificationResults configVerificationResults, Path path, String nodeType, Map<String, String> localAttr, Map<String, String> remoteAttr )
  {
    // Unlike compareAttributes, no keys are exempt here.
    MapDifference<String, String> differences = Maps.difference( localAttr, remoteAttr );
    if( !differences.areEqual() )
    {
      switchToNonCompatible( configVerificationResults, path, toString( nodeType, differences ) );
    }
  }

  private void compareAttributes( ConfigVerificationResults configVerificationResults, Path path, String nodeType, Map<String, String> localAttr, Map<String, String> remoteAttr, Set<String> changedOk )
  {
    // Keys in changedOk are dropped from both sides before diffing; the only call passes an empty
    // set.
    Map<String, String> filteredLocalAttr = Maps.filterKeys( localAttr, key -> !changedOk.contains( key ) );
    Map<String, String> filteredRemoteAttr = Maps.filterKeys( remoteAttr, key -> !changedOk.contains( key ) );
    MapDifference<String, String> differences = Maps.difference( filteredLocalAttr, filteredRemoteAttr );
    if( !differences.areEqual() )
    {
      switchToNonCompatible( configVerificationResults, path, toString( nodeType, differences ) );
    }
  }

  private String toString( String nodeType, MapDifference<String, String> differences )
  {
    // Left is local, labelled as the new schema, and right is remote, labelled as the old schema.
    // Example: local nullok=true against remote nullok=false gives "...:
    // differences={nullok=(true, false)}".
    StringBuilder sb = new StringBuilder( "Unsupported attribute change for " ).append( nodeType ).append( " node" );
    if( !differences.entriesOnlyOnLeft().isEmpty() )
    {
      sb.append( ": only present in new schema=" ).append( differences.entriesOnlyOnLeft() );
    }
    if( !differences.entriesOnlyOnRight().isEmpty() )
    {
      sb.append( ": only present in old schema=" ).append( differences.entriesOnlyOnRight() );
    }
    if( !differences.entriesDiffering().isEmpty() )
    {
      sb.append( ": differences=" ).append( differences.entriesDiffering() );
    }
    return sb.toString();
  }

  private PLXMLParser<PLXMLNode> createMetadataXMLParser()
  {
    // A fresh factory is made for each file and switched to datamodel parsing before the parser is
    // built.
    MetadataNodeFactory nodeFactory = new MetadataNodeFactory();
    nodeFactory.setParsingDatamodel();
    return new PLXMLParser<PLXMLNode>( nodeFactory );
  }

  private static boolean isSpatialType( PLXMLNode node )
  {
    String value = node.getAttributeValue( "type" );
    // Any type value beginning with "spatial" counts, and a missing type does not.
    return value != null && value.startsWith( "spatial" );
  }

  private static boolean hasChildNodeOfType( PLXMLNode parent, String elementName )
  {
    // Only direct children are searched, matched by element name.
    for( PLXMLNode child : parent.getChildren() )
    {
      if( elementName.equals( child.getElementName() ) )
      {
        return true;
      }
    }
    return false;
  }
}
