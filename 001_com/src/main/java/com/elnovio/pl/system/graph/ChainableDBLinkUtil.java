/*
 * Query lookup shared by database links: a target key whose type is not assignable to the link's
 * target type gives an empty set with no query; otherwise the link's query, restricted to that
 * target, supplies the keys as an immutable set.
 */
package com.elnovio.pl.system.graph;

import com.google.common.collect.ImmutableSet;
import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.Query;

import gw.api.database.IQueryBeanResult;

import java.util.Collections;
import java.util.Set;

class ChainableDBLinkUtil
{
  private ChainableDBLinkUtil()
  {
  }


  static Set<Key> getSourceIds( ChainableDBLink dbLink, Key target )
  {
    Set<Key> sourceIds;
    if( !dbLink.getTargetType().isAssignableFrom( target.getType() ) )
    {
      sourceIds = Collections.emptySet();
    }
    else
    {
      Query query = dbLink.initQuery();
      dbLink.restrictToTarget(query.getPrimaryTableObject(), target);

      IQueryBeanResult processor = query.getProcessor();
      sourceIds = ImmutableSet.copyOf( processor.keyIterator() );
    }
    return sourceIds;
  }


}
