package com.elnovio.pl.json.util;

import com.fasterxml.jackson.core.util.DefaultIndenter;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

/**
 * Pretty printer for studio style output: no space before the field/value
 * separator, and array elements on separate, indented lines.
 */
public class StudioPrettyPrinter extends DefaultPrettyPrinter
{
  public StudioPrettyPrinter()
  {
    // No space before the colon and one after it, giving "a": 1 instead of "a" : 1.
    _objectFieldValueSeparatorWithSpaces = ": ";
    _arrayIndenter = DefaultIndenter.SYSTEM_LINEFEED_INSTANCE;
  }

  @Override
  public DefaultPrettyPrinter createInstance()
  {
    // Each write gets its instance from here. The override keeps the studio settings instead of
    // the base-class defaults.
    return new StudioPrettyPrinter();
  }
}
