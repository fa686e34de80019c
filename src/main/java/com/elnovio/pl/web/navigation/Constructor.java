/*
 * Wraps a ConstructorConfig as a PCF element and exposes its signature; the nested Parameter holds
 * one name/type pair.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.config.PCFElement;

import gw.pl.util.StringUtil;

public class Constructor extends PCFElement {
  public Constructor(ConstructorConfig config) {
    super(config);
  }

  public String getSignature() { return getConstructorConfig().getSignature(); }

  private ConstructorConfig getConstructorConfig() { return (ConstructorConfig)getConfig(); }

  public static class Parameter {
    private String _name;
    private String _type;

    public Parameter(String name, String strType) {
      // Only the name is interned; the type string is kept as passed.
      _name = StringUtil.intern(name);
      _type = strType;
    }
    public String getName() { return _name; }
    public String getTypeName() { return _type; }
    @Override
    public String toString() {
      // For example, name "count" and type "int" give "count: int".
      return _name + ": " + _type;
    }
  }
}
