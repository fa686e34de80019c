package com.elnovio.pl.web.print;

import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.widget.Widget;

/**
 * Prints nothing: neither the widget nor its children.
 */
public class BlankPrinter extends WidgetPrinter
{
  @Override
  protected boolean shouldPrintWidget( PrintContext context, Widget widget )
  {
    return false;
  }
}
