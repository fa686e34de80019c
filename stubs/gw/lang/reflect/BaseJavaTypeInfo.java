// Stand-in for the scripting-language runtime's base of type infos written by hand for a Java class (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import java.util.List;
import java.util.Map;

public class BaseJavaTypeInfo implements ITypeInfo
{
  private final IType _type;

  public BaseJavaTypeInfo( Class<?> javaClass )
  {
    _type = TypeSystem.get( javaClass );
  }

  private ITypeInfo reflected()
  {
    return _type.getTypeInfo();
  }

  public String getName() { return _type.getName(); }
  public IFeatureInfo getContainer() { return null; }
  public IType getOwnersType() { return _type; }
  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() { return reflected().getDeclaredAnnotations(); }
  public List<? extends IPropertyInfo> getProperties() { return reflected().getProperties(); }
  public IPropertyInfo getProperty( CharSequence propName ) { return reflected().getProperty( propName ); }
  public CharSequence getRealPropertyName( CharSequence propName ) { return reflected().getRealPropertyName( propName ); }
  public List<? extends IMethodInfo> getMethods() { return reflected().getMethods(); }
  public IMethodInfo getMethod( CharSequence methodName, IType... params ) { return FIND.method( getMethods(), methodName, params ); }
  public IMethodInfo getCallableMethod( CharSequence method, IType... params ) { return FIND.callableMethod( getMethods(), method, params ); }
  public List<? extends IConstructorInfo> getConstructors() { return reflected().getConstructors(); }
  public IConstructorInfo getConstructor( IType... params ) { return FIND.constructor( getConstructors(), params ); }
  public IConstructorInfo getCallableConstructor( IType... params ) { return FIND.callableConstructor( getConstructors(), params ); }
  public List<? extends IEventInfo> getEvents() { return reflected().getEvents(); }
  public IEventInfo getEvent( CharSequence event ) { return reflected().getEvent( event ); }
}
