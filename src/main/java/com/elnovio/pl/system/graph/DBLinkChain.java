/*
 * Follows a chain of database links backwards to find the source keys for a target key.
 * getSourceIds builds a single query that starts from the first link, joins through the links
 * before the last one and restricts the last link to the target. add accepts only ChainableDBLink
 * instances, which getSourceIds relies on when it casts the links.
 */
package com.elnovio.pl.system.graph;

import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.impl.SQLServerQueryPre2014CEHint;

import gw.api.database.IQueryBeanResult;
import gw.api.database.optimizer.oracle.DisableOracleISSFix8893626;
import gw.api.util.TypeUtil;
import gw.pl.persistence.core.Key;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class DBLinkChain extends Chain
{

  public DBLinkChain (LinkFactory linkFactory, ChainableDBLink first)
  {
    super(linkFactory, first);
  }

  @Override
  public Chain add(Link link)
  {
    if (!(link instanceof ChainableDBLink))
    {
      throw new IllegalArgumentException("Only ChainableDBLinks can be added to a DBLinkChain");
    }
    return super.add(link);
  }

  @Override
  public Set<Key> getSourceIds(Key target)
  {
    Link last = getLast(); 
    // If the target's type is not assignable to the last link's target type, no query runs and an
    // empty set is returned.
    if (TypeUtil.isNominallyOrStructurallyAssignable(last.getTargetType(), target.getType()))
    {
      Query query = ((ChainableDBLink) getFirst()).initQuery();

      query.addOptimizer(new DisableOracleISSFix8893626());
      query.addHint(new SQLServerQueryPre2014CEHint());
      ((QueryImpl)query).setRootName("lcRoot");
      
      List allLinksButLast = getAllButLast();
      TableObject table = query.getPrimaryTableObject();
      int ctr = 0;
      // Each join receives the table produced by the previous one, so links are joined in chain
      // order; ctr counts these joins for the query comment.
      for (Object obj : allLinksButLast)
      {
        ChainableDBLink link = (ChainableDBLink) obj;
        table = link.joinWith(table);  
        ctr++;
      }
      ((ChainableDBLink) last).restrictToTarget(table, target);
      // With two joins, the comment reads like LinkChain:<target table>-><final table>,2.
      String comment = "LinkChain:" + TableMetadata.getTableName(target.getType()) + "->" + TableMetadata.getTableName(table.getPrimaryObjectType()) + "," + ctr;
      ((QueryImpl)query).addComment(comment);

      IQueryBeanResult processor = query.getProcessor();
      // Keys are copied into an immutable set, so callers cannot modify the result.
      return ImmutableSet.copyOf(processor.keyIterator());
    }
    return Collections.emptySet();

  }
}
