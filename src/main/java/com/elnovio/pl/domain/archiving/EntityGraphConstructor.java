/*
 * Builds the entity graph used for archiving by walking ownership links from a root entity type,
 * then decides which in-graph types are overlap tables, and collects localized problem messages
 * along the way. A recursive depth-first walk fills a name-keyed map of included entity infos. It
 * follows owned-child links and pulls in the subtypes of each included type. It skips the excluded
 * root-info type, effdated children owned by non-effdated owners, and edge tables that would close
 * an ownership cycle. The overlap pass runs on the finished map: it starts from in-graph types
 * referenced from outside, widens the set forward along references and backward to in-graph
 * referencing types, then narrows it by repeated filtering until a pass leaves its size unchanged.
 * One GraphIssues object is shared by every step, and some issue categories are only recorded
 * while earlier ones are still empty, so the order of the passes decides which messages appear.
 */
package com.elnovio.pl.domain.archiving;

import com.google.common.base.Joiner;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.util.io.CheckedPrintWriter;

import entity.Extractable;
import entity.OverlapTable;

import gw.api.locale.DisplayKey;
import gw.api.util.TypeUtil;
import gw.entity.IEntityType;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Constructs an entity graph from a domain graph support section.
 */
class EntityGraphConstructor {

  /**
   * Get the {@link IEntityType} name for the given {@link EntityInfo}.
   *
   * @param entityInfo entity info for which to return the name
   * @return name for the given entity info
   */
  static String getEntityName(final EntityInfo entityInfo) {
    return getEntityName(entityInfo.getEntityType());
  }

  /**
   * Get the {@link IEntityType} name for the given entity type.
   *
   * @param entityType entity type for which to return the name
   * @return name for the given entity type
   */
  static String getEntityName(final IEntityType entityType) {
    // Entity names are the keys of the in-graph map, so most membership tests in this class go
    // through this name rather than through EntityInfo equality.
    return entityType.getName();
  }

  /**
   * Construct an entity graph for the given domain graph.
   * <p>
   * Traverse the domain graph support beginning with the given root type and include all the children owned by that type
   * as well as any descendants from those children. Any entity which is already in the graph or is excluded will be skipped.
   * <p>
   * Subtype formation: When an entity type is added to the graph its subtypes are also added. The subtypes are in-graph as
   * are all of the subtype's owned-children. No parent types are added to the graph.
   * <p>
   * Overlap table formation: In-graph types referenced by types outside the graph are identified as root OverlapTables.
   * In-graph types referenced by them, and in-graph types referencing any of them, are potential OverlapTables. The set
   * is then filtered until it no longer changes.
   *
   * @param domainGraphSupport domain graph support to include in the entity graph
   * @return entity graph referencing all of the available entity types in the domain graph
   */
  public static EntityGraph constructDomainGraph(final DomainGraphSupport domainGraphSupport) {
    try {
      // The finally block below pairs with this banner, so the closing banner is logged even when
      // construction throws.
      log(String.format("***** Domain graph: Constructing %s domain graph *****", domainGraphSupport.getDomainGraphName()));

      final IEntityType rootInfoType = domainGraphSupport.getRootInfoType();
      // Only checked when assertions are enabled; the overlap pass later calls equals on this type
      // when it skips neighbours.
      assert rootInfoType != null;

      final IEntityType rootType = domainGraphSupport.getRootType();

      final Set<EntityInfo> toExclude;
      // When the root-info type differs from the root type, its entity info is the only excluded
      // entry, so the walk never enters it even if some in-graph type owns it. When the two are
      // equal, nothing is excluded and the root itself can be added.
      if (rootInfoType.equals(rootType)) {
        toExclude = Collections.emptySet();
      } else {
        toExclude = Collections.singleton(domainGraphSupport.getEntityInfo(rootInfoType));
      }
      final GraphIssues graphIssues = new GraphIssues(domainGraphSupport.getDomainGraphName());
      final Map<String, EntityInfo> mapByEntityName = new HashMap<>();
      final EntityInfo entityInfo = domainGraphSupport.getEntityInfo(rootType);
      // The map is still empty here, so this only skips the walk when the root's info is in the
      // exclusion set; the graph then stays empty and the overlap pass finds nothing.
      if (!isEntityVisitedOrExcludedFromTraverse(toExclude, mapByEntityName, entityInfo)) {
        log("Adding ", getEntityName(entityInfo), " as root to the domain graph");
        // The root is entered with a null owner link, so it is never checked for Extractable.
        traverseGraph(domainGraphSupport, toExclude, mapByEntityName, entityInfo, null, graphIssues);
      }

      // Must run after the walk has finished, because every overlap test asks whether a type, its
      // supertypes or its subtypes are already in the completed map.
      final Set<EntityInfo> overlapTables = identifyOverlapTables(domainGraphSupport, mapByEntityName, rootInfoType, rootType, graphIssues);
      // The map values are copied into a HashSet so the containment test uses hashing instead of a
      // linear scan of the values collection.
      assert new HashSet<>(mapByEntityName.values()).containsAll(overlapTables);

      // The map and the overlap set are wrapped as read-only views, and the issue list is rendered
      // once at this point; nothing records issues after this call.
      return new EntityGraph(domainGraphSupport, rootInfoType, new IEntityType[]{rootType}, Collections.unmodifiableMap(mapByEntityName), Collections.unmodifiableSet(overlapTables), graphIssues.getGraphIssues());
    } finally {
      log(String.format("***** Domain graph: Done constructing %s domain graph *****", domainGraphSupport.getDomainGraphName()));
    }
  }

