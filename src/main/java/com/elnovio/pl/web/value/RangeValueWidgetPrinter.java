/*
 * Prints a range widget's current option label. For formatted print output, the label is preceded
 * by the option's icon when the icon type is a PNG file name. CSV output gets the bare label.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.print.DefaultWidgetPrinter;
import com.elnovio.pl.web.print.context.CsvPrintContext;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.render.FOPRenderer;
import com.elnovio.pl.web.render.html.WebImage;
import com.elnovio.pl.web.widget.IconTypeEnum;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;
import java.util.Optional;

public class RangeValueWidgetPrinter extends DefaultWidgetPrinter
{
  @Override
  protected void printBegin(final PrintContext ctx, final Widget widget) throws IOException
  {
    WebImage icon = getIcon(widget);
    if (icon != null) {
      ((FOPRenderer)ctx.getPrintRenderer()).printImage(icon);
      // The non-breaking space separates the icon from the label and is written only when an icon
      // was printed.
      ctx.getPrintRenderer().write("&nbsp;");
    }

    ctx.getPrintRenderer().print( ((RangeValueWidget<?>)widget).getCurrentOptionLabel() );
  }

  @Override
  public void printBegin( CsvPrintContext ctx, Widget widget ) throws IOException
  {
    ctx.getPrintRenderer().write( ((RangeValueWidget<?>) widget).getCurrentOptionLabel() );
  }

  protected WebImage getIcon( Widget widget )
  {
    // Yields null when the icon type is not a PNG file name or when the current option has no
    // icon.
    return Optional.of((RangeValueWidget<?>)widget)
            .filter(w->w.getIconType() == IconTypeEnum.pngFileName)
            .flatMap(RangeValueWidget::getCurrentOptionIcon)
            .map(i->WebImage.get(i)).orElse(null);
  }

}
