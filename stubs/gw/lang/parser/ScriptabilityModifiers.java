// Stand-in for the scripting-language runtime's scriptability levels (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import gw.lang.reflect.ScriptabilityModifier;

public class ScriptabilityModifiers
{
  public static final ScriptabilityModifier SCRIPTABLE = new ScriptabilityModifier( "SCRIPTABLE", null );
  public static final ScriptabilityModifier SCRIPTABLE_UI = new ScriptabilityModifier( "SCRIPTABLE_UI", SCRIPTABLE );
  public static final ScriptabilityModifier SCRIPTABLE_RULES = new ScriptabilityModifier( "SCRIPTABLE_RULES", SCRIPTABLE );
  public static final ScriptabilityModifier SCRIPTABLE_WORKFLOW = new ScriptabilityModifier( "SCRIPTABLE_WORKFLOW", SCRIPTABLE );
  public static final ScriptabilityModifier SCRIPTABLE_EXTERNAL = new ScriptabilityModifier( "SCRIPTABLE_EXTERNAL", SCRIPTABLE );
  public static final ScriptabilityModifier HIDDEN = new ScriptabilityModifier( "HIDDEN", null );
}
