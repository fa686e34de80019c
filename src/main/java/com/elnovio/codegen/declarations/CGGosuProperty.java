package com.elnovio.codegen.declarations;

import com.elnovio.codegen.types.CGType;

/**
 * A Gosu property accessor ({@code property get} or {@code property set}).
 */
public abstract class CGGosuProperty<T extends CGGosuProperty<T>> extends CGMethodBase<T> {

  protected CGGosuProperty(String name, CGType returnType, CGModifier... modifiers) {
    super(name, returnType, modifiers);
  }
}
