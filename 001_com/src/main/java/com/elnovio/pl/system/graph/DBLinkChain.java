package com.elnovio.pl.system.graph;

import com.google.common.collect.ImmutableSet;
import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;

import gw.api.database.IQueryBeanResult;

import java.util.Collections;
import java.util.List;
import java.util.Set;

// TODO - extend AbstractLink instead?
public class DBLinkChain extends Chain {
  public DBLinkChain(LinkFactory linkFactory, ChainableDBLink firstLink) {
    super(linkFactory, firstLink);
  }

  /**
   * Every link in the chain must be a ChainableDBLink, because getSourceIds casts each link to
   * that type.
   */
  @Override
  public Chain add(Link link) {
    if (!(link instanceof ChainableDBLink)) {
      throw new IllegalArgumentException("Only ChainableDBLinks can be added to a DBLinkChain");
    }
    return super.add(link);
  }

  /**
   * Builds one query that starts at the first link's source type, joins one hop for each link but
   * the last, and then restricts the last hop to the target key.
   */
  @Override
  public Set<Key> getSourceIds(Key targetId) {
    // Special-case the search for unowned entity subtypes -- someone with the key of the subtype of a given unowned
    // entity might try to find instances of that supertype.  We generate SQL for unowned entities to include
    // all the subtypes in the entity's table, so here we filter out any searches for the subtype key.
    Link lastLink = getLast();
    // A key whose type is not the last link's target type, or a subtype of it, has no sources
    // here, so no query is run for it.
    if (!lastLink.getTargetType().isAssignableFrom(targetId.getType())) {
      return Collections.emptySet();
    }
    Query query = ((ChainableDBLink)getFirst()).initQuery();
    List allLinksButLast = getAllButLast();
    TableObject t = query.getPrimaryTableObject();

    for (Object keyVal : allLinksButLast) {
      ChainableDBLink link = (ChainableDBLink) keyVal;
      t = link.joinWith(t);
    }

    ((ChainableDBLink)lastLink).restrictToTarget(t, targetId);
    IQueryBeanResult qbs = query.getProcessor();
    // Copying into an ImmutableSet collapses duplicate keys and makes the result read-only.
    Set<Key> sourceIds = ImmutableSet.copyOf(qbs.keyIterator());
    return sourceIds;
  }
}
