package com.elnovio.pl.web.print;

import com.elnovio.pl.web.print.context.CsvPrintContext;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.widget.Widget;

import gw.api.print.WidgetPrintException;

import java.io.IOException;

/**
 * The printer of widgets that have no printer of their own. Into a CSV context it prints through
 * the CSV begin and end methods, which print nothing unless a subclass overrides them; into any
 * other context it prints as WidgetPrinter does.
 */
public class DefaultWidgetPrinter extends WidgetPrinter
{
  @Override
  public void print( PrintContext context, Widget widget ) throws WidgetPrintException
  {
    if( !(context instanceof CsvPrintContext) )
    {
      super.print( context, widget );
      return;
    }
    if( shouldPrintWidget( context, widget ) )
    {
      try
      {
        printBegin( (CsvPrintContext) context, widget );
        if( shouldPrintChildren( context, widget ) )
        {
          printChildren( context, widget );
        }
        printEnd( (CsvPrintContext) context, widget );
      }
      catch( WidgetPrintException wpex )
      {
        throw wpex;
      }
      catch( Throwable t )
      {
        throw new WidgetPrintException( widget, t );
      }
    }
  }

  public void printBegin( CsvPrintContext context, Widget widget ) throws IOException
  {
    // nothing before the children
  }

  public void printEnd( CsvPrintContext context, Widget widget ) throws IOException
  {
    // nothing after the children
  }
}
