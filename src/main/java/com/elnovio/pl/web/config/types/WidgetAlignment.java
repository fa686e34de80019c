/*
 * Enumerated alignment values left, center and right, kept as singletons looked up by key;
 * readResolve swaps a deserialized copy for the instance found under its key, and addKey stores
 * keys in the map that getTypeByName reads.
 */
package com.elnovio.pl.web.config.types;

import gw.xml.parser2.XSDEnumeratedType;

import java.util.HashMap;
import java.util.Map;

public class WidgetAlignment extends XSDEnumeratedType
{
  private WidgetAlignment( String key )
  {
    super( key );
  }

  protected Object readResolve()
  {
    return getTypeByName( _key );
  }

  protected void addKey( String key, XSDEnumeratedType value )
  {
    _types.put( key, value );
  }

  private static Map<String, XSDEnumeratedType> _types = new HashMap<String, XSDEnumeratedType>();

  public static final WidgetAlignment LEFT = new WidgetAlignment( "left" );
  public static final WidgetAlignment CENTER = new WidgetAlignment( "center" );
  public static final WidgetAlignment RIGHT = new WidgetAlignment( "right" );

  public static WidgetAlignment getTypeByName( String name )
  {
    return (WidgetAlignment)_types.get( name );
  }
}
