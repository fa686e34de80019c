/*
 * Prints a sum footer as plain text for print output. A currency sum is formatted without a
 * currency argument, and any other sum is printed with toString. With no sum it prints the label,
 * or an empty string if there is no label. Unlike SumValueRenderer, it prints no alternate sum and
 * applies no percentage formatting.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.system.util.CurrencyFormatUtil;
import com.elnovio.pl.web.config.types.FormatType;
import com.elnovio.pl.web.iterator.data.IteratorSumValue;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.value.ValueWidgetPrinter;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class SumValueWidgetPrinter extends ValueWidgetPrinter {

  protected void printValueWidget( PrintContext pc, ValueWidget value ) throws IOException {
    SumValueWidget sumValueWidget = (SumValueWidget) value;
    String output;
    IteratorSumValue sum = sumValueWidget.getSumValue();
    Number sumValue;
    // A present IteratorSumValue with a null sum falls through to the label branch, just as a
    // missing one does.
    if( sum != null && (sumValue = sum.getSum()) != null )
    {
      FormatType formatType = sumValueWidget.getFormatType();
      if( formatType == FormatType.CURRENCY ) {
        output = CurrencyFormatUtil.render( sumValue, false );
      } else {
        output = sumValue.toString();
      }
    } else  {
      // Render empty footer with the sum label (if any)
      String sumLabel;
      if( !StringUtils.isEmpty( sumLabel = sumValueWidget.getLabel()))
      {
        output = sumLabel;
      }
      else
      {
        output = "";
      }
    }
    pc.getPrintRenderer().print(output);
  }
}
