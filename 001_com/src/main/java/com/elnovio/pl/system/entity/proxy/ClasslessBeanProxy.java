/*
 * Bean proxy whose entity type is supplied at runtime as an IEntityType instead of coming from a
 * generated class; getIntrinsicType simply hands back the type stored by the constructor.
 */
package com.elnovio.pl.system.entity.proxy;

import gw.entity.IEntityType;
import gw.lang.reflect.IType;

public class ClasslessBeanProxy extends BeanProxy implements ClasslessProxy
{

  public ClasslessBeanProxy( IEntityType type )
  {
    // Stored as given with no check, so a null type passed here is later returned by
    // getIntrinsicType.
    _type = type;
  }

  /**
   * Returns the entity type this proxy represents.
   */
  @Override
  public IType getIntrinsicType()
  {
    return _type;
  }


  // *************************************************************************
  // **********         ( Non-persistent Fields )                  ***********
  // *************************************************************************

  IEntityType _type;

}
