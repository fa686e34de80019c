// Stand-in for the scripting-language runtime's members of a type info sorted by the access level that may see them (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import gw.lang.reflect.IRelativeTypeInfo.Accessibility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FeatureManager<T extends CharSequence>
{
  private final IRelativeTypeInfo _typeInfo;
  private final boolean _caseSensitive;
  private PropertyNameMap<T> _properties;
  private List<IMethodInfo> _methods;

  public FeatureManager( IRelativeTypeInfo typeInfo, boolean caseSensitive )
  {
    _typeInfo = typeInfo;
    _caseSensitive = caseSensitive;
  }

  public static Accessibility getAccessibilityForClass( IType ownersType, IType whosAskin )
  {
    if( whosAskin == null )
    {
      return Accessibility.PUBLIC;
    }
    if( ownersType.equals( whosAskin ) || ownersType.equals( whosAskin.getEnclosingType() ) )
    {
      return Accessibility.PRIVATE;
    }
    if( ownersType.getNamespace() != null && ownersType.getNamespace().equals( whosAskin.getNamespace() ) )
    {
      return Accessibility.INTERNAL;
    }
    return ownersType.isAssignableFrom( whosAskin ) ? Accessibility.PROTECTED : Accessibility.PUBLIC;
  }

  public synchronized void clear()
  {
    _properties = null;
    _methods = null;
  }

  @SuppressWarnings( "unchecked" )
  private synchronized PropertyNameMap<T> properties()
  {
    if( _properties == null )
    {
      PropertyNameMap<T> props = new PropertyNameMap<T>();
      for( IPropertyInfo pi : _typeInfo.getDeclaredProperties() )
      {
        props.put( (T)key( pi.getName() ), pi );
      }
      addEnhancementProperties( props, _caseSensitive );
      _properties = props;
    }
    return _properties;
  }

  private synchronized List<IMethodInfo> methods()
  {
    if( _methods == null )
    {
      List<IMethodInfo> methods = new ArrayList<IMethodInfo>( _typeInfo.getDeclaredMethods() );
      addEnhancementMethods( methods );
      _methods = methods;
    }
    return _methods;
  }

  private CharSequence key( String name )
  {
    return _caseSensitive ? name : gw.lang.parser.CaseInsensitiveCharSequence.get( name );
  }

  protected void addEnhancementMethods( List<IMethodInfo> privateMethods )
  {
  }

  protected void addEnhancementProperties( PropertyNameMap<T> privateProps, boolean caseSensitive )
  {
  }

  public List<IPropertyInfo> getProperties( Accessibility accessibility )
  {
    return visible( properties().values(), accessibility );
  }

  public IPropertyInfo getProperty( Accessibility accessibility, CharSequence propName )
  {
    IPropertyInfo pi = properties().get( key( propName.toString() ) );
    return pi != null && isVisible( pi, accessibility ) ? pi : null;
  }

  public Collection<T> getPropertyNames( Accessibility accessibility )
  {
    List<T> names = new ArrayList<T>();
    for( java.util.Map.Entry<T, IPropertyInfo> e : properties().entrySet() )
    {
      if( isVisible( e.getValue(), accessibility ) )
      {
        names.add( e.getKey() );
      }
    }
    return names;
  }

  public List<IMethodInfo> getMethods( Accessibility accessibility )
  {
    return visible( methods(), accessibility );
  }

  public List<IConstructorInfo> getConstructors( Accessibility accessibility )
  {
    return visible( new ArrayList<IConstructorInfo>( _typeInfo.getDeclaredConstructors() ), accessibility );
  }

  private static <F extends IAttributedFeatureInfo> List<F> visible( Collection<F> features, Accessibility accessibility )
  {
    List<F> list = new ArrayList<F>();
    for( F f : features )
    {
      if( isVisible( f, accessibility ) )
      {
        list.add( f );
      }
    }
    return list;
  }

  private static boolean isVisible( IAttributedFeatureInfo f, Accessibility accessibility )
  {
    switch( accessibility )
    {
      case PRIVATE:
        return true;
      case INTERNAL:
        return !f.isPrivate();
      case PROTECTED:
        return !f.isPrivate() && !f.isInternal();
      case PUBLIC:
        return f.isPublic();
      default:
        return false;
    }
  }
}
