/*
 * Describes a read-only instance property of a typekey, such as its list name or whether it is
 * internal, through IPropertyInfo. The constructor stores the property name, its type and its
 * description. The inner accessor reads the property name from the outer _field and picks the
 * value to compute from it. Writes are refused: isWritable is false for every caller, and setValue
 * throws.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.type.ITypeListTypeInternal;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.TypeKey;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IPresentationInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IScriptabilityModifier;
import gw.lang.reflect.IType;

import java.util.Collections;
import java.util.List;
import java.util.Map;

class TypeKeyProperty implements IPropertyInfo
{
  private ITypeListTypeInternal _type;
  /**
   * The accessor is an inner class, so it shares this property's _field and needs no state of its
   * own.
   */
  private TypeKeyPropertyAccessor _accessor = new TypeKeyPropertyAccessor();
  /**
   * Package-visible, and read by the accessor on each getValue to choose which value to compute.
   */
  String _field;
  private IType _propertyType;
  private String _fullDescription;

  public TypeKeyProperty( ITypeListTypeInternal type, String strName, IType propertyType, String fullDescription )
  {
    _type = type;
    _field = strName;
    _propertyType = propertyType;
    _fullDescription = fullDescription;
  }

  public boolean isReadable()
  {
    return true;
  }

  /**
   * The answer is false regardless of which type is asking, and the no-argument overload delegates
   * here.
   */
  @Override
  public boolean isWritable(IType whosAskin) {
    return false;
  }

  @Override
  public boolean isWritable()
  {
    return isWritable(null);
  }

  public boolean isExtension()
  {
    return false;
  }

  public IPropertyAccessor getAccessor()
  {
    return _accessor;
  }

  public IPresentationInfo getPresentationInfo()
  {
    return IPresentationInfo.Default.GET;
  }

  public boolean isScriptable()
  {
    return true;
  }

  public boolean isDeprecated()
  {
    return false;
  }

  public String getDeprecatedReason()
  {
    return null;
  }

  public boolean isVisible( IScriptabilityModifier constraint )
  {
    return true;
  }

  public boolean isHidden()
  {
    return false;
  }

  @Override
  public boolean isStatic()
  {
    return false;
  }

  public boolean isPrivate()
  {
    return false;
  }

  public boolean isInternal()
  {
    return false;
  }

  public boolean isProtected()
  {
    return false;
  }

  @Override
  public boolean isPublic()
  {
    return true;
  }

  public boolean isAbstract()
  {
    return false;
  }

  public boolean isFinal()
  {
    return false;
  }

  public IFeatureInfo getContainer()
  {
    return _type.getTypeInfo();
  }

  public IType getOwnersType()
  {
    return _type;
  }

  public String getName()
  {
    return _field;
  }

  public String getDisplayName()
  {
    return _field;
  }

  public String getDescription()
  {
    return _fullDescription;
  }

  public IType getFeatureType()
  {
    return _propertyType;
  }

  public Map<IType, List<IAnnotationInfo>> getAnnotations()
  {
    return Collections.emptyMap();
  }

  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations()
  {
    return Collections.emptyMap();
  }

  public List<IAnnotationInfo> getAnnotation( IType type )
  {
    return Collections.emptyList();
  }

  public boolean hasAnnotation( IType type )
  {
    return false;
  }

  /**
   * Computes the value on each read from the context typekey; nothing is cached.
   */
  private class TypeKeyPropertyAccessor implements IPropertyAccessor
  {
    public Object getValue( Object ctx )
    {
      // A null ctx also fails the instanceof test, so it is rejected here with
      // IllegalArgumentException.
      if( !(ctx instanceof TypeKey) )
      {
        throw new IllegalArgumentException( "Can only get properties from a TypeKey type." );
      }

      TypeKey typekey = (TypeKey) ctx;
      // The values are matched by exact, case-sensitive string comparison, so "listname" would
      // fall through to the error branch.
      if( _field.equals( "ListName" ) )
      {
        return typekey.getIntrinsicType().getRelativeName();
      }
      else if( _field.equals( "Internal" ) )
      {
        // The cast assumes the TypeKeyImpl implementation; any other TypeKey would throw
        // ClassCastException here. A key from an extension returns false, and a built-in key
        // returns true.
        return !((TypeKeyImpl) typekey).isExtension();
      }
      else
      {
        // An unsupported name is accepted by the constructor and only fails when the value is
        // read.
        throw new IllegalArgumentException( "Unknown field for property value = " + _field );
      }
    }

    public void setValue( Object ctx, Object value )
    {
      throw new UnsupportedOperationException( "Cannot set value of typekey" );
    }
  }
}
