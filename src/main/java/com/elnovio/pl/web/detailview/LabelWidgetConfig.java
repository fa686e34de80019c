/*
 * Holds a label widget's bold flag and the expressions for its text and font color. Only the font
 * color is wrapped as an Optional, so getLabel may return null and callers must check for it.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.action.icon.WidgetWithIconConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;

import java.util.Optional;

public class LabelWidgetConfig extends WidgetWithIconConfig
{
  private boolean _boldLabel;
  protected IMethodHandle _label;
  private IMethodHandle _fontColor;

  public boolean isBoldLabel()
  {
    return _boldLabel;
  }

  public IMethodHandle getLabel()
  {
    return _label;
  }

  public Optional<IMethodHandle> getFontColor()
  {
    return Optional.ofNullable(_fontColor);
  }
}
