/*
 * Holds one locale code and display name read from a ContextObjectLocalization element;
 * ContextObject.addChild resolves the code and records the name for that locale. setLanguage and
 * setLocale write the same field, so whichever is called last wins.
 */
package com.elnovio.commons.docmgmt.template;

import gw.xml.parser2.BaseAbstractNode;

public class ContextObjectLocalization extends BaseAbstractNode
{
  private String _displayName;
  private String _locale;
  public static final String LOCALE_ATTRIB = "locale";
  public static final String DISPLAY_NAME_ATTRIB = "display-name";
  public static final String ELEMENT_NAME = "ContextObjectLocalization";

  public String getLocale()
  {
    return _locale;
  }

  public void setLocale( String locale )
  {
    _locale = locale;
  }

  /**
   * The language of the display name; the same value as the locale code.
   */
  public String getLanguage()
  {
    return _locale;
  }

  public void setLanguage( String language )
  {
    _locale = language;
  }

  public void setDisplayName( String name )
  {
    _displayName = name;
  }

  public String getDisplayName()
  {
    return _displayName;
  }
}
