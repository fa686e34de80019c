/*
 * Runs one query for a single DB link. The link builds a query over its source table and restricts
 * that table to the target key, and the matching keys return as an immutable set. A target of an
 * incompatible type gets an empty set without a query.
 */
package com.elnovio.pl.system.graph;

import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.system.database.Query;

import gw.api.database.IQueryBeanResult;
import gw.api.util.TypeUtil;
import gw.pl.persistence.core.Key;

import java.util.Collections;
import java.util.Set;

class ChainableDBLinkUtil {
  static Set<Key> getSourceIds(ChainableDBLink dbLink, Key target) {
    final Set<Key> sourceIds;
    if (!TypeUtil.isNominallyOrStructurallyAssignable(dbLink.getTargetType(), target.getType())) {
      sourceIds = Collections.emptySet();
    } else {
      Query query = dbLink.initQuery();
      // The root table is restricted directly because there are no joins; DBLinkChain restricts
      // the joined table instead.
      dbLink.restrictToTarget(query.getPrimaryTableObject(), target);
      IQueryBeanResult processor = query.getProcessor();
      sourceIds = ImmutableSet.copyOf(processor.keyIterator());
    }
    return sourceIds;
  }

  private ChainableDBLinkUtil() {
  }
}
