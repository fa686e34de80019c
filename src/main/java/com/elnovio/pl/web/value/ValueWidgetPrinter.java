/*
 * Prints a value widget's text for general and CSV print contexts; its children are not printed.
 * Currency-formatted widgets print their model value: null or a Number goes through
 * CurrencyFormatUtil, a money value goes through formatCurrency, and anything else prints its
 * toString(). Every other format prints the widget's current value string. formatCurrency shows
 * both amounts only for a currency amount pair judged multicurrency by isMulticurrency.
 */
package com.elnovio.pl.web.value;

import com.google.common.base.Objects;
import com.elnovio.pl.system.util.CurrencyFormatUtil;
import com.elnovio.pl.web.config.types.FormatType;
import com.elnovio.pl.web.print.DefaultWidgetPrinter;
import com.elnovio.pl.web.print.context.CsvPrintContext;
import com.elnovio.pl.web.print.context.PdfPrintContextImpl;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.widget.Widget;

import gw.api.financials.CurrencyAmountPair;
import gw.api.financials.IMoney;
import gw.api.locale.DisplayKey;

import java.io.IOException;
import java.math.BigDecimal;

public class ValueWidgetPrinter extends DefaultWidgetPrinter
{
  protected void printValueWidget( PrintContext context, ValueWidget value ) throws IOException
  {
    // Currency widgets are handled entirely in renderCurrency; the else branch prints them no
    // other way.
    if( value.getFormatType() == FormatType.CURRENCY )
    {
      renderCurrency( context, value );
    }
    else
    {
      String text;
      if( value.getFormatType() == FormatType.CURRENCY )
      {
        Object modelValue = value.getModelValue();
        if( modelValue instanceof IMoney )
        {
          IMoney moneyComponent = (IMoney)modelValue;
          text = CurrencyFormatUtil.render( moneyComponent.getAmount(), moneyComponent.getCurrency(), false );
        }
        else if( modelValue == null || modelValue instanceof Number )
        {
          text = CurrencyFormatUtil.render( (Number)modelValue, false );
        }
        else
        {
          text = modelValue.toString();
        }
      }
      else
      {
        // Non-currency widgets print the same string value the widget exposes as its current
        // value.
        text = value.getCurrentValueAsString();
        if( context instanceof PdfPrintContextImpl )
        {
        }
      }
      context.getPrintRenderer().print( text );
    }
  }

  /**
   * Called by renderCurrency for any IMoney model value; protected so subclasses can change the
   * printed money text.
   */
  protected String formatCurrency( final IMoney money )
  {
    // A multicurrency pair is printed as both its primary and secondary amounts
    if( money instanceof CurrencyAmountPair && isMulticurrency( (CurrencyAmountPair)money ) )
    {
      String primaryAmount = CurrencyFormatUtil.render( ((CurrencyAmountPair)money).getPrimaryAmount() );
      String secondaryAmount = CurrencyFormatUtil.render( ((CurrencyAmountPair)money).getSecondaryMoneyComponent() );
      return DisplayKey.get( "Java.Print.Financials.Multicurrency.Format", primaryAmount, secondaryAmount );
    }
    else
    {
      return CurrencyFormatUtil.render( money );
    }
  }

  private void renderCurrency( final PrintContext context, final ValueWidget value ) throws IOException
  {
    String text;
    Object modelValue = value.getModelValue();
    // Null is tested first, so it reaches the Number branch (the cast of null succeeds) and is
    // never passed to toString().
    if( modelValue == null || modelValue instanceof Number )
    {
      text = CurrencyFormatUtil.render( (Number)modelValue, false );
    }
    else if( (modelValue instanceof IMoney) )
    {
      text = formatCurrency( (IMoney)modelValue );
    }
    else
    {
      text = modelValue.toString();
    }
    context.getPrintRenderer().print( text );
  }

  private boolean isMulticurrency( final CurrencyAmountPair cap )
  {
    // All three must hold: the primary and secondary parts differ, and the secondary amount is
    // non-null and nonzero. compareTo ignores scale, so a secondary amount of 0.00 counts as zero
    // and only one amount is printed.
    return (!Objects.equal( cap.getPrimaryAmount(), cap.getSecondaryMoneyComponent() ) &&
            cap.getSecondaryMoneyComponent().getAmount() != null &&
            BigDecimal.ZERO.compareTo( cap.getSecondaryMoneyComponent().getAmount() ) != 0);
  }

  @Override
  public void printBegin( PrintContext context, Widget widget ) throws IOException
  {
    // Both printBegin overloads cast the widget to ValueWidget and use the same printing path, so
    // the CSV output matches other print contexts.
    printValueWidget( context, (ValueWidget)widget );
  }

  @Override
  protected void printChildren( PrintContext context, Widget widget ) throws IOException
  {
    // Children of value widgets are not printed.
  }

  @Override
  public void printBegin( CsvPrintContext context, Widget widget ) throws IOException
  {
    printValueWidget( context, (ValueWidget)widget );
  }
}
