package com.elnovio.pl.system.integration.xpath;

import gw.pl.persistence.core.Bean;

/**
 * Resolves the refID used in a path value (for example to set a link) to a bean.
 */
public interface XPathBeanRefHandler
{
  /**
   * @return the bean known by refID, or null if this handler does not know it
   */
  Bean getBeanByRefID( String refID );
}
