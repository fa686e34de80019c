/*
 * Describes the read-only AllVersions property of a version list type. Its value comes from
 * reflectively calling EffDatedVersionList.getAllVersionsUntyped on the target object. Its
 * declared type is List parameterized with the owner's entity type. The info object serves as its
 * own accessor, and both the Java method and the List type are computed on first use and cached in
 * fields.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.effdate.EffDatedVersionList;
import com.elnovio.commons.entity.type.IVersionListType;
import com.elnovio.util.Assert;

import gw.entity.IEntityType;
import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IPresentationInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The read-only AllVersions property of an EffDatedVersionList:
 * returns all versions as a List of the owner's entity type.
 */
class VersionListAllVersionsPropertyInfo extends BaseFeatureInfo
    implements IPropertyInfo, IPropertyAccessor
{
  /**
   * Property name exposed to scripts; getName always returns this constant.
   */
  public static final String ALL_VERSIONS_PROP_NAME = "AllVersions";

  private IEntityType _ownersType;
  private IType _returnTypeRef;
  private Method _method;

    /**
     * The accessor method is looked up at construction, so a missing getAllVersionsUntyped
     * surfaces here as a RuntimeException rather than on the first read. The Assert call checks
     * that the method takes no parameters.
     */
    public VersionListAllVersionsPropertyInfo( IVersionListType intrType, IEntityType ownersType )
  {
    super( intrType );
    _ownersType = ownersType;

    Method method = getAccessorMethod();
    Assert.check( method.getParameterTypes().length == 0 ? null :
      "Expected 0 arguements for EffDatedVersionList method " + method );
  }

  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations()
  {
    return Collections.emptyMap();
  }

  public boolean isStatic()
  {
    return false;
  }

  public String getName()
  {
    return ALL_VERSIONS_PROP_NAME;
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
        // Delegates to the one-argument form, so the property reports itself as not writable for
        // any caller.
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

  /**
   * Built on the first call and cached; for an owner entity type Frob the result is List<Frob>.
   */
  public IType getFeatureType()
  {
    if( _returnTypeRef == null )
    {
      IJavaType listType = IJavaType.LIST;
      _returnTypeRef = listType.getParameterizedType( new IType[]{_ownersType} );
    }
    return _returnTypeRef;
  }

  /**
   * ctx must be an EffDatedVersionList. Any reflective failure is rethrown as a RuntimeException;
   * for an InvocationTargetException, the real cause sits one level below that.
   */
  public Object getValue( Object ctx )
  {
    try
    {
      Object retVal = getAccessorMethod().invoke( ctx );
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
    throw new UnsupportedOperationException( "Cannot set " + getName() + " on a VersionList");
  }

  /**
   * Looks up the public no-argument method by name once; later calls reuse the cached Method.
   */
  private Method getAccessorMethod()
  {
    if( _method == null )
    {
      try
      {
        _method = EffDatedVersionList.class.getMethod( "getAllVersionsUntyped" );
      }
      catch( NoSuchMethodException e )
      {
        throw new RuntimeException( e.getMessage(), e );
      }
    }
    return _method;
  }
}
