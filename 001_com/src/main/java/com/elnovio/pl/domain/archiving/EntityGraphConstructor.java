package com.elnovio.pl.domain.archiving;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.entity.IEntityType;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the domain graph of a given root from the entity universe and identifies its overlap tables.
 */
class EntityGraphConstructor {

  /**
   * Volatile so that a writer set on one thread is seen by log calls on other threads.
   */
  private static volatile PrintWriter _writer;

  static String getEntityName(EntityInfo entityInfo) {
    return getEntityName(entityInfo.getEntityType());
  }

  static String getEntityName(IEntityType entityType) {
    return entityType.getName();
  }

  /**
   * Constructs the domain entity graph for the given root.
   *
   * @param rootInfo The entity type that is excluded from the traversal.
   * @param root The entity type from where to start the traversal.
   * @return The domain graph for the given root.
   */
  public static EntityGraph constructDomainGraph(IEntityType rootInfo, IEntityType root) {
    try {
      log("***** Domain graph: Constructing *****");
      assert rootInfo != null;
      // rootInfo is the only excluded entity, so the traversal never enters it. If root equals
      // rootInfo, nothing is traversed and the graph is empty.
      Set<EntityInfo> toExclude = Collections.singleton(EntityUniverse.getInstance().getEntityInfo(rootInfo));
      Map<String, EntityInfo> mapByEntityName = new HashMap<String, EntityInfo>();
      EntityInfo entityInfo = EntityUniverse.getInstance().getEntityInfo(root);
      if (shouldTraverse(toExclude, mapByEntityName, entityInfo)) {
        log("Adding ", getEntityName(entityInfo), " as root to the domain graph");
        // Passing true follows ownership links to owned children rather than every outgoing
        // reference.
        traverseGraph(toExclude, mapByEntityName, entityInfo, true);
      }
      Set<EntityInfo> overlapTables;
      if (rootInfo == null) {
        overlapTables = Collections.emptySet();
      } else {
        // Calculate the overlap tables for the domain graph
        overlapTables = identifyOverlapTables(mapByEntityName, rootInfo, root);
      }
      // Overlap tables must be a subset of the graph's entities. This is checked only when
      // assertions are enabled.
      assert new HashSet<EntityInfo>(mapByEntityName.values()).containsAll(overlapTables);

      // Both collections are wrapped unmodifiable because EntityGraph lazily builds and caches a
      // table graph from them.
      return new EntityGraph(rootInfo, new IEntityType[] { root }, Collections.unmodifiableMap(mapByEntityName),
          Collections.unmodifiableSet(overlapTables));
    } finally {
      // This is in the finally block so the end marker is logged even when construction throws.
      log("***** Domain graph: Done constructing *****");
    }
  }

