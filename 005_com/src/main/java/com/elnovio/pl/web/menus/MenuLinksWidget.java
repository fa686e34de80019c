package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.SectionWidget;

import java.util.List;

/**
 * Widget description:<br>
 * The MenuLinks widget is a container for MenuItem widgets.<br>
 *
 * @param <T> The type of MenuLinksWidget config that the widget represents.
 */
public class MenuLinksWidget<T extends MenuLinksWidgetConfig>
  extends SectionWidget<T>
{
  public MenuLinksWidget( T config )
  {
    super( config );
  }

  /**
   * @return a list of detached MenuItemWidgets that are in the container.
   */
  public List detachSubMenuItems()
  {
    // Only MenuItemWidget children are removed and returned. Children of other types stay in the
    // container.
    return removeChildrenOfType( MenuItemWidget.class );
  }

  public boolean isRenderAsDropdown()
  {
    // Delegates to the config, which checks the page links renderer style.
    return getConfig().isRenderAsDropdown();
  }
}
