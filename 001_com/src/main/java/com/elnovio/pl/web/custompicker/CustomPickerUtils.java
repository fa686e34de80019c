/*
 * Creates an empty instance of a given type: entity types become new beans in their own bundle,
 * and any other type is built through a constructor that takes no parameters. If the type has no
 * such constructor, a runtime exception is thrown.
 */
package com.elnovio.pl.web.custompicker;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.system.bundle.EntityBundleImpl;

import gw.entity.IEntityType;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IType;

import java.util.List;

public class CustomPickerUtils
{
  public static Object instantiateBeanOrPOJO( IType objectClass, String description )
  {
    if( objectClass instanceof IEntityType )
    {
      // A new bundle is created on every call, so two beans made by separate calls never share a
      // bundle.
      EntityBundle bundle = new EntityBundleImpl();
      IEntityType entityType = (IEntityType)objectClass;
      //noinspection unchecked
      return bundle.newBeanInstance( entityType );
    }

    List ctors = objectClass.getTypeInfo().getConstructors();
    // Constructors are checked in the order the type info returns them, and the first one with
    // zero parameters is invoked.
    for(int i = 0; i < ctors.size(); i++ )
    {
      IConstructorInfo ctor = (IConstructorInfo) ctors.get( i );
      IParameterInfo[] params = ctor.getParameters();
      if(params.length == 0) //No arg constructor
      {
        return ctor.getConstructor().newInstance( null );
      }
    }
    // Reached only when the type exposes no parameterless constructor, for example one whose only
    // constructor takes a String.
    throw new RuntimeException( objectClass.getName() +" does not have a no arg constructor.");
  }
}
