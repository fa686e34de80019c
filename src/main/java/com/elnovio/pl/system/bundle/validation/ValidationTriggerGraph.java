/*
 * Supplies, for each entity type, the chains leading to top-level objects.
 */
package com.elnovio.pl.system.bundle.validation;

import gw.entity.IEntityType;

import java.util.List;

public interface ValidationTriggerGraph {

  List getChainsToTopLevelObjects(IEntityType entityType);
}
