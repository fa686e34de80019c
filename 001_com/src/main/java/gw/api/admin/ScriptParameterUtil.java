/*
 * Exposes one static lookup to Gosu that returns the script parameter for a property by delegating
 * to ScriptParameterImpl.getOrCreateParameter.
 */
package gw.api.admin;

import com.elnovio.pl.system.gosu.ScriptParameterPropertyInfo;
import com.elnovio.pl.system.gosu.entity.ScriptParameter;
import com.elnovio.pl.system.gosu.entity.impl.ScriptParameterImpl;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IPropertyInfo;

@PublishInGosu
public class ScriptParameterUtil
{
  @Scriptable(ScriptabilityModifier.ALL)
  public static ScriptParameter getOrCreateScriptParameter(IPropertyInfo property)
  {
    // A property that is not a ScriptParameterPropertyInfo fails at this cast before any lookup
    // happens.
    return ScriptParameterImpl.getOrCreateParameter((ScriptParameterPropertyInfo) property);
  }
}
