package com.elnovio.pl.system.bundle;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

/**
 * A callback invoked on beans that are being removed during bundle writing.
 */
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface RemoveCallback {

  /**
   * Called from TaggedBeansBTC only while the bean is still marked for delete.
   */
  void beforeRemove();

}
