/*
 * Defines one step of a Chain: given a target, find the keys of the source entities that point at
 * it, either through a lookup or from beans in a bundle.
 */
package com.elnovio.pl.system.graph;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.util.Set;

public interface Link {
  Set getSourceIds(Key target);
  Set getSourceIdsFromBundleIfPossible(KeyableBean target);
  IEntityType getSourceType();
  IEntityType getTargetType();
  IEntityPropertyInfo getLinkData();
}
