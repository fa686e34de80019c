// Stand-in for the scripting-language runtime's symbol of a declared function (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClass;

public interface IDynamicFunctionSymbol extends IFunctionSymbol
{
  IType[] getArgTypes();

  IType getReturnType();

  boolean isStatic();

  Object invoke( Object[] args );

  /**
   * The class that declares the function.
   */
  IGosuClass getGosuClass();
}
