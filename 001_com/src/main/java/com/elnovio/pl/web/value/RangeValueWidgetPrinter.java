/*
 * Prints a range value widget's start as only its current option label, written through the
 * context's print renderer.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.print.DefaultWidgetPrinter;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;

public class RangeValueWidgetPrinter extends DefaultWidgetPrinter
{
  @Override protected void printBegin( PrintContext context, Widget widget ) throws IOException
  {
    context.getPrintRenderer().print( ((RangeValueWidget) widget).getCurrentOptionLabel() );
  }
}
