package com.elnovio.pl.domain.archiving;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.domain.extract.impl.EntityGraphInstance;
import com.elnovio.pl.domain.extract.impl.GraphInstanceLoader;
import com.elnovio.pl.system.archive.EntityNotExtractableException;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.entity.IForeignKeyPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.util.concurrent.LockingLazyVar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * TableGraph represents a graph of tables being processed by archiving. Each node in the graph represents a table, and
 * each edge represents a relationship between the two connected nodes by means of a foreign key. A node represents the
 * type(s) of one of the domain entity-model types that is represented in a table, and ignores the stem type complexity
 * involved in a sub-typed row in a table. An edges represents the general relationship between two different nodes, and
 * ignores sub and/or super types.
 */
public final class TableGraph {
  private final Set<TableInfo> _roots;
  private final Set<TableInfo> _overlapTables;
  private final Map<String, TableInfo> _mapByTableType;
  private final Set<IEntityType> _inGraphTypeSet;
  private final DomainGraphSupport _domainGraphSupport;

  /**
   * @param domainGraphSupport
   * @param rootEntityTypes  The entity types that identify the root(s) of the graph
   * @param overlapEntityInfos  infos of entities with overlap columns
   */
  public TableGraph(DomainGraphSupport domainGraphSupport, IEntityType[] rootEntityTypes, Set<EntityInfo> overlapEntityInfos) {
    _domainGraphSupport = domainGraphSupport;
    _mapByTableType = new HashMap<>();
    _inGraphTypeSet = new HashSet<>();

    if (rootEntityTypes == null) {
      _roots = Collections.emptySet();
    } else {
      // Repeated root types map to the same TableInfo and collapse in the set. A null array gives
      // an empty, immutable root set.
      Set<TableInfo> rootSet = new HashSet<>((int) Math.ceil(rootEntityTypes.length));
      for (IEntityType root : rootEntityTypes) {
        TableInfo tableInfo = addInGraphTypeIfNotExists(root);
        rootSet.add(tableInfo);
      }
      _roots = Collections.unmodifiableSet(rootSet);
    }

    if (overlapEntityInfos == null) {
      _overlapTables = Collections.emptySet();
    } else {
      // Each overlap entity's table is registered here, so it exists in _mapByTableType.
      Set<TableInfo> overlapTablesSet = new HashSet<>((int) (Math.ceil(overlapEntityInfos.size())));
      for (EntityInfo overlapEntity : overlapEntityInfos) {
        TableInfo overlapTable = addOverlapTypeIfNotExists(overlapEntity.getEntityType());
        overlapTablesSet.add(overlapTable);
      }
      _overlapTables = Collections.unmodifiableSet(overlapTablesSet);
    }
  }

  /**
   * Starts a graph that shares the root and overlap tables of the given graph. Its table map and
   * in-graph type set start empty.
   */
  private TableGraph(TableGraph source) {
    _domainGraphSupport = source._domainGraphSupport;
    _mapByTableType = new HashMap<>();
    _inGraphTypeSet = new HashSet<>();
    _roots = source._roots;
    _overlapTables = source._overlapTables;
  }

  /**
   * @return The set of tables that mark the root of this graph
   */
  public Set<TableInfo> getRoots() {
    return _roots;
  }

  /**
   * Returns the single root table in this graph. This method throws an IllegalStateException if the graph contains more
   * than one root node set
   *
   * @return The single root table in this graph
   */
  public TableInfo getSingleRoot() {
    // Requires exactly one root, and its type itself must be in graph, not just its table.
    if (_roots.size() == 1) {
      TableInfo singleRoot = _roots.iterator().next();
      //the single root table type must be an in graph entity type
      if (isTypeInGraph(singleRoot.getEntityType())) {
        return singleRoot;
      } else {
        throw new IllegalStateException("getSingleRoot() called for a graph with single root table type not in graph");
      }
    } else {
      throw new IllegalStateException("getSingleRoot() called for a graph with more than one root");
    }
  }

  public Set<TableInfo> getOverlapTables() {
    return _overlapTables;
  }

  /**
   * Is the corresponding table overlapped? This question is asked by entity info on behalf of the type info.
   *
   * @param entityType entity type info
   * @return is the corresponding table overlapped?
   */
  public boolean isOverlapTableType(IEntityType entityType) {
    // The lookup is by table, that is by root type name. A type whose table is absent is never
    // overlapped.
    TableInfo tableInfo = _mapByTableType.get(entityType.getRootType().getName());
    return tableInfo != null && tableInfo.isTypeOverlapTable(entityType);
  }

  /**
   * Follows the graph rooted at this TableGraph and visits each node exactly once, along with visiting each link from
   * that node to an owning node exactly once. Calls on each visited node and link are made in a very specific order. No
   * specific order is maintained with the exception of the ordering requirements on calls made on nodes and links:
   * <ul>
   * <li>For each node visited, all its owner links must be visited before the visitTypeAfterLinks from that node
   * </li>
   * <li>For each link visited, the "from" node must be visited before its associated followLink</li>
   * <li>For each link visited, its associated followLink must be visited before the "to" node's visitTypeAfterLinks
   * occurs</li>
   * </ul>
   *
   * @param graphVisitor the TableGraph loader that will load the graph
   */
  public void visit(GraphVisitor graphVisitor) {
    // The order is computed once, on first use, and replayed for every visitor. An ownership cycle
    // surfaces here as the IllegalStateException from building it.
    for (Object obj : _visitOrder.get()) {
      if (obj instanceof TypeLinkInfo) {
        graphVisitor.followLink((TypeLinkInfo) obj);
      } else if (obj instanceof TypeInfo) {
        graphVisitor.visitTypeAfterLinks((TypeInfo) obj);
      } else {
        throw new IllegalArgumentException("Unexpected object to visit: " + obj + " (" + obj.getClass().getName() + ")");
      }
    }
  }

  /**
   * A list of objects, each object is either a TypeInfo or TypeLinkInfo instance. The TypeLinkInfo should be visited by
   * calling followLink method. The TypeInfo should be visited by calling visitTypeAfterLinks method. The order of the list
   * let TypeInfo and its associated TypeLinkInfos from TypeInfo to its owner TypeInfo visit in the right order
   */
  private final LockingLazyVar<List> _visitOrder = new LockingLazyVar<List>() {
    @Override
    protected List init() {
      // Reset on every build, so only the tables left over by this build are reported as cycle
      // nodes.
      _cycleNodes = new ArrayList<>();
      final List<IVisitInfo> visitOrder = new ArrayList<>();
      // The visitor records instead of dispatching, so the order can be replayed to any visitor
      // later.
      visitInternal(new GraphVisitor() {
        public void followLink(TypeLinkInfo link) {
          visitOrder.add(link);
        }
        public void visitTypeAfterLinks(TypeInfo typeInfo) {
          visitOrder.add(typeInfo);
        }
      });
      return visitOrder;
    }
  };

  /**
   * a collection of nodes that are in ownership cycles and need further investigation to find the actual cycles
   */
  private Collection<TableInfo> _cycleNodes;

