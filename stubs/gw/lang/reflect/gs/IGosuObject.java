// Stand-in for the scripting-language runtime's object that knows its script type (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.gs;

import gw.lang.reflect.IType;

public interface IGosuObject
{
  IType getIntrinsicType();
}
