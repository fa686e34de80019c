package com.elnovio.codegen.declarations;

/**
 * A class or interface, Java or Gosu (anything but an enhancement).
 */
public abstract class CGClass<T extends CGClass<T>> extends CGClassBase<T> {

  protected CGClass(String name, CGModifier... modifiers) {
    super(name, modifiers);
  }
}