  private void visitInternal(GraphVisitor graphVisitor) {
    PLLoggerCategory.ARCHIVING_GRAPH.debug(">>>>> Building TableGraph visitOrder for {} domain graph", _domainGraphSupport.getDomainGraphName());
    Set<TableInfo> tables = new HashSet<>(getAllTables());
    List<IEntityType> types = new ArrayList<>(getAllInGraphTypes());

    Set<IEntityType> typesVisitedByType = new HashSet<>();
    Map<ILinkPropertyInfo, Set<TypeLinkInfo>> typeLinksVisitedByType = new HashMap<>();

    // Each pass takes the first step that works. It first tries a whole table with no pending
    // owner, then single type links whose owner is done, then a type found by walking up the
    // ownership chain. Only when all three fail are the remaining tables kept in _cycleNodes and
    // an IllegalStateException thrown. The loop ends as soon as either the tables or the in-graph
    // types run out.
    while (!tables.isEmpty() && !types.isEmpty()) {
      TableInfo tableToBeVisitedNext = findNextUnownedTable(tables, typeLinksVisitedByType);
      if (tableToBeVisitedNext != null) {
        visitUnownedTable(graphVisitor, tableToBeVisitedNext, tables, types, typesVisitedByType, typeLinksVisitedByType);
        continue;
      }

      Set<IEntityType> ownedTypesInPotentialCycle = new HashSet<>();
      List<TypeLinkInfo> unOwnedTypeLinks = findNextUnownedTypeLinksAndCollectOwnedTypes(tables, ownedTypesInPotentialCycle,
          typesVisitedByType, typeLinksVisitedByType);
      if (!unOwnedTypeLinks.isEmpty()) {
        visitUnownedTypeLinks(graphVisitor, unOwnedTypeLinks, typeLinksVisitedByType);
        continue;
      }

      if (!ownedTypesInPotentialCycle.isEmpty()) {
        TypeInfo unOwnedType = findNextUnownedType(ownedTypesInPotentialCycle, types, typesVisitedByType, typeLinksVisitedByType);
        if (unOwnedType != null) {
          visitUnownedType(graphVisitor, types, tables, typesVisitedByType, typeLinksVisitedByType, unOwnedType);
          continue;
        } else {
          // _cycleNodes must be filled before the throw, because detectCycle catches the exception
          // and builds its cycle graph from these tables.
          _cycleNodes.addAll(tables);
          throw new IllegalStateException("The next type could not be found in the DAG topological sorting");
        }
      }

      _cycleNodes.addAll(tables);
      throw new IllegalStateException("The next type could not be found in the DAG topological sorting");
    }
    PLLoggerCategory.ARCHIVING_GRAPH.debug(">>>>> Done: Building TableGraph visitOrder for {} domain graph", _domainGraphSupport.getDomainGraphName());
  }

  private void visitTypeLink(GraphVisitor graphVisitor, TypeLinkInfo linkInfo, String debugInfoTitle) {
    // Both ends are checked before the visitor records the link.
    EntityNotExtractableException.verifyExtractable(linkInfo.getFrom().getEntityType());
    EntityNotExtractableException.verifyExtractable(linkInfo.getTo().getEntityType());

    PLLoggerCategory.ARCHIVING_GRAPH.debug(debugInfoTitle + " follow type link: " + linkInfo);
    graphVisitor.followLink(linkInfo);
  }

  private void visitType(GraphVisitor graphVisitor, TypeInfo typeInfo, String debugInfoTitle) {
    EntityNotExtractableException.verifyExtractable(typeInfo.getEntityType());

    PLLoggerCategory.ARCHIVING_GRAPH.debug(debugInfoTitle + " visit type: " + typeInfo);
    graphVisitor.visitTypeAfterLinks(typeInfo);
  }

  /**
   * visit unowned table, visits the table and its registered linksToOwner TypeLinkInfos at the same visit order.
   */
  private void visitUnownedTable(GraphVisitor graphVisitor, TableInfo table, Set<TableInfo> tables, List<IEntityType> types,
                                 Set<IEntityType> typesVisitedByType, Map<ILinkPropertyInfo, Set<TypeLinkInfo>> typeLinksVisitedByType) {
    // Types already visited one by one are skipped. The links and types visited here are not added
    // to the visited-by-type collections. Removing the table from the set at the end is what marks
    // them as done for later passes.
    for (IEntityType inGraphType : table.getTypesInGraph()) {
      if (isTypeVisitedByType(typesVisitedByType, inGraphType)) {
        continue;
      }
      TypeInfo typeInfo = table.getTypeInfoByType(inGraphType);
      for (TypeLinkInfo linkInfo : typeInfo.getLinksToOwner()) {
        if (!linkInfo.isOwnershipCycleLink() && !isTypeLinkVisitedByType(typeLinksVisitedByType, linkInfo)) {
          visitTypeLink(graphVisitor, linkInfo, "[table-type]");
        }
      }
      visitType(graphVisitor, typeInfo, "[table-type] ");
      types.remove(typeInfo.getEntityType());
    }
    tables.remove(table);
  }

  private void visitUnownedTypeLinks(GraphVisitor graphVisitor, List<TypeLinkInfo> unOwnedTypeLinks, Map<ILinkPropertyInfo, Set<TypeLinkInfo>> typeLinksVisitedByType) {
    for (TypeLinkInfo unOwnedLink : unOwnedTypeLinks) {
      visitTypeLink(graphVisitor, unOwnedLink, "[type]");
      addTypeLinkVisitedByType(typeLinksVisitedByType, unOwnedLink);
    }
  }

  private void visitUnownedType(GraphVisitor graphVisitor, List<IEntityType> types, Set<TableInfo> tables,
                                Set<IEntityType> typesVisitedByType, Map<ILinkPropertyInfo, Set<TypeLinkInfo>> typeLinksVisitedByType, TypeInfo unOwnedType) {
    IEntityType entityType = unOwnedType.getEntityType();
    typesVisitedByType.add(entityType);
    types.remove(entityType);
    for (TypeLinkInfo linkInfo : unOwnedType.getLinksToOwner()) {
      if (!linkInfo.isOwnershipCycleLink() && !isTypeLinkVisitedByType(typeLinksVisitedByType, linkInfo)) {
        visitTypeLink(graphVisitor, linkInfo, "[type]");
        addTypeLinkVisitedByType(typeLinksVisitedByType, linkInfo);
      }
    }
    visitType(graphVisitor, unOwnedType, "[type]");

    // A subtype's table is dropped only after all of its in-graph types were visited one by one. A
    // root type's visit drops its table at once.
    TableInfo tableByType = getTableByType(entityType);
    if (entityType.getRootType() != entityType) {
      boolean allVisited = true;
      List<IEntityType> typesInGraph = tableByType.getTypesInGraph();
      for (IEntityType typeInGraph : typesInGraph) {
        if (!isTypeVisitedByType(typesVisitedByType, typeInGraph)) {
          allVisited = false;
          break;
        }
      }
      if (allVisited) {
        tables.remove(tableByType);
      }
    } else if (tableByType != null) {
      tables.remove(tableByType);
    }
  }

  /**
   * A table is unowned when each of its owner links is an ownership-cycle link, points to a table
   * already removed from the set, or was already visited type by type. The first match in the
   * set's iteration order is returned. Null means every remaining table still waits on an owner.
   */
  private TableInfo findNextUnownedTable(Set<TableInfo> tables, Map<ILinkPropertyInfo, Set<TypeLinkInfo>> typeLinksVisitedByType) {
    for (TableInfo table : tables) {
      boolean unowned = true;
      for (TableLinkInfo tableLinkInfo : table.getLinksToOwner()) {
        if (!tableLinkInfo.isOwnershipCycleLink() && tables.contains(tableLinkInfo.getOwnerTable()) &&
            !isTypeLinkVisitedByType(typeLinksVisitedByType, tableLinkInfo)) {
          unowned = false;
          break;
        }
      }
      if (unowned) {
        return table;
      }
    }
    return null;
  }

