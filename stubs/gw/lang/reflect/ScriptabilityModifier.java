// Stand-in for the scripting-language runtime's scriptability level; a level satisfies itself and the levels it refines (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public class ScriptabilityModifier implements IScriptabilityModifier
{
  private final String _name;
  private final ScriptabilityModifier _parent;

  public ScriptabilityModifier( String name, ScriptabilityModifier parent )
  {
    _name = name;
    _parent = parent;
  }

  public boolean satisfiesConstraint( IScriptabilityModifier constraint )
  {
    for( ScriptabilityModifier m = this; m != null; m = m._parent )
    {
      if( m == constraint )
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public String toString()
  {
    return _name;
  }
}
