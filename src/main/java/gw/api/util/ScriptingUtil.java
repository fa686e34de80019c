/*
 * Publishes the scripting layer's SCRIPTABLE modifier as a constant that Gosu code can read.
 */
package gw.api.util;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.reflect.IScriptabilityModifier;

@PublishInGosu
public class ScriptingUtil
{
  @Scriptable( ScriptabilityModifier.ALL )
  public static final IScriptabilityModifier SCRIPTABLE_LEVEL_MODIFIER = ScriptabilityModifiers.SCRIPTABLE;
}