  /**
   * Depth-first and recursive: the entity is put into the map before any child is visited, so a
   * later link back to it is treated as visited and ownership cycles end. Owned children are
   * walked first, then subtypes, and recursion depth grows with the length of the ownership chain.
   */
  private static void traverseGraph(final DomainGraphSupport domainGraphSupport, final Set<EntityInfo> toExclude, final Map<String, EntityInfo> mapByEntityName,
                                    final EntityInfo entityInfo, final EntityLinkInfo ownerLinkInfo, final GraphIssues graphIssues) {
    // add in-graph entity types to appropriate maps
    addInGraphEntityType(mapByEntityName, entityInfo, ownerLinkInfo, graphIssues);

    // The three skip tests short-circuit in order. A link-based effdated issue is therefore only
    // recorded for children not already visited or excluded. The edge-table test, which may add
    // the edge table itself, only runs for links that passed the effdated rule.
    for (final EntityLinkInfo entityLinkInfo : entityInfo.getLinksToOwnedChildren()) {
      final EntityInfo childEntityInfo = entityLinkInfo.getChild();
      if (isEntityVisitedOrExcludedFromTraverse(toExclude, mapByEntityName, childEntityInfo)
          || isEntityExcludedByLinkFromTraverse(entityLinkInfo, graphIssues)
          || isEdgeTableTypeFormingOwnershipCycle(entityInfo, mapByEntityName, childEntityInfo, entityLinkInfo, graphIssues)) {
        continue;
      }
      log("Adding ", getEntityName(childEntityInfo.getEntityType()), " to graph through link ", entityLinkInfo.getPropertyInfo().getDisplayName(),
          " to ", entityLinkInfo.getLinkTo().getEntityType().getDisplayName(), " on ", entityLinkInfo.getLinkFrom().getEntityType().getDisplayName());
      traverseGraph(domainGraphSupport, toExclude, mapByEntityName, childEntityInfo, entityLinkInfo, graphIssues);
    }

    // Subtypes are entered with a null owner link, so addInGraphEntityType skips the Extractable
    // check for them, while their own owned children are still walked. Subtypes already reached
    // through ownership are skipped by the visited test.
    for (final IEntityType subtype : entityInfo.getEntityType().getAllSubtypes()) {
      final String subtypeEntityName = getEntityName(subtype);
      // The subtype's info comes from domainGraphSupport because the current entity's links only
      // describe the supertype.
      final EntityInfo subtypeEntityInfo = domainGraphSupport.getEntityInfo(subtype);
      if (isEntityVisitedOrExcludedFromTraverse(toExclude, mapByEntityName, subtypeEntityInfo)) {
        continue;
      }
      log("Adding ", subtypeEntityName, " to graph because it is a subtype of ", entityInfo.getEntityType().getDisplayName());
      traverseGraph(domainGraphSupport, toExclude, mapByEntityName, subtypeEntityInfo, null, graphIssues);
    }
  }

  /**
   * Extractable issues are recorded only for entities reached through an owner link; the root and
   * subtype entries are never checked. put replaces any entry with the same name, so callers test
   * membership before calling.
   */
  private static void addInGraphEntityType(final Map<String, EntityInfo> mapByEntityName, final EntityInfo entityInfo, final EntityLinkInfo ownerLinkInfo,
                                           final GraphIssues graphIssues) {
    final String entityName = getEntityName(entityInfo);
    if (ownerLinkInfo != null) {
      final IEntityType entityType = entityInfo.getEntityType();
      // Example: a non-Extractable child reached through link L1 gets a list [L1] under its type;
      // reaching another non-Extractable entity of that same type through L2 appends to make [L1,
      // L2].
      if (!TypeUtil.isNominallyOrStructurallyAssignable(Extractable.TYPE.get(), entityType)) {
        final Map<IEntityType, List<EntityLinkInfo>> inGraphLinksByType;
        // Edge table types go to their own map so the final report can word their message
        // differently.
        if (!InternalMethods.asIEntityTypeInternal(entityType).isEdgeTableType()) {
          inGraphLinksByType = graphIssues.inGraphNotExtractable;
        } else {
          inGraphLinksByType = graphIssues.edgeTableInGraphNotExtractable;
        }
        final List<EntityLinkInfo> linkInfos;
        // Get-or-create of the per-type list; the same pattern is repeated for every issue map in
        // this class.
        if (inGraphLinksByType.containsKey(entityType)) {
          linkInfos = inGraphLinksByType.get(entityType);
        } else {
          linkInfos = new ArrayList<>();
          inGraphLinksByType.put(entityType, linkInfos);
        }
        linkInfos.add(ownerLinkInfo);
      }
    }
    mapByEntityName.put(entityName, entityInfo);
  }

  /**
   * The visited test by name runs first and logs nothing, so only entities that are new and
   * excluded produce the skip line. Exclusion compares EntityInfo objects, while visited compares
   * names.
   */
  private static boolean isEntityVisitedOrExcludedFromTraverse(final Set<EntityInfo> toExclude, final Map<String, EntityInfo> mapByEntityName, final EntityInfo entityInfo) {
    if (mapByEntityName.containsKey(getEntityName(entityInfo))) {
      return true;
    }
    if (!toExclude.contains(entityInfo)) {
      return false;
    }
    log("Skipping ", getEntityName(entityInfo), " because it is excluded.");
    return true;
  }