  /**
   * Depth-first traversal. In domain mode it follows links to owned children; otherwise it follows
   * every outgoing reference. Supertypes and all subtypes are always pulled in, so a type
   * hierarchy enters the graph whole. Recursion depth grows with the longest chain followed.
   */
  private static void traverseGraph(Set<EntityInfo> toExclude, Map<String, EntityInfo> mapByEntityName,
      EntityInfo entityInfo, boolean domainTraversal) {
    String entityName = getEntityName(entityInfo);
    // This must come before the loops. The map doubles as the visited set, so a link back to this
    // entity stops at shouldTraverse.
    mapByEntityName.put(entityName, entityInfo);
    for (EntityLinkInfo entityLinkInfo : domainTraversal ? entityInfo.getLinksToOwnedChildren() :
        entityInfo.getReferencesFromMe()) {
      // getChild is the owned end whichever side holds the link column, so ownership is followed
      // even when the child points to its owner.
      EntityInfo childEntityInfo = domainTraversal ? entityLinkInfo.getChild() : entityLinkInfo.getLinkTo();
      String childEntityName = getEntityName(childEntityInfo.getEntityType());
      if (shouldTraverse(toExclude, mapByEntityName, childEntityInfo)) {
        log("Adding ", childEntityName, " to graph through link ",
           entityLinkInfo.getPropertyInfo().getDisplayName(), " to ",
           entityLinkInfo.getLinkTo().getEntityType().getDisplayName(), " on ",
           entityLinkInfo.getLinkFrom().getEntityType().getDisplayName());
        traverseGraph(toExclude, mapByEntityName, childEntityInfo, domainTraversal);
      }
    }
    IEntityType superType = (IEntityType) entityInfo.getEntityType().getSupertype();
    if (superType != null) {
      String superEntityName = getEntityName(superType);
      EntityInfo superEntityInfo = EntityUniverse.getInstance().getEntityInfo(superType);
      if (shouldTraverse(toExclude, mapByEntityName, superEntityInfo)) {
        log("Adding ", superEntityName, " to graph because it is a supertype of ",
            entityInfo.getEntityType().getDisplayName());
        traverseGraph(toExclude, mapByEntityName, superEntityInfo, domainTraversal);
      }
    }
    for (IEntityType subtype : entityInfo.getEntityType().getAllSubtypes()) {
      String subtypeEntityName = getEntityName(subtype);
      EntityInfo subtypeEntityInfo = EntityUniverse.getInstance().getEntityInfo(subtype);
      if (shouldTraverse(toExclude, mapByEntityName, subtypeEntityInfo)) {
        log("Adding ", subtypeEntityName, " to graph because it is a subtype of ",
            entityInfo.getEntityType().getDisplayName());
        traverseGraph(toExclude, mapByEntityName, subtypeEntityInfo, domainTraversal);
      }
    }
  }

  /**
   * Returns false for entities already in the map or in toExclude. toExclude membership uses
   * EntityInfo equality, which compares entity type only.
   */
  private static boolean shouldTraverse(Set<EntityInfo> toExclude, Map<String, EntityInfo> mapByEntityName,
      EntityInfo entityInfo) {
    // Already processed
    if (mapByEntityName.containsKey(getEntityName(entityInfo))) {
      return false;
    }
    // Table to exclude
    if (toExclude.contains(entityInfo)) {
      log("Skipping ", getEntityName(entityInfo), " because it is excluded.");
      return false;
    }
    // Traverse this one
    return true;
  }

  /**
   * Identifies the overlap tables for a given domain root.
   * @param mapByEntityName The {@link Map} of {@link EntityInfo}s by entity name of all the entities in the graph.
   * @param rootInfo The root info of the graph.  It must not be null.
   * @param root The root of the graph.
   * @return The {@link EntityInfo}s of the overlap tables of the domain graph.
   */
  private static Set<EntityInfo> identifyOverlapTables(Map<String, EntityInfo> mapByEntityName,
      IEntityType rootInfo, IEntityType root) {
    log("***** Overlap tables: Identifying *****");
    assert rootInfo != null;
    Set<IEntityType> roots = new HashSet<IEntityType>();
    roots.add(root);

    // Find the initial tables that meet filtering criteria
    Set<EntityInfo> potentialOverlapTables = findOverlapTableRoots(mapByEntityName, rootInfo, roots);

    // This copy is taken before traverseFKsInReverse grows potentialOverlapTables. Only these
    // seeds and their downstream entities are kept unconditionally by the filter.
    Set<EntityInfo> rootOverlapTables = new HashSet<EntityInfo>(potentialOverlapTables);

    // Traverse the graph in reverse to include all of the tables referencing the roots
    traverseFKsInReverse(mapByEntityName, rootInfo, roots, potentialOverlapTables, true, "an overlap table");

    // Repeatedly drop the tables that are linked to tables not in the set until nothing changes
    Set<EntityInfo> newPotentialOverlapTables = filterToSteadyState(mapByEntityName, potentialOverlapTables,
        rootOverlapTables, true, "an overlap table", false, false);

    log("***** Overlap tables: Identified ", Integer.toString(newPotentialOverlapTables.size()), " *****");
    return newPotentialOverlapTables;
  }

