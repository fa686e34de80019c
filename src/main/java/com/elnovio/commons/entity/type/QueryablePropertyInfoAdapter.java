/*
 * Presents a queryable entity property through the plain property-info interface. Almost every
 * call is forwarded unchanged to the wrapped property. Annotation lookups other than
 * getAnnotationsOfType answer as if no annotations exist, and the owner is reported through the
 * entity-specific accessor. Equality, hash code and string form are those of the wrapped property,
 * so two adapters around equal properties behave alike as map keys.
 */
package com.elnovio.commons.entity.type;

import gw.entity.IQueryablePropertyInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IPresentationInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IScriptabilityModifier;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;

import java.util.Collections;
import java.util.List;

/**
 * Adapts the IQueryablePropertyInfo interface to work as an IPropertyInfo interface.
 */
public class QueryablePropertyInfoAdapter implements IPropertyInfo
{
  /**
   * This is the wrapped property; every forwarding method dereferences it, so it must not be null.
   */
  private final IQueryablePropertyInfo _entityProperty;

  public QueryablePropertyInfoAdapter( IQueryablePropertyInfo entityProperty )
  {
    _entityProperty = entityProperty;
  }

  public boolean isReadable()
  {
    return _entityProperty.isReadable();
  }

  public boolean isWritable()
  {
    return _entityProperty.isWritable();
  }

  public boolean isWritable( IType whosAskin )
  {
    return _entityProperty.isWritable( whosAskin );
  }

  public IPropertyAccessor getAccessor()
  {
    return _entityProperty.getAccessor();
  }

  public IPresentationInfo getPresentationInfo()
  {
    return _entityProperty.getPresentationInfo();
  }

  public boolean isScriptable()
  {
    return _entityProperty.isScriptable();
  }

  public boolean isVisible( IScriptabilityModifier constraint )
  {
    return _entityProperty.isVisible( constraint );
  }

  public boolean isHidden()
  {
    return _entityProperty.isHidden();
  }

  public boolean isStatic()
  {
    return _entityProperty.isStatic();
  }

  public boolean isPrivate()
  {
    return _entityProperty.isPrivate();
  }

  public boolean isInternal()
  {
    return _entityProperty.isInternal();
  }

  public boolean isProtected()
  {
    return _entityProperty.isProtected();
  }

  public boolean isPublic()
  {
    return _entityProperty.isPublic();
  }

  public boolean isAbstract()
  {
    return _entityProperty.isAbstract();
  }

  public boolean isFinal()
  {
    return _entityProperty.isFinal();
  }

  public List<IAnnotationInfo> getAnnotations()
  {
    // Returns an empty list without consulting the wrapped property; only getAnnotationsOfType
    // below forwards.
    return Collections.emptyList();
  }

  public List<IAnnotationInfo> getDeclaredAnnotations()
  {
    return Collections.emptyList();
  }

  public List<IAnnotationInfo> getAnnotationsOfType( IType annotation )
  {
    return _entityProperty.getAnnotationsOfType( annotation );
  }

  public IAnnotationInfo getAnnotation( IType annotation )
  {
    // Returns null, and the has-methods below return false, whatever annotation is asked about.
    return null;
  }

  public boolean hasAnnotation( IType annotation )
  {
    return false;
  }

  public boolean hasDeclaredAnnotation( IType annotation )
  {
    return false;
  }

  public boolean isDeprecated()
  {
    return _entityProperty.isDeprecated();
  }

  public String getDeprecatedReason()
  {
    return _entityProperty.getDeprecatedReason();
  }

  public boolean isDefaultImpl()
  {
    return false;
  }

  public ITypeInfo getContainer()
  {
    // The container is the type info of the owner type that the wrapped property reports through
    // getOwnersType, while getOwnersType below uses getOwnersType_Entity.
    return _entityProperty.getOwnersType().getTypeInfo();
  }

  public String getDisplayName()
  {
    return _entityProperty.getDisplayName();
  }

  public String getDescription()
  {
    return _entityProperty.getDescription();
  }

  public IType getOwnersType()
  {
    return _entityProperty.getOwnersType_Entity();
  }

  public String getName()
  {
    return _entityProperty.getName();
  }

  public IType getFeatureType()
  {
    return _entityProperty.getFeatureType();
  }

  @Override
  public boolean equals( Object o )
  {
    if( this == o )
    {
      return true;
    }
    // Requires the exact same runtime class, so an instance of a subclass never equals a plain
    // adapter.
    if( o == null || getClass() != o.getClass() )
    {
      return false;
    }
    QueryablePropertyInfoAdapter that = (QueryablePropertyInfoAdapter) o;
    // Adapters are equal when their wrapped properties are equal, which keeps equals consistent
    // with hashCode.
    if( !_entityProperty.equals( that._entityProperty ) )
    {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode()
  {
    return _entityProperty.hashCode();
  }

  public String toString()
  {
    return _entityProperty.toString();
  }
}
