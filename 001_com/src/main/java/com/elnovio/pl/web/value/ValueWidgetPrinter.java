/*
 * Prints value widgets as plain text for print and CSV contexts. Currency values are formatted
 * through CurrencyFormatUtil without HTML escaping; other values use the current string value,
 * truncated like the read-only HTML only in PDF output. Children are not printed on their own.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.system.util.CurrencyFormatUtil;
import com.elnovio.pl.web.config.types.FormatType;
import com.elnovio.pl.web.print.DefaultWidgetPrinter;
import com.elnovio.pl.web.print.context.CsvPrintContext;
import com.elnovio.pl.web.print.context.PdfPrintContextImpl;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.widget.Widget;

import gw.api.financials.IMoney;

import java.io.IOException;

public class ValueWidgetPrinter
    extends DefaultWidgetPrinter
{
  public void printBegin( PrintContext context, Widget widget ) throws IOException {
    // The general and CSV overloads share printValueWidget; both cast, so only ValueWidgets may be
    // passed.
    printValueWidget( context, (ValueWidget) widget );
  }

  protected void printChildren( PrintContext context, Widget widget ) throws IOException {
    // no op - handled by custom code
  }

  public void printBegin( CsvPrintContext context, Widget widget ) throws IOException {
    printValueWidget( context, (ValueWidget) widget );
  }

  protected void printValueWidget( PrintContext context, ValueWidget value ) throws IOException {
    String text;
    if ( value.getFormatType() == FormatType.CURRENCY ) {
      Object modelValue = value.getModelValue();
      if ( modelValue instanceof IMoney ) {
        IMoney moneyComponent = (IMoney) modelValue;
        text = CurrencyFormatUtil.render( moneyComponent.getAmount(), moneyComponent.getCurrency(), false );
      }
      else if ( modelValue == null || modelValue instanceof Number ) {
        // A null model value takes the no-currency render along with plain numbers, while other
        // non-money values print their toString.
        text = CurrencyFormatUtil.render( (Number)modelValue, false  );
      }
      else {
        text = modelValue.toString();
      }
    }
    else {
      text = value.getCurrentValueAsString();
      // Only PDF output truncates long multi-value text; other contexts print the full string.
      if ( context instanceof PdfPrintContextImpl ) {
        // truncate output for long multi value items
        text = ValueRenderer.truncatePlainContent(value, text);
      }
    }
    context.getPrintRenderer().print( text );
  }
}