  /**
   * Comparing sizes is enough only when startingPoints is a subset of potentialSet. Then each pass
   * returns a subset of its input, so equal size means no change. The loop ends after at most one
   * pass per member; for example, 5 entities dropping 2, then 1, then 0 take three passes.
   */
  private static Set<EntityInfo> filterToSteadyState(Map<String, EntityInfo> mapByEntityName,
      Set<EntityInfo> potentialSet, Set<EntityInfo> startingPoints, boolean onlyInGraph, String description,
      boolean ignoreGraph, boolean ignoreReferencesTo) {
    Set<EntityInfo> newPotentialSet = filterSet(mapByEntityName, potentialSet, startingPoints, onlyInGraph,
        description, ignoreGraph, ignoreReferencesTo);
    // Another pass is needed because an entity dropped in one pass can make its neighbours fail
    // the next.
    while (newPotentialSet.size() != potentialSet.size()) {
      potentialSet = newPotentialSet;
      newPotentialSet = filterSet(mapByEntityName, potentialSet, startingPoints, onlyInGraph, description,
          ignoreGraph, ignoreReferencesTo);
    }
    return newPotentialSet;
  }

  /**
   * Finds all tables that are referenced by a table outside the graph (i.e. all the tables that are the roots of the
   * overlaps).  The logic used here is to go through all of the tables in the mapByEntityName collection.  For each of
   * these tables, inspect all of the incoming link/FK's to see if the referencing table is in mapByEntityName. If it is
   * not then the table is referenced by a table that is outside the graph and qualifies as a table in the overlap.
   *
   * @param mapByEntityName The {@link Map} of {@link EntityInfo}s by entity name of all the entities in the graph.
   * @param rootInfo The root info of the graph.  It must not be null.
   * @param roots The roots of the graph which the traversal could reach.
   * @return The roots of the overlap tables.
   */
  private static Set<EntityInfo> findOverlapTableRoots(Map<String, EntityInfo> mapByEntityName, IEntityType rootInfo,
      Set<IEntityType> roots) {
    // Seeds are non-root graph entities with at least one incoming link from an entity outside the
    // graph.
    Set<EntityInfo> rootOverlapTables = new HashSet<EntityInfo>();
    for (EntityInfo entityInfo : mapByEntityName.values()) {
      if (roots.contains(entityInfo.getEntityType())) {
        // This is the root of the graph so don't process it
      } else { // Not the root of the graph
        String entityName = getEntityName(entityInfo);
        // loop for incoming FK's that reference the current table
        for (EntityLinkInfo entityLinkInfo : entityInfo.getReferencesToMe()) {
          IEntityType referencingEntity = entityLinkInfo.getLinkFrom().getEntityType();
          String referencingEntityName = getEntityName(referencingEntity);
          // See if the referencing table is one of the tables in the graph
          if (!mapByEntityName.containsKey(referencingEntityName)) {
            // Not in the set so the current table is the root of an overlap table
            if (rootOverlapTables.add(entityInfo)) {
              log("Marking ", entityName, " as an overlap table because it is referenced by ",
                  referencingEntityName, " outside the graph through the link ",
                  entityLinkInfo.getPropertyInfo().getDisplayName());
            }
          }
        }
      }
    }
    // Build up the set of qualifying tables that are downstream from the roots
    visitPointedToEntities(mapByEntityName, rootInfo, roots, rootOverlapTables, true, "an overlap table");
    return rootOverlapTables;
  }

