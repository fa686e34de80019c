package com.elnovio.pl.web.panel.title;

import com.elnovio.pl.web.action.icon.MinimizableActionWidgetWithIconConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.widget.WidgetSpacing;

import java.util.Optional;

/**
 * Title, subtitle, heading level, style and outer spacing may all be unset (null). Callers must
 * handle that.
 */
public class TitleBarWidgetConfig extends MinimizableActionWidgetWithIconConfig
{
  /**
   * Returns the (optional) title to display for the title bar.
   */
  public IMethodHandle getTitle()
  {
    return _title;
  }

  /**
   * Returns the (optional) subtitle to display for the title bar.
   */
  public IMethodHandle getSubtitle()
  {
    return _subtitle;
  }

  /**
   * Optional heading level of the tag containing the title.
   */
  public String getHeadingLevel()
  {
    return _headingLevel;
  }

  @Override
  public Optional<IMethodHandle> getWidgetStyle()
  {
    // An unset style or outer spacing is reported as an empty Optional, never as null.
    return Optional.ofNullable(_widgetStyle);
  }

  @Override
  public boolean hasBorder()
  {
    // The border is off unless configured, since an unset boolean field is false.
    return _border;
  }

  @Override
  public Optional<WidgetSpacing> getWidgetOuterSpacing()
  {
    return Optional.ofNullable(_widgetOuterSpacing);
  }


  private IMethodHandle _title;
  private IMethodHandle _subtitle;
  private String _headingLevel;
  private IMethodHandle _widgetStyle;
  private boolean _border;
  private WidgetSpacing _widgetOuterSpacing;
}
