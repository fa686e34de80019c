/*
 * A type that pairs with an entity type and has an init step.
 */
package com.elnovio.commons.entity.type2;

import gw.lang.reflect.IType;

public interface IQueryType extends IType {

  IType getEntityType();

  void init();

}
