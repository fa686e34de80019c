package com.elnovio.pl.domain.archiving;

import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.entity.IEntityType;
import gw.util.concurrent.LazyVar;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * The set of entities required to be archived when archiving a given entity.
 */
@SuppressWarnings("ArrayEquality")
final class EntityGraph {

  private final IEntityType _rootInfo;

  private final IEntityType[] _roots;

  private final Set<EntityInfo> _overlapTables;

  /**
   * Map by entity name is all the entities included in this domain graph.
   * <p>
   * Neither the entity nor the set of links is quite normalized.  Each time a link is added to an entity, the link is
   * added to {@link EntityInfo#getReferencesFromMe()} or {@link EntityInfo#getReferencesToMe()} according to the
   * direction which it is pointing.
   * <p>
   * The links of an entity are shared and can be retrieved from multiple entities (both entities between which the link
   * is defined), however the order of the elements need not be the same from both directions.
   */
  private final Map<String, EntityInfo> _mapByEntityName;

  /**
   * Built on the first toTableGraph call and reused after that. It reads _roots, _overlapTables
   * and _mapByEntityName, so these must not change once the graph exists.
   */
  private final LazyVar<TableGraph> _tableGraph = new LazyVar<TableGraph>() {
    @Override
    protected TableGraph init() {
      TableGraph tableGraph = new TableGraph(_roots, _overlapTables);

      // Every node is added before any edge, so getTableByType below finds the target of each link
      // whatever order the map iterates in.
      for (EntityInfo entityInfo : _mapByEntityName.values()) {
        tableGraph.addNodeIfNotExists(TableMetadata.getTableMetadata(entityInfo.getEntityType()));
      }

      for (EntityInfo entityInfo : _mapByEntityName.values()) {
        // Only the target of a link is null-checked. The source table was always added by the loop
        // above.
        TableInfo fromTableInfo = tableGraph.getTableByType(entityInfo.getEntityType());

        for (EntityLinkInfo entityLinkInfo : entityInfo.getReferencesFromMe()) {
          TableInfo tableInfo = tableGraph.getTableByType(entityLinkInfo.getLinkTo().getEntityType());
          // The link might be to an excluded table
          if (tableInfo != null) {
            tableGraph.addGraphEdge(fromTableInfo.getMetadata(), tableInfo.getMetadata(),
                    entityLinkInfo.getPropertyInfo());
          }
        }
      }

      // We need to fix the cycles now that we have finished constructing the table graph
      for (TableInfo tableInfo : tableGraph.getAllTables()) {
        for (TableLinkInfo tableLinkInfo : tableInfo.getLinksFromMe()) {
          // This runs only after every edge exists, so the cycle test sees the complete graph.
          if (tableLinkInfo.isOwnershipCycleLink()) {
            tableLinkInfo.getTo().defineAsCycleParent();
          }
        }
      }
      return tableGraph;
    }
  };

  /**
   * @param rootInfo The domain graph root.
   * @param roots All the domain graph roots to traverse.  It must not be empty.
   * @param mapByEntityName A {@link Map} of {@link EntityInfo}s by entity name.
   * @param overlapTables The entities that are reachable and whose graph is to be excluded.
   */
  EntityGraph(IEntityType rootInfo, IEntityType[] roots, Map<String, EntityInfo> mapByEntityName,
          Set<EntityInfo> overlapTables) {
    // This is checked only when assertions are enabled. getSingleRoot indexes _roots[0].
    assert roots.length > 0;
    _mapByEntityName = mapByEntityName;
    _overlapTables = overlapTables;
    _rootInfo = rootInfo;
    _roots = roots;
  }

  public IEntityType getRootInfo() {
    return _rootInfo;
  }

  public IEntityType[] getRoots() {
    // The array itself is returned. Writing into it changes the roots the lazy table graph is
    // built from.
    return _roots;
  }

  /**
   * With several roots this throws rather than quietly picking the first one.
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

  /*
   * Utility methods
   */

  public Collection<EntityInfo> getAllEntities() {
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
    // Entities are keyed by getEntityName, so lookups by type, by info and by name all resolve to
    // the same key.
    return hasEntity(EntityGraphConstructor.getEntityName(entityType));
  }

  public boolean hasEntity(EntityInfo entityInfo) {
    return hasEntity(EntityGraphConstructor.getEntityName(entityInfo));
  }

  public TableGraph toTableGraph() {
    return _tableGraph.get();
  }

  /*
   * Package-protected methods
   */

  Map<String, EntityInfo> getMapByEntityName() {
    return _mapByEntityName;
  }

}
