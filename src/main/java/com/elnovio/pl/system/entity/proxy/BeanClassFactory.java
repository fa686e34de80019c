/*
 * Creates an empty bean instance backed by a given entity row.
 */
package com.elnovio.pl.system.entity.proxy;

import gw.pl.persistence.core.Bean;

public interface BeanClassFactory {
  Bean newEmptyInstance(EntityRow dataObject);
}
