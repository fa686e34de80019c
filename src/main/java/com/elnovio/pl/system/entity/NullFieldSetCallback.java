package com.elnovio.pl.system.entity;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

/**
 * The platform's FieldSetCallback: nothing is done when a field is set.
 */
public class NullFieldSetCallback implements FieldSetCallback {

  public static void init() {
    PLDependencies.setFieldSetCallback(new NullFieldSetCallback());
  }

  @Override
  public void onFieldSet(Bean bean, IEntityPropertyInfo property) {
  }
}
