// Stand-in for the scripting-language runtime's description of a public Java method with a given scriptability (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import gw.internal.gosu.parser.JavaMethodInfo;
import gw.internal.gosu.parser.JavaParameterInfo;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SimpleMethodInfo extends BaseFeatureInfo implements IMethodInfo
{
  private final IScriptabilityModifier _modifier;
  private final Method _method;

  public SimpleMethodInfo( IScriptabilityModifier modifier, Class<?> cls, String methodName, Class<?>[] paramTypes )
  {
    super( TypeSystem.get( cls ) );
    _modifier = modifier;
    try
    {
      _method = cls.getMethod( methodName, paramTypes );
    }
    catch( NoSuchMethodException e )
    {
      throw new IllegalArgumentException( e );
    }
  }

  public String getName() { return _method.getName(); }
  public boolean isStatic() { return java.lang.reflect.Modifier.isStatic( _method.getModifiers() ); }
  public IType getReturnType() { return TypeSystem.get( _method.getReturnType() ); }
  public String getReturnDescription() { return ""; }
  public List<IExceptionInfo> getExceptions() { return Collections.emptyList(); }
  public IMethodCallHandler getCallHandler() { return ( ctx, args ) -> JavaMethodInfo.invoke( _method, ctx, args ); }
  public boolean isVisible( IScriptabilityModifier constraint ) { return constraint == null || _modifier.satisfiesConstraint( constraint ); }
  public boolean isHidden() { return _modifier == gw.lang.parser.ScriptabilityModifiers.HIDDEN; }

  public IParameterInfo[] getParameters()
  {
    IParameterInfo[] params = new IParameterInfo[_method.getParameterCount()];
    for( int i = 0; i < params.length; i++ )
    {
      params[i] = new JavaParameterInfo( this, _method.getParameters()[i].getName(), _method.getParameterTypes()[i] );
    }
    return params;
  }
}
