// Stand-in for the scripting-language runtime's identity of a script part inside a type (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import gw.lang.reflect.IType;

public class ScriptPartId implements IScriptPartId
{
  private final IType _type;
  private final String _name;

  public ScriptPartId( IType containingType, String name )
  {
    _type = containingType;
    _name = name;
  }

  public IType getContainingType()
  {
    return _type;
  }

  public String getContainingTypeName()
  {
    return _type == null ? _name : _type.getName();
  }
}