  /**
   * Breadth-first walk over outgoing links. startingPoints is modified in place and doubles as the
   * visited set. With onlyInGraph true only entities in the map are marked; with false only
   * entities outside it.
   */
  private static void visitPointedToEntities(Map<String, EntityInfo> mapByEntityName, IEntityType rootInfo,
      Set<IEntityType> roots, Set<EntityInfo> startingPoints, boolean onlyInGraph, String description) {
    List<EntityInfo> toVisit = new ArrayList<EntityInfo>(startingPoints);
    while (!toVisit.isEmpty()) {
      // Grab the next unvisited entity
      EntityInfo overlapTable = toVisit.remove(0);
      // Loop through each table that is referenced by one of the overlap tables
      for (EntityLinkInfo entityLinkInfo : overlapTable.getReferencesFromMe()) {
        EntityInfo referencedEntity = entityLinkInfo.getLinkTo();
        IEntityType referencedEntityType = referencedEntity.getEntityType();
        // rootInfo and the roots are never marked, so the walk never continues through them.
        if (rootInfo.equals(referencedEntityType) || roots.contains(referencedEntityType)) {
          // This is a root so don't mark it or visit it
        } else {
          // Get the name of the reference table
          String referencedEntityName = getEntityName(referencedEntityType);
          // Check to see if the referenced table should be marked (i.e. if it is already in the map)
          if (mapByEntityName.containsKey(referencedEntityName) == onlyInGraph) {
            // The referenced table is marked and we have not visited it yet
            if (startingPoints.add(referencedEntity)) {
              toVisit.add(referencedEntity);
              log("Marking ", referencedEntityName, " as ", description, " because it is referenced by ",
                  getEntityName(overlapTable), ", already identified as ",
                  description, ", through the link ", entityLinkInfo.getPropertyInfo().getDisplayName());
            }
          }
        }
      }
    }
  }

  /**
   * Adds to the starting points every entity that references, directly or indirectly, one of them.
   *
   * @param mapByEntityName The {@link Map} of {@link EntityInfo}s by entity name of all the entities in the graph.
   * @param rootInfo The root info of the graph.  It must not be null.
   * @param roots The roots of the graph which the traversal could reach.
   * @param startingPoints The Set of entities that make up the roots found above.
   * @param onlyInGraph Add only entities in mapByEntityName if true, only entities not in it otherwise.
   * @param description A description of the status of entities in the set.
   */
  private static void traverseFKsInReverse(Map<String, EntityInfo> mapByEntityName, IEntityType rootInfo,
      Set<IEntityType> roots, Set<EntityInfo> startingPoints, boolean onlyInGraph, String description) {
    // Mirrors visitPointedToEntities, but walks incoming links instead of outgoing ones.
    List<EntityInfo> toVisitTables = new LinkedList<EntityInfo>(startingPoints);
    // Loop through all of the tables in the initial set looking for tables that reference any of these tables
    while (!toVisitTables.isEmpty()) {
      // Grab the next unvisited entity
      EntityInfo entityInfo = toVisitTables.remove(0);
      // Used for debugging
      String entityName = getEntityName(entityInfo);
      // Inspect all the links that are pointing to this entity looking for entities that are also in this graph
      for (EntityLinkInfo entityLinkInfo : entityInfo.getReferencesToMe()) {
        EntityInfo referencingEntityInfo = entityLinkInfo.getLinkFrom();
        IEntityType referencingEntityType = referencingEntityInfo.getEntityType();
        if (rootInfo.equals(referencingEntityType) || roots.contains(referencingEntityType)) {
          // Don't traverse references from the root of the graph
        } else {
          // Used for debugging
          String referencingEntityName = getEntityName(referencingEntityInfo);
          // Only add the referencing table if it is not already there and is in (or out of) the graph
          if (mapByEntityName.containsKey(referencingEntityName) == onlyInGraph
              && startingPoints.add(referencingEntityInfo)) {
            log("Marking ", referencingEntityName, " as potentially ", description,
                " because it is referencing ", entityName, " which is ",
                description, " through the link ", entityLinkInfo.getPropertyInfo().getDisplayName());
            toVisitTables.add(referencingEntityInfo);
          }
        }
      }
    }
  }

