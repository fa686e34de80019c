/*
 * Runtime label widget that holds a bold flag and a medium, both settable after construction.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.config.types.MediumType;
import com.elnovio.pl.web.panel.VerbatimWidget;

public class LabelWidget extends VerbatimWidget
{
  /**
   * Starts false and is not read from the config here. It changes only through setBoldLabel.
   */
  private boolean _boldLabel;
  /**
   * Null until setMedium is called.
   */
  private MediumType _medium = null;

  public LabelWidget( LabelWidgetConfig config )
  {
    super( config );
  }

  public boolean isBoldLabel()
  {
    return _boldLabel;
  }

  public void setBoldLabel( boolean boldLabel )
  {
    _boldLabel = boldLabel;
  }

  public MediumType getMedium()
  {
    return _medium;
  }

  public void setMedium( MediumType medium )
  {
    _medium = medium;
  }
}
