package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.listview.print.PrintSequence;
import com.elnovio.pl.web.print.DefaultWidgetPrinter;
import com.elnovio.pl.web.print.SelfPrintable;
import com.elnovio.pl.web.print.context.CsvPrintContext;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.widget.Widget;

import gw.api.print.WidgetPrintException;

import java.io.IOException;

/**
 * Prints a list view through the print sequence of the context: its rows, row sets and row
 * iterators are printed by the row element helpers of the print package, not as child widgets.
 */
public class ListViewWidgetPrinter extends DefaultWidgetPrinter implements SelfPrintable
{
  /**
   * CSV output always prints the list view; other output prints it only when the print settings
   * do not exclude it.
   */
  @Override
  public void print( PrintContext context, Widget widget ) throws WidgetPrintException
  {
    try
    {
      if( context instanceof CsvPrintContext || shouldPrintWidget( context, widget ) )
      {
        PrintSequence.create( context, (ListViewWidget) widget ).printListView();
      }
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

  /**
   * Public so the print sequences can ask whether the list view is printed.
   */
  @Override
  public boolean shouldPrintWidget( PrintContext context, Widget widget )
  {
    return super.shouldPrintWidget( context, widget );
  }

  /**
   * A list view printed on its own needs nothing before its sequence.
   */
  public void printSelfBegin( PrintContext context, Widget widget ) throws IOException
  {
  }

  /**
   * A list view printed on its own needs nothing after its sequence.
   */
  public void printSelfEnd( PrintContext context, Widget widget ) throws IOException
  {
  }
}
