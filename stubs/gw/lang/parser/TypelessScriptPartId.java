// Stand-in for the scripting-language runtime's identity of a script part outside any type (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import gw.lang.reflect.IType;

public class TypelessScriptPartId implements IScriptPartId
{
  private final String _name;

  public TypelessScriptPartId( String name )
  {
    _name = name;
  }

  public IType getContainingType()
  {
    return null;
  }

  public String getContainingTypeName()
  {
    return _name;
  }
}
