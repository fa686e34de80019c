package com.elnovio.pl.system.bundle.validation;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.graph.Chain;
import com.elnovio.pl.system.graph.DBLinkFactory;
import com.elnovio.pl.system.graph.Link;
import com.elnovio.pl.system.graph.LinkFactory;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryablePropertyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installs one of these as the graph handed out by DatabaseDependencies; the graph itself is not
 * built until the first query.
 */
public class ValidationTriggerGraphImpl implements ValidationTriggerGraph
{

  public static void init()
  {
    DatabaseDependencies.setValidationTriggerGraph(new ValidationTriggerGraphImpl( new DBLinkFactory() ));
  }

  public static void init( LinkFactory linkFactory )
  {
    DatabaseDependencies.setValidationTriggerGraph(new ValidationTriggerGraphImpl( linkFactory ));
  }


  public ValidationTriggerGraphImpl( LinkFactory linkFactory )
  {
    _linkFactory = linkFactory;
  }

  // Description copied from interface.
  @Override
  public List<Chain> getChainsToTopLevelObjects( IEntityType type )
  {
    // Built once, on the first query; every later call reuses the same map.
    lazyConstructGraph();
    // A type that no chain ends at gets an empty list, never null.
    return _entityTypesToChains.containsKey( type ) ?
           _entityTypesToChains.get( type ) :
           Collections.<Chain>emptyList();
  }


  /**
   * The outer check skips the lock once the map exists. The inner check stops a thread that waited
   * on the lock from building the map a second time.
   */
  private void lazyConstructGraph()
  {
    if( _entityTypesToChains == null )
    {
      synchronized( this )
      {
        if( _entityTypesToChains == null )
        {
          _entityTypesToChains = constructMap( _linkFactory );
          logGraph( _entityTypesToChains );
        }
      }
    }
  }

  /**
   * Constructs the Map that provides the relationship from entity type to chain.
   */
  private Map<IEntityType, List<Chain>> constructMap( LinkFactory linkFactory )
  {
    // maps an entity type to a list of chains that lead to its top-level object.
    Map<IEntityType, List<Chain>> entityMap = new HashMap<IEntityType, List<Chain>>();

    // The chains leading to the unique top-level objects in the system.
    List<Chain> chains = new ArrayList<Chain>();

    // construct all the chains
    for( IEntityType iEntityType : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes() )
    {
      IEntityTypeInternal type = InternalMethods.asIEntityTypeInternal( iEntityType );
      // Only types that are both validatable and validate on commit start chains; every other type
      // can appear only further along a chain.
      if( isGraphRoot( type ) )
      {
        // build all the chains whose ultimate end point is the current root.
        buildChainsFromType( linkFactory, type, chains );
      }
    }

    // Push the chains into the Map so that we have an entity type -> chain(s) relationship.
    // The same chain may occur more than once in the list, so this Set ensures each is visited only once.
    Set<Chain> visitedChanges = new HashSet<Chain>();
    for( Chain chain : chains )
    {
      if( !visitedChanges.contains( chain ) )
      {
        // add the chain to the entity Map, using the last entity in the chain as the key.
        IEntityType endType = chain.getLast().getTargetType();
        // The chain is filed under its end type and under every subtype of that type.
        addChainForType( entityMap, chain, endType );
        visitedChanges.add( chain );
      }
    }

    return entityMap;
  }

  private void logGraph( Map<IEntityType, List<Chain>> graph )
  {
    Logger log = LoggerFactory.getLogger( this.getClass() );
    if( log.isDebugEnabled() )
    {
      SortedMap<String, List<Chain>> sortedMap = new TreeMap<String, List<Chain>>();
      for( Map.Entry<IEntityType, List<Chain>> entry : graph.entrySet() )
      {
        // Keyed by relative name so debug output comes out in alphabetical order.
        sortedMap.put( entry.getKey().getRelativeName(), entry.getValue() );
      }
      log.debug( CollectionUtil.toNewlineDelimitedString( sortedMap ) );
    }
  }

  /**
   * Reads the map directly and does not build it, so the graph must already have been queried.
   */
  public void printGraph()
  {
    SortedMap<String, List<Chain>> sortedMap = new TreeMap<String, List<Chain>>();
    for( Map.Entry<IEntityType, List<Chain>> entry : _entityTypesToChains.entrySet() )
    {
      sortedMap.put( entry.getKey().getRelativeName(), entry.getValue() );
    }
    System.out.print( CollectionUtil.toNewlineDelimitedString( sortedMap ) );
  }

  /**
   * Build a list of chains that lead to the top-level object for the given type.
   * Algorithm is as follows:
   * - For each type t:
   * - For each property pt1 on t of type t1 for which we trigger a validation:
   * - t -> t1
   * - For each property pt1 on t1 of type t2 for which we trigger a validation:
   * - t -> t1 -> t2
   * etc.
   */
  private void buildChainsFromType( LinkFactory linkFactory, IEntityTypeInternal type, List<Chain> chains )
  {
    // Starts with no chain in progress and nothing visited, so every link from the root begins a
    // new chain.
    buildChainsRecursively( linkFactory, type, chains, null, new HashSet<IEntityType>() );
  }