  /**
   * Returns true, and so blocks the link, only when the owner is neither effdated nor an effdated
   * branch and the child is effdated. Example: an effdated owner gives false; a non-effdated owner
   * with a non-effdated child gives false; a non-effdated owner with an effdated child records the
   * link and gives true. The child can still enter the graph through another link or as a subtype.
   */
  private static boolean isEntityExcludedByLinkFromTraverse(final EntityLinkInfo ownerLinkInfo, final GraphIssues graphIssues) {
    final IEntityType ownerType = ownerLinkInfo.getOwner().getEntityType();
    final IEntityType childType = ownerLinkInfo.getChild().getEntityType();
    if (InternalMethods.asIEntityTypeInternal(ownerType).isEffDatedBranch()
        || InternalMethods.asIEntityTypeInternal(ownerType).isEffDated()
        || !InternalMethods.asIEntityTypeInternal(childType).isEffDated()) {
      return false;
    }
    // non-effdated type owns an effdated child within the graph and is therefore invalid
    final List<EntityLinkInfo> linksWithEffdatedOwnedByNonEffdated;
    // Issues are grouped by the child type, and every offending link is appended to that type's
    // list.
    if (graphIssues.nonEffdatedOwnsEffdatedInGraph.containsKey(childType)) {
      linksWithEffdatedOwnedByNonEffdated = graphIssues.nonEffdatedOwnsEffdatedInGraph.get(childType);
    } else {
      linksWithEffdatedOwnedByNonEffdated = new ArrayList<>();
      graphIssues.nonEffdatedOwnsEffdatedInGraph.put(childType, linksWithEffdatedOwnedByNonEffdated);
    }
    linksWithEffdatedOwnedByNonEffdated.add(ownerLinkInfo);
    return true;
  }

  /**
   * Check whether the owned entity is an edge table type whose first owned child is assignable to the owner's type,
   * which would form an ownership cycle.
   * <p>
   * In that case the edge table is added to the graph, but its children are not traversed.
   */
  private static boolean isEdgeTableTypeFormingOwnershipCycle(final EntityInfo ownerEntityInfo,
                                                              final Map<String, EntityInfo> mapByEntityName,
                                                              final EntityInfo ownedEntityInfo,
                                                              final EntityLinkInfo entityLinkInfo,
                                                              final GraphIssues graphIssues) {
    // Only edge table types can qualify; any other child returns false and is walked normally.
    if (InternalMethods.asIEntityTypeInternal(ownedEntityInfo.getEntityType()).isEdgeTableType()) {
      final Set<EntityLinkInfo> linksToOwnedChildren = ownedEntityInfo.getLinksToOwnedChildren();
      // Only the first link in the set's iteration order is examined, and an edge table with no
      // owned children never qualifies. The TypeUtil call puts the child's type first and the
      // owner's type second, the same argument order used for the Extractable and OverlapTable
      // checks, where the interface type comes first.
      if (!linksToOwnedChildren.isEmpty() && TypeUtil.isNominallyOrStructurallyAssignable(linksToOwnedChildren.iterator().next().getChild().getEntityType(), ownerEntityInfo.getEntityType())) {
        // The edge table still enters the map, and is Extractable-checked against this link, but
        // returning true stops traverseGraph from recursing into it, so its owned children are
        // reached only through other paths.
        addInGraphEntityType(mapByEntityName, ownedEntityInfo, entityLinkInfo, graphIssues);
        return true;
      }
    }
    return false;
  }

  /**
   * Each map is keyed by the offending entity type and holds the links that caused the issue. The
   * fields have package visibility so the outer static methods write into them directly.
   */
  private static class GraphIssues {

    /**
     * Non-edge-table types reached through an owner link that are not Extractable.
     */
    Map<IEntityType, List<EntityLinkInfo>> inGraphNotExtractable = new HashMap<>();
    /**
     * Edge table types reached through an owner link that are not Extractable.
     */
    Map<IEntityType, List<EntityLinkInfo>> edgeTableInGraphNotExtractable = new HashMap<>();
    /**
     * The three overlap maps follow pass order: outside references into a root overlap table,
     * overlap tables referencing in-graph types, then in-graph types referencing overlap tables. A
     * later map is only written while the earlier ones are empty.
     */
    Map<IEntityType, List<EntityLinkInfo>> overlapByOutGraphToInGraph = new HashMap<>();
    Map<IEntityType, List<EntityLinkInfo>> overlapByOverlapToInGraph = new HashMap<>();
    Map<IEntityType, List<EntityLinkInfo>> overlapByInGraphToOverlap = new HashMap<>();
    /**
     * Filled during the walk, before the overlap pass; once it is non-empty, none of the three
     * overlap maps receive new entries.
     */
    Map<IEntityType, List<EntityLinkInfo>> nonEffdatedOwnsEffdatedInGraph = new HashMap<>();

    private String _graphName;

    public GraphIssues(final String graphName) {
      _graphName = graphName;
    }

