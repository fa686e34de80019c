/*
 * Read-only property that exposes a wrapped Java method under another name and return type. It
 * also records which link property it stands for, which getBackingLinkPropertyInfo looks up by
 * name on the owning type's type info on every call.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.type.JavaMethodWrapperReadOnlyPropInfo;

import gw.entity.ILinkPropertyInfo;
import gw.lang.reflect.IEntityCoveriantLinkHackPropInfo;
import gw.lang.reflect.IType;

class CovariantReadOnlyLinkPropInfo
extends JavaMethodWrapperReadOnlyPropInfo
implements IEntityCoveriantLinkHackPropInfo
{
  /**
   * Name of a property on the owning type; it is only resolved when requested.
   */
  private String _backingLinkPropertyName;

  public CovariantReadOnlyLinkPropInfo( IType owningType, String exposedMethodName, IType returnType,
      Class wrappedMethodClass, String wrappedMethodName, String backingLinkPropertyName )
  {
    super( owningType, exposedMethodName, returnType, wrappedMethodClass, wrappedMethodName );
    _backingLinkPropertyName = backingLinkPropertyName;
  }

  public ILinkPropertyInfo getBackingLinkPropertyInfo()
  {
    return (ILinkPropertyInfo)getOwnersType().getTypeInfo().getProperty( _backingLinkPropertyName );
  }
}
