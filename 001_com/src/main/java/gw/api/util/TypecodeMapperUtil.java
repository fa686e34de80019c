/*
 * Lazily creates one shared TypecodeMapper on the first call and returns that same instance
 * afterwards. The method is synchronized, so concurrent first callers cannot build two instances.
 */
package gw.api.util;

import com.elnovio.pl.system.typelist.TypecodeMapperImpl;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class TypecodeMapperUtil
{

  private static TypecodeMapper _typecodeMapper = null;

  /**
   * @return the TypecodeMapper instance
   */

  @Scriptable(ScriptabilityModifier.ALL)
  public synchronized static TypecodeMapper getTypecodeMapper()
  {
    if (_typecodeMapper == null)
    {
      _typecodeMapper = new TypecodeMapperImpl();
    }
    return _typecodeMapper;
  }
}