    /**
     * Each reported category opens with a header message followed by one message per entity type.
     * Both Extractable maps share one header. Only the first non-empty overlap map in else-if
     * order is reported, and an empty list means no issues.
     */
    public List<String> getGraphIssues() {
      final List<String> graphIssues = new ArrayList<>();
      if (!inGraphNotExtractable.isEmpty() || !edgeTableInGraphNotExtractable.isEmpty()) {
        graphIssues.add(DisplayKey.get("Java.Archive.GraphConstruction.TableInGraphMustImplementDelegate",
                Extractable.TYPE.get().getRelativeName(), _graphName));
        collectGraphIssues(graphIssues, inGraphNotExtractable, "Java.Archive.GraphConstruction.InGraphNotExtractable");
        collectGraphIssues(graphIssues, edgeTableInGraphNotExtractable, "Java.Archive.GraphConstruction.EdgeTableInGraphNotExtractable");
      }
      if (!nonEffdatedOwnsEffdatedInGraph.isEmpty()) {
        graphIssues.add(DisplayKey.get("Java.Archive.GraphConstruction.NonEffdatedOwnsEffdatedInGraph", _graphName));
        collectGraphIssues(graphIssues, nonEffdatedOwnsEffdatedInGraph, "Java.Archive.GraphConstruction.NonEffdatedOwnsEffdatedLinks");
      }
      if (!overlapByOutGraphToInGraph.isEmpty()) {
        graphIssues.add(DisplayKey.get("Java.Archive.GraphConstruction.OverlapTablesMustImplementOverlapDelegate",
                OverlapTable.TYPE.get().getRelativeName(), _graphName));
        collectGraphIssues(graphIssues, overlapByOutGraphToInGraph, "Java.Archive.GraphConstruction.OverlapTableIssueOutGraphToInGraph");
      } else if (!overlapByOverlapToInGraph.isEmpty()) {
        graphIssues.add(DisplayKey.get("Java.Archive.GraphConstruction.OverlapTablesMustImplementOverlapDelegate",
                OverlapTable.TYPE.get().getRelativeName(), _graphName));
        collectGraphIssues(graphIssues, overlapByOverlapToInGraph, "Java.Archive.GraphConstruction.OverlapTableIssueOverlapToInGraph");
      } else if (!overlapByInGraphToOverlap.isEmpty()) {
        graphIssues.add(DisplayKey.get("Java.Archive.GraphConstruction.OverlapTablesMustImplementOverlapDelegate",
                OverlapTable.TYPE.get().getRelativeName(), _graphName));
        collectGraphIssues(graphIssues, overlapByInGraphToOverlap, "Java.Archive.GraphConstruction.OverlapTableIssueInGraphToOverlap");
      }
      return graphIssues;
    }

    /**
     * Produces one message per type. Links are kept only when the property's owners type equals
     * the link source's type, and each kept link becomes "Type.property". A set removes
     * duplicates, so the comma-joined order follows HashSet iteration rather than insertion. If
     * every link is filtered out, the message is still added with an empty link list.
     */
    private void collectGraphIssues(final List<String> graphIssues, final Map<IEntityType, List<EntityLinkInfo>> issueSource, final String displayKey) {
      for (final Map.Entry<IEntityType, List<EntityLinkInfo>> entry : issueSource.entrySet()) {
        final List<EntityLinkInfo> linkInfos = entry.getValue();
        final Set<String> linkInfoStringSet = linkInfos.stream()
                .filter(linkInfo -> linkInfo.getPropertyInfo().getOwnersType_Entity().equals(linkInfo.getLinkFrom().getEntityType()))
                .map(linkInfo -> linkInfo.getLinkFrom().getEntityType().getName() + "." + linkInfo.getPropertyInfo().getName())
                .collect(Collectors.toSet());
        final String linkInfoString = linkInfoStringSet.stream().collect(Collectors.joining(","));
        final IEntityType entityType = entry.getKey();
        // The edge-table suffix lets readers tell edge foreign key entities apart from ordinary
        // tables of a similar name.
        graphIssues.add(DisplayKey.get(displayKey,
                entityType.getName() + (InternalMethods.asIEntityTypeInternal(entityType).isEdgeTableType() ? " (edge foreign key entity)" : ""), linkInfoString));
      }
    }

    /**
     * Checked before any overlap issue is recorded, so effdated ownership problems hide all
     * overlap messages.
     */
    private boolean hasGraphBoundaryIssue() {
      return !nonEffdatedOwnsEffdatedInGraph.isEmpty();
    }
  }

