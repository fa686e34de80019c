package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.entity.Bean;

/**
 * AbstractEntityBeanProxy is the proxy wrapper class for an Entity.
 *
 */
public abstract class AbstractEntityBeanProxy extends BeanProxy implements Bean{

  /**
   * Adds no state; only BeanProxy's construction runs.
   */
  protected AbstractEntityBeanProxy() {
    super();
  }

}
