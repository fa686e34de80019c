package com.elnovio.pl.domain.archiving;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.domain.extract.impl.EntityGraphInstance;
import com.elnovio.pl.domain.extract.impl.GraphInstanceLoader;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.util.concurrent.LazyVar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Dependency graph describing connections between tables.
 *
 */
public final class TableGraph {

  private final Set<TableInfo> _roots;
  private final Set<TableInfo> _overlapTables;

  private final Map<String, TableInfo> _mapByType;
  private final Map<String, TableInfo> _mapByName;

  /**
   * Delete order: each step takes a remaining table that no remaining table links to, so a table
   * comes before the tables it references. With a link from A to B the order is A, then B. The
   * list is built on first request and kept, and building it throws if a cycle leaves no such
   * table.
   */
  private final LazyVar<List<TableInfo>> _tablesInDeleteOrder = new LazyVar<List<TableInfo>>() {
    @Override
    protected List<TableInfo> init() {
      // Works on a copy, so removing picked tables leaves _mapByType intact.
      final Map<String, TableInfo> tablesToAdd = CollectionUtil.cloneMap(_mapByType);
      final ArrayList<TableInfo> result = new ArrayList<TableInfo>(tablesToAdd.size());
      while (!tablesToAdd.isEmpty()) {
        final TableInfo next = findNextTableWithNoMoreLinkFromIt(tablesToAdd);
        result.add(next);
        tablesToAdd.remove(next.getEntityName());
      }
      return Collections.unmodifiableList(result);
    }
  };

  /**
   * This is the delete order reversed, so a referenced table is inserted before the tables that
   * point to it. With A linking to B this gives B, then A.
   */
  private final LazyVar<List<TableInfo>> _tablesInInsertOrder = new LazyVar<List<TableInfo>>() {
    @Override
    protected List<TableInfo> init() {
      final ArrayList<TableInfo> result = new ArrayList<TableInfo>(_tablesInDeleteOrder.get());
      Collections.reverse(result);
      return Collections.unmodifiableList(result);
    }
  };

  /**
   * Built on the first visit() call and kept, so tables or edges added afterwards do not change
   * the stored order. The raw list mixes TableLinkInfo and TableInfo entries, and visit()
   * dispatches on their type.
   */
  private final LazyVar<List> _visitOrder = new LazyVar<List>() {
    @Override
    protected List init() {
      final List visitOrder = new ArrayList();
      visitInternal(
          new GraphVisitor() {
            public void followLink(TableLinkInfo link) {
              visitOrder.add(link);
            }

            public void visitTableAfterLinks(TableInfo tableInfo) {
              visitOrder.add(tableInfo);
            }
          }
      );

      return visitOrder;
    }
  };

  /**
   * Constructs an empty graph and with specific root.
   *
   * @param roots          Root types
   * @param overlapEntities Overlap entity
   */
  public TableGraph(final IEntityType[] roots, final Set<EntityInfo> overlapEntities) {
    _mapByType = new HashMap<String, TableInfo>();
    _mapByName = new HashMap<String, TableInfo>();
    // A null array gives a graph with no roots, as detectCycle() uses. getSingleRoot() then
    // throws.
    if (roots == null) {
      _roots = Collections.emptySet();
    } else {
      final Set<TableInfo> rootSet = new HashSet<TableInfo>(roots.length);
      for (final IEntityType root : roots) {
        final TableMetadata tableMetadata = TableMetadata.getTableMetadata(root);
        // Roots and overlap tables are also registered as nodes, so lookups by type or name find
        // them.
        final TableInfo tableInfo = addNodeIfNotExists(tableMetadata);
        rootSet.add(tableInfo);
      }

      _roots = Collections.unmodifiableSet(rootSet);
    }

    if (overlapEntities == null) {
      _overlapTables = Collections.emptySet();
    } else {
      final Set<TableInfo> overlapTablesSet = new HashSet<TableInfo>(overlapEntities.size());
      for (final EntityInfo overlapEntity : overlapEntities) {
        final TableInfo overlapTable = addNodeIfNotExists(TableMetadata.getTableMetadata(overlapEntity.getEntityType()));
        overlapTablesSet.add(overlapTable);
      }

      _overlapTables = Collections.unmodifiableSet(overlapTablesSet);
    }
  }

  public Set<TableInfo> getRoots() {
    return _roots;
  }

  public TableInfo getSingleRoot() {
    // This is thrown for zero roots as well as for several.
    if (_roots.size() == 1) {
      return _roots.iterator().next();
    } else {
      throw new IllegalStateException("getSingleRoot() called for a graph with more than one root");
    }
  }

  public Set<TableInfo> getOverlapTables() {
    return _overlapTables;
  }

  public boolean isOverlapTable(final TableInfo tableInfo) {
    return _overlapTables.contains(tableInfo);
  }

