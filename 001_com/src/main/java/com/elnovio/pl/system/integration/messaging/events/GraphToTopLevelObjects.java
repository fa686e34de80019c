/*
 * Builds, once in the constructor, a map from each entity type to the chains of links that reach
 * it from types whose event type fires events, and serves lookups from it for the base graph.
 * Construction runs in a fixed order. First it collects, for each keyable type, the eligible link
 * and array properties of that type and its subtypes. Then it expands each link from a firing type
 * into every chain that does not reuse a link. Finally it files each chain under its last target
 * type and that type's subtypes. The map is only read after construction.
 */
package com.elnovio.pl.system.integration.messaging.events;

import com.elnovio.commons.entity.BeanStatus;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.system.graph.Chain;
import com.elnovio.pl.system.graph.Link;
import com.elnovio.pl.system.graph.LinkFactory;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IEventType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Represents the graph formed by all the links that link back to top-level objects.
 */
class GraphToTopLevelObjects extends TopLevelEntityGraph
{
  // For a given entity type, the Chains (pre-calculated paths) from the entity type to a top-level entity
  private final Map<IEntityType, List<Chain>> _nonTopLevelClassDataToPathsFromTopLevelClassData = new HashMap<IEntityType, List<Chain>>();

  GraphToTopLevelObjects( LinkFactory linkFactory)
  {
    Map<IEntityType, Collection<Link>> linksByOwnerMap = createLinksByOwner( linkFactory );
    Collection<Chain> chains = createChains( linkFactory, linksByOwnerMap );
    createPathsToTopLevelObjects( chains );
  }

  public String toString()
  {
    // TreeMap keys and string-sorted chain lists make the output order independent of HashMap
    // iteration order.
    SortedMap<String, List<Chain>> sortedMap = new TreeMap<String, List<Chain>>();
    for ( Map.Entry<IEntityType, List<Chain>> entry : _nonTopLevelClassDataToPathsFromTopLevelClassData.entrySet() )
    {
      List<Chain> links = new ArrayList<Chain>( entry.getValue() );
      Collections.sort( links, new Comparator<Chain>()
      {
        public int compare(Chain o1, Chain o2)
        {
          return o1.toString().compareTo( o2.toString() );
        }
      });
      sortedMap.put( entry.getKey().getRelativeName(), links );
    }
    return CollectionUtil.toNewlineDelimitedString( sortedMap );
  }

  protected List getChainsToTopLevelObjects( IEntityType nonTopLevelClassData )
  {
    IEventType eventType = nonTopLevelClassData.getEventType();
    // Firing types start chains and never appear as keys, so passing one is rejected instead of
    // quietly returning an empty list.
    if ( eventType.shouldFireEvents() )
    {
      throw new IllegalArgumentException( "getChainsToTopLevelObjects must be called with a non-TopLevelObject class data; got " +
          nonTopLevelClassData );
    }

    List links = _nonTopLevelClassDataToPathsFromTopLevelClassData.get( nonTopLevelClassData );
    // A type that no chain reaches gets an empty list, so callers can iterate without a null
    // check.
    return links == null ? Collections.EMPTY_LIST : links;
  }

  protected boolean isContainerUnmodified( EntityBundle bundle, Key containerId )
  {
    BeanStatus statusInBundle = bundle.getStatusInBundle( containerId );
    // Unmodified means not in the bundle (null status), only read, or updated with no
    // event-relevant field changed; any other status, such as an insert, counts as modified.
    return statusInBundle == null ||
        statusInBundle == BeanStatus.READ ||
        ( statusInBundle == BeanStatus.UPDATE &&
            !EventRelevantFieldsChangedPredicate.getInstance().evaluate( bundle.getBeanInBundle( containerId ) )
        );
  }

  private Map<IEntityType, Collection<Link>> createLinksByOwner( LinkFactory linkFactory )
  {
    Map<IEntityType, Collection<Link>> map = new HashMap<IEntityType, Collection<Link>>();
    for ( IEntityType o : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes() )
    {
      IEntityTypeInternal type = (IEntityTypeInternal) o;
      if ( !type.isKeyable() )
        continue; // Just keyable types make the path
      if (type.isIgnoreForEvents())
      {
        continue; // 'ignoreForEvents' types and their subtypes don't make path
      }
      
      // A set, so a link found through both a type and one of its subtypes is kept once, as judged
      // by Link's equals.
      HashSet<Link> links = new HashSet<Link>();
      addLinksFromType(links, linkFactory, type);
      for ( IEntityType subtype : type.getAllSubtypes() )
        addLinksFromType(links, linkFactory, subtype);
      
      // Each key holds links from the type and all its subtypes, so a chain that reaches a
      // supertype can continue through properties declared on subtypes.
      map.put( type, links );
    }

    return map;
  }

