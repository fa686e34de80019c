/*
 * Immutable pair of a stored preference value and the text shown for it.
 */
package com.elnovio.pl.web.navigation.screen.prefs;

public class Option
{
  private final String _value;
  private final String _display;

  public Option( String value, String display )
  {
    _value = value;
    _display = display;
  }

  public String getValue()
  {
    return _value;
  }

  public String getDisplay()
  {
    return _display;
  }

}