  /**
   * Execute visitor in an ordered manner.
   *
   * <p>Each table is visited after its links to parents have been followed,
   * and only once all its owning parents have been visited.</p>
   *
   * @param visitor Object to execute graph instances.
   */
  public void visit(GraphVisitor visitor) {
    for (final Object obj : _visitOrder.get()) {
      if (obj instanceof TableLinkInfo) {
        visitor.followLink((TableLinkInfo) obj);
      } else if (obj instanceof TableInfo) {
        visitor.visitTableAfterLinks((TableInfo) obj);
      } else {
        throw new IllegalArgumentException("Unexpected object to visit: " + obj + " (" + obj.getClass().getName() + ")");
      }
    }
  }


  /**
   * Topological walk over parent links that ignores ownership-cycle links. A table is visited only
   * after every remaining parent has been, and its parent links are reported just before it.
   */
  private void visitInternal(final GraphVisitor visitor) {
    final HashSet<TableInfo> remainingTables = new HashSet<TableInfo>(getAllTables());

    while(!remainingTables.isEmpty()) {
      final TableInfo nextTable = findNextUnownedTableInSet(remainingTables);
      // Null means every remaining table still has a remaining parent, which is a cycle not broken
      // by ownership-cycle links.
      if (nextTable == null) {
        throw new IllegalArgumentException("The next table could not be found in the DAG topological sorting");
      }

      remainingTables.remove(nextTable);
      for (final TableLinkInfo tableLinkInfo : nextTable.getLinksToParents()) {
        if (!tableLinkInfo.isOwnershipCycleLink()) {
          visitor.followLink(tableLinkInfo);
        }
      }
      visitor.visitTableAfterLinks(nextTable);
    }
  }

