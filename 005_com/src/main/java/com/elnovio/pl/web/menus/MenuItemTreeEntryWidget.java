/*
 * Represents one entry of a menu tree, wrapping a single menu item child. createChildItems runs
 * the configured children expression against the entry itself to get the values for the tree level
 * below.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;

public class MenuItemTreeEntryWidget<T extends MenuItemTreeEntryWidgetConfig> extends IteratorEntryWidget<T>
{
  private MenuItemTreeWidget _treeParent;

  public MenuItemTreeEntryWidget( T config, Object value, boolean forceBlank, ListDetailPanelWidget listDetailPanel, MenuItemTreeWidget treeParent )
  {
    super( config, value, forceBlank, listDetailPanel );

    _treeParent = treeParent;
  }

  public MenuItemWidget getChildItem()
  {
    // Each entry holds exactly one menu item child.
    assert getNumChildren() == 1;
    return (MenuItemWidget) getChild( 0 );
  }

  public Object createChildItems()
  {
    return ((MenuItemTreeEntryWidgetConfig) getConfig()).getChildrenExpression().invoke( this );
  }
}
