package com.elnovio.pl.system.entity;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

/**
 * Told each time a field of a bean is set, held in PLDependencies.
 */
public interface FieldSetCallback {
  void onFieldSet(Bean bean, IEntityPropertyInfo property);
}