  /**
   * A link can be followed once its owner table has left the set or its owner type was visited on
   * its own. Otherwise its owned type becomes a candidate for the ownership-chain walk in
   * findNextUnownedType.
   */
  private List<TypeLinkInfo> findNextUnownedTypeLinksAndCollectOwnedTypes(Set<TableInfo> tables, Set<IEntityType> ownedTypes,
                                                                          Set<IEntityType> typesVisitedByType, Map<ILinkPropertyInfo, Set<TypeLinkInfo>> typeLinksVisitedByType) {
    List<TypeLinkInfo> visitableLinks = new ArrayList<>();
    for (TableInfo table : tables) {
      for (TableLinkInfo tableLinkInfo : table.getLinksToOwner()) {
        List<TypeLinkInfo> typeLinkInfos = getTypeLinkFromToOwnerTableLinkByOwned(tableLinkInfo);
        for (TypeLinkInfo typeLinkInfo : typeLinkInfos) {
          if (!isTypeLinkVisitedByType(typeLinksVisitedByType, typeLinkInfo)) {
            if (tables.contains(tableLinkInfo.getOwnerTable())) {
              if (isTypeVisitedByType(typesVisitedByType, typeLinkInfo.getOwnerType())) {
                visitableLinks.add(typeLinkInfo);
              } else {
                ownedTypes.add(typeLinkInfo.getOwnedType());
              }
            } else {// indicate that the owner table of this type has already been visited
              visitableLinks.add(typeLinkInfo);
            }
          }
        }
      }
    }
    return visitableLinks;
  }

  private List<TypeLinkInfo> getTypeLinkFromToOwnerTableLinkByOwned(TableLinkInfo tableLinkInfo) {
    List<TypeLinkInfo> typeLinks = new ArrayList<>();
    IEntityType ownedType = tableLinkInfo.getOwnedType();
    List<IEntityType> inGraphOwnedTypes = getInGraphTypes(ownedType);
    for (IEntityType inGraphOwnedType : inGraphOwnedTypes) {
      TypeInfo typeInfo = getTypeInfoByType(inGraphOwnedType);
      boolean foundTheLink = false;
      for (TypeLinkInfo typeLinkInfo : typeInfo.getLinksToOwner()) {
        // Type links are created with the table link's own property info in
        // createTypeInfoAndTypeLinkInfoForTable, so an identity comparison finds them.
        if (typeLinkInfo.getPropertyInfo() == tableLinkInfo.getPropertyInfo()) {
          typeLinks.add(typeLinkInfo);
          foundTheLink = true;
          break;
        }
      }
      // Every in-graph owned type is expected to carry a type link for each owner link of its
      // table.
      if (!foundTheLink) {
        throw new IllegalStateException("unable to locate type link for type " + typeInfo + " based on table link: " + tableLinkInfo);
      }
    }
    return typeLinks;
  }

  private TypeInfo findNextUnownedType(Set<IEntityType> ownedTypes, List<IEntityType> types,
                                       Set<IEntityType> typesVisitedByType, Map<ILinkPropertyInfo, Set<TypeLinkInfo>> typeLinksVisitedByType) {
    List<IEntityType> visitedType = new ArrayList<>();
    List<TypeLinkInfo> visitedLinks = new ArrayList<>();
    // Starts at an arbitrary element of ownedTypes. The caller only gets here with a non-empty
    // set.
    return getUnOwnedType(types, typesVisitedByType, typeLinksVisitedByType, visitedType, ownedTypes.iterator().next(), visitedLinks);
  }

  /**
   * Walks up from ownedType along the first owner link that is not a cycle link, not yet visited,
   * and leads to a remaining, unvisited owner type. It returns the type where no such link exists.
   * Reaching a type already on the path, or a sub- or supertype of one, means a cycle: the links
   * in toOwnerLinks are logged and null is returned. Each step adds to visitedTypes, so the
   * recursion depth is bounded by the number of types.
   */
  private TypeInfo getUnOwnedType(List<IEntityType> types, Set<IEntityType> typesVisitedByType,
                                  Map<ILinkPropertyInfo, Set<TypeLinkInfo>> typeLinksVisitedByType, List<IEntityType> visitedTypes,
                                  IEntityType ownedType, List<TypeLinkInfo> toOwnerLinks) {
    if (isTypeVisited(ownedType, visitedTypes)) {
      PLLoggerCategory.ARCHIVING_GRAPH.error("archiving graph cycle found!");
      for (TypeLinkInfo typeLinkInfo : toOwnerLinks) {
        PLLoggerCategory.ARCHIVING_GRAPH.error(typeLinkInfo.toString());
      }
      return null;
    }

    visitedTypes.add(ownedType);
    TypeInfo ownedTypeInfo = getTypeInfoByType(ownedType);
    for (TypeLinkInfo typeLinkInfo : ownedTypeInfo.getLinksToOwner()) {
      IEntityType ownerType = typeLinkInfo.getOwnerType();
      if (!typeLinkInfo.isOwnershipCycleLink() && !isTypeLinkVisitedByType(typeLinksVisitedByType, typeLinkInfo) &&
          doesTypeExistsInTypes(types, ownerType) && !isTypeVisitedByType(typesVisitedByType, ownerType)) {
        //found a possible path
        toOwnerLinks.add(typeLinkInfo);
        return getUnOwnedType(types, typesVisitedByType, typeLinksVisitedByType, visitedTypes, ownerType, toOwnerLinks);
      }
    }

    return ownedTypeInfo;
  }

