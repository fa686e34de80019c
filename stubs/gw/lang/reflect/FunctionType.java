// Stand-in for the scripting-language runtime's type of a function: its return and parameter types (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import java.util.Arrays;

public class FunctionType extends TypeBase implements IFunctionType
{
  private final String _name;
  private final IType _returnType;
  private final IType[] _paramTypes;
  private final IMethodInfo _methodInfo;

  public FunctionType( String name, IType returnType, IType[] paramTypes )
  {
    this( name, returnType, paramTypes, null );
  }

  public FunctionType( String name, IType returnType, IType[] paramTypes, IMethodInfo methodInfo )
  {
    _name = name;
    _returnType = returnType;
    _paramTypes = paramTypes == null ? new IType[0] : paramTypes;
    _methodInfo = methodInfo;
  }

  public IMethodInfo getMethodInfo()
  {
    return _methodInfo;
  }

  public String getName()
  {
    StringBuilder sb = new StringBuilder( _name ).append( '(' );
    for( int i = 0; i < _paramTypes.length; i++ )
    {
      sb.append( i == 0 ? "" : ", " ).append( _paramTypes[i].getName() );
    }
    return sb.append( "):" ).append( _returnType == null ? "void" : _returnType.getName() ).toString();
  }

  public IType getReturnType()
  {
    return _returnType;
  }

  public IType[] getParameterTypes()
  {
    return _paramTypes.clone();
  }

  @Override
  public boolean equals( Object o )
  {
    return o instanceof FunctionType && ((FunctionType)o).getName().equals( getName() ) && Arrays.equals( ((FunctionType)o)._paramTypes, _paramTypes );
  }

  @Override
  public int hashCode()
  {
    return getName().hashCode();
  }
}
