// Stand-in for the scripting-language runtime's type info that lists no members of its own (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BaseTypeInfo implements ITypeInfo
{
  private final IType _type;

  public BaseTypeInfo( IType type )
  {
    _type = type;
  }

  public String getName() { return _type.getName(); }
  public IFeatureInfo getContainer() { return null; }
  public IType getOwnersType() { return _type; }
  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() { return Collections.emptyMap(); }
  public List<? extends IPropertyInfo> getProperties() { return Collections.emptyList(); }
  public CharSequence getRealPropertyName( CharSequence propName ) { return FIND.findCorrectString( propName, names() ); }
  public List<? extends IMethodInfo> getMethods() { return Collections.emptyList(); }
  public IMethodInfo getMethod( CharSequence methodName, IType... params ) { return FIND.method( getMethods(), methodName, params ); }
  public IMethodInfo getCallableMethod( CharSequence method, IType... params ) { return FIND.callableMethod( getMethods(), method, params ); }
  public List<? extends IConstructorInfo> getConstructors() { return Collections.emptyList(); }
  public IConstructorInfo getConstructor( IType... params ) { return FIND.constructor( getConstructors(), params ); }
  public IConstructorInfo getCallableConstructor( IType... params ) { return FIND.callableConstructor( getConstructors(), params ); }
  public List<? extends IEventInfo> getEvents() { return Collections.emptyList(); }

  public IPropertyInfo getProperty( CharSequence propName )
  {
    for( IPropertyInfo pi : getProperties() )
    {
      if( pi.getName().equalsIgnoreCase( propName.toString() ) )
      {
        return pi;
      }
    }
    return null;
  }

  public IEventInfo getEvent( CharSequence event )
  {
    for( IEventInfo ei : getEvents() )
    {
      if( ei.getName().equalsIgnoreCase( event.toString() ) )
      {
        return ei;
      }
    }
    return null;
  }

  private List<String> names()
  {
    List<String> names = new java.util.ArrayList<String>();
    for( IPropertyInfo pi : getProperties() )
    {
      names.add( pi.getName() );
    }
    return names;
  }
}
