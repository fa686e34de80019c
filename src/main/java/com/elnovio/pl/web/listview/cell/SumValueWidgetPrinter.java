/*
 * Writes a sum widget to print output. The iterator sum is fetched only when a sum expression is
 * configured, from the iterator that is the parent of the nearest iterator facet ancestor. With
 * the CURRENCY format it prints as currency, and an alternate sum is combined through a display
 * key pattern; any other format prints toString. With no sum it prints the label, or an empty
 * string.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.system.util.CurrencyFormatUtil;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.config.types.FormatType;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.iterator.data.IteratorSumValue;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.value.ValueWidgetPrinter;

import gw.api.locale.DisplayKey;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class SumValueWidgetPrinter extends ValueWidgetPrinter {

  @Override
  protected void printValueWidget(PrintContext context, ValueWidget value) throws IOException {
    SumValueWidget sumValueWidget = (SumValueWidget)value;
    IteratorSumValue sum = getSumValue(sumValueWidget);

    String output;
    Number sumValue;
    // The assignment inside the condition captures the sum for the non-currency branch below.
    if (sum != null && (sumValue = sum.getSum()) != null) {
      if (sumValueWidget.getFormatType() == FormatType.CURRENCY) {
        output = renderSumAsCurrency(sum);
      }
      else {
        output = sumValue.toString();
      }
    }
    else {
      String sumLabel;
      if (!StringUtils.isEmpty( sumLabel = sumValueWidget.getLabel()) ) {
        output = sumLabel;
      }
      else {
        output = "";
      }
    }
    context.getPrintRenderer().print(output);
  }

  private String renderSumAsCurrency(final IteratorSumValue sum) {
    String primarySumOutput = CurrencyFormatUtil.renderAsCurrency(sum.getSum(), sum.getSumCurrency());
    String output;
    // With an alternate sum both amounts are merged through the multicurrency display pattern;
    // otherwise only the primary amount is printed.
    if (sum.getAltSum() != null) {
      output = DisplayKey.get(
        "Java.Print.Financials.Multicurrency.Format",
        primarySumOutput,
        CurrencyFormatUtil.renderAsCurrency(sum.getAltSum(), sum.getAltSumCurrency()));
    }
    else {
      output = primarySumOutput;
    }
    return output;
  }

  private IteratorSumValue getSumValue(SumValueWidget<?> value) {
    IMethodHandle bmc = value.getConfig().getSumValue();
    // Calls the iterator directly rather than the widget's getSumValue, so no error message or
    // fallback value is added on this path.
    return bmc == null ? null : getIteratorWidget(value).getSumOfValue(value);
  }

  private IteratorWidget getIteratorWidget(SumValueWidget value) {
    PCFElement iteratorHeader = PCFElementFindUtil.findAncestorByCriteria(value, PCFElementByClassCriteria.ITERATOR_FACET_WIDGET);
    // The cast relies on the facet's parent being an IteratorWidget.
    return (IteratorWidget) iteratorHeader.getParent();
  }
}
