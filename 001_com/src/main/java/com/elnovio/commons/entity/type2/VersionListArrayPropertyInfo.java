/*
 * Describes a read-only property on a version list type that carries the same name as a given
 * array property. Its value comes from reflectively calling EffDatedVersionList.getArray with that
 * array property info. Its declared type is a List of the version list type for the array's
 * component entity, resolved by name through the type system on first use. The info object is its
 * own accessor, and the Java Method is resolved at construction and cached.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.effdate.EffDatedVersionList;
import com.elnovio.commons.entity.type.IVersionListType;
import com.elnovio.util.Assert;

import gw.entity.IArrayPropertyInfo;
import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IPresentationInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A read-only array property of an EffDatedVersionList, named after the given array property.
 * It returns a List of the version lists of the array's component entity type.
 */
class VersionListArrayPropertyInfo extends BaseFeatureInfo
    implements IPropertyInfo, IPropertyAccessor
{
  private IType _returnType;
  private Method _method;
  private IArrayPropertyInfo _arrayProperty;

  public VersionListArrayPropertyInfo( IVersionListType intrType, IArrayPropertyInfo arrayProperty )
  {
    super( intrType );
    _arrayProperty = arrayProperty;

    // Looking up getArray here makes a missing method fail at construction with a
    // RuntimeException. The Assert call checks that the method takes exactly one parameter, the
    // array property info.
    Method method = getAccessorMethod();
    Assert.check( method.getParameterTypes().length == 1 ? null :
      "Expected 1 arguements for EffDatedVersionList method " + method );
  }

  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations()
  {
    // The raw empty map is returned unchecked as the typed map this interface declares.
    return Collections.EMPTY_MAP;
  }

  public boolean isStatic()
  {
    return false;
  }

  public String getName()
  {
    // The property takes the array property's name, so it mirrors the entity's array on the
    // version list.
    return _arrayProperty.getName();
  }

  public boolean isReadable()
  {
    return true;
  }

  public boolean isWritable(IType typeWritingThis)
  {
    return false;
  }

    public boolean isWritable() {
        return isWritable(null);
    }

    public IPropertyAccessor getAccessor()
  {
    return this;
  }

  public IPresentationInfo getPresentationInfo()
  {
    return IPresentationInfo.Default.GET;
  }

  public IType getFeatureType()
  {
    // Computed once: the component entity type is turned into its version list type name, that
    // name is resolved through the type system, and the resulting type parameterizes List. For
    // Frob elements the property type is a List of Frob's version list type.
    if( _returnType == null )
    {
      IJavaType listType = IJavaType.LIST;
      String listTypeName = VersionListITypeNameBuilder.getVersionListName( _arrayProperty.getComponentEntityType() );
      IType paramType = TypeSystem.getByFullName( listTypeName );
      _returnType = listType.getParameterizedType( new IType[]{paramType} );
    }
    return _returnType;
  }

  public Object getValue( Object ctx )
  {
    try
    {
      // ctx must be an EffDatedVersionList; the stored array property info is the single argument
      // that selects which array is returned.
      Object retVal = getAccessorMethod().invoke( ctx, _arrayProperty );
      return retVal;
    }
    catch( IllegalAccessException e )
    {
      throw new RuntimeException( e );
    }
    catch( InvocationTargetException e )
    {
      throw new RuntimeException( e );
    }
  }

  public void setValue( Object ctx, Object value )
  {
    // Always throws, which matches isWritable returning false.
    throw new UnsupportedOperationException( "Cannot set an array on a VersionList");
  }

  /**
   * Looks up getArray by its single IArrayPropertyInfo parameter and caches the result for later
   * reads.
   */
  private Method getAccessorMethod()
  {
    if( _method == null )
    {
      try
      {
        _method = EffDatedVersionList.class.getMethod( "getArray", IArrayPropertyInfo.class );
      }
      catch( NoSuchMethodException e )
      {
        throw new RuntimeException( e.getMessage(), e );
      }
    }
    return _method;
  }
}
