/*
 * Parses a display key once into an interned key, its argument count and its dot-separated
 * segments under a "displaykey" root, then resolves its text through the locales service.
 */
package com.elnovio.pl.system.locale;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.util.StringUtil;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class CompiledDisplayKey implements Serializable {
  private String _key;
  private int _numArgs;
  private String[] _nodes;
  
  public CompiledDisplayKey(String key, int numArgs) {
    _key = StringUtil.intern(key);
    _numArgs = numArgs;
    // "Web.Login" gives ["displaykey", "Web", "Login"]; empty segments are dropped.
    _nodes = StringUtils.split("displaykey." + key, '.');
    for (int i = 0; i < _nodes.length; i++) {
      _nodes[i] = StringUtil.intern(_nodes[i]);
    }
  }

  public String getKey() {
    return _key;
  }

  public int getNumArgs() {
    return _numArgs;
  }

  public String getRootType() {
    return _nodes[0];
  }
  
  public String[] getNodes() {
    return _nodes;
  }

  /**
   * Segments 0 through position are joined without a separator: position 1 of "Web.Login" gives
   * "displaykeyWeb".
   */
  public String getTypeName(int position) {
    String name = "";
    for (int i = 0; i <= position; i++) {
      name += _nodes[i];
    }
    return name;
  }

  public String getLocalizedValue(Object... args) {
    Locales locales = PLDependencies.getLocales();
    // Null while no locales service is registered.
    return locales == null ? null : locales.getProperty(_key, args);
  }
  
  public String getValueForDefaultLocale() {
    Locales locales = PLDependencies.getLocales();
    return locales.getPropertyInDefaultLocale(_key);
  }
}
