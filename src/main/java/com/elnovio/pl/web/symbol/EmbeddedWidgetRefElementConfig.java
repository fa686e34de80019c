package com.elnovio.pl.web.symbol;

import com.elnovio.pl.web.config.PCFElementConfig;

/**
 * Represents an embedded widget config within another widget config
 */
public class EmbeddedWidgetRefElementConfig extends PCFElementConfig
{
  private String _widget;
  private String _name;

  /**
   * Both fields start null, and the getters return null until they are populated.
   */
  public EmbeddedWidgetRefElementConfig()
  {
  }

  public String getName()
  {
    return _name;
  }

  public String getWidgetName()
  {
    return _widget;
  }
}
