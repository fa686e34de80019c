/*
 * Describes one typekey as a static, read-only property of its typelist type, named from the key's
 * code. The feature type is the typelist type itself. The accessor ignores its context and always
 * returns the stored typekey. Extension status and deprecation are read from the typekey each time
 * they are asked for, so they follow its current isExtension and isRetired answers.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.type.ITypeListTypeInternal;
import com.elnovio.commons.typelist.TypeKeyImpl;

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

class TypeKeyStaticProperty implements IPropertyInfo
{
  private static final String PREFIX = "TC_";
  TypeKeyImpl _typekey;
  private ITypeListTypeInternal _type;
  private TypeKeyStaticPropertyAccessor _accessor = new TypeKeyStaticPropertyAccessor();
  private String _strName;

  public TypeKeyStaticProperty( ITypeListTypeInternal type, TypeKeyImpl typekey )
  {
    _type = type;
    _typekey = typekey;
    // The name is built once here. For example, the code "open" gives "TC_OPEN". toUpperCase uses
    // the default locale, and codes that differ only in case map to the same name.
    _strName = PREFIX + _typekey.getCode().toUpperCase();
  }

  public boolean isReadable()
  {
    return true;
  }

  @Override
  public boolean isWritable(IType whosAskin) {
    return false;
  }

  public boolean isWritable()
  {
    return isWritable(null);
  }

  public boolean isExtension()
  {
    return _typekey.isExtension();
  }

  public boolean isStatic()
  {
    return true;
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

  /**
   * A retired typekey is reported as deprecated, with a fixed reason; otherwise the reason is
   * null.
   */
  public boolean isDeprecated()
  {
    return _typekey.isRetired();
  }

  public String getDeprecatedReason()
  {
    return _typekey.isRetired() ? "This typekey has been retired." : null;
  }

  public boolean isVisible( IScriptabilityModifier constraint )
  {
    return true;
  }

  public boolean isHidden()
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
    return _strName;
  }

  public String getDisplayName()
  {
    // The display name and description come from the typekey rather than from the generated TC_
    // name.
    return _typekey.getUnlocalizedName();
  }

  public String getDescription()
  {
    return _typekey.getDescription();
  }

  /**
   * The property's value is typed as the owning typelist type, since reading it yields a key of
   * that list.
   */
  public IType getFeatureType()
  {
    return _type;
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

  private class TypeKeyStaticPropertyAccessor implements IPropertyAccessor
  {
    /**
     * Because the property is static, ctx is ignored; a null ctx still returns the typekey.
     */
    public Object getValue( Object ctx )
    {
      return _typekey;
    }

    public void setValue( Object ctx, Object value )
    {
      throw new UnsupportedOperationException( "Cannot set value of typekey" );
    }
  }
}
