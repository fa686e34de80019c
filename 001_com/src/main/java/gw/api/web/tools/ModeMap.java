/*
 * Maps mode values to types, falling back to a default type when a mode has no entry, and can
 * record the last lookup in static fields for debugging.
 */
package gw.api.web.tools;

import gw.config.CommonServices;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;
import gw.util.CaseInsensitiveHashMap;

public class ModeMap {
  private IType _defaultType;
  private CaseInsensitiveHashMap _map = new CaseInsensitiveHashMap();
  private static boolean _debugging = false;
  private static ModeMap _lastModeMap = null;
  private static Object _lastMode = null;

  public ModeMap(Object[] strValueTypePairs, IType defaultType) {
    _defaultType = defaultType;
    assert (strValueTypePairs.length % 2 == 0) : "Must pass in an array of string/type pairs";
    // The body advances i a second time, so even indices are read as mode strings and odd ones as
    // their types; an odd length with assertions off reads past the end and throws.
    for (int i = 0; i < strValueTypePairs.length; i++) {
      String mode = (String) strValueTypePairs[i++];
      IType type = (IType) strValueTypePairs[i];
      _map.put(mode, type);
    }
  }

  public IType get(Object mode) {
    if (_debugging) {
      _lastModeMap = this;
      _lastMode = mode;
    }
    // Non-null modes are coerced to a String before lookup; a mode with no entry yields
    // _defaultType.
    IType type = (IType) _map.get(mode == null ? null : coerceToString(mode));
    if (type == null) {
      type = _defaultType;
    }
    return type;
  }

  private String coerceToString(Object mode) {
    return (String) CommonServices.getCoercionManager().convertValue(mode, IJavaType.STRING);
  }

  public static Object[] getDebugInfo() {
    return new Object[]{_lastMode, _lastModeMap};
  }
}