  /**
   * Three phases: find root overlap tables and expand forward along their references, expand
   * backward to in-graph types that reference candidates, then filter. rootInfo and the root type
   * are never followed as neighbours in either expansion.
   */
  private static Set<EntityInfo> identifyOverlapTables(final DomainGraphSupport domainGraphSupport, final Map<String, EntityInfo> mapByEntityName, final IEntityType rootInfo,
                                                       final IEntityType root, final GraphIssues graphIssues) {
    log("***** Overlap tables: Identifying *****");
    assert rootInfo != null;

    // Only the root type is in this set; it can never be marked as an overlap table and is never
    // followed as a neighbour.
    final Set<IEntityType> roots = new HashSet<>();
    roots.add(root);

    // collect root OverlapTables
    log("*** identify root OverlapTable types (outside graph type references to in graph type which is identified as OverlapTable)...");
    final Set<EntityInfo> potentialOverlapTables = findOverlapTableRoots(domainGraphSupport, mapByEntityName, rootInfo, roots, graphIssues);
    // Snapshot taken before the reverse pass adds to potentialOverlapTables in place. It holds the
    // outside-referenced tables plus the forward-reached types, and filterSet adds it back on
    // every pass, so these are never dropped.
    final Set<EntityInfo> rootOverlapTables = new HashSet<>(potentialOverlapTables);

    log("*** identify types are referencing all potential OverlapTable types ([" + potentialOverlapTables.size() + "] " + Joiner.on(",").join(potentialOverlapTables) + ")");
    // Adds to potentialOverlapTables in place; its outgoing references were already followed by
    // the forward pass.
    traverseFKsInReverse(domainGraphSupport, mapByEntityName, rootInfo, roots, potentialOverlapTables, true, "an overlap table", graphIssues);

    // filter list to be only the ones referencing other overlap in list
    log("*** filter potential OverlapTable types which are referenced by / referencing in graph type  ([" + potentialOverlapTables.size() + "] " + Joiner.on(",").join(potentialOverlapTables) + ")");
    // With onlyInGraph true, ignoreGraph false and ignoreReferencesTo false, a candidate is
    // dropped when it references, or is referenced by, an in-graph entity outside the current
    // candidate set.
    final Set<EntityInfo> newPotentialOverlapTables = filterToSteadyState(mapByEntityName, potentialOverlapTables, rootOverlapTables, true, "an overlap table", false, false, graphIssues);

    log("***** Overlap tables: Identified ", Integer.toString(newPotentialOverlapTables.size()), " *****");
    log(Joiner.on(",").join(newPotentialOverlapTables));
    return newPotentialOverlapTables;
  }

  /**
   * Applies filterSet until a pass leaves the size unchanged. Here the starting points are already
   * in the potential set, so each pass can only shrink it, and an equal size means an equal set.
   * Example: candidates {A,B,C} with starting point {A}; C is referenced by in-graph D outside the
   * set, giving {A,B}; B references C, giving {A}; the next pass gives {A} again and the loop
   * ends.
   */
  private static Set<EntityInfo> filterToSteadyState(final Map<String, EntityInfo> mapByEntityName, Set<EntityInfo> potentialSet, final Set<EntityInfo> startingPoints,
                                                     final boolean onlyInGraph, final String description, final boolean ignoreGraph, final boolean ignoreReferencesTo,
                                                     final GraphIssues graphIssues) {
    boolean potentialOverlapDropped = false;
    List<EntityInfo> toBeCheckedPotentialSet = null;
    Set<EntityInfo> newPotentialSet = filterSet(mapByEntityName, potentialSet, startingPoints, onlyInGraph, description, ignoreGraph, ignoreReferencesTo);
    while (newPotentialSet.size() != potentialSet.size()) {
      // The copy is taken once, before the first shrink, so after the loop it can be diffed
      // against the final set to find everything dropped across all passes.
      if (!potentialOverlapDropped) {
        toBeCheckedPotentialSet = new ArrayList<>(potentialSet);
        potentialOverlapDropped = true;
      }
      potentialSet = newPotentialSet;
      newPotentialSet = filterSet(mapByEntityName, potentialSet, startingPoints, onlyInGraph, description, ignoreGraph, ignoreReferencesTo);
    }

    // Runs only when something was dropped and some overlap issue exists. Only in-graph-to-overlap
    // entries of dropped types are removed; the other two overlap maps are left unchanged.
    if (potentialOverlapDropped && (!graphIssues.overlapByOutGraphToInGraph.isEmpty() || !graphIssues.overlapByOverlapToInGraph.isEmpty() || !graphIssues.overlapByInGraphToOverlap.isEmpty())) {

      // get entities removed from potential set by comparing new set to old set and drop their in-graph-to-overlap issues
      toBeCheckedPotentialSet.removeAll(newPotentialSet);
      for (final EntityInfo entityInfo : toBeCheckedPotentialSet) {
        if (graphIssues.overlapByInGraphToOverlap.containsKey(entityInfo.getEntityType())) {
          graphIssues.overlapByInGraphToOverlap.remove(entityInfo.getEntityType());
        }
      }
    }
    return newPotentialSet;
  }

  /**
   * Scans every in-graph entity and those of its subtypes that are absent from the map. It then
   * hands the result to visitPointedToEntities, which adds to the same set, so the returned set
   * holds both outside-referenced tables and the types they reach forward.
   */
  private static Set<EntityInfo> findOverlapTableRoots(final DomainGraphSupport domainGraphSupport, final Map<String, EntityInfo> mapByEntityName, final IEntityType rootInfo,
                                                       final Set<IEntityType> roots, final GraphIssues graphIssues) {
    final Set<EntityInfo> rootOverlapTables = new HashSet<>();

    for (final EntityInfo entityInfo : mapByEntityName.values()) {
      final IEntityType entityType = entityInfo.getEntityType();
      findOverlapTableByType(mapByEntityName, roots, rootOverlapTables, entityInfo, entityType, graphIssues);

      // also check the sub types of this entity type

      for (final IEntityType subtype : entityType.getAllSubtypes()) {

        // do not check sub types if it is already there in mapByEntityName
        if (mapByEntityName.containsKey(getEntityName(subtype))) {
          continue;
        }

        // look at each subtype
        findOverlapTableByType(mapByEntityName, roots, rootOverlapTables, domainGraphSupport.getEntityInfo(subtype), subtype, graphIssues);
      }
    }

    log("*** identify types are referenced by root OverlapTable types ([" + rootOverlapTables.size() + "] " + Joiner.on(",").join(rootOverlapTables) + ")");
    // Mutates rootOverlapTables in place, which is why its size is logged before this call and not
    // after.
    visitPointedToEntities(domainGraphSupport, mapByEntityName, rootInfo, roots, rootOverlapTables, true, "an overlap table", graphIssues);
    return rootOverlapTables;
  }

