// Stand-in for the scripting-language runtime's symbol of a declared function (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import gw.lang.reflect.java.IJavaBackedType;

public interface IDynamicFunctionSymbol extends IFunctionSymbol
{
  /**
   * The class that declares the function (a compiled script class, backed by its Java class).
   */
  IJavaBackedType getGosuClass();
}
