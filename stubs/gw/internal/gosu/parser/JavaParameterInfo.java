// Stand-in for the scripting-language runtime's description of a Java method parameter (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser;

import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

public class JavaParameterInfo implements IParameterInfo
{
  private final IFeatureInfo _container;
  private final String _name;
  private final Class<?> _type;

  public JavaParameterInfo( IFeatureInfo container, String name, Class<?> type )
  {
    _container = container;
    _name = name;
    _type = type;
  }

  static IParameterInfo[] of( IFeatureInfo container, java.lang.reflect.Parameter[] params )
  {
    IParameterInfo[] result = new IParameterInfo[params.length];
    for( int i = 0; i < params.length; i++ )
    {
      result[i] = new JavaParameterInfo( container, params[i].getName(), params[i].getType() );
    }
    return result;
  }

  public String getName()
  {
    return _name;
  }

  public IFeatureInfo getContainer()
  {
    return _container;
  }

  public IType getOwnersType()
  {
    return _container.getOwnersType();
  }

  public IType getFeatureType()
  {
    return TypeSystem.get( _type );
  }
}
