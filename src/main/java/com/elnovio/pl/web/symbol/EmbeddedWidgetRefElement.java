/*
 * Runtime element for an embedded widget reference. Its name and widget name are read from the
 * config passed to the constructor, which is cast back to EmbeddedWidgetRefElementConfig on each
 * call.
 */
package com.elnovio.pl.web.symbol;

import com.elnovio.pl.web.config.PCFElement;

public class EmbeddedWidgetRefElement extends PCFElement
{
  public EmbeddedWidgetRefElement( EmbeddedWidgetRefElementConfig config )
  {
    super( config );
  }

  public String getName()
  {
    return getEmbeddedWidgetRefElementConfig().getName();
  }

  public String getWidgetName()
  {
    return getEmbeddedWidgetRefElementConfig().getWidgetName();
  }

  private EmbeddedWidgetRefElementConfig getEmbeddedWidgetRefElementConfig()
  {
    return (EmbeddedWidgetRefElementConfig) getConfig();
  }
}
