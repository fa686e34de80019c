/*
 * Prints a list-view input through the FOP print renderer. After the default begin output it opens
 * a detail-view item carrying the bold-label flag and label. After the default end output it
 * closes the item. The context's print renderer must be a FOPRenderer, and the widget a
 * ListViewInputWidget, or the casts throw ClassCastException.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.print.DefaultWidgetPrinter;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.render.FOPRenderer;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;

public class ListViewInputWidgetPrinter extends DefaultWidgetPrinter {
  @Override
  protected void printBegin(PrintContext context, Widget widget) throws IOException {
    super.printBegin(context, widget);
    ListViewInputWidget input = (ListViewInputWidget) widget;
    FOPRenderer renderer = (FOPRenderer)context.getPrintRenderer();
    if( widget instanceof ListViewInputWidget)
    {
      // Opens the list-view variant of the detail-view item with the bold flag and evaluated
      // label.
      renderer.printDetailViewListViewItemStart( input.isBoldLabel(), input.getLabel() );
    }
    else
    {
      renderer.printDetailViewItemStart( input.isBoldLabel(), input.getLabel() );
    }
  }

  @Override
  protected void printEnd(PrintContext context, Widget widget) throws IOException {
    super.printEnd(context, widget);
    ((FOPRenderer)context.getPrintRenderer()).printDetailViewItemEnd();
  }
}
