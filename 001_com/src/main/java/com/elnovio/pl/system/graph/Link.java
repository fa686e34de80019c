package com.elnovio.pl.system.graph;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.Set;

/**
 * The data structure used by the objects within our graph.
 */
public interface Link {

  /**
   * Given one target, find which objects have this as a target. Try to use the bundle
   * where it makes sense, fall back to the database when it'd be impossible to find all of
   * the objects.
   * @param targetId The entity at the end of this link.
   * @return Set of IDs of the source entities for which targetId is a target.
   */
  Set getSourceIds(Key targetId);

  /**
   * Given a bundle with a target, return a set of ids whose beans are connected to the
   * target via this link.  If we can get all the answers from just the bundle, then
   * that's probably best, otherwise make a DB query and merge with information from the
   * bundle.  Avoids DB queries that can't notice new beans created by the calling
   * bundle.
   * @param target The target bean.
   * @return return a set of ids whose beans are connected to the target via this link.
   */
  Set getSourceIdsFromBundleIfPossible(KeyableBean target);

  /**
   * The type at the start of the link. Sets returned by getSourceIds hold keys of this type.
   */
  IEntityType getSourceType();

  /**
   * DBLinkChain returns an empty set for a target key that is neither this type nor a subtype of
   * it.
   */
  IEntityType getTargetType();

  /**
   * @return the PropertyInfo for this link.
   */
  IEntityPropertyInfo getLinkData();
}
