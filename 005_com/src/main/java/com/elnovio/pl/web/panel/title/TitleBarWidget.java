/*
 * Title bar for a screen or a panel. Its text comes from the configured title expression or,
 * without one, from the enclosing location's title. It counts as a screen title when its parent is
 * a ScreenWidget, and as title-only when it has no action, subtitle, icon or children.
 */
package com.elnovio.pl.web.panel.title;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.action.icon.IMinimizableWidgetWithIcon;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;

/**
 * TitleBarWidget encapsulates both a screen title bar and a panel title bar in a single
 * widget.
 */
public class TitleBarWidget<T extends TitleBarWidgetConfig> extends ActionWidget<T>
    implements IMinimizableWidgetWithIcon<T> {

  public TitleBarWidget(T config) {
    super(config);
  }

  public boolean isScreenTitle() {
    return getParent() instanceof ScreenWidget;
  }

  public boolean isTitleOnly() {
    return getActionListener() == null && getConfig().getSubtitle() == null && !getConfig().getIcon().isPresent() && getNumChildren() == 0;
  }

  public String getTitle() {
    // A configured expression is used even if it evaluates to empty; only a missing expression
    // falls back to the location, and a null location yields an empty string.
    if (getConfig().getTitle() != null) {
      return ExpressionUtil.asStringOrEmpty(getConfig().getTitle(), this);
    }
    Location location = getLocation();
    return location == null ? "" : location.getTitle();
  }

  public IMethodHandle getTitleExpression() {
    return getConfig().getTitle();
  }

  public String getSubtitle() {
    return ExpressionUtil.asStringOrEmpty(getConfig().getSubtitle(), this);
  }

  public boolean isAppendListViewPaging() {
    return getConfig().isAppendListViewPaging();
  }

}
