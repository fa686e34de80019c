package com.elnovio.pl.system.bundle.validation;

import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.logging.Logger;
import com.elnovio.logging.LoggerFactory;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.graph.Chain;
import com.elnovio.pl.system.graph.DBLinkFactory;
import com.elnovio.pl.system.graph.Link;
import com.elnovio.pl.system.graph.LinkFactory;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;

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

/**
 * Implementation of validation trigger graph
 */
public class ValidationTriggerGraphImpl implements ValidationTriggerGraph {

  /**
   * Creates a graph that builds its links and chains with the given factory
   */
  public ValidationTriggerGraphImpl(LinkFactory linkFactory) {
    // The constructor only stores the factory and reads no metadata; the map is built on the first
    // query.
    _linkFactory = linkFactory;
  }

  /**
   * Return chains to top level objects for a given entity type, or an empty list if none
   */
  @Override
  public List getChainsToTopLevelObjects(IEntityType entityType) {
    lazyConstructGraph();

    // For a mapped type this is the map's own list, so changes a caller makes to it show up in
    // later results. Unmapped types get the shared immutable empty list.
    if (_entityTypesToChains.containsKey(entityType)) {
      return (List) _entityTypesToChains.get(entityType);
    } else {
      return Collections.EMPTY_LIST;
    }
  }

  /**
   * Lazy construction of full graph, happens at most once per lifetime of graph
   */
  private void lazyConstructGraph() {
    // The outer check skips locking once the map exists. The inner check keeps a second thread
    // that waited on the lock from building it again.
    if (_entityTypesToChains == null) {
      synchronized (this) {
        if (_entityTypesToChains == null) {
          // Logging runs once, inside the lock, right after the only build.
          _entityTypesToChains = constructMap(_linkFactory);
          logGraph(_entityTypesToChains);
        }
      }
    }
  }

  /**
   * Create map optimized for efficient searches
   */
  private Map constructMap(LinkFactory linkFactory) {
    Map entityMap = new HashMap();
    List chains = new ArrayList();

    // construct chains from each graph root type
    Iterator it = MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes().iterator();
    while (it.hasNext()) {
      IEntityTypeInternal type = (IEntityTypeInternal) it.next();
      // Chains start only at graph roots; other types are reached only as link targets.
      if (isGraphRoot(type)) {
        buildChainsFromType(linkFactory, type, chains);
      }
    }
    // for more efficiency when mapping entity types to chains, create a map where the key
    // is an IEntityType and the value is a List<Chain>
    Set<Chain> visitedChanges = new HashSet<Chain>();
    // Equal chains can be produced more than once; the visited set maps each distinct chain only
    // once per type.
    for (int i = 0; i < chains.size(); i++) {
      Chain chain = (Chain) chains.get(i);

      // skip duplicates
      if (visitedChanges.contains(chain)) {
        continue;
      }

      // A chain is filed under the type its last link points to, so a type's list holds the chains
      // ending at it.
      IEntityType endType = chain.getLast().getTargetType();

      // the end type should be mapped to this chain, as well as all its subtypes
      addChainForType(entityMap, chain, endType);

      visitedChanges.add(chain);
    }
    return entityMap;
  }

  /**
   * Write graph to system log
   */
  private void logGraph(Map graph) {
    Logger log = LoggerFactory.getInstance().getLogger(getClass());
    if (log.isDebugEnabled()) {
      // entity types are not  deliberately put in sorted order at this point, so create a TreeMap
      SortedMap sortedMap = new TreeMap();
      // Keyed by relative name so the debug output comes out alphabetical.
      for (Iterator iter = graph.entrySet().iterator(); iter.hasNext();) {
        Map.Entry entry = (Map.Entry) iter.next();
        sortedMap.put(((IEntityType) entry.getKey()).getRelativeName(), entry.getValue());
      }

      log.debug(CollectionUtil.toNewlineDelimitedString(sortedMap));
    }
  }

  /**
   * Write graph to sysout
   */
  public void printGraph() {
    // entity types are not  deliberately put in sorted order at this point, so create a TreeMap
    SortedMap sortedMap = new TreeMap();
    // This reads the map as already built; it does not trigger construction.
    for (Iterator iter = _entityTypesToChains.entrySet().iterator(); iter.hasNext();) {
      Map.Entry entry = (Map.Entry) iter.next();
      sortedMap.put(((IEntityType) entry.getKey()).getRelativeName(), entry.getValue());
    }

    System.out.print(CollectionUtil.toNewlineDelimitedString(sortedMap));
  }

  /**
   * Starting at some top level type, build all the possible chains it can traverse
   */
  private void buildChainsFromType(LinkFactory linkFactory, IEntityTypeInternal type, List chains) {
    // Each root starts with no chain and an empty visited set.
    buildChainsRecursively(linkFactory, type, chains, null, new HashSet());
  }

