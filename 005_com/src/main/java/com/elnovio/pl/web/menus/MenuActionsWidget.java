/*
 * Widget for the actions menu. Column layout and flattening come from its MenuActionsWidgetConfig,
 * and the shortcut key is read from PLConfigParameters.ActionsShortcut when the widget is built.
 * shouldRenderChildren decides whether the menu has anything to show, and
 * MenuActionsWidgetRenderer bases rendering, enablement and its child check on that answer.
 */
package com.elnovio.pl.web.menus;

import com.google.common.base.Strings;
import com.elnovio.pl.web.action.KeyShortcutHandler;
import com.elnovio.pl.web.action.Shortcut;
import com.elnovio.pl.web.action.icon.IMinimizableWidgetWithIcon;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.MenuContainer;
import com.elnovio.pl.web.widget.Widget;

import gw.api.system.PLConfigParameters;

import java.util.Optional;

/**
 * The widget for the MenuActions element: a menu container whose menu can be opened with the configured
 * actions shortcut key.
 */
public class MenuActionsWidget<T extends MenuActionsWidgetConfig> extends SectionWidget<T> implements MenuContainer, KeyShortcutHandler, IMinimizableWidgetWithIcon<T>  {
  public MenuActionsWidget(T compiledElement) {
    super(compiledElement);
  }

  /**
   * Field initializers run after the super constructor returns, so each widget captures the
   * parameter value once at construction rather than on each render.
   */
  private final String _shortCutKey = PLConfigParameters.ActionsShortcut.getValue();

  @Override
  public int getNumEntriesPerColumn() {
    return ((MenuActionsWidgetConfig)getConfig()).getNumEntriesPerColumn();
  }

  @Override
  public boolean isFlatten() {
    return ((MenuActionsWidgetConfig)getConfig()).isFlatten();
  }

  /**
   * Deferred generation counts as having content even with no Widget children yet; otherwise at
   * least one Widget child is needed, and a hidden widget always answers false.
   */
  public boolean shouldRenderChildren() {
    return isVisible() &&
            (isDeferGeneratingChildren() || getNumChildrenOfType(Widget.class) > 0);
  }

  @Override
  public boolean shouldRegisterAsDefault(final RenderContext context) {
    // This menu never registers itself as the default shortcut handler.
    return false;
  }

  @Override
  public Optional<Shortcut> getShortcut(final RenderContext context) {
    // A null or empty key gives no shortcut; any other key binds to this widget's render id.
    return !Strings.isNullOrEmpty(getShortCutKey()) ?
            Optional.of(new Shortcut(getRenderId(), getShortCutKey())) :
            Optional.empty();
  }

  public String getShortCutKey() {
    return _shortCutKey;
  }
}
