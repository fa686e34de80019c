/*
 * Collects, for a top-level entity type, every indexed chain whose first link's source type passes
 * TypeUtil.isNominallyOrStructurallyAssignable against that type. It reads the shared index from
 * the database services and scans every chain stored under every key.
 */
package com.elnovio.pl.system.integration.messaging.events;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.graph.Chain;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.entity.IEventType;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class to add an accessor to an internal class.
 */
public class GraphToTopLevelObjectsUtil {

  public static Set<Chain> getChainsByTopLevelObject(IEntityType topLevelObject) {
    IEventType eventType = InternalMethods.asIEntityTypeInternal(topLevelObject).getEventType();
    // Only types that fire events are accepted; any other type is refused with
    // IllegalArgumentException.
    if (!eventType.shouldFireEvents()) {
      throw new IllegalArgumentException("getChainsByTopLevelObject must be called with a topLevelObject " +
          "class data; got " + topLevelObject);
    }

    GraphToTopLevelObjects graphToTopLevelObjects = DatabaseDependencies.getDatabaseServices().getGraphToTopLevelObjects();
    // A set is used because the index stores one chain under its target type and under each
    // subtype, so the same chain is met more than once.
    final Set<Chain> chainSet = new HashSet<Chain>();
    Map<IEntityType, List<Chain>> pathsByNonTopLevelObject = graphToTopLevelObjects.getNonTopLevelClassDataToPathsFromTopLevelClassData();
    for (Map.Entry<IEntityType, List<Chain>> pathsEntry : pathsByNonTopLevelObject.entrySet()) {
      for (Chain chain : pathsEntry.getValue()) {
        IEntityType sourceType = chain.getFirst().getSourceType();
        if (TypeUtil.isNominallyOrStructurallyAssignable(sourceType, topLevelObject)) {
          chainSet.add(chain);
        }
      }
    }
    return chainSet;
  }
}
