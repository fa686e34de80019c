// Stand-in for the scripting-language runtime's GosuMethodInfo class (not in the repo, no registry serves it): only the members this code calls.
// A class compiled from script source is here a Java class that implements IGosuClassObject; the methods it declares
// are its script functions, called through reflection like the methods of any Java class.
package gw.internal.gosu.parser;

import gw.lang.parser.IDynamicFunctionSymbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.FunctionType;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaBackedType;

import java.lang.reflect.Method;

public class GosuMethodInfo extends JavaMethodInfo
{
  private final IDynamicFunctionSymbol _dfs;

  public GosuMethodInfo( ITypeInfo container, Method method )
  {
    super( container, method );
    _dfs = new IDynamicFunctionSymbol()
    {
      public IJavaBackedType getGosuClass()
      {
        return (IJavaBackedType)TypeSystem.get( method.getDeclaringClass() );
      }

      public String getName()
      {
        return method.getName();
      }

      public IType getType()
      {
        return new FunctionType( getName(), getReturnType(), getParameterizedParameterTypes(), GosuMethodInfo.this );
      }

      /** A compiled function keeps no parsed body. */
      public Object getValue()
      {
        return null;
      }

      public void setDynamicSymbolTable( ISymbolTable symTable )
      {
      }
    };
  }

  /**
   * The declared function this method info describes.
   */
  public IDynamicFunctionSymbol getDfs()
  {
    return _dfs;
  }
}
