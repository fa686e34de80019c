package com.elnovio.pl.system.bundle;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

/**
 * A callback invoked on beans that are being updated during bundle writing.
 */
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface UpdateCallback {

  /**
   * Called from TaggedBeansBTC only while the bean's bundle status is UPDATE.
   */
  void beforeUpdate();

}
