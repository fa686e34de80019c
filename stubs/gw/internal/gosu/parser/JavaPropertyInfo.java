// Stand-in for the scripting-language runtime's Java bean property read and written through its accessor methods (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser;

import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IPresentationInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JavaPropertyInfo extends BaseFeatureInfo implements gw.lang.reflect.java.IJavaPropertyInfo, IPropertyAccessor
{
  private final String _name;
  private final Class<?> _type;
  private final Method _getter;
  private final Method _setter;

  private final java.beans.PropertyDescriptor _descriptor;

  public JavaPropertyInfo( ITypeInfo container, String name, java.beans.PropertyDescriptor descriptor )
  {
    super( container );
    _name = name;
    _descriptor = descriptor;
    _type = descriptor.getPropertyType();
    _getter = descriptor.getReadMethod();
    _setter = descriptor.getWriteMethod();
  }

  public java.beans.PropertyDescriptor getPropertyDescriptor()
  {
    return _descriptor;
  }

  public String getName()
  {
    return _name;
  }

  public boolean isStatic()
  {
    Method m = _getter != null ? _getter : _setter;
    return Modifier.isStatic( m.getModifiers() );
  }

  public boolean isReadable()
  {
    return _getter != null;
  }

  public boolean isWritable( IType whosAskin )
  {
    // The asking type is ignored in this stub: any setter, whatever its visibility, makes the
    // property writable, whereas Gosu also checks that whosAskin may access the setter.
    return _setter != null;
  }

  public IPropertyAccessor getAccessor()
  {
    return this;
  }

  public IPresentationInfo getPresentationInfo()
  {
    return null;
  }

  public IType getFeatureType()
  {
    return TypeSystem.get( _type );
  }

  public List<IAnnotationInfo> getDeclaredAnnotations()
  {
    List<IAnnotationInfo> list = new ArrayList<IAnnotationInfo>();
    if( _getter != null )
    {
      list.addAll( JavaAnnotationInfo.of( _getter ) );
    }
    if( _setter != null )
    {
      list.addAll( JavaAnnotationInfo.of( _setter ) );
    }
    return list;
  }

  public Object getValue( Object ctx )
  {
    if( _getter == null )
    {
      throw new IllegalStateException( "Property " + _name + " is not readable" );
    }
    return JavaMethodInfo.invoke( _getter, ctx );
  }

  public void setValue( Object ctx, Object value )
  {
    if( _setter == null )
    {
      throw new IllegalStateException( "Property " + _name + " is not writable" );
    }
    JavaMethodInfo.invoke( _setter, ctx, value );
  }
}