  /**
   * Filters a potentialSet of entities so that it only contains ones that are not linked from exterior to the
   * set unless the entity is in the starting points.  The calculation is based on the definition that an entity can
   * only be included as description if all the entities that it references or is referenced by are either
   * included as description too or it is in the starting points set.
   *
   * @param mapByEntityName An {@link EntityInfo} by entity for all the entities in the graph.
   * @param potentialSet The potential set of entities to filter.
   * @param startingPoints The entities to include as roots regardless of what references or references them.
   * @param onlyInGraph Whether to include only entities in the graph in the potentialSet.
   * @param description A description of the status of entities in the set.
   * @param ignoreGraph Whether to ignore whether references are entities in the graph map.
   * @param ignoreReferencesTo Whether to only filter on 'from' references and ignore whether entities are
   *                                 referenced from outside the set.
   * @return The filtered set, including the starting points.
   */
  private static Set<EntityInfo> filterSet(Map<String, EntityInfo> mapByEntityName, Set<EntityInfo> potentialSet,
      Set<EntityInfo> startingPoints, boolean onlyInGraph, String description, boolean ignoreGraph,
      boolean ignoreReferencesTo) {
    // Membership is tested against the input potentialSet, not the set being built. A drop in this
    // pass therefore affects others only in the next pass.
    Set<EntityInfo> newPotentialSet = new HashSet<EntityInfo>();
    for (EntityInfo potential : potentialSet) {
      // Start out as true, but only return true if every reference passed the 'if' block
      boolean areAllInSet = true;
      for (EntityLinkInfo entityLinkInfo : potential.getReferencesFromMe()) {
        EntityInfo referencedEntityInfo = entityLinkInfo.getLinkTo();
        // The loop stops at the first failing link, so only one drop reason is logged per entity.
        areAllInSet &= applyFilter(mapByEntityName, potentialSet, potential, entityLinkInfo,
            referencedEntityInfo, onlyInGraph, description, ignoreGraph, true);
        if (!areAllInSet) break;
      }
      if (areAllInSet) {
        // Make sure all references to the root too are also contained in this set
        if (!ignoreReferencesTo) {
          for (EntityLinkInfo entityLinkInfo : potential.getReferencesToMe()) {
            EntityInfo referencingEntityInfo = entityLinkInfo.getLinkFrom();
            areAllInSet &= applyFilter(mapByEntityName, potentialSet, potential, entityLinkInfo,
                referencingEntityInfo, onlyInGraph, description, ignoreGraph, false);
            if (!areAllInSet) {
              break;
            }
          }
        }
        if (areAllInSet) {
          newPotentialSet.add(potential);
        }
      }
    }
    // Starting points come back regardless of their links, so they survive every pass.
    newPotentialSet.addAll(startingPoints);
    return newPotentialSet;
  }

  private static boolean applyFilter(Map<String, EntityInfo> mapByEntityName, Set<EntityInfo> potentialRoots,
      EntityInfo potentialRoot, EntityLinkInfo entityLinkInfo, EntityInfo otherEntityInfo, boolean onlyInGraph,
      String description, boolean ignoreGraph, boolean linkToOther) {
    // When ignoreGraph is false, a link to an entity on the other side of graph membership never
    // causes a drop.
    if (!ignoreGraph && mapByEntityName.containsKey(getEntityName(otherEntityInfo)) != onlyInGraph) {
      // Not interested in this particular link
    } else if (potentialRoots.contains(otherEntityInfo)) {
      // The other entity is still part of the potential set
    } else {
      log("Dropping ", getEntityName(potentialRoot), " as potentially ", description,
          " because it ", linkToOther ? "references" : "is referenced by",
          " an entity ", getEntityName(otherEntityInfo),
          " that is not ", description, " through the link ",
          entityLinkInfo.getPropertyInfo().getDisplayName());
      return false; // Pointing to a record that is not part of the overlap so drop current root
    }
    return true;
  }


  /**
   * Every log line also goes to this writer until unsetLogging. The field is static, so the
   * setting is shared by all callers.
   */
  public static void setLogging(PrintWriter writer) {
    _writer = writer;
  }

  public static void unsetLogging() {
    _writer = null;
  }

  static void log(String... args) {
    StringBuilder message = null;
    // Concatenation is skipped when no writer is set and debug logging is off.
    if (_writer != null || PLLoggerCategory.ARCHIVING_GRAPH.isDebugEnabled()) {
      message = new StringBuilder();
      for (String arg : args) {
        message.append(arg);
      }
    }
    if (_writer != null) {
      _writer.println(message.toString());
    }
    PLLoggerCategory.ARCHIVING_GRAPH.debug(message);
  }

}
