package com.elnovio.pl.web.config.types;

import gw.lang.reflect.IType;
import gw.xml.parser2.XSDEnumeratedType;

import java.util.HashMap;

public class FormatType extends XSDEnumeratedType
{
  /**
   * Declared above the constants so it is initialized first, because static fields initialize in
   * textual order.
   */
  private static HashMap _types = new HashMap();

  protected FormatType(String key )
  {
    super( key );
  }

  /**
   * Deserialization swaps in the registered instance for the key, so identity checks such as !=
   * FormatType.GENERAL keep working.
   */
  protected Object readResolve()
  {
    return getTypeByName(_key);
  }

  protected void addKey(String key, XSDEnumeratedType value)
  {
    _types.put(key, value);
  }

  /**
   * Default format.
   */
  public static FormatType GENERAL = new FormatType("general");

  public static FormatType CURRENCY = new FormatType("currency");

  public static FormatType EMAIL = new FormatType("email");

  public static FormatType PERCENTAGEPOINTS = new FormatType("percentagePoints");

  public static FormatType EXACTNUMBER = new FormatType("exactNumber");

  public static FormatType PHONENUMBER = new FormatType("phoneNumber");

  public static FormatType getTypeByName( String name )
  {
    // Returns null for a name that was never registered.
    return (FormatType) _types.get(name);
  }

  /**
   * Determines the default format to use for unspecified format types in
   * widgets.
   *
   * @return the default format
   * @see #getDefaultFormat(IType)
   */
  public static FormatType getDefaultFormat()
  {
    return getDefaultFormat(null);
  }

  /**
   * Determines the default format to use for unspecified format types in
   * widgets. Currently the general format for every type.
   *
   * @return the default format
   */
  public static FormatType getDefaultFormat( IType type )
  {
    // The type argument is ignored.
    return GENERAL;
  }
}
