/*
 * West-panel section widget that holds action menu entries. Its column layout and flattening come
 * from its config, and it offers a keyboard shortcut read from the ActionsShortcut configuration
 * parameter. MenuActionsWidgetRenderer uses shouldRenderChildren to decide whether the widget and
 * its submenu render at all.
 */
package com.elnovio.pl.web.menus;

import com.google.common.base.Strings;
import com.elnovio.pl.web.action.KeyShortcutHandler;
import com.elnovio.pl.web.action.Shortcut;
import com.elnovio.pl.web.action.icon.IMinimizableWidgetWithIcon;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.MenuContainer;
import com.elnovio.pl.web.widget.TopLevelPanelName;
import com.elnovio.pl.web.widget.Widget;

import gw.api.system.PLConfigParameters;

import java.util.Optional;

public class MenuActionsWidget<T extends MenuActionsWidgetConfig> extends SectionWidget<T> implements MenuContainer, KeyShortcutHandler, IMinimizableWidgetWithIcon<T> {

  /**
   * Read once when each instance is created. A null or empty value turns the shortcut off in
   * getShortcut.
   */
  private final String _shortCutKey = PLConfigParameters.ActionsShortcut.getValue();

  public MenuActionsWidget( T config ) {
    super( config );
  }

  @Override
  public int getNumEntriesPerColumn() {
    return getConfig().getNumEntriesPerColumn();
  }

  @Override
  public boolean isFlatten() {
    return getConfig().isFlatten();
  }

  public boolean shouldRenderChildren() {
    // children that are generated later count as content before they exist
    return isVisible() && (isDeferGeneratingChildren() || getNumChildrenOfType( Widget.class ) > 0);
  }

  @Override
  public boolean shouldRegisterAsDefault( RenderContext cxt ) {
    return false;
  }

  @Override
  public Optional<Shortcut> getShortcut( RenderContext cxt ) {
    // The shortcut is bound to this widget's render id, so pressing the key targets this menu.
    if( !Strings.isNullOrEmpty( getShortCutKey() ) ) {
      return Optional.of( new Shortcut( getRenderId(), getShortCutKey() ) );
    }
    return Optional.empty();
  }

  public String getShortCutKey() {
    return _shortCutKey;
  }

  @Override
  public TopLevelPanelName getTopLevelPanelName() {
    return TopLevelPanelName.WEST;
  }
}