  /**
   * Performs the necessary iteration in order to construct the chains.  Makes sure there are no cycles in the chains by keeping track of
   * previously-visited types.
   *
   * @param linkFactory       the linkFactory
   * @param type              the entity type who's properties we should iterate over.
   * @param chains            the master list of chains, used to keep track of the distinct chains we encounter
   * @param currentChain      the chain in progress, or null when a new chain is to be started.
   * @param visitedTypes      the "visited types" that have been seen while building this chain.  Used to avoid cycles.
   */
  private void buildChainsRecursively( LinkFactory linkFactory, IEntityTypeInternal type, List<Chain> chains, Chain currentChain, Set<IEntityType> visitedTypes )
  {
    // A copy, so sibling branches never see each other's visited types; only the types on this
    // path block cycles.
    Set<IEntityType> newVisitedTypes = new HashSet<IEntityType>( visitedTypes );
    // Root types are recorded, so a subtype and its supertype count as the same node.
    newVisitedTypes.add( type.getRootType() );

    // Properties declared only on subtypes are included, so links that exist only on a subtype
    // still form chains.
    Iterator<IQueryablePropertyInfo> it = getPropertiesFromTypeAndSubtypes( type );
    while( it.hasNext() )
    {
      IQueryablePropertyInfo propertyInfo = it.next();
      if( triggersValidation( propertyInfo ) )
      {
        Link link = linkFactory.createLink( ( IEntityPropertyInfo )propertyInfo );
        IEntityTypeInternal targetType = InternalMethods.asIEntityTypeInternal( link.getTargetType() );
        // Tested against the caller's set, not the new one. A link from a type back to itself is
        // therefore kept once, giving A->A, and is skipped one level deeper.
        if( visitedTypes.contains( targetType.getRootType() ) )
        {
          // we don't want to build any cycles, so if we've seen this type before, just skip it
          continue;
        }
        // A size above 1 means this root was reached through an earlier link. From there, only
        // links to other roots are followed. For roots A and B and a non-root C, A->B is built but
        // A->B->C is not; B->C comes from B's own start.
        if( isGraphRoot( type ) && !isGraphRoot( targetType ) && newVisitedTypes.size() > 1 )
        {
          // We've reached the root of a sub-graph, so don't follow its links to non-root types.
          continue;
        }

        Chain chain;
        if( currentChain == null )
        {
          // This is a brand-new chain.
          chain = linkFactory.createChain( link );
        }
        else
        {
          // We're continuing an existing chain, so add the new link.
          chain = currentChain.cloneChain();
          chain.add( link );
        }
        // Every prefix is recorded, not only complete paths: A->B->C adds both A->B and A->B->C.
        chains.add( chain );

        // process the target type to see what it points to.
        buildChainsRecursively( linkFactory, targetType, chains, chain, newVisitedTypes );
      }
    }
  }

  /**
   * Recursively adds a chain to the given entity Map.
   * <p/>
   * It is basically an iterator down an inheritance tree.  The given chain is added to the map under the given type,
   * and the same chain is added under each of its subtypes.
   */
  private void addChainForType( Map<IEntityType, List<Chain>> entityMap, Chain chain, IEntityType type )
  {
    // get the list of chains for the type
    List<Chain> chainsForType = entityMap.get( type );
    if( chainsForType == null )
    {
      chainsForType = new ArrayList<Chain>();
      entityMap.put( type, chainsForType );
    }
    chainsForType.add( chain );

    // recursively add any chains that have this subtype as their end point.
    List<IEntityType> subtypes = type.getImmediateSubtypes();
    for( IEntityType subtype : subtypes )
    {
      // The same Chain instance is shared by the lists of all these types.
      addChainForType( entityMap, chain, subtype );
    }
  }

  /**
   * Gets a iterator of entity properties from the given entity and all its subtypes.
   */
  private Iterator<IQueryablePropertyInfo> getPropertiesFromTypeAndSubtypes( IEntityType type )
  {
    // The set drops properties seen on both the type and a subtype. Its iteration order is
    // unspecified, so the order of chains within a list can differ between runs.
    Set<IQueryablePropertyInfo> properties = new HashSet<IQueryablePropertyInfo>( type.getTypeInfo_Entity().getProperties() );
    List<IEntityType> allSubtypes = type.getAllSubtypes();
    for( IEntityType allSubtype : allSubtypes )
    {
      properties.addAll( allSubtype.getTypeInfo_Entity().getProperties() );
    }
    return properties.iterator();
  }

  /**
   * Returns true if the given property is a property that triggers validation from some segment of its owning entity to the target entity.
   */
  private boolean triggersValidation( IQueryablePropertyInfo property )
  {
    // Only link and array properties can trigger validation; any other property kind never does.
    return ( property instanceof ILinkPropertyInfo && InternalMethods.asILinkPropInfoInternal( ( ILinkPropertyInfo )property ).triggersValidation() ) ||
           ( property instanceof IArrayPropertyInfo && InternalMethods.asIArrayPropInfoInternal( ( IArrayPropertyInfo )property ).triggersValidation() );
  }

  private boolean isGraphRoot( IEntityTypeInternal type )
  {
    return type.isValidatable() && type.isValidateOnCommit();
  }

  private volatile Map<IEntityType, List<Chain>> _entityTypesToChains = null;
  private LinkFactory _linkFactory = null;

}
