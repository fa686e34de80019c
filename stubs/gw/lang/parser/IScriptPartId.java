// Stand-in for the scripting-language runtime's identity of a script part being parsed (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import gw.lang.reflect.IType;

public interface IScriptPartId
{
  IType getContainingType();

  String getContainingTypeName();
}