  private void addLinksFromType(HashSet<Link> links, LinkFactory linkFactory, IEntityType type) {
    for ( IEntityPropertyInfo property : EntityUtil.getEntityProperties(type))
      if ( includeProperty( property ) )
        links.add( linkFactory.createLink( property ) );
  }
  
  private boolean includeProperty( IEntityPropertyInfo property )
  {
    boolean result;
    if ( property.isLink() )
    {
      ILinkPropInfoInternal fk = (ILinkPropInfoInternal) property.asLink();
      // Excluding targets that fire events means a chain never passes through another firing type.
      result = !fk.isIgnoreForEvents() &&
          !fk.hasAssociatedArrays() && // there's an array with an InverseArrayMember mapped to the FK
          !fk.isVirtual() &&
          !fk.isEffDated() &&
          isLegalTargetType( (IEntityTypeInternal) fk.getFeatureType() );
    }
    else if ( property.isArray() )
    {
      IArrayPropInfoInternal array = property.asArray();
      result = !array.isIgnoreForEvents() &&
          !array.isEffDated() &&
          isLegalTargetType( (IEntityTypeInternal) array.getComponentEntityType() );
    }
    else
    {
      // Properties that are neither links nor arrays never become edges.
      result = false;
    }
    return result;
  }

  private boolean isLegalTargetType( IEntityTypeInternal targetType )
  {
    return !targetType.getEventType().shouldFireEvents() && !targetType.isIgnoreForEvents();
  }

  private void createPathsToTopLevelObjects( Collection<Chain> chains )
  {
    for ( Chain chain : chains )
    {
      IEntityType targetType = chain.getLast().getTargetType();
      // A chain ending at a supertype is also filed under every subtype, since a subtype bean can
      // sit at that end.
      addChainToType( chain, targetType );
      for ( IEntityType subtype : targetType.getAllSubtypes() )
        addChainToType( chain, subtype );
    }
  }

  private void addChainToType( Chain chain, IEntityType targetType )
  {
    List<Chain> chainsToType = _nonTopLevelClassDataToPathsFromTopLevelClassData.get( targetType );
    if ( chainsToType == null )
    {
      chainsToType = new ArrayList<Chain>();
      _nonTopLevelClassDataToPathsFromTopLevelClassData.put( targetType, chainsToType );
    }
    chainsToType.add( chain );
  }

  // Scan for all chains that start at a top-level object and follow links from there
  private Collection<Chain> createChains( LinkFactory linkFactory, Map<IEntityType, Collection<Link>> linksByOwnerMap )
  {
    HashSet<Chain> chains = new HashSet<Chain>();
    for ( Map.Entry<IEntityType, Collection<Link>> entry : linksByOwnerMap.entrySet() )
    {
      IEntityType type = entry.getKey();
      if ( type.getEventType().shouldFireEvents() )
      {
        for (Link link : entry.getValue())
        {
          Chain chain = linkFactory.createChain( link );
          buildChains( chain, chains, linksByOwnerMap );
        }
      }
    }
    return chains;
  }

  private void buildChains( Chain chain, Collection<Chain> chains, Map<IEntityType, Collection<Link>> linksByOwnerMap )
  {
    // Every prefix is stored, not only maximal chains; with links A to B and B to C this stores
    // both [A to B] and [A to B, B to C].
    chains.add( chain );
    Collection<Link> linksFromTarget = linksByOwnerMap.get( chain.getLast().getTargetType() );
    // A target type with no entry in the owner map, such as a non-keyable one, stops construction
    // here rather than being skipped.
    if ( linksFromTarget == null )
      throw new IllegalStateException( "No links found for target type of chain " + chain );

    for (Link link : linksFromTarget)
    {
      // Refusing a link already on the chain breaks cycles, so the recursion ends.
      if ( !chain.hasLink( link ) )
      {
        // Cloning leaves the parent chain, already stored in the set, unchanged for its sibling
        // extensions.
        Chain subChain = chain.cloneChain().add( link );
        buildChains( subChain, chains, linksByOwnerMap );
      }
    }
  }


}
