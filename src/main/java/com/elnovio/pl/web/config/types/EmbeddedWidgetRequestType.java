/*
 * Schema enumeration of two request types, POST and GET. addKey stores each key in the static map
 * that getTypeByName and readResolve read.
 */
package com.elnovio.pl.web.config.types;

import gw.xml.parser2.XSDEnumeratedType;

import java.util.HashMap;

public class EmbeddedWidgetRequestType extends XSDEnumeratedType {
  /**
   * !! DON'T CHANGE THESE NAMES !!
   * they are used in xml schemas
   */

  private static HashMap _types = new HashMap();


  /**
   * Declared after _types because static fields initialize in order, so the map already exists
   * when these constructors run.
   */
  public static EmbeddedWidgetRequestType POST
          = new EmbeddedWidgetRequestType("POST");
  public static EmbeddedWidgetRequestType GET
          = new EmbeddedWidgetRequestType("GET");

  /**
   * Returns null for a key that was never added.
   */
  public static EmbeddedWidgetRequestType getTypeByName(String key) {
    return (EmbeddedWidgetRequestType) _types.get(key);
  }

  protected EmbeddedWidgetRequestType(String key) {
    super(key);
  }

  /**
   * Replaces a deserialized copy with the instance registered under the same key, so identity
   * comparisons still hold.
   */
  protected Object readResolve() {
    return getTypeByName(_key);
  }

  protected void addKey(String key, XSDEnumeratedType value) {
    _types.put(key, value);
  }
}
