/*
 * Builds an index from each entity type that does not fire events to every chain of links that
 * reaches it from a type that does fire events (a top-level object). Construction runs in three
 * steps: collect the event-relevant foreign-key and array links owned by each keyable type and its
 * subtypes, walk depth-first from each top-level type's links to list every chain, then file each
 * chain under its final target type and every subtype of that type. The index is written only
 * during construction; afterwards it is read through an unmodifiable view or by per-type lookup.
 * The class also decides whether a container in a bundle counts as unchanged.
 */
package com.elnovio.pl.system.integration.messaging.events;

import com.elnovio.commons.entity.BeanStatus;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.system.graph.Chain;
import com.elnovio.pl.system.graph.Link;
import com.elnovio.pl.system.graph.DBLinkFactory;
import com.elnovio.pl.system.graph.LinkFactory;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IEventType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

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

public class GraphToTopLevelObjects extends TopLevelEntityGraph {

  /**
   * Keys are the target type of each chain's last link plus each subtype of that target, so one
   * chain instance can sit under several keys.
   */
  private final Map<IEntityType, List<Chain>> _nonTopLevelClassDataToPathsFromTopLevelClassData = new HashMap<>();

  /**
   * Builds the index from the links of the database's data model.
   */
  public static GraphToTopLevelObjects create() {
    return new GraphToTopLevelObjects(new DBLinkFactory());
  }

  /**
   * The steps must run in this order, because chains are built from the owner map and the index is
   * built from the chains.
   */
  GraphToTopLevelObjects(LinkFactory linkFactory) {
    Map<IEntityType, Collection<Link>> linksByOwnerMap = createLinksByOwner(linkFactory);
    // This step is also responsible for performing cyclic graph resolution
    Collection<Chain> chains = createChains(linkFactory, linksByOwnerMap);
    createPathsToTopLevelObjects(chains);
  }

  @Override
  public String toString() {
    // Sort type keys and chains lexicographically for readability.
    SortedMap<String, List<Chain>> sortedMap = new TreeMap<String, List<Chain>>();
    // Keys become relative type names and each chain list is copied and sorted by its string form,
    // so the internal lists are left in their original order.
    for (Map.Entry<IEntityType, List<Chain>> entry: _nonTopLevelClassDataToPathsFromTopLevelClassData.entrySet()) {
      List<Chain> links = new ArrayList<Chain>(entry.getValue());
      Collections.sort(links, new Comparator<Chain>() {
        @Override
        public int compare(Chain o1, Chain o2) {
            return o1.toString().compareTo(o2.toString());
        }
      });
      sortedMap.put(entry.getKey().getRelativeName(), links);
    }
    return CollectionUtil.toNewlineDelimitedString(sortedMap);
  }

  public Map<IEntityType, List<Chain>> getNonTopLevelClassDataToPathsFromTopLevelClassData() {
    // Only the map is read-only; the chain lists it returns are the live internal lists.
    return Collections.unmodifiableMap(_nonTopLevelClassDataToPathsFromTopLevelClassData);
  }

  @Override
  public List<Chain> getChainsToTopLevelObjects(IEntityType nonTopLevelClassData) {
    IEventType eventType = InternalMethods.asIEntityTypeInternal(nonTopLevelClassData).getEventType();
    // Top-level types are never stored as keys, because isLegalTargetType rejects them as link
    // targets, so asking for one is refused.
    if (eventType.shouldFireEvents()) {
      throw new IllegalArgumentException("getChainsToTopLevelObjects must be called with a non-TopLevelObject " +
          "class data; got " + nonTopLevelClassData);
    }

    List<Chain> links = _nonTopLevelClassDataToPathsFromTopLevelClassData.get(nonTopLevelClassData);
    // A type that no top-level object can reach gives an empty immutable list rather than null.
    return links == null ? Collections.<Chain>emptyList() : links;
  }

  @Override
  protected boolean isContainerUnmodified(Bundle bundle, Key containerId) {
    BeanStatus statusInBundle = InternalMethods.asBundleInternal(bundle).getStatusInBundle(containerId);
    // Because && binds tighter than ||, the event-relevant-fields predicate is checked only for
    // UPDATE; no status or READ counts as unmodified, and any other status counts as modified.
    return statusInBundle == null ||
           statusInBundle == BeanStatus.READ ||
           statusInBundle == BeanStatus.UPDATE &&
           !EventRelevantFieldsChangedPredicate.getInstance().evaluate(InternalMethods.asBundleInternal(bundle).getBeanInBundle(containerId));
  }

  private Map<IEntityType, Collection<Link>> createLinksByOwner(LinkFactory linkFactory) {
    final Map<IEntityType, Collection<Link>> map = new HashMap<IEntityType, Collection<Link>>();
    for (IEntityType entityType : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes()) {
      IEntityTypeInternal type = InternalMethods.asIEntityTypeInternal(entityType);
      // Only keyable types not ignored for events become owners, and the links of all their
      // subtypes are merged into the supertype's set, so a chain reaching a supertype can continue
      // through a link declared on a subtype.
      if (type.isKeyable() && !type.isIgnoreForEvents()) {
        final HashSet<Link> links = new HashSet<Link>();
        addLinksFromType(links, linkFactory, type);
        for (IEntityType subtype : type.getAllSubtypes()) {
          addLinksFromType(links, linkFactory, subtype);
        }
        map.put(type, links);
      }
    }
    return map;
  }

