/*
 * Configuration for a menu tree entry, holding the method handle that the entry invokes to produce
 * its child values.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.iterator.IteratorEntryWidgetConfig;

public class MenuItemTreeEntryWidgetConfig extends IteratorEntryWidgetConfig
{
  protected IMethodHandle _children;

  public IMethodHandle getChildrenExpression()
  {
    return _children;
  }
}
