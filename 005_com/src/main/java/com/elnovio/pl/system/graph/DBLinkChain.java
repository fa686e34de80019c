/*
 * Answers a chain's source-id lookup with a single database query instead of one lookup per link.
 * The first link builds the query over its own source table, and each link except the last joins
 * the next table onto it. The last link then restricts the reached table to the target key, and
 * the keys of the root rows are returned. Only ChainableDBLink links are accepted, so every step
 * can cast to that type.
 */
package com.elnovio.pl.system.graph;

import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.api.database.IQueryBeanResult;
import gw.api.database.optimizer.oracle.DisableOracleISSFix8893626;
import gw.api.util.TypeUtil;
import gw.pl.persistence.core.Key;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class DBLinkChain extends Chain {
  public DBLinkChain(LinkFactory linkFactory, ChainableDBLink first) {
    super(linkFactory, first);
  }

  @Override
  public Chain add(Link link) {
    // Rejecting other link types here is what lets getSourceIds cast every stored link to
    // ChainableDBLink.
    if(!(link instanceof ChainableDBLink)){
      throw new IllegalArgumentException("Only ChainableDBLinks can be added to a DBLinkChain");
    }
    return super.add(link);
  }

  @Override
  public Set<Key> getSourceIds(Key target) {
    Link last = getLast();
    final Set<Key> sourceIds;
    // When the target's type and the last link's target type are not assignable, nothing can reach
    // it, so no query runs.
    if (!TypeUtil.isNominallyOrStructurallyAssignable(last.getTargetType(), target.getType())) {
      sourceIds = Collections.emptySet();
    } else {
      Query query = ((ChainableDBLink) getFirst()).initQuery();
      query.addOptimizer(new DisableOracleISSFix8893626());
      ((QueryImpl)query).setRootName("lcRoot");
      List allLinksButLast = getAllButLast();
      TableObject table = query.getPrimaryTableObject();
      // ctr counts the joins; for example, a three-link chain joins its first two links, so the
      // query comment ends in ",2".
      int ctr = 0;
      for (Object obj : allLinksButLast) {
        ChainableDBLink link = (ChainableDBLink) obj;
        // Each join returns the table it reaches, which feeds the next link and finally the last
        // link's restriction.
        table = link.joinWith(table);
        ctr++;
      }
      ((ChainableDBLink) last).restrictToTarget(table, target);
      String comment = "LinkChain:" + TableMetadata.getTableName(target.getType()) + "->" + TableMetadata.getTableName(table.getPrimaryObjectType()) + "," + ctr;
      ((QueryImpl)query).addComment(comment);
      IQueryBeanResult processor = query.getProcessor();
      // Copying into an ImmutableSet drains the key iterator and drops duplicate keys.
      sourceIds = ImmutableSet.copyOf(processor.keyIterator());
    }
    return sourceIds;
  }
}