  /**
   * A table becomes a root overlap table at its first reference from a type that counts as outside
   * the graph. Set.add gates the logging and the issue recording, so only that first outside link
   * per table is logged and recorded, and later outside links are ignored. The root type is never
   * marked.
   */
  private static void findOverlapTableByType(final Map<String, EntityInfo> mapByEntityName, final Set<IEntityType> roots, final Set<EntityInfo> rootOverlapTables,
                                             final EntityInfo potentialOverlapTable, final IEntityType potentialOverlapType, final GraphIssues graphIssues) {
    if (roots.contains(potentialOverlapType)) {
      return;
    }
    for (final EntityLinkInfo entityLinkInfo : potentialOverlapTable.getReferencesToMe()) {
      final IEntityType referencingEntity = entityLinkInfo.getLinkFrom().getEntityType();
      // Membership counts relatives: a referencing type that is not in the map itself, but has a
      // supertype or subtype there, is treated as inside, and its link does not mark anything.
      if (isTypeOrSupertypeOrSubtypeInMapByEntityName(mapByEntityName, referencingEntity)) {
        continue;
      }

      // referencing entity is outside the graph -> mark as OverlapTable
      final String referencingEntityName = getEntityName(referencingEntity);
      if (rootOverlapTables.add(potentialOverlapTable)) {
        log("Marking ", getEntityName(potentialOverlapTable), " as an overlap table because it is referenced by ", referencingEntityName,
                " outside the graph through the link ", entityLinkInfo.getPropertyInfo().getDisplayName());

        // Recorded only when the type is not OverlapTable-assignable and no effdated ownership
        // issue exists.
        if (!TypeUtil.isNominallyOrStructurallyAssignable(OverlapTable.TYPE.get(), potentialOverlapType) && !graphIssues.hasGraphBoundaryIssue()) {
          final List<EntityLinkInfo> linkInfos;
          if (graphIssues.overlapByOutGraphToInGraph.containsKey(potentialOverlapType)) {
            linkInfos = graphIssues.overlapByOutGraphToInGraph.get(potentialOverlapType);
          } else {
            linkInfos = new ArrayList<>();
            graphIssues.overlapByOutGraphToInGraph.put(potentialOverlapType, linkInfos);
          }
          linkInfos.add(entityLinkInfo);
        }
      }
    }
  }

