package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.SectionWidget;

/**
 * Widget description:<br>
 * Instances of the MenuTree widget represent a tree of MenuTreeNodes.<br>
 * They are only allowed in the west panel, and they are the only widgets allowed in the west panel besides a MenuImage.
 * The primary way to add MenuTreeNodes to a MenuTree is through a foreach loop.<br>
 * MenuItems are not allowed in MenuTree, but rather MenuTreeNodes.<br>
 * MenuTreeNodes represent nodes in the tree, with which you can navigate around the application,
 * and set up their tree hierarchy based on how you define them.<br>
 * Any widget can be placed in MenuTree, but for styling reasons, only MenuTreeNodes make sense.<br>
 */
public class MenuTreeWidget<T extends MenuTreeWidgetConfig>
  extends SectionWidget<T>
{
  /**
   * Adds nothing to SectionWidget beyond binding the config type to MenuTreeWidgetConfig, which
   * holds the sizing options.
   */
  public MenuTreeWidget( T config )
  {
    super( config );
  }

}
