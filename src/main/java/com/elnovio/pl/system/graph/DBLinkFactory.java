package com.elnovio.pl.system.graph;

import gw.entity.IArrayPropertyInfo;
import gw.entity.ILinkPropertyInfo;

/**
 * A LinkFactory whose links resolve their sources with database queries. Its chains are
 * DBLinkChains, which resolve a whole chain in one query.
 */
public class DBLinkFactory extends AbstractLinkFactory {
  @Override
  public Chain createChain(Link first) {
    // Every link this factory makes is a ChainableDBLink. Chain.cloneChain passes null here.
    return new DBLinkChain(this, (ChainableDBLink) first);
  }

  @Override
  protected Link createJoinArrayLink(ILinkPropertyInfo fkData) {
    return new JoinArrayLinkDB(fkData);
  }

  @Override
  protected Link createForeignKeyLink(ILinkPropertyInfo fkData) {
    return new ForeignKeyLinkDB(fkData);
  }

  @Override
  protected Link createVirtualArrayLink(IArrayPropertyInfo arrayData) {
    return new VirtualArrayLinkDB(arrayData);
  }
}
