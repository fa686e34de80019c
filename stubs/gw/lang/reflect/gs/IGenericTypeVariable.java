// Stand-in for the scripting-language runtime's generic type variable (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.gs;

import gw.lang.reflect.IType;

public interface IGenericTypeVariable
{
  String getName();

  IType getBoundingType();
}
