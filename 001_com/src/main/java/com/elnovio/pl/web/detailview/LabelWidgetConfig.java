/*
 * Config for a label element, which creates LabelWidget instances and stores a bold flag.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.panel.VerbatimWidgetConfig;

public class LabelWidgetConfig extends VerbatimWidgetConfig
{
  private boolean _boldLabel;

  public LabelWidgetConfig()
  {
    setElementClass( LabelWidget.class );
  }

  public boolean isBoldLabel()
  {
    return _boldLabel;
  }

  public void setBoldLabel( boolean boldLabel )
  {
    _boldLabel = boldLabel;
  }

  /**
   * Label configs always report themselves as not testable.
   */
  public boolean isTestable()
  {
    return false;
  }
}
