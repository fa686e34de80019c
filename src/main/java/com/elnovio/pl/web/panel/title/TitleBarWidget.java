/*
 * Supplies what a title bar shows: its title, subtitle and heading level, and whether it is a bare
 * title or a screen's own title. When no title expression is configured, the title falls back to
 * the location's title, or "" when there is no location. A title bar whose parent is a screen
 * always uses heading level 1.
 */
package com.elnovio.pl.web.panel.title;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.action.icon.IMinimizableWidgetWithIcon;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;

public class TitleBarWidget<T extends TitleBarWidgetConfig> extends ActionWidget<T> implements IMinimizableWidgetWithIcon<T>
{
  public TitleBarWidget(T config)
  {
    super(config);
  }

  /**
   * Returns true if this title bar represents the screen title (its parent is a screen), otherwise false.
   */
  public boolean isScreenTitle()
  {
    // Computed on the first call and cached in _isScreenTitle, so a later change of parent is not
    // seen.
    if(_isScreenTitle == null)
    {
      _isScreenTitle = getParent() instanceof ScreenWidget;
    }
    return _isScreenTitle;
  }

  public boolean isTitleOnly()
  {
    return getActionListener() == null
            && getConfig().getSubtitle() == null
            && !getConfig().getIcon().isPresent()
            && getNumChildren() == 0;
  }

  public String getTitle()
  {
    if ( getConfig().getTitle() != null ) {
      return ExpressionUtil.asStringOrEmpty( getConfig().getTitle(), this );      
    }
    final Location location = getLocation();
    return location == null ? "" : location.getTitle();
  }

  public IMethodHandle getTitleExpression()
  {
    return getConfig().getTitle();
  }

  public String getSubtitle()
  {
    return ExpressionUtil.asStringOrEmpty(getConfig().getSubtitle(), this);
  }

  public String getHeadingLevel()
  {
    String headingLevel = getConfig().getHeadingLevel();
    // For example, a configured "3" on a screen title still yields "1", and a null level yields
    // "1" on any bar.
    return headingLevel == null || isScreenTitle() ? "1" : headingLevel;
  }



  private Boolean _isScreenTitle = null;
}
