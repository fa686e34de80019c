/*
 * Defines enumerated alignment values, each carrying an inline CSS text-align style. Every value
 * is registered by key in a static map. Name lookup and deserialization both return that
 * registered constant. The default alignment follows from a value's type: booleans are centered,
 * numeric types are right-aligned and all else is left-aligned.
 */
package com.elnovio.pl.web.config.types;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;
import gw.xml.parser2.XSDEnumeratedType;

import java.util.HashMap;

public class WidgetAlignment extends XSDEnumeratedType {
    private String _styleString = null;

    // must be initialized before the constants below register themselves
    private static HashMap _types = new HashMap();

    protected WidgetAlignment(java.lang.String key, String styleString) {
        super(key);
        _styleString = styleString;
    }

    /**
     * Deserialization returns the registered constant for the same key instead of the new copy, so
     * identity checks such as == CENTER keep working.
     */
    protected java.lang.Object readResolve() {
        return getTypeByName(_key);
    }

    protected void addKey( String key, XSDEnumeratedType val ) {
        // Every instance added here shares one class-wide map keyed by its string key.
        _types.put(key, val);
    }

    public static WidgetAlignment LEFT = new WidgetAlignment("left", "text-align: left");
    public static WidgetAlignment CENTER = new WidgetAlignment("center", "text-align: center");
    public static WidgetAlignment RIGHT = new WidgetAlignment("right", "text-align: right");

    /**
     * Returns null for a key that was never registered, for example "justify".
     */
    public static WidgetAlignment getTypeByName( String key ) {
        return (WidgetAlignment) _types.get(key);
    }

    public static WidgetAlignment getDefaultAlignment () {
        return getDefaultAlignment(null);
    }
    
    /**
     * The boolean check runs first, covering both the boxed and the primitive type. Only then does
     * the numeric check apply, and anything left falls to LEFT. The no-argument overload passes
     * null for the type.
     */
    public static WidgetAlignment getDefaultAlignment(IType type) {
      if (IJavaType.BOOLEAN.equals(type) || IJavaType.pBOOLEAN.equals(type)) {
        return CENTER;
      } else if (TypeSystem.isNumericType(type)) {
        return RIGHT;
      } else { 
        return LEFT;
      }
    }
    
    public String getStyleString() {
      return _styleString;
    }
}
