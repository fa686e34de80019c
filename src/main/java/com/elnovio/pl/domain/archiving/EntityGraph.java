package com.elnovio.pl.domain.archiving;

import gw.entity.IEntityType;
import gw.util.concurrent.LockingLazyVar;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents a DAG of Entitys connected via joins for the purpose
 * of archiving.
 */
final class EntityGraph {

  private final Map<String, EntityInfo> _mapByEntityName;

  private final Set<EntityInfo> _overlapTables;

  private final IEntityType _rootInfo;

  /**
   * Usually just one root for a valid DAG, but can have multiple roots.
   */
  private final IEntityType[] _roots;

  private final List<String> _graphIssues;

  private final DomainGraphSupport _domainGraphSupport;

  /**
   * Built on the first toTableGraph call only, under a lock, so concurrent callers share one
   * instance.
   */
  private final LockingLazyVar<TableGraph> _tableGraph = new LockingLazyVar<TableGraph>() {
    @Override
    protected TableGraph init() {
      return TableGraph.createTableGraphFromEntityGraph(EntityGraph.this);
    }
  };

  EntityGraph(DomainGraphSupport domainGraphSupport,
               IEntityType rootInfo,
               IEntityType[] roots,
               Map<String, EntityInfo> mapByEntityName,
                Set<EntityInfo> overlapTables,
               List<String> graphIssues) {
    // Checked only when assertions are enabled; getSingleRoot and getRoots expect at least one
    // root.
    assert roots.length > 0;
    // The map, set and list are stored and returned without copying, so the caller's changes show
    // through the getters.
    _mapByEntityName = mapByEntityName;
    _overlapTables = overlapTables;
    _rootInfo = rootInfo;
    _roots = roots;
    _graphIssues = graphIssues;
    _domainGraphSupport = domainGraphSupport;
  }

  public IEntityType getRootInfo()
  {
    return _rootInfo;
  }

  /**
   * Usually just one root for a valid DAG, but can have multiple roots.
   */
  public IEntityType[] getRoots()
  {
    return _roots;
  }

  public DomainGraphSupport getDomainGraphSupport()
  {
    return _domainGraphSupport;
  }

  /**
   * Used when there is a known single Entity in the map that is a root.
   * @return the single root of the DAG.
   * @throws IllegalStateException when this.getRoots().length != 1.
   */
  public IEntityType getSingleRoot() {
    if (_roots.length != 1) {
      throw new IllegalStateException("This method can only be called when there is a single root.");
    }
    return _roots[0];
  }

  public Set<EntityInfo> getOverlapTables() {
    return _overlapTables;
  }

  /**
   * A Collection view of all the tables in map.
   */
  public Collection<EntityInfo> getAllEntities() {
    // Live view: changes to the map appear here, and removals through it affect the map.
    return _mapByEntityName.values();
  }

  public int getSize() {
    return _mapByEntityName.size();
  }

  public boolean isEmpty() {
    return _mapByEntityName.isEmpty();
  }

  public boolean hasEntity(String entityName) {
    return _mapByEntityName.containsKey(entityName);
  }

  public boolean hasEntity(IEntityType entityType) {
    // The type and EntityInfo overloads resolve to the same name key, so every lookup is by entity
    // name.
    return hasEntity(EntityGraphConstructor.getEntityName(entityType));
  }

  public boolean hasEntity(EntityInfo entityInfo) {
    return hasEntity(EntityGraphConstructor.getEntityName(entityInfo));
  }

  public TableGraph toTableGraph() {
    return _tableGraph.get();
  }

  Map<String, EntityInfo> getMapByEntityName() {
    return _mapByEntityName;
  }

  List<String> getGraphIssues() {
    return _graphIssues;
  }

}
