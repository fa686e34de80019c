package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;

/**
 * The Widget corresponding to a given type node within a PCF Tree
 */
public class MenuItemTreeEntryWidget<T extends MenuItemTreeEntryWidgetConfig>
        extends IteratorEntryWidget<T>
{
  public MenuItemTreeEntryWidget(T config, Object value, boolean blank,
                                 ListDetailPanelWidget parentWidget) {
    super(config, value, blank, parentWidget);
  }

  /**
   * Returns the corresponding MenuItemWidget for this node
   * This works because the EntryWidget is just a dummy holding node, and the
   * MenuItemWidget is its only child.
   */
  public MenuItemWidget getChildItem() 
  {
    // Assumes exactly one child. With assertions disabled the count is not checked, and the cast
    // fails if child 0 is not a MenuItemWidget.
    assert getNumChildren() == 1;
    return (MenuItemWidget)getChild(0);
  }

  /**
   * Evaluates the children expression for this node and returns the result
   */
  public Object createChildItems()
  {
    IMethodHandle childFunc = ((MenuItemTreeEntryWidgetConfig)getConfig()).getChildrenExpression();
    // The result may be null, an array, a List, a Gosu array or a query result. MenuItemTreeWidget
    // accepts only these.
    return childFunc.invoke(this);
  }
}