  private void addLinksFromType(HashSet<Link> links, LinkFactory linkFactory, IEntityType type) {
    for (IEntityPropertyInfo property : EntityUtil.getEntityProperties(type)) {
      if (includeProperty(property)) {
        links.add(linkFactory.createLink(property));
      }
    }
  }

  /**
   * A foreign key is kept only when it is not ignored for events, has no event-relevant associated
   * array, is not virtual, is not effective-dated and points to a legal target type; an array must
   * pass the same ignore, effective-date and target checks; every other property is left out.
   */
  private boolean includeProperty(IEntityPropertyInfo property) {
    boolean result;
    if (InternalMethods.asIQueryablePropertyInfoInternal(property).isLink()) {
      ILinkPropInfoInternal fk = InternalMethods.asIEntityPropInfoInternal(property).asLink();
      result = !fk.isIgnoreForEvents() && !hasAssociatedArrayForLink(fk) && !fk.isVirtual()
               && !fk.isEffDated() && isLegalTargetType(InternalMethods.asIEntityTypeInternal((IEntityType) fk.getFeatureType()));
    } else if (InternalMethods.asIQueryablePropertyInfoInternal(property).isArray()) {
      IArrayPropInfoInternal array = InternalMethods.asIEntityPropInfoInternal(property).asArray();
      result = !array.isIgnoreForEvents() && !array.isEffDated() && isLegalTargetType(InternalMethods.asIEntityTypeInternal(array.getComponentEntityType()));
    } else {
      result = false;
    }
    return result;
  }

  /**
   * Returns whether this link has an associated array that matters for events: any associated array that is
   * not a one-to-one array, or a one-to-one array whose one-to-one link is not ignored for events.
   */
  private boolean hasAssociatedArrayForLink(ILinkPropInfoInternal fk) {
    boolean hasAssociatedArray = false;
    if (fk.hasAssociatedArrays()) {
      List<? extends IArrayPropertyInfo> associatedArrays = fk.getAssociatedArrays();
      for (IArrayPropertyInfo arrayPropertyInfo : associatedArrays) {
        if (InternalMethods.asIArrayPropInfoInternal(arrayPropertyInfo).isOneToOneArray()) {
          if (!InternalMethods.asILinkPropInfoInternal(InternalMethods.asIArrayPropInfoInternal(arrayPropertyInfo).asOneToOneLink()).isIgnoreForEvents()) {
            hasAssociatedArray = true;
            break;
          }
        } else {
          hasAssociatedArray = true;
          break;
        }
      }
    }
    return hasAssociatedArray;
  }

  /**
   * A legal target neither fires events nor is ignored for events, so no chain ever passes through
   * another top-level object.
   */
  private boolean isLegalTargetType(IEntityTypeInternal targetType) {
    return !targetType.getEventType().shouldFireEvents() &&
           !targetType.isIgnoreForEvents();
  }

  private void createPathsToTopLevelObjects(Collection<Chain> chains) {
    for (Chain chain : chains) {
      // A chain is filed by the type it ends at, which is the type the chain leads to from its
      // top-level source.
      IEntityType targetType = chain.getLast().getTargetType();
      addChainToType(chain, targetType);
      for (IEntityType subtype : targetType.getAllSubtypes()) {
        addChainToType(chain, subtype);
      }
    }
  }

  private void addChainToType(Chain chain, IEntityType targetType) {
    List<Chain> chainsToType = _nonTopLevelClassDataToPathsFromTopLevelClassData.get(targetType);
    if (chainsToType == null) {
      chainsToType = new ArrayList<Chain>();
      _nonTopLevelClassDataToPathsFromTopLevelClassData.put(targetType, chainsToType);
    }
    chainsToType.add(chain);
  }

  private Collection<Chain> createChains(LinkFactory linkFactory, Map<IEntityType, Collection<Link>> linksByOwnerMap) {
    final HashSet<Chain> chains = new HashSet<Chain>();
    for (Map.Entry<IEntityType, Collection<Link>> entry : linksByOwnerMap.entrySet()) {
      IEntityType type = entry.getKey();
      // Only top-level types seed chains, one single-link chain for each of their links.
      if (InternalMethods.asIEntityTypeInternal(type).getEventType().shouldFireEvents()) {
        for (Link link : entry.getValue()) {
          Chain chain = linkFactory.createChain(link);
          buildChains(chain, chains, linksByOwnerMap);
        }
      }
    }
    return chains;
  }

  private void buildChains(Chain chain, Collection<Chain> chains, Map<IEntityType, Collection<Link>> linksByOwnerMap) {
    // Every prefix is recorded, not only the longest chains; with top-level A linking to B and B
    // linking to C, both A→B and A→B→C are added, and they are filed under B and C.
    chains.add(chain);

    // Each link target is expected to own a set of links; if a target has none, construction fails
    // with IllegalStateException.
    Collection<Link> linksFromTarget = linksByOwnerMap.get(chain.getLast().getTargetType());
    if (linksFromTarget == null) {
      // This should never happen because all links go from one entity to another.
      throw new IllegalStateException("No links found for target type of chain " + chain);
    }
    for (Link link : linksFromTarget) {
      // Links that chain.hasLink already reports are skipped, which keeps recursion from looping
      // around cycles in the model.
      if (!chain.hasLink(link)) {
        // Each branch extends its own clone, so sibling branches never change the same chain.
        Chain subChain = chain.cloneChain().add(link);
        buildChains(subChain, chains, linksByOwnerMap);
      }
    }
  }
}