  /**
   * Build all possible chains starting from any top-level entity type
   */
  private void buildChainsRecursively(LinkFactory linkFactory, IEntityTypeInternal type,
                                      List chains, Chain currentChain, Set visitedTypes)
  {
    // make sure a copy is done of visitedTypes, because it shouldn't be modified, even in the recursive calls

    // note that other clones in this method are NOT necessary, because the clones created will
    // not be modified in the recursive calls
    Set newVisitedTypes = new HashSet(visitedTypes);

    // use the root type for uniformity even if 'type' may be a subtype -- if root type already visited,
    // skip it
    newVisitedTypes.add(type.getRootType());

    // find all valid properties on this type
    Iterator it = getPropertiesFromTypeAndSubtypes(type);
    while (it.hasNext()) {
      IPropertyInfo propertyInfo = (IPropertyInfo) it.next();
      if (triggersValidation(propertyInfo)) {
        Link link = linkFactory.createLink((IEntityPropertyInfo) propertyInfo);
        IEntityTypeInternal targetType = (IEntityTypeInternal) link.getTargetType();

        // skip if we've already been to the target type
        if (visitedTypes.contains(targetType.getRootType())) {
          continue;
        }

        // From a graph root, a non-root target is only followed on the initial call.
        if (isGraphRoot(type) && !isGraphRoot(targetType) && (newVisitedTypes.size() > 1)) {
          continue;
        }

        Chain chain = null;
        if (currentChain == null) {
          // Deeper links extend a clone, so the parent chain already stored in chains keeps its
          // shorter path.
          chain = linkFactory.createChain(link);
        } else {

          chain = (Chain) currentChain.cloneChain();
          chain.add(link);
        }

        // Every prefix is recorded, not only full paths: A->B and A->B->C both land in chains.
        chains.add(chain);

        // The recursion ends because each level adds a root type and links into visited root types
        // are skipped.
        buildChainsRecursively(linkFactory, targetType, chains, chain, newVisitedTypes);
      }
    }
  }

  /**
   * Add the chain to the entity map for the given entity type.
   */
  private void addChainForType(Map entityMap, Chain chain, IEntityType type) {
    // A type's list is created when its first chain arrives.
    List chainsForType = (List) entityMap.get(type);
    if (chainsForType == null) {
      chainsForType = new ArrayList();
      entityMap.put(type, chainsForType);
    }

    chainsForType.add(chain);

    // recursively map the chain to the immediate subtypes, which covers indirect subtypes as well
    List subtypes = type.getImmediateSubtypes();
    for (int i = 0; i < subtypes.size(); i++) {
      addChainForType(entityMap, chain, (IEntityType) subtypes.get(i));
    }

  }

  /**
   * Convenience method that collects set of properties from a type and all its subtypes
   */
  private Iterator getPropertiesFromTypeAndSubtypes(IEntityType type) {
    // Properties shared by several subtypes appear once. The set's iteration order is not fixed,
    // so neither is the order of the built chains.
    Set properties = new HashSet(type.getTypeInfo().getProperties());

    List allSubtypes = type.getAllSubtypes();
    for (int i = 0; i < allSubtypes.size(); i++) {
      IEntityType entityIntrinsicType = (IEntityType) allSubtypes.get(i);
      properties.addAll(entityIntrinsicType.getTypeInfo().getProperties());
    }

    return properties.iterator();
  }

  /**
   * Whether a property is a link or array property that triggers validation
   */
  private boolean triggersValidation(IPropertyInfo property) {
    return (((property instanceof ILinkPropInfoInternal) && ((ILinkPropInfoInternal) property).triggersValidation())
            || ((property instanceof IArrayPropInfoInternal) && ((IArrayPropInfoInternal) property).triggersValidation()));
  }

  /**
   * Whether an entity type is a graph root: validatable, and validate on commit
   */
  private boolean isGraphRoot(IEntityTypeInternal type) {
    return (type.isValidatable() && type.isValidateOnCommit());
  }

  /**
   * Null until the first query, then maps IEntityType to a List of Chain.
   */
  private volatile Map _entityTypesToChains = null;

  private LinkFactory _linkFactory = null;

  /**
   * Registers a new graph with the database dependencies
   */
  public static void init() {
    // Registers a graph that uses database-backed links.
    DatabaseDependencies.setValidationTriggerGraph(new ValidationTriggerGraphImpl(new DBLinkFactory()));
  }

  /**
   * Same as init(), but with the caller's link factory.
   */
  public static void init(LinkFactory linkFactory) {
    DatabaseDependencies.setValidationTriggerGraph(new ValidationTriggerGraphImpl(linkFactory));
  }

}
