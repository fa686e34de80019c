// Stand-in for the scripting-language runtime's enhancement compiled from script source (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.gs;

import gw.lang.reflect.IType;

public interface IGosuEnhancement extends IGosuClass
{
  IType getEnhancedType();
}
