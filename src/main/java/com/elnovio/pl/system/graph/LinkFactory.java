package com.elnovio.pl.system.graph;

import gw.entity.IEntityPropertyInfo;

/**
 * Builds the links of the entity graph and the chains that start from them.
 */
public interface LinkFactory {
  /**
   * May return null for a property that gives no usable link (see AbstractLinkFactory).
   */
  Link createLink(IEntityPropertyInfo linkData);

  Chain createChain(Link first);
}