  /**
   * Breadth-first over outgoing references from the starting set, adding reached types to
   * startingPoints in place. Referenced types equal to rootInfo or in roots are skipped, and so
   * are types whose graph membership differs from onlyInGraph; with true, that skips out-of-graph
   * types. Entries are marked visited when dequeued.
   */
  private static void visitPointedToEntities(final DomainGraphSupport domainGraphSupport, final Map<String, EntityInfo> mapByEntityName, final IEntityType rootInfo, final Set<IEntityType> roots, final Set<EntityInfo> startingPoints, final boolean onlyInGraph, final String description,
                                             final GraphIssues graphIssues) {
    final Deque<EntityInfo> toVisit = new ArrayDeque<>(startingPoints);
    final Set<EntityInfo> visited = new HashSet<>();
    while (!toVisit.isEmpty()) {
      final EntityInfo overlapTable = toVisit.removeFirst();
      visited.add(overlapTable);
      for (final EntityLinkInfo entityLinkInfo : overlapTable.getReferencesFromMe()) {
        final EntityInfo referencedEntity = entityLinkInfo.getLinkTo();
        final IEntityType referencedEntityType = referencedEntity.getEntityType();
        if (rootInfo.equals(referencedEntityType) || roots.contains(referencedEntityType)
            || isTypeOrSupertypeOrSubtypeInMapByEntityName(mapByEntityName, referencedEntityType) != onlyInGraph) {
          continue;
        }
        // Resolves the referenced entity to graph entries: itself when it or a supertype is in the
        // map, otherwise its in-map subtypes, which may be none.
        final List<EntityInfo> allPotentialOverlapTables = getTypeOrSubtypeInMapByEntityName(domainGraphSupport, mapByEntityName, referencedEntity);
        // When addAll reports no change, every entry was already known and nothing is queued.
        // Otherwise each entry not yet visited is queued, logged and may record an issue.
        if (startingPoints.addAll(allPotentialOverlapTables)) {
          for (final EntityInfo entityInfo : allPotentialOverlapTables) {
            if (!visited.contains(entityInfo)) {
              final String referencedEntityName = entityInfo.getEntityType().getName();
              toVisit.add(entityInfo);
              log("Marking ", referencedEntityName, " as ", description, " because it is referenced by ", getEntityName(overlapTable),
                      ", already identified as ", description, ", through the link ", entityLinkInfo.getPropertyInfo().getDisplayName());
              // only recorded while no earlier "overlap by" issue has been recorded
              if (!graphIssues.hasGraphBoundaryIssue() && graphIssues.overlapByOutGraphToInGraph.isEmpty() && !TypeUtil.isNominallyOrStructurallyAssignable(OverlapTable.TYPE.get(), entityInfo.getEntityType())) {
                final List<EntityLinkInfo> linkInfos;
                if (graphIssues.overlapByOverlapToInGraph.containsKey(entityInfo.getEntityType())) {
                  linkInfos = graphIssues.overlapByOverlapToInGraph.get(entityInfo.getEntityType());
                } else {
                  linkInfos = new ArrayList<>();
                  graphIssues.overlapByOverlapToInGraph.put(entityInfo.getEntityType(), linkInfos);
                }
                linkInfos.add(entityLinkInfo);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Mirror of visitPointedToEntities along incoming references: in-graph types that reference a
   * candidate become candidates themselves. Entries are added one by one, so only newly added,
   * unvisited entries are queued.
   */
  private static void traverseFKsInReverse(final DomainGraphSupport domainGraphSupport, final Map<String, EntityInfo> mapByEntityName, final IEntityType rootInfo, final Set<IEntityType> roots,
                                           final Set<EntityInfo> startingPoints, final boolean onlyInGraph, final String description, final GraphIssues graphIssues) {
    final Deque<EntityInfo> toVisit = new ArrayDeque<>(startingPoints);
    final Set<EntityInfo> visited = new HashSet<>();
    while (!toVisit.isEmpty()) {
      final EntityInfo overlapTable = toVisit.remove();
      visited.add(overlapTable);
      for (final EntityLinkInfo entityLinkInfo : overlapTable.getReferencesToMe()) {
        final EntityInfo referencingEntityInfo = entityLinkInfo.getLinkFrom();
        final IEntityType referencingEntityType = referencingEntityInfo.getEntityType();

        // Same skip rules as the forward pass, applied to the referencing type instead of the
        // referenced one.
        if (rootInfo.equals(referencingEntityType) || roots.contains(referencingEntityType)
            || isTypeOrSupertypeOrSubtypeInMapByEntityName(mapByEntityName, referencingEntityType) != onlyInGraph) {
          continue;
        }

        final List<EntityInfo> allPotentialOverlapTables = getTypeOrSubtypeInMapByEntityName(domainGraphSupport, mapByEntityName, referencingEntityInfo);

        for (final EntityInfo entityInfo : allPotentialOverlapTables) {
          if (startingPoints.add(entityInfo) && !visited.contains(entityInfo)) {
            final String referencingEntityName = getEntityName(entityInfo);
            log("Marking ", referencingEntityName, " as potentially ", description, " because it is referencing ", getEntityName(overlapTable),
                    " which is ", description, " through the link ", entityLinkInfo.getPropertyInfo().getDisplayName());
            toVisit.add(entityInfo);
            // only recorded while no earlier "overlap by" issue has been recorded
            if (!graphIssues.hasGraphBoundaryIssue() && graphIssues.overlapByOutGraphToInGraph.isEmpty() && graphIssues.overlapByOverlapToInGraph.isEmpty() && !TypeUtil.isNominallyOrStructurallyAssignable(OverlapTable.TYPE.get(), entityInfo.getEntityType())) {
              final List<EntityLinkInfo> linkInfos;
              if (graphIssues.overlapByInGraphToOverlap.containsKey(entityInfo.getEntityType())) {
                linkInfos = graphIssues.overlapByInGraphToOverlap.get(entityInfo.getEntityType());
              } else {
                linkInfos = new ArrayList<>();
                graphIssues.overlapByInGraphToOverlap.put(entityInfo.getEntityType(), linkInfos);
              }
              linkInfos.add(entityLinkInfo);
            }
          }
        }
      }
    }
  }

  /**
   * Tests every candidate against the potential set it was given, not against the set being built.
   * A drop therefore only affects its neighbours on the next pass, which is why
   * filterToSteadyState repeats the call. Outgoing links are checked first, and incoming links
   * only if those pass and ignoreReferencesTo is false. Starting points are added back whatever
   * their links.
   */
  private static Set<EntityInfo> filterSet(final Map<String, EntityInfo> mapByEntityName, final Set<EntityInfo> potentialSet, final Set<EntityInfo> startingPoints, final boolean onlyInGraph, final String description,
                                           final boolean ignoreGraph, final boolean ignoreReferencesTo) {
    final Set<EntityInfo> newPotentialSet = new HashSet<>();
    for (final EntityInfo potential : potentialSet) {
      boolean areAllInSet = true;
      // keep the entity only if every linked entity is in the potential set or on the other side of the graph boundary
      for (final EntityLinkInfo entityLinkInfo : potential.getReferencesFromMe()) {
        final EntityInfo referencedEntityInfo = entityLinkInfo.getLinkTo();
        areAllInSet = applyFilter(mapByEntityName, potentialSet, potential, entityLinkInfo, referencedEntityInfo, onlyInGraph, description, ignoreGraph, true);
        if (!areAllInSet) {
          break;
        }
      }

      if (areAllInSet && !ignoreReferencesTo) {
        for (final EntityLinkInfo entityLinkInfo : potential.getReferencesToMe()) {
          final EntityInfo referencingEntityInfo = entityLinkInfo.getLinkFrom();
          areAllInSet = applyFilter(mapByEntityName, potentialSet, potential, entityLinkInfo, referencingEntityInfo, onlyInGraph, description, ignoreGraph, false);
          if (!areAllInSet) {
            break;
          }
        }
      }

      if (areAllInSet) {
        newPotentialSet.add(potential);
      }
    }
    newPotentialSet.addAll(startingPoints);
    return newPotentialSet;
  }

  /**
   * Returns false, meaning drop, when the other entity's graph membership equals onlyInGraph (or
   * ignoreGraph is true) and it is not in the potential set. With onlyInGraph true: a neighbour in
   * the graph and in the set keeps the candidate; one in the graph but outside the set drops it;
   * one outside the graph keeps it. linkToOther only changes the log wording.
   */
  private static boolean applyFilter(final Map<String, EntityInfo> mapByEntityName, final Set<EntityInfo> potentialRoots, final EntityInfo potentialRoot, final EntityLinkInfo entityLinkInfo, final EntityInfo otherEntityInfo, final boolean onlyInGraph, final String description, final boolean ignoreGraph, final boolean linkToOther) {
    if ((ignoreGraph || isTypeOrSupertypeOrSubtypeInMapByEntityName(mapByEntityName, otherEntityInfo.getEntityType()) == onlyInGraph) && !potentialRoots.contains(otherEntityInfo)) {
      log("Dropping ", getEntityName(potentialRoot), " as potentially ", description, " because it ",
              linkToOther ? "references" : "is referenced by", " an entity ", getEntityName(otherEntityInfo), " that is not ", description,
              " through the link ", entityLinkInfo.getPropertyInfo().getDisplayName());
      return false;
    }
    return true;
  }

  /**
   * Walks the supertype chain upward until getSupertype_Entity returns null, testing each name
   * against the map.
   */
  private static boolean isTypeOrSupertypeInMapByEntityName(final Map<String, EntityInfo> mapByEntityName, final IEntityType type) {
    if (mapByEntityName.containsKey(getEntityName(type))) {
      return true;
    }

    // check if super type is already in graph
    for (IEntityType superType = type.getSupertype_Entity(); superType != null; superType = superType.getSupertype_Entity()) {
      if (mapByEntityName.containsKey(getEntityName(superType))) {
        return true;
      }
    }
    return false;
  }

  /**
   * A type counts as in the graph when it, any ancestor, or any subtype from getAllSubtypes is in
   * the map.
   */
  private static boolean isTypeOrSupertypeOrSubtypeInMapByEntityName(final Map<String, EntityInfo> mapByEntityName, final IEntityType type) {
    if (isTypeOrSupertypeInMapByEntityName(mapByEntityName, type)) {
      return true;
    }

    // check if sub type is already in graph
    for (final IEntityType subtype : type.getAllSubtypes()) {
      if (mapByEntityName.containsKey(getEntityName(subtype))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns a one-element list with otherEntityInfo when it is in the map, or when any supertype
   * is (in that case the returned info is not itself a map entry). Otherwise it returns the infos
   * of its in-map subtypes, possibly an empty list.
   */
  private static List<EntityInfo> getTypeOrSubtypeInMapByEntityName(final DomainGraphSupport domainGraphSupport, final Map<String, EntityInfo> mapByEntityName, final EntityInfo otherEntityInfo) {
    final List<EntityInfo> includedTypes = new ArrayList<>();
    if (!mapByEntityName.containsKey(getEntityName(otherEntityInfo))) {
      // check super types first if the entity itself is not in the graph
      for (IEntityType superType = otherEntityInfo.getEntityType().getSupertype_Entity(); superType != null; superType = superType.getSupertype_Entity()) {
        if (mapByEntityName.containsKey(getEntityName(superType))) {
          includedTypes.add(otherEntityInfo);
          break;
        }
      }

      // check sub types if neither the entity nor its super types are in the graph
      if (includedTypes.isEmpty()) {
        for (final IEntityType subtype : otherEntityInfo.getEntityType().getAllSubtypes()) {
          // getName here gives the same key as getEntityName.
          if (mapByEntityName.containsKey(subtype.getName())) {
            includedTypes.add(domainGraphSupport.getEntityInfo(subtype));
          }
        }
      }
      return includedTypes;
    }
    includedTypes.add(otherEntityInfo);
    return includedTypes;
  }


  // Optional output writer, which can be enabled at runtime to provide debug information.

  private static volatile CheckedPrintWriter _writer;

  /**
   * Replaces any earlier writer without closing it.
   */
  public static void setLogging(final CheckedPrintWriter writer) {
    _writer = writer;
  }

  /**
   * After this, messages reach only the debug logger, and only when its debug level is enabled.
   */
  public static void unsetLogging() {
    _writer = null;
  }

  /**
   * Arguments are concatenated without separators, so callers supply their own spaces. The message
   * is built only when a writer is set or debug is enabled. A writer failure is rethrown unchecked
   * and so aborts the construction in progress.
   */
  static void log(final String... args) {
    if ((_writer != null) || PLLoggerCategory.ARCHIVING_GRAPH.isDebugEnabled()) {
      final StringBuilder messageBuilder = new StringBuilder();
      for (final String arg : args) {
        messageBuilder.append(arg);
      }
      final String message = messageBuilder.toString();

      if (_writer != null) {
        try {
          _writer.println(message);
        } catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      }

      // Passed to the debug logger whenever the message was built, including when only the writer
      // caused it to be built.
      PLLoggerCategory.ARCHIVING_GRAPH.debug(message);
    }
  }

}
