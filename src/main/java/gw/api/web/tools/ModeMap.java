/*
 * Maps mode values to page element configs given as alternating pairs, and returns the default
 * config when a mode has no entry. When debugging is on, the static fields record the most recent
 * lookup for any instance, which getDebugInfo returns.
 */
package gw.api.web.tools;

import com.elnovio.pl.web.config.PCFElementConfig;

import gw.config.CommonServices;
import gw.lang.reflect.java.JavaTypes;
import gw.util.CiHashMap;

public class ModeMap {
  private PCFElementConfig _defaultConfig;
  private CiHashMap<String, PCFElementConfig> _map = new CiHashMap<String, PCFElementConfig>();
  private static boolean _debugging = false;
  private static ModeMap _lastModeMap = null;
  private static Object _lastMode = null;

  public ModeMap(Object[] strValueTypePairs, PCFElementConfig defaultConfig) {
    _defaultConfig = defaultConfig;
    assert strValueTypePairs.length % 2 == 0 : "Must pass in an array of string/type pairs";
    // Each pass uses two slots: the pre-increment reads the config, and the loop increment steps
    // past it.
    for (int i = 0; i < strValueTypePairs.length; i++) {
      final String mode = (String) strValueTypePairs[i];
      final PCFElementConfig type = (PCFElementConfig) strValueTypePairs[++i];
      _map.put(mode, type);
    }
  }

  public PCFElementConfig get(Object mode) {
    if (_debugging) {
      _lastModeMap = this;
      _lastMode = mode;
    }
    // A non-null mode is first coerced to a string, so a non-string mode matches the key of its
    // string form.
    PCFElementConfig type = _map.get(mode == null ? null : coerceToString(mode));
    if( type == null ) {
      type = _defaultConfig;
    }
    return type;
  }

  private String coerceToString(Object mode) {
    return (String) CommonServices.getCoercionManager().convertValue(mode, JavaTypes.STRING());
  }

  public static Object[] getDebugInfo() {
    return new Object[] {_lastMode, _lastModeMap};
  }
}
