/*
 * Represents a divider between inputs in a detail view, holding only its config. Its nested
 * printer draws the divider when the widget is printed.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.print.WidgetPrinter;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.render.FOPRenderer;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.pl.web.widget.WidgetConfig;

import java.io.IOException;

public class InputDividerWidget<T extends WidgetConfig> extends Widget<T>
{
  //region Nested Types

  public static class InputDividerPrinter extends WidgetPrinter
  {
    @Override
    protected void printBegin(PrintContext context, Widget widget) throws IOException
    {
      // The print context's renderer must be a FOPRenderer, or this cast throws
      // ClassCastException.
      FOPRenderer renderer = (FOPRenderer) context.getPrintRenderer();
      renderer.printDetailViewDivider();
    }
  }

  //endregion

  //region Constructor

  public InputDividerWidget(T compiledElement)
  {
    super(compiledElement);
  }

  //endregion
}