  /**
   * Find the next table which has no more owning parent in <tt>tables</tt> argument.
   *
   * @param tables Tables to search the next table to process from.
   *
   * @return Returns <tt>null</tt> if no table is found.
   */
  private TableInfo findNextUnownedTableInSet(final Set<TableInfo> tables) {
    for (final TableInfo table : tables) {
      boolean unowned = true;
      for (final TableLinkInfo tableLinkInfo : table.getLinksToParents()) {
        // Parents already removed from the set count as visited. Only parents still pending block
        // the table.
        if (!tableLinkInfo.isOwnershipCycleLink() && tables.contains(tableLinkInfo.getParentTable())) {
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

  public List<TableInfo> getTablesInDeleteOrder() {
    return _tablesInDeleteOrder.get();
  }

  /**
   * Scans in HashMap order, so when several tables are eligible, which one is picked is
   * unspecified. Each call costs the remaining tables times their incoming links.
   */
  private TableInfo findNextTableWithNoMoreLinkFromIt(final Map<String, TableInfo> tablesToAdd) {
    for (final TableInfo info : tablesToAdd.values()) {
      if (!info.hasLinkFromTableWithNameInSet(tablesToAdd.keySet())) {
        return info;
      }
    }

    // Reached only when every remaining table is referenced by another remaining one. The message
    // lists all of them.
    final StringBuilder buffer = new StringBuilder();
    for (final TableInfo info : tablesToAdd.values()) {
      buffer.append(info.getEntityName()).append(' ');
    }
    throw new RuntimeException("Cycle found in the table links: " + buffer.toString());
  }

  /**
   * Returns a new graph containing only a portion of the current graph considered cyclic.
   *
   * @return the subgraph comprising all the nodes and edges implied in one or more cycles, or an empty graph if there is no cycle.
   */
  public TableGraph detectCycle() {
    final CycleDetectionWorker worker = new CycleDetectionWorker();

    // The result has no roots and no overlap tables. Only edges with both ends in the cycle are
    // copied, and a cycle node without such an edge is left out.
    final Collection<TableInfo> cycleNodes = worker.detectCycle(_mapByType.values());

    final TableGraph cycle = new TableGraph(null, null);
    for (final TableInfo tableInCycle : cycleNodes) {
      for (final TableLinkInfo link : tableInCycle.getLinksFromMe()) {
        if (cycleNodes.contains(link.getTo())) {
          cycle.addNodeIfNotExists(link.getFrom().getMetadata());
          cycle.addNodeIfNotExists(link.getTo().getMetadata());
          cycle.addGraphEdge(link.getFrom().getMetadata(), link.getTo().getMetadata(), link.getPropertyInfo());
        }
      }
    }
    return cycle;
  }

  public TableInfo getTableByEntityName(final String name) {
    return _mapByType.get(name);
  }

  public TableInfo addNodeIfNotExists(final TableMetadata table) {
    // Looked up by table name and reused if present. Re-putting it in both maps keeps them in
    // step. _mapByType is keyed by entity name.
    TableInfo tableInfo = _mapByName.get(table.getTableName());
    if (tableInfo == null) {
      tableInfo = new TableInfo(table);
    }

    _mapByType.put(tableInfo.getEntityName(), tableInfo);
    _mapByName.put(table.getTableName(), tableInfo);

    return tableInfo;
  }

  /**
   * Add a reference from a given table to another on a specific property.
   * <p/>
   * The request is ignored if a reference for the given property already exists between the two tables.
   * However if there are multiple references between two tables they are registered if relation property is different from existing ones.
   *
   * @param from         Source table
   * @param to           Target table
   * @param propertyInfo Relation property
   */
  public void addGraphEdge(final TableMetadata from, final TableMetadata to, final ILinkPropertyInfo propertyInfo) {
    // Both tables must already be nodes; otherwise the lookup returns null.
    final TableInfo fromTable = getTableByMetadata(from);
    final TableInfo toTable = getTableByMetadata(to);
    final TableLinkInfo tableLink = new TableLinkInfo(fromTable, toTable, propertyInfo);

    //registered in both direction
    if (!fromTable.hasReferenceTo(toTable, propertyInfo)) {
      // Existing (target, property) pairs are skipped, so the second add of the same link in
      // duplicate() has no effect.
      fromTable.addReference(tableLink);
      toTable.addReference(tableLink);
    }
  }

  public boolean hasTableWithName(final String name) {
    return _mapByType.containsKey(name);
  }

  public TableInfo getTableByMetadata(final TableMetadata tableMetadata) {
    return getTableByEntityName(tableMetadata.getEntityName());
  }

  public boolean hasTable(final TableInfo tableInfo) {
    return hasTableWithName(tableInfo.getEntityName());
  }

  public boolean hasTable(final TableMetadata tableMetadata) {
    return hasTableWithName(tableMetadata.getEntityName());
  }

  public boolean hasTableForType(final IEntityType entityType) {
    return hasTable(TableMetadata.getTableMetadata(entityType));
  }

  /**
   * Return all tables.
   *
   * @return Collection of <code>TableInfo</code> objects in the graph.
   */
  public Collection<TableInfo> getAllTables() {
    return getTables();
  }

  /**
   * Return number of tables.
   *
   * @return Number of <code>TableInfo</code> objects in the graph.
   */
  public int getSize() {
    return _mapByType.size();
  }

  /**
   * Check if graph has no table.
   *
   * @return <code>true</code> if graph is empty.
   */
  public boolean isEmpty() {
    return getSize() == 0;
  }

  /**
   * Returns all tables in the graph.
   *
   * @return All tables in the graph.
   */
  public Collection<TableInfo> getTables() {
    return _mapByType.values();
  }

  /**
   * Returns a string representation of the table graph.
   *
   * @return The string representation of the table graph.
   */
  @Override
  public String toString() {
    final StringBuilder buffer = new StringBuilder();
    for (final TableInfo table : getTables()) {
      buffer.append('<').append(table.getEntityName()).append(">\n");
      for (final TableLinkInfo linkToParent : table.getLinksToParents()) {
        buffer.append("==> ").append(linkToParent.getParentTable()).append(" on ").append(linkToParent.getPropertyInfo().getName()).append('\n');
      }
    }

    return buffer.toString();
  }

  public List<TableInfo> getTablesInInsertOrder() {
    return _tablesInInsertOrder.get();
  }

  public TableInfo getTableByTableName(final String tableName) {
    return _mapByName.get(tableName);
  }

  public TableInfo getTableByType(final IEntityType type) {
    return getTableByMetadata(TableMetadata.getTableMetadata(type));
  }

  /**
   * Load the object graph of instances corresponding to the graph from the database.
   *
   * @param rootBean Initial bean used as a root to construct graph instance
   *
   * @return The graph instance
   */
  public EntityGraphInstance loadGraphInstance(final KeyableBean rootBean) {
    return new GraphInstanceLoader().loadGraphInstance(this, rootBean);
  }

  /**
   * Duplicate this table graph.
   */
  public TableGraph duplicate() {
    // Overlap entities and roots are resolved again from their entity types so the constructor can
    // rebuild them.
    final Set<EntityInfo> overlapEntities = new HashSet<EntityInfo>(_overlapTables.size());
    for (final TableInfo overlapTable : _overlapTables) {
      overlapEntities.add(EntityUniverse.getInstance().getEntityInfo(overlapTable.getEntityType()));
    }

    final HashSet<IEntityType> roots = new HashSet<IEntityType>(_roots.size());
    for (final TableInfo root : _roots) {
      roots.add(root.getEntityType());
    }

    final TableGraph clone = new TableGraph(roots.toArray(new IEntityType[roots.size()]), overlapEntities);

    // All nodes go in before any edge, since addGraphEdge needs both ends registered.
    for (final TableInfo tableInfo : getAllTables()) {
      clone.addNodeIfNotExists(tableInfo.getMetadata());
    }
    // Each link is met twice, once from its source and once from its target. addGraphEdge keeps
    // one copy.
    for (final TableInfo tableInfo : getAllTables()) {
      for (final TableLinkInfo tableLinkInfo : tableInfo.getLinksFromMe()) {
        clone.addGraphEdge(tableLinkInfo.getFrom().getMetadata(), tableLinkInfo.getTo().getMetadata(), tableLinkInfo.getPropertyInfo());
      }
      for (final TableLinkInfo tableLinkInfo : tableInfo.getLinksToMe()) {
        clone.addGraphEdge(tableLinkInfo.getFrom().getMetadata(), tableLinkInfo.getTo().getMetadata(), tableLinkInfo.getPropertyInfo());
      }
    }

    return clone;
  }

}