  /**
   * Sub- and supertypes of a type on the path count as the same node, so a cycle running through
   * different subtypes of one table is still caught.
   */
  private boolean isTypeVisited(IEntityType type, List<IEntityType> visitedTypes) {
    if (visitedTypes.contains(type)) {
      return true;
    } else {
      for (IEntityType visited : visitedTypes) {
        if (TypeUtil.isNominallyOrStructurallyAssignable(type, visited) || TypeUtil.isNominallyOrStructurallyAssignable(visited, type)) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean doesTypeExistsInTypes(List<IEntityType> types, IEntityType entityType) {
    for (IEntityType type : types) {
      if (TypeUtil.isNominallyOrStructurallyAssignable(type, entityType) || TypeUtil.isNominallyOrStructurallyAssignable(entityType, type)) {
        return true;
      }
    }
    return false;
  }

  private void addTypeLinkVisitedByType(Map<ILinkPropertyInfo, Set<TypeLinkInfo>> typeLinksVisitedByType, TypeLinkInfo typeLink) {
    Set<TypeLinkInfo> typeLinkInfos = typeLinksVisitedByType.get(typeLink.getPropertyInfo());
    if (typeLinkInfos == null) {
      typeLinkInfos = new HashSet<>();
      typeLinksVisitedByType.put(typeLink.getPropertyInfo(), typeLinkInfos);
    }
    typeLinkInfos.add(typeLink);
  }

  /**
   * Unlike isTypeVisited, assignability is checked in one direction only, with the visited type as
   * the first argument.
   */
  private boolean isTypeVisitedByType(Set<IEntityType> typesVisitedByType, IEntityType type) {
    if (typesVisitedByType.contains(type)) {
      return true;
    }
    for (IEntityType typeVisited : typesVisitedByType) {
      if (TypeUtil.isNominallyOrStructurallyAssignable(typeVisited, type)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Links are grouped by their foreign-key property. A link counts as visited when an earlier link
   * on the same property matches it exactly. It also counts when its concrete from/to types, or
   * else its declared owner types, are assignable to that link's ends.
   */
  private boolean isTypeLinkVisitedByType(Map<ILinkPropertyInfo, Set<TypeLinkInfo>> typeLinksVisitedByType, TypeLinkInfo linkInfo) {
    Set<TypeLinkInfo> typeLinksVisited = typeLinksVisitedByType.get(linkInfo.getPropertyInfo());
    if (typeLinksVisited == null || typeLinksVisited.isEmpty()) {
      return false;
    }
    if (typeLinksVisited.contains(linkInfo)) {
      return true;
    } else {
      for (TypeLinkInfo typeLinkVisited : typeLinksVisited) {
        if (TypeUtil.isNominallyOrStructurallyAssignable(typeLinkVisited.getFrom().getEntityType(), linkInfo.getFrom().getEntityType())
            && TypeUtil.isNominallyOrStructurallyAssignable(typeLinkVisited.getTo().getEntityType(), linkInfo.getTo().getEntityType())) {
          return true;
        } else if (TypeUtil.isNominallyOrStructurallyAssignable(typeLinkVisited.getFrom().getEntityType(), linkInfo.getFromOwnerType())
            && TypeUtil.isNominallyOrStructurallyAssignable(typeLinkVisited.getTo().getEntityType(), linkInfo.getToOwnerType())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Table links have no TypeInfo ends, so only the declared owner types are compared.
   */
  private boolean isTypeLinkVisitedByType(Map<ILinkPropertyInfo, Set<TypeLinkInfo>> typeLinksVisitedByType, TableLinkInfo linkInfo) {
    Set<TypeLinkInfo> typeLinksVisited = typeLinksVisitedByType.get(linkInfo.getPropertyInfo());
    if (typeLinksVisited == null || typeLinksVisited.isEmpty()) {
      return false;
    }
    for (TypeLinkInfo typeLinkVisited : typeLinksVisited) {
      if (TypeUtil.isNominallyOrStructurallyAssignable(typeLinkVisited.getFrom().getEntityType(), linkInfo.getFromOwnerType())
          && TypeUtil.isNominallyOrStructurallyAssignable(typeLinkVisited.getTo().getEntityType(), linkInfo.getToOwnerType())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Table instances need to be deleted in an order that honors table links: later tables must be deleted first.
   */
  private final LockingLazyVar<List<TableInfo>> _tablesInDeleteOrder = new LockingLazyVar<List<TableInfo>>() {
    @Override
    protected List<TableInfo> init() {
      // Works on a copy because entries are removed as tables are placed. Each round takes a table
      // that no remaining table links to, so referencing tables come before the tables they
      // reference. For links A -> B -> C the delete order is A, B, C. If no such table exists, the
      // remaining ones form a cycle and a descriptive exception is thrown.
      Map<String, TableInfo> tablesToAdd = CollectionUtil.cloneMap(_mapByTableType);
      final ArrayList<TableInfo> result = new ArrayList<>(tablesToAdd.size());
      while (!tablesToAdd.isEmpty()) {
        TableInfo next = findNextTableWithNoMoreLinkFromIt(tablesToAdd);
        result.add(next);
        tablesToAdd.remove(next.getEntityName());
      }
      return Collections.unmodifiableList(result);
    }
  };

  public List<TableInfo> getTablesInDeleteOrder() {
    return _tablesInDeleteOrder.get();
  }

  private TableInfo findNextTableWithNoMoreLinkFromIt(Map<String, TableInfo> tablesToAdd) {
    for (TableInfo info : tablesToAdd.values()) {
      if (!info.hasLinkFromTableWithNameInSet(tablesToAdd.keySet())) {
        return info;
      }
    }

    throw logFatalCyclicGraphByLinkFromTable(tablesToAdd);
  }

  /**
   * Log additional information about the cyclic cycles found in the graph represented by the table links.
   */
  private RuntimeException logFatalCyclicGraphByLinkFromTable(Map<String, TableInfo> tables) {
    int cycleFound = 0;
    try {
      cycleFound = countCyclicGraphFromTablesByTable(tables);
    } catch (Throwable t) {
      PLLoggerCategory.ARCHIVING_GRAPH.error("Failed to log detected cyclic graphs: " + t.getMessage());
      t.printStackTrace();
    }

    if (cycleFound > 0) {
      return new RuntimeException(cycleFound + (cycleFound > 1 ? " cycles " : " cycle ") +
          "found in the table links: refer to cycle path information above.");
    } else {
      return new IllegalStateException("Should have found a cycle from table links.");
    }
  }

  /**
   * count cyclic graphs in tableInfo (startName) based on table name relationship
   *
   * @param tables a unmodified set of tableInfo
   */
  private int countCyclicGraphFromTablesByTable(Map<String, TableInfo> tables) {
    return countCyclicGraphFromTables(tables, false);
  }

  /**
   * count cyclic graphs in tableInfo (startName) based on type ownership relationship
   *
   * @param tables a unmodified set of tableInfo
   */
  private int countCyclicGraphFromTablesByOwnership(Map<String, TableInfo> tables) {
    return countCyclicGraphFromTables(tables, true);
  }

  /**
   * Starts a search from every table. In table mode, links are followed backwards through
   * getLinksToMe and found paths are logged here. In ownership mode, links are followed to owners
   * and only paths that also close by type are kept; those are logged by isCyclePathByType.
   * Returns the number of distinct paths kept.
   */
  private int countCyclicGraphFromTables(Map<String, TableInfo> tables, boolean useOwnershipRelationship) {
    if (PLLoggerCategory.ARCHIVING_GRAPH.isDebugEnabled()) {
      StringBuilder buffer = new StringBuilder();
      for (TableInfo info : tables.values()) {
        buffer.append(info.getEntityName()).append(" ");
      }
      PLLoggerCategory.ARCHIVING_GRAPH.debug("Detect cycle among tables by " + (useOwnershipRelationship ? "type" : "table") + ": " + buffer.toString());
    }

    List<CyclePath> allCycleLinks = new ArrayList<>();
    for (String tableName : tables.keySet()) {
      CyclePath lastCycle = new CyclePath(tableName);
      List<String> visitedTables = new ArrayList<>();
      visitedTables.add(tableName);
      PLLoggerCategory.ARCHIVING_GRAPH.debug("check cyclic graph started from table " + tableName);
      checkCyclicGraphFromTable(tables, visitedTables, lastCycle, allCycleLinks, useOwnershipRelationship);
    }

    if (!useOwnershipRelationship) {
      for (CyclePath cyclePath : allCycleLinks) {
        PLLoggerCategory.ARCHIVING_GRAPH.error("Found a cyclic path in table links:\n" + cyclePath.getPathInformation());
      }
    }
    return allCycleLinks.size();
  }

  /**
   * return type information for the given link
   */
  private String getTableLinkInfoByLink(TableLinkInfo tableLinkInfo) {
    return "from " + TableGraph.getTypeInfoForLink(tableLinkInfo.getPropertyInfo().getOwnersType_Entity()) + " to "
        + TableGraph.getTypeInfoForLink((IEntityType) tableLinkInfo.getPropertyInfo().getFeatureType()) + " through "
        + tableLinkInfo.getPropertyInfo().getOwnersType() + "." + tableLinkInfo.getPropertyInfo().getName();
  }

  /**
   * First checks whether any link from the current table closes the path back at the start table.
   * Only when none does is the search carried deeper, and it stops at the first branch that finds
   * a cycle. visitedOwners is never pruned during one start, so each table is entered at most once
   * per start table, which keeps paths short and the search bounded.
   */
  private boolean checkCyclicGraphFromTable(Map<String, TableInfo> tables, List<String> visitedOwners, CyclePath lastCycle,
                                            List<CyclePath> allCycleLinks, boolean useOwnershipRelationship) {
    //a path started from the current owner and ended to the start node
    boolean foundCyclePath = false;
    TableInfo tableInfo = tables.get(lastCycle.getCurrentNode());

    for (TableLinkInfo tableLinkInfo : (useOwnershipRelationship ? tableInfo.getLinksToOwner() : tableInfo.getLinksToMe())) {
      String linkName = useOwnershipRelationship ? tableLinkInfo.getOwnerTable().getEntityName() : tableLinkInfo.getFrom().getEntityName();
      // Links between an edge table and a cycle owner are skipped, in either direction.
      if (tables.get(linkName) != null &&
          //need to consider the ownership relationship between their type info, not the reserved hidden links to the member table
          !isEdgeTableRelatedCycle(tableLinkInfo)) {
        if (lastCycle.isCyclePathByNodeName(linkName)) {
          //found a cycle, path information in cycle: getCurrent -> getStartNode
          lastCycle.addLink(linkName, tableLinkInfo);
          foundCyclePath = true; //there is a possible type cycle

          boolean noNeedToAdd = false;
          Iterator<CyclePath> itCycles = allCycleLinks.iterator();
          while (itCycles.hasNext()) {
            CyclePath cycle = itCycles.next();
            // A stored path that strictly contains the new one is replaced by it. A stored path
            // holding all of its links makes the new one a duplicate.
            if (cycle.hasIncludeCyclePath(lastCycle)) {
              itCycles.remove();
            } else if (cycle.isSameCyclePath(lastCycle)) {
              noNeedToAdd = true;
              break;
            }
          }
          if (!noNeedToAdd) {
            //a new cycle path by type/table
            if (useOwnershipRelationship && !lastCycle.isCyclePathByType()) {
              foundCyclePath = false;
            } else {
              allCycleLinks.add(new CyclePath(lastCycle));
            }
          }
          // The closing link is keyed by the start table and is removed again, so the path can be
          // reused for the other links of this table.
          lastCycle.removeTableLink(linkName);
        }
      }
    }

    if (!foundCyclePath) {
      //continue to check the owner table: owner -> linkName and get value the owners field
      //but only minimal subset of cycle relationships are interested
      Iterator<TableLinkInfo> itLinks = (useOwnershipRelationship ? tableInfo.getLinksToOwner() : tableInfo.getLinksToMe()).iterator();
      while (itLinks.hasNext()) {
        TableLinkInfo tableLinkInfo = itLinks.next();
        String linkName = useOwnershipRelationship ? tableLinkInfo.getOwnerTable().getEntityName() : tableLinkInfo.getFrom().getEntityName();
        if (!visitedOwners.contains(linkName) && tables.containsKey(linkName)) {

          //scan to find out all cycles
          visitedOwners.add(linkName);
          lastCycle.addLink(linkName, tableLinkInfo);

          foundCyclePath = checkCyclicGraphFromTable(tables, visitedOwners, lastCycle, allCycleLinks, useOwnershipRelationship);

          lastCycle.removeTableLink(linkName);
          if (foundCyclePath) {
            return foundCyclePath;
          }
        }
      }
    }

    return foundCyclePath; //keep checking other cycle links, return current cycled value
  }

  /**
   * whether it's edgeTable related cycle relationship.
   */
  private boolean isEdgeTableRelatedCycle(TableLinkInfo tableLinkInfo) {
    return tableLinkInfo.getFrom().isEdgeTable() && tableLinkInfo.getTo().isCycleOwner()
        || tableLinkInfo.getTo().isEdgeTable() && tableLinkInfo.getFrom().isCycleOwner();
  }

  /**
   * create TypeInfo and TypeLinkInfo for a table after all links are set up.
   *
   * @param tableInfo cannot be null
   */
  public void createTypeInfoAndTypeLinkInfoForTable(TableInfo tableInfo) {
    // Works in two phases. First it creates TypeInfos for this table's in-graph types and for
    // every type at either end of its links. Then it builds the type links, which look those
    // TypeInfos up and need them to exist. Must run after all table links are added.
    Preconditions.checkArgument(tableInfo != null, "tableInfo cannot be null");
    //create type info for all types in graph
    tableInfo.getTypesInGraph().forEach(this::getOrCreateTypeInfoByInGraphType);

    //create type info for all parent, child, foreign types related to the table
    for (TableLinkInfo tableLinkInfo : tableInfo.getLinksToOwner()) {
      IEntityType ownerType;
      IEntityType ownedType;
      // isToOwnerTable tells which end is the owner; the owned end is the other one.
      if (tableLinkInfo.isToOwnerTable()) {
        ownerType = tableLinkInfo.getToOwnerType();
        ownedType = tableLinkInfo.getFromOwnerType();
      } else {
        ownerType = tableLinkInfo.getFromOwnerType();
        ownedType = tableLinkInfo.getToOwnerType();
      }
      getOrCreateTypeInfoByInGraphType(ownedType);
      getOrCreateTypeInfoByInGraphType(ownerType);
    }
    for (TableLinkInfo tableLinkInfo : tableInfo.getLinksToOwned()) {
      IEntityType ownerType;
      IEntityType ownedType;
      if (tableLinkInfo.isToOwnerTable()) {
        ownerType = tableLinkInfo.getToOwnerType();
        ownedType = tableLinkInfo.getFromOwnerType();
      } else {
        ownerType = tableLinkInfo.getFromOwnerType();
        ownedType = tableLinkInfo.getToOwnerType();
      }
      getOrCreateTypeInfoByInGraphType(ownedType);
      getOrCreateTypeInfoByInGraphType(ownerType);
    }

    for (TableLinkInfo tableLinkInfo : tableInfo.getLinksFromMe()) {
      IEntityType fromType = tableLinkInfo.getFromOwnerType();
      IEntityType toType = tableLinkInfo.getToOwnerType();
      getOrCreateTypeInfoByInGraphType(fromType);
      getOrCreateTypeInfoByInGraphType(toType);
    }
    for (TableLinkInfo tableLinkInfo : tableInfo.getLinksToMe()) {
      IEntityType fromType = tableLinkInfo.getFromOwnerType();
      IEntityType toType = tableLinkInfo.getToOwnerType();
      getOrCreateTypeInfoByInGraphType(fromType);
      getOrCreateTypeInfoByInGraphType(toType);
    }

    //build TypeLinkInfos for all type infos
    for (Map.Entry<IEntityType, TypeInfo> typeInfoEntry : tableInfo.getTypeInfoMap().entrySet()) {
      IEntityType entityType = typeInfoEntry.getKey();
      TypeInfo typeInfo = typeInfoEntry.getValue();

      for (TableLinkInfo tableLinkInfo : tableInfo.getLinksToOwner()) {
        IEntityType ownerType;
        IEntityType ownedType;
        if (tableLinkInfo.isToOwnerTable()) {
          ownerType = tableLinkInfo.getToOwnerType();
          ownedType = tableLinkInfo.getFromOwnerType();
        } else {
          ownerType = tableLinkInfo.getFromOwnerType();
          ownedType = tableLinkInfo.getToOwnerType();
        }
        // Assignability in either direction lets a link declared on a supertype or a subtype apply
        // to each in-graph type of this table.
        if (TypeUtil.isNominallyOrStructurallyAssignable(ownedType, entityType) ||
            TypeUtil.isNominallyOrStructurallyAssignable(entityType, ownedType)) {
          List<IEntityType> inGraphOwnerTypes = getInGraphTypes(ownerType);
          for (IEntityType inGraphOwnerType : inGraphOwnerTypes) {
            TypeInfo ownerTypeInfo = getTypeInfoByType(inGraphOwnerType);
            // The type link's from/to follow the foreign-key direction; only the side this type
            // sits on changes.
            if (tableLinkInfo.isToOwnerTable()) {
              typeInfo.addLinkToOwner(createNewTypeLinkInfo(typeInfo, ownerTypeInfo, tableLinkInfo.getPropertyInfo()));
            } else {
              typeInfo.addLinkToOwner(createNewTypeLinkInfo(ownerTypeInfo, typeInfo, tableLinkInfo.getPropertyInfo()));
            }
          }
        }
      }

      for (TableLinkInfo tableLinkInfo : tableInfo.getLinksToOwned()) {
        IEntityType ownerType;
        IEntityType ownedType;
        if (tableLinkInfo.isToOwnerTable()) {
          ownerType = tableLinkInfo.getToOwnerType();
          ownedType = tableLinkInfo.getFromOwnerType();
        } else {
          ownerType = tableLinkInfo.getFromOwnerType();
          ownedType = tableLinkInfo.getToOwnerType();
        }
        if (TypeUtil.isNominallyOrStructurallyAssignable(ownerType, entityType) ||
            TypeUtil.isNominallyOrStructurallyAssignable(entityType, ownerType)) {
          List<IEntityType> inGraphOwnedTypes = getInGraphTypes(ownedType);
          for (IEntityType inGraphOwnedType : inGraphOwnedTypes) {
            TypeInfo ownedTypeInfo = getTypeInfoByType(inGraphOwnedType);
            if (tableLinkInfo.isToOwnerTable()) {
              typeInfo.addLinkToOwned(createNewTypeLinkInfo(ownedTypeInfo, typeInfo, tableLinkInfo.getPropertyInfo()));
            } else {
              typeInfo.addLinkToOwned(createNewTypeLinkInfo(typeInfo, ownedTypeInfo, tableLinkInfo.getPropertyInfo()));
            }
          }
        }
      }

      for (TableLinkInfo tableLinkInfo : tableInfo.getLinksFromMe()) {
        IEntityType fromType = tableLinkInfo.getFromOwnerType();
        if (TypeUtil.isNominallyOrStructurallyAssignable(fromType, entityType) ||
            TypeUtil.isNominallyOrStructurallyAssignable(entityType, fromType)) {
          IEntityType toType = tableLinkInfo.getToOwnerType();
          List<IEntityType> inGraphToTypes = getInGraphTypes(toType);
          for (IEntityType inGraphToType : inGraphToTypes) {
            TypeInfo toTypeInfo = getTypeInfoByType(inGraphToType);
            typeInfo.addReferenceFromMe(createNewTypeLinkInfo(typeInfo, toTypeInfo, tableLinkInfo.getPropertyInfo()));
          }
        }
      }
      for (TableLinkInfo tableLinkInfo : tableInfo.getLinksToMe()) {
        IEntityType toType = tableLinkInfo.getToOwnerType();
        if (TypeUtil.isNominallyOrStructurallyAssignable(toType, entityType) ||
            TypeUtil.isNominallyOrStructurallyAssignable(entityType, toType)) {
          IEntityType fromType = tableLinkInfo.getFromOwnerType();
          List<IEntityType> inGraphFromTypes = getInGraphTypes(fromType);
          for (IEntityType inGraphFromType : inGraphFromTypes) {
            TypeInfo fromTypeInfo = getTypeInfoByType(inGraphFromType);
            typeInfo.addReferenceToMe(createNewTypeLinkInfo(fromTypeInfo, typeInfo, tableLinkInfo.getPropertyInfo()));
          }
        }
      }
    }
  }

  private TypeLinkInfo createNewTypeLinkInfo(TypeInfo from, TypeInfo to, IForeignKeyPropertyInfo linkPropertyInfo) {
    return new TypeLinkInfo(_domainGraphSupport, from, to, linkPropertyInfo);
  }

  /**
   * A storage object to record cycle path for detection purpose only
   */
  private class CyclePath {
    /**
     * Keyed by the table each link reaches, in insertion order. A table therefore appears at most
     * once, and the last key is the current end of the path.
     */
    private LinkedHashMap<String, TableLinkInfo> _links;
    private String _startNode;

    public CyclePath(String startNode) {
      _startNode = startNode;
      _links = Maps.newLinkedHashMap();
    }

    public CyclePath(CyclePath cyclePath) {
      _startNode = cyclePath.getStartNode();
      _links = Maps.newLinkedHashMap(cyclePath._links);
    }

    public String getStartNode() {
      return _startNode;
    }

    public String getCurrentNode() {
      if (_links.isEmpty()) {
        return getStartNode();
      } else {
        List<String> keys = new ArrayList<>(_links.keySet());
        return keys.get(keys.size() - 1);
      }
    }

    public Collection<TableLinkInfo> getCycleLinks() {
      return _links.values();
    }

    public void addLink(String tableName, TableLinkInfo tableLinkInfo) {
      _links.put(tableName, tableLinkInfo);
    }

    public void removeTableLink(String tableName) {
      _links.remove(tableName);
    }

    /**
     * The strict size check keeps a path from including an equal one. Equal paths are handled by
     * isSameCyclePath.
     */
    public boolean hasIncludeCyclePath(CyclePath cyclePath) {
      return getCycleLinks().size() > cyclePath.getCycleLinks().size() && getCycleLinks().containsAll(cyclePath.getCycleLinks());
    }

    /**
     * Containment is checked in one direction only: a stored path holding all of the other path's
     * links counts as the same.
     */
    public boolean isSameCyclePath(CyclePath cyclePath) {
      return getCycleLinks().containsAll(cyclePath.getCycleLinks());
    }

    public boolean isCyclePathByNodeName(String name) {
      return name.equals(getStartNode());
    }

    /**
     * check cyclic path is valid by correct type connection closed by ownership relationships
     *
     * @return return false if invalid cycle path found
     */
    public boolean isCyclePathByType() {
      List<String> cycleOwners = new ArrayList<>();
      boolean validCycleByType = true;
      StringBuilder sb = new StringBuilder();
      TableLinkInfo startLink = _links.get(_startNode);
      IEntityType firstOwnerType = startLink.getOwnerType();
      IEntityType ownedType;
      IEntityType lastOwnedType = startLink.getOwnedType();
      String lastOwned = startLink.getOwnedTableType().getName();
      cycleOwners.add(firstOwnerType.toString());
      sb.append("\n    ").append(TableGraph.getTableLinkInfoByOwnership(startLink));
      while (true) {
        TableLinkInfo nextLink = _links.get(lastOwned);
        IEntityType ownerType = nextLink.getOwnerType();
        ownedType = nextLink.getOwnedType();
        cycleOwners.add(ownerType.toString());
        if (!TypeUtil.isNominallyOrStructurallyAssignable(lastOwnedType, ownerType)) {
          validCycleByType = false;
        } else {
          lastOwned = nextLink.getOwnedTableType().getName();
        }
        lastOwnedType = ownedType;
        sb.append("\n    ").append(TableGraph.getTableLinkInfoByOwnership(nextLink));

        if (lastOwned.equals(_startNode)) {
          if (!TypeUtil.isNominallyOrStructurallyAssignable(lastOwnedType, firstOwnerType)) {
            validCycleByType = false;
          }
          break;
        } else if (validCycleByType == false) {
          break;
        }
      }

      if (validCycleByType) {
        PLLoggerCategory.ARCHIVING_GRAPH.error("Found a cyclic path by type in domain graph: " + Arrays.toString(cycleOwners.toArray()) + sb.toString());
      } else {
        PLLoggerCategory.ARCHIVING_GRAPH.debug("Cyclic path by table, but not by type in domain graph: " + Arrays.toString(cycleOwners.toArray()) + sb.toString());
      }

      return validCycleByType;
    }

    public String getPathInformation() {
      StringBuilder sb = new StringBuilder();
      for (TableLinkInfo tableLinkInfo : getCycleLinks()) {
        sb.append(getTableLinkInfoByLink(tableLinkInfo)).append("\n");
      }
      return sb.toString();
    }
  }

  public static String getTableLinkInfoByOwnership(TableLinkInfo visitLinkInfo) {
    return TableGraph.getTypeInfoForLink(visitLinkInfo.getOwnerType()) +
        " owns " + TableGraph.getTypeInfoForLink(visitLinkInfo.getOwnedType()) + " through " +
        visitLinkInfo.getFrom().getEntityType() + "." + visitLinkInfo.getPropertyInfo().getName();
  }

  public static String getTypeLinkInfoByOwnership(TypeLinkInfo visitLinkInfo) {
    return TableGraph.getTypeInfoForLink(visitLinkInfo.getOwnerType()) +
        " owns " + TableGraph.getTypeInfoForLink(visitLinkInfo.getOwnedType()) + " through " +
        visitLinkInfo.getFrom().getEntityType() + "." + visitLinkInfo.getPropertyInfo().getName();
  }

  /**
   * print subtype hierarchy
   *
   * @param entityType IEntityType
   * @return a formatted information
   */
  public static String getTypeInfoForLink(IEntityType entityType) {
    // Appends the supertype chain up to the root. For C under B under A this gives "C (subtype of
    // B of A)"; a root type prints alone.
    StringBuilder sb = new StringBuilder();
    sb.append(entityType);
    IEntityType superType = entityType.getSupertype_Entity();
    if (superType != null) {
      sb.append(" (subtype");
      do {
        sb.append(" of ").append(superType);
        entityType = superType;
        superType = entityType.getSupertype_Entity();
      }
      while (superType != null);
      sb.append(")");
    }
    return sb.toString();
  }

  /**
   * Build a minimal sub-graph from the cycle nodes and add it to cycles.
   * This definition accurately reflects the minimal table graph for table links based on type relationship, similar to entity graph.
   *
   * @return a sub-graph of cycles from the table graph represented as TableGraph
   */
  public TableGraph detectCycle() {
    // Returns an empty graph when the visit order builds without error. On a cycle, the graph
    // holds only the leftover tables and the links among them, and only if a cycle by ownership
    // type exists. A cycle by table alone rethrows the original exception.
    TableGraph cycle = new TableGraph(_domainGraphSupport, null, null);
    try {
      //let's find detailed cycled domain graph path
      _visitOrder.get();
    } catch (IllegalStateException e) {
      //a domain graph cycle was found
      Map<String, TableInfo> cycleNodesByName = Maps.uniqueIndex(_cycleNodes, TableInfo::getEntityName);
      //this cycle is based on type relationship, which is this is true cyclic table graph
      if (countCyclicGraphFromTablesByOwnership(cycleNodesByName) > 0) {
        fillTableGraphWithTableNodesAndLinks(cycle, _cycleNodes);
      } else {
        //there is a non real domain graph cycle which is not caused be a type cycle in the cyclic table graph
        throw e;
      }
    }
    return cycle;
  }

  /**
   * add all nodes of links (connected nodes) into cycle nodes
   * only need to add the tableInfo nodes from the Collection<TableInfo> nodes
   *
   * @param cycle      an empty TableGraph
   * @param cycleNodes nodes in cycles
   */
  private void fillTableGraphWithTableNodesAndLinks(TableGraph cycle, Collection<TableInfo> cycleNodes) {
    // TableInfo instances are shared with this graph, not copied. Only links whose ends are both
    // cycle nodes are added.
    for (TableInfo tableInCycle : cycleNodes) {
      for (TableLinkInfo link : tableInCycle.getLinksFromMe()) {
        if (cycleNodes.contains(link.getTo())) {
          cycle.addNodeIfNotExists(link.getFrom());
          cycle.addNodeIfNotExists(link.getTo());
          cycle.addGraphEdge(link.getFrom(), link.getTo(), link.getPropertyInfo());
        }
      }
    }
  }

  /**
   * @param name Table Type Name
   * @return the TableInfo associated with this name or null
   */
  public TableInfo getTableByEntityName(String name) {
    return _mapByTableType.get(name);
  }

  /**
   * @param entityType Table Type
   * @return the TableInfo that matches this Table Type, created if it did not exist
   */
  public TableInfo addInGraphTypeIfNotExists(IEntityType entityType) {
    TableInfo tableInfo = getOrCreateTableInfo(entityType);
    tableInfo.addTypeInGraph(entityType);
    return tableInfo;
  }

  /**
   * @param entityType Table Type
   * @return the TableInfo that matches this Table Type, created if it did not exist
   */
  public TableInfo addOverlapTypeIfNotExists(IEntityType entityType) {
    TableInfo tableInfo = getOrCreateTableInfo(entityType);
    tableInfo.addTypeOverlap(entityType);
    return tableInfo;
  }

  /**
   * Tables are keyed by the root type name, so all subtypes of one root share a TableInfo.
   */
  private TableInfo getOrCreateTableInfo(IEntityType entityType) {
    IEntityType tableType = entityType.getRootType();
    TableInfo tableInfo = _mapByTableType.get(tableType.getName());
    if (tableInfo == null) {
      tableInfo = new TableInfo(tableType);
      _mapByTableType.put(tableInfo.getEntityName(), tableInfo);
    }
    return tableInfo;
  }

  /**
   * Puts the given instance under its name, replacing any entry with that name.
   */
  private TableInfo addNodeIfNotExists(TableInfo tableInfo) {
    _mapByTableType.put(tableInfo.getEntityName(), tableInfo);
    return tableInfo;
  }

  /**
   * @param fromTable A From Node
   * @param toTable   A To Node
   * @param link      A link path information
   */
  public void addGraphEdge(TableInfo fromTable, TableInfo toTable, IForeignKeyPropertyInfo link) {
    // A link for the same property and target is not added twice. A new link is registered on both
    // ends.
    if (!fromTable.hasReferenceTo(toTable, link)) {
      TableLinkInfo tableLink = new TableLinkInfo(fromTable, toTable, link);
      fromTable.addReferenceFrom(tableLink);
      toTable.addReferenceTo(tableLink);
    }
  }

  /**
   * Adds this table's in-graph types to the set that bounds visitInternal's loop.
   */
  public void collectInGraphOverlapTableTypes(TableInfo tableInfo) {
    _inGraphTypeSet.addAll(tableInfo.getTypesInGraph());
  }


  /**
   * Indicates if the given entity (not table) type is a type in this graph or a subtype of a type in this graph
   *
   * @param entityType the type in question
   * @return true if this type is a declared type in this graph, false otherwise.
   */
  public boolean isTypeInGraph(IEntityType entityType) {
    TableInfo tableType = _mapByTableType.get(entityType.getRootType().getName());
    return tableType != null && tableType.isTypeInGraph(entityType);
  }

  /**
   * True when the table has any in-graph type, not necessarily entityType itself.
   */
  public boolean hasTypeInGraph(IEntityType entityType) {
    TableInfo tableType = _mapByTableType.get(entityType.getRootType().getName());
    return tableType != null && tableType.hasInGraphType();
  }

  public boolean hasSubtypeInGraph(IEntityType entityType) {
    TableInfo tableType = _mapByTableType.get(entityType.getRootType().getName());
    return tableType != null && tableType.hasSubtypeInGraphType(entityType);
  }

  public List<IEntityType> getSubtypesInGraph(IEntityType entityType) {
    TableInfo tableType = _mapByTableType.get(entityType.getRootType().getName());
    return tableType != null ? tableType.getSubtypesInGraph(entityType) : Collections.emptyList();
  }

  public boolean isTypeOverlapTable(IEntityType entityType) {
    TableInfo tableType = _mapByTableType.get(entityType.getRootType().getName());
    return tableType != null && tableType.isTypeOverlapTable(entityType);
  }

  /**
   * True when the table has any overlap type, not necessarily entityType itself.
   */
  public boolean hasTypeOverlap(IEntityType entityType) {
    TableInfo tableType = _mapByTableType.get(entityType.getRootType().getName());
    return tableType != null && tableType.hasOverlapTableType();
  }

  public Collection<TableInfo> getAllTables() {
    return getTables();
  }

  public Collection<IEntityType> getAllInGraphTypes() {
    return _inGraphTypeSet;
  }

  public int getSize() {
    return _mapByTableType.size();
  }

  public boolean isEmpty() {
    return getSize() == 0;
  }

  public Collection<TableInfo> getTables() {
    return _mapByTableType.values();
  }

  @Override
  public String toString() {
    StringBuilder buffer = new StringBuilder();
    for (TableInfo table : getTables()) {
      buffer.append("<").append(table.getEntityName()).append(">\n");
      for (TableLinkInfo linkToOwner : table.getLinksToOwner()) {
        buffer.append("==> ").append(linkToOwner.getOwnerTable()).append(" on ").append(linkToOwner.getPropertyInfo().getName()).append("\n");
      }
    }
    return buffer.toString();
  }

  /**
   * Table instances need to be inserted in an order that honors table links: recently added tables must be inserted
   * first. To produce this ordering, the table order of the deletion is inverted.
   */
  private final LockingLazyVar<List<TableInfo>> _tablesInInsertOrder = new LockingLazyVar<List<TableInfo>>() {
    @Override
    protected List<TableInfo> init() {
      // For A -> B -> C the insert order is C, B, A, so referenced rows exist before the rows that
      // point at them.
      ArrayList<TableInfo> result = new ArrayList<>(_tablesInDeleteOrder.get());
      Collections.reverse(result);
      return Collections.unmodifiableList(result);
    }
  };

  public List<TableInfo> getTablesInInsertOrder() {
    return _tablesInInsertOrder.get();
  }

  //*****************************TYPES FOR TABLE GRAPH********************************//

  public TableInfo getTableByType(IEntityType type) {
    return _mapByTableType.get(type.getRootType().getName());
  }

  /**
   * A type that is not itself in graph stands for its in-graph subtypes, and that list can be
   * empty. The type's table must be known.
   */
  private List<IEntityType> getInGraphTypes(IEntityType entityType) {
    TableInfo tableInfo = getTableByType(entityType);
    if (tableInfo.isTypeInGraph(entityType)) {
      return Collections.singletonList(entityType);
    } else {
      return tableInfo.getSubtypesInGraph(entityType);
    }
  }

  /**
   * A type with neither itself nor any subtype in graph is an error here.
   */
  private void getOrCreateTypeInfoByInGraphType(IEntityType entityType) {
    TableInfo tableInfo = getTableByType(entityType);
    if (tableInfo.isTypeInGraph(entityType)) {
      tableInfo.getOrCreateTypeInfoByType(entityType);
    } else {
      List<IEntityType> subtypesInGraph = tableInfo.getSubtypesInGraph(entityType);
      if (subtypesInGraph.isEmpty()) {
        throw new IllegalStateException("unable to find TypeInfo for in graph type: " + entityType.getName());
      } else {
        for (IEntityType subtype : subtypesInGraph) {
          tableInfo.getOrCreateTypeInfoByType(subtype);
        }
      }
    }
  }

  /**
   * tableInfo.getTypeInfoByType(entityType), make sure tableInfo.getTypeInfoMap().entrySet() and getAllInGraphTypes()
   * are all set up
   */
  public TypeInfo getTypeInfoByType(IEntityType type) {
    return getTableByType(type).getTypeInfoByType(type);
  }

  public EntityGraphInstance loadGraphInstance(KeyableBean rootBean) {
    return new GraphInstanceLoader().loadGraphInstance(this, rootBean);
  }

  /**
   * create a new TableGraph
   *
   * @return a new instance based on current graph
   */
  public TableGraph duplicate() {
    Set<EntityInfo> overlapEntities = new HashSet<>(_overlapTables.size());
    for (TableInfo overlapTable : _overlapTables) {
      overlapEntities.add(_domainGraphSupport.getEntityInfo(overlapTable.getEntityType()));
    }
    HashSet<IEntityType> roots = new HashSet<>(_roots.size());
    for (TableInfo root : _roots) {
      roots.add(root.getEntityType());
    }
    TableGraph clone = new TableGraph(this);

    // The clone shares this graph's TableInfo instances, so the edges already on them are found by
    // hasReferenceTo and not added twice.
    for (TableInfo tableInfo : getAllTables()) {
      clone.addNodeIfNotExists(tableInfo);
      clone.collectInGraphOverlapTableTypes(tableInfo);
    }
    for (TableInfo tableInfo : getAllTables()) {
      for (TableLinkInfo tableLinkInfo : tableInfo.getLinksFromMe()) {
        clone.addGraphEdge(tableLinkInfo.getFrom(), tableLinkInfo.getTo(), tableLinkInfo.getPropertyInfo());
      }
      for (TableLinkInfo tableLinkInfo : tableInfo.getLinksToMe()) {
        clone.addGraphEdge(tableLinkInfo.getFrom(), tableLinkInfo.getTo(), tableLinkInfo.getPropertyInfo());
      }
    }
    return clone;
  }

  /**
   * Builds a table graph from the given entity graph, adding edges only between in graph types.
   */
  static TableGraph createTableGraphFromEntityGraph(EntityGraph entityGraph) {
    TableGraph tableGraph = new TableGraph(entityGraph.getDomainGraphSupport(), entityGraph.getRoots(), entityGraph.getOverlapTables());

    for (EntityInfo entityInfo : entityGraph.getMapByEntityName().values()) {
      tableGraph.addInGraphTypeIfNotExists(entityInfo.getEntityType());
    }

    // This second pass runs after every table exists, so link targets can be looked up. An absent
    // target table means the target type is not in graph, and the link is skipped.
    for (EntityInfo entityInfo : entityGraph.getMapByEntityName().values()) {
      TableInfo tableInfo = tableGraph.getTableByType(entityInfo.getEntityType());
      for (EntityLinkInfo entityLinkInfo : entityInfo.getReferencesFromMe()) {
        IEntityType toEntityType = entityLinkInfo.getLinkTo().getEntityType();
        TableInfo toTable = tableGraph.getTableByType(toEntityType);
        if (toTable != null) {
          IForeignKeyPropertyInfo link = entityLinkInfo.getPropertyInfo();
          // An edge is added only when both the property's owner type and its target type are in
          // graph, or have in-graph subtypes, in their tables.
          if ((tableInfo.isTypeInGraph(link.getOwnersType_Entity()) || tableInfo.hasSubtypeInGraphType(link.getOwnersType_Entity())) &&
              (toTable.isTypeInGraph(link.getFeatureType_Entity()) || toTable.hasSubtypeInGraphType(link.getFeatureType_Entity()))) {

            tableGraph.addGraphEdge(tableInfo, toTable, link);
          }
        }
      }
    }
    postProcessTableGraph(tableGraph);

    return tableGraph;
  }

  static void postProcessTableGraph(TableGraph tableGraph) {
    // Marking cycle owners here feeds isEdgeTableRelatedCycle. Building TypeInfos for one table
    // also creates them on linked tables, so every table's in-graph types must already be
    // registered.
    for (TableInfo tableInfo : tableGraph.getAllTables()) {
      tableGraph.collectInGraphOverlapTableTypes(tableInfo);
      tableGraph.createTypeInfoAndTypeLinkInfoForTable(tableInfo);
      for (TableLinkInfo tableLinkInfo : tableInfo.getLinksFromMe()) {
        if (tableLinkInfo.isOwnershipCycleLink()) {
          tableLinkInfo.getTo().defineAsCycleOwner();
        }
      }
    }
  }

}
