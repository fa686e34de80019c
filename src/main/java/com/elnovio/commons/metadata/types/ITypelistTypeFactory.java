package com.elnovio.commons.metadata.types;

import gw.entity.ITypeList;
import gw.lang.reflect.IType;

public interface ITypelistTypeFactory {

  /**
   * Returns the ITypeList object for the typelist with the given name.
   *
   * @param name The name of the typelist
   * @return An ITypeList instance
   */
  public ITypeList getTypeListIntrinsicType(String name);

  /**
   * Resolves the typelist from the entity type that owns it instead of by name.
   */
  public ITypeList getTypeListIntrinsicType(IType owningEntityType);
  
  public void reset();
}
